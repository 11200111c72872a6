/*
 * Base for section screens. The factory picks a concrete subclass by section id and passes the id,
 * name and url as arguments. Lifecycle hooks drive the abstract steps in a fixed order: the first
 * onViewCreated sets up subsections and the refresh layout, restores the list-position map and
 * default-state flag, then builds the item view, spinner and ads; every onResume loads sections.
 * onSaveInstanceState writes back the map, the flag and the current state's id, name and url.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import arrow.core.Option
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.viewmodel.sections.BaseSectionViewModel
import com.elnoro.phoenix.ema.viewmodel.sections.SectionViewState

abstract class BaseSectionFragment : Fragment() {

    companion object {
        lateinit var sectionId: String
        const val CURRENT_ITEM = "currentItem"
        const val SECTION_ID_KEY = "section_id_key"
        const val SECTION_NAME_KEY = "section_name_key"
        const val SECTION_URL_KEY = "section_url_key"
        const val MAP_POSITION = "mapPosition"
        const val IS_DEFAULT_STATE = "isDefaultStateValue"

        /**
         * Only the id "More Options" gets MoreOptionsSectionFragment; every other id gets
         * SectionFragment.
         */
        fun getInstance(section: Section): BaseSectionFragment {
            val fragment = if (section.sectionId == "More Options") {
                MoreOptionsSectionFragment()
            } else {
                SectionFragment()
            }
            val args = Bundle()
            args.putString(SECTION_ID_KEY, section.sectionId)
            args.putString(SECTION_NAME_KEY, section.name)
            args.putString(SECTION_URL_KEY, section.url)
            fragment.arguments = args
            return fragment
        }
    }
    protected var isErrorDisplaying: Boolean = false
    /**
     * Starts true and is cleared after the first onViewCreated, so later onViewCreated calls on
     * the same instance skip the whole setup block.
     */
    private var reDraw = true
    protected var isLoading: Boolean = false
    protected var viewSaved: View? = null
    protected var canScroll: Boolean = true
    abstract fun getViewModel(): BaseSectionViewModel<SectionViewState>
    abstract fun getState(): SectionViewState
    private var mapListPosition: HashMap<String, Int> = hashMapOf()
    var isDefaultState: Boolean = true

    abstract fun loadSections()
    abstract fun updateTimestamps()
    abstract fun setSubSections()
    abstract fun initSectionItemsView()
    abstract fun setupSubSectionsSpinner()
    abstract fun setupRefreshLayout()
    abstract fun reloadSections()
    abstract fun setUpAds()
    abstract fun onCreateObservers()
    abstract fun disableFlags()

    /**
     * Flags are cleared before the reload starts.
     */
    protected fun executeRefreshAction() {
        disableFlags()
        reloadSections()
    }

    open val MINIMUM_LIST_POSITION = 0

    override fun onResume() {
        super.onResume()
        loadSections()
    }

    /**
     * Whenever the fragment leaves the foreground, the loading flag is cleared and scrolling is
     * re-enabled.
     */
    override fun onPause() {
        isLoading = false
        canScroll = true
        super.onPause()
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (reDraw) {
            setSubSections()
            setupRefreshLayout()
            // Without a saved bundle this is null and an empty map is used; the unchecked cast is
            // needed because Bundle hands back a plain Serializable.
            val deserializedHashMap = savedInstanceState?.getSerializable(MAP_POSITION)
            mapListPosition = Option.fromNullable(deserializedHashMap)
                .getOrElse { hashMapOf<String, Int>() } as HashMap<String, Int>
            // Only a null bundle gives true; a saved bundle lacking the key returns getBoolean's
            // default of false.
            isDefaultState = savedInstanceState?.getBoolean(IS_DEFAULT_STATE) ?: true
            initSectionItemsView()
            setupSubSectionsSpinner()
            setUpAds()
            reDraw = false
        }
    }

    /**
     * Id, name and url come from getState(), so the subclass's state must be available whenever
     * saving can happen.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(MAP_POSITION, mapListPosition)
        outState.putBoolean(IS_DEFAULT_STATE, isDefaultState)
        outState.putString(SECTION_ID_KEY, getState().sectionId())
        outState.putString(SECTION_NAME_KEY, getState().name())
        outState.putString(SECTION_URL_KEY, getState().url())
    }
}
