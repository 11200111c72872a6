/*
 * Builds each page fragment when the pager asks for it from the list position, handing over the
 * item, its index and the list total so the page can show a counter.
 */
package com.elnoro.phoenix.ema.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.view.fragment.PhotoPageFragment

/**
 * One page per photo of the photo viewer.
 */
class PhotosPagerAdapter(fragmentManager: FragmentManager, private val leadItems: List<LeadItem>) :
    FragmentStatePagerAdapter(fragmentManager) {

    override fun getCount(): Int = leadItems.size

    override fun getItem(position: Int): Fragment =
        PhotoPageFragment.newInstance(leadItems[position], position, leadItems.size)
}
