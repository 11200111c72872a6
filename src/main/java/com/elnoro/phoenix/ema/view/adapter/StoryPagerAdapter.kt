/*
 * Turns a mixed list of news and ads into swipeable story pages, one StoryDetailFragment per News
 * item, and converts positions between that page list and the full mixed list. Live fragments are
 * tracked by position from instantiateItem until destroyItem, so they can be fetched or have their
 * timestamps refreshed. updateNewsList swaps both lists together.
 */
package com.elnoro.phoenix.ema.view.adapter

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.util.common.foreach
import com.elnoro.phoenix.ema.view.fragment.StoryDetailFragment

class StoryPagerAdapter(newsWithAdsList: List<Any>, private val sectionTitle: String, fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {
    private var newsWithAdsList: List<Any> = newsWithAdsList
    /**
     * Pages come only from News entries; for [News A, ad, News B] there are two pages, A at 0 and
     * B at 1.
     */
    var newsList: List<News> = newsWithAdsList.filterIsInstance<News>()
    private val registeredFragments: SparseArray<StoryDetailFragment> = SparseArray()

    /**
     * The last page has no next story, so it gets an empty title.
     */
    private fun getNextStoryTitle(currentItem: Int): String {
        val nextIndex = currentItem + 1
        return newsList.getOrNull(nextIndex)?.title ?: ""
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Unregister first so getRegisteredFragment and updateTimeStamps stop reaching a page the
        // pager has released.
        registeredFragments.remove(position)
        super.destroyItem(container, position, obj)
    }

    override fun getCount(): Int {
        return newsList.size
    }

    override fun getItem(position: Int): Fragment {
        return StoryDetailFragment.getInstance(sectionTitle, newsList[position], position, getNextStoryTitle(position))
    }

    /**
     * Maps a mixed-list index to a page by matching title and section name, ignoring case; with
     * [News A, ad, News B], key 2 gives page 1. If several pages match, the last one wins, and an
     * out-of-range index, an ad entry or no match all give 0.
     */
    fun getPositionOfStoryByIndexKey(indexKey: Int): Int {
        var pos = 0
        val news = newsWithAdsList.getOrNull(indexKey)

        newsList.forEachIndexed { index, obj ->
            if ((news is News &&
                            news.title.equals(obj.title, true) &&
                            news.sectionName.equals(obj.sectionName, true))) {
                pos = index
            }
        }

        return pos
    }

    fun getRegisteredFragment(position: Int): StoryDetailFragment? {
        return registeredFragments[position, null]
    }

    /**
     * The reverse mapping: page 1 in the example above returns 2, the first matching mixed-list
     * index, or -1 when nothing matches.
     */
    fun getSectionListIndexByStoryPosition(position: Int): Int {

        val news = newsList.getOrNull(position)

        newsWithAdsList.forEachIndexed { index, obj ->
            if (obj is News) {
                if ((news?.title.equals(obj.title, true) && news?.sectionName.equals(obj.sectionName, true))) {

                    return index
                }
            }
        }

        return -1
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // super may hand back a fragment restored from saved state rather than one built by
        // getItem, so registering here covers both cases.
        val fragment = super.instantiateItem(container, position) as StoryDetailFragment
        registeredFragments.put(position, fragment)

        return fragment
    }

    fun updateNewsList(updatedList: List<Any>) {
        // Both lists change together so the two index conversions stay consistent.
        newsWithAdsList = updatedList
        newsList = updatedList.filterIsInstance<News>()

    }

    fun updateTimeStamps() {
        // Only pages that are registered at the moment are refreshed.
        registeredFragments.foreach { fragment ->
            fragment.updateTimestamp()
        }
    }
}
