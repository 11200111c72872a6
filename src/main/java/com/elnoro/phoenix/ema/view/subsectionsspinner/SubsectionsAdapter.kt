/*
 * Feeds a sub-section spinner from a mutable list that setItems refills with sections. The closed
 * spinner and each drop-down row show the same title. The drop-down also colours the row at
 * selectedPosition blue and every other row black, so callers set selectedPosition before the
 * drop-down is drawn.
 */
package com.elnoro.phoenix.ema.view.subsectionsspinner

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elnoro.phoenix.ema.domain.Section
import com.kansascity.redzone.R

/**
 * The sub-section spinner's rows: the section names, the selected one highlighted in the drop-down.
 */
class SubsectionsAdapter(private val activity: Activity, items: MutableList<Any?>) : BaseAdapter() {

    /**
     * The caller's list is kept by reference, so setItems clears and refills that same list.
     */
    private val items: MutableList<Any?> = items

    /**
     * The row last picked; the spinner goes back to it when loading the picked sub-section fails.
     */
    var selectedPosition: Int = 0

    fun setItems(sections: List<Section>) {
        items.clear()
        items.addAll(sections)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any? = items[position]

    /**
     * The position is the id, so ids change when the list is refilled.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * A Section shows its name, or an empty string when the name is null; a null item or a
     * position past the end shows an empty string, and any other item shows its toString.
     */
    private fun titleOf(position: Int): String = when (val item = items.getOrNull(position)) {
        is Section -> item.name.orEmpty()
        null -> ""
        else -> item.toString()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(activity).inflate(R.layout.subsections_spinner_item, parent, false)
        view.findViewById<TextView>(R.id.subsectionTitle).text = titleOf(position)
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(activity).inflate(R.layout.subsections_spinner_dropdown_item, parent, false)
        val title = view.findViewById<TextView>(R.id.subsectionTitle)
        title.text = titleOf(position)
        // The colour is set on every call, since a recycled row keeps whatever colour it last had.
        title.setTextColor(ContextCompat.getColor(activity, if (position == selectedPosition) R.color.blue else R.color.black))
        return view
    }
}
