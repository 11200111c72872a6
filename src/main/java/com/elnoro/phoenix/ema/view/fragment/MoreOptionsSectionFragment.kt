/*
 * Fills the BaseSectionFragment hooks for a section whose rows come from
 * MoreOptionsSectionViewModel. The view model is initialized with the section name in onCreate,
 * and its UI state either fills the NewsWithAdsAdapter or drives the refresh spinner. A first load
 * and a reload make the same call. The timestamp, subsection, ad and flag hooks do nothing here,
 * and the subsection spinner is hidden. Row taps go through a RecyclerTouchListener, which looks
 * up the tapped row in the adapter by position.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elnoro.phoenix.ema.domain.MoreOptionsListItem
import com.elnoro.phoenix.ema.util.inappbrowser.InAppBrowser
import com.elnoro.phoenix.ema.view.adapter.RecyclerTouchListener
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.NewsWithAdsAdapter
import com.elnoro.phoenix.ema.viewmodel.sections.BaseSectionViewModel
import com.elnoro.phoenix.ema.viewmodel.sections.LoadingState
import com.elnoro.phoenix.ema.viewmodel.sections.MoreOptionsSectionViewModel
import com.elnoro.phoenix.ema.viewmodel.sections.SectionContent
import com.elnoro.phoenix.ema.viewmodel.sections.SectionViewState
import com.kansascity.redzone.R
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * The "More Options" section: the links the server config lists; a tap opens the link in the
 * in-app browser.
 */
class MoreOptionsSectionFragment : BaseSectionFragment() {

    private val moreOptionsViewModel: MoreOptionsSectionViewModel by viewModel()

    private var adapter: NewsWithAdsAdapter? = null

    /**
     * Looked up on every access, so it is null before the view exists and after it is destroyed.
     */
    private val recyclerView: RecyclerView?
        get() = view?.findViewById(R.id.recyclerSection)

    private val refreshLayout: SwipeRefreshLayout?
        get() = view?.findViewById(R.id.swipeRefreshLayout)

    override fun getViewModel(): BaseSectionViewModel<SectionViewState> = moreOptionsViewModel

    override fun getState(): SectionViewState = moreOptionsViewModel.getScreenState()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCreateObservers()
        // A missing section name becomes an empty string.
        moreOptionsViewModel.init(arguments?.getString(SECTION_NAME_KEY) ?: "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_sections, container, false)

    override fun onCreateObservers() {
        // States other than SectionContent and LoadingState are ignored; content is applied only
        // once initSectionItemsView has set the adapter.
        moreOptionsViewModel.getUiState().observe(this, Observer { state ->
            when (state) {
                is SectionContent -> adapter?.updateSectionData(state.viewItems)
                is LoadingState -> refreshLayout?.isRefreshing = state.isLoading
                else -> Unit
            }
        })
    }

    override fun loadSections() = moreOptionsViewModel.load()

    /**
     * A reload makes the same call as the first load.
     */
    override fun reloadSections() = moreOptionsViewModel.load()

    override fun updateTimestamps() {}

    override fun setSubSections() {}

    override fun setupSubSectionsSpinner() {
        view?.findViewById<Spinner>(R.id.subsectionsSpinner)?.visibility = View.GONE
    }

    override fun initSectionItemsView() {
        val list = recyclerView ?: return
        // Starts empty; rows arrive through updateSectionData when the view model posts content.
        val newAdapter = NewsWithAdsAdapter(mutableListOf(), null)
        adapter = newAdapter
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = newAdapter
        list.addOnItemTouchListener(RecyclerTouchListener(context, list, object : RecyclerTouchListener.ClickListener {
            override fun onClick(view: View, position: Int) {
                // getOrNull and the safe cast skip positions out of range, including NO_POSITION
                // (-1), and rows that are not MoreOptionsListItem.
                val item = adapter?.getItems()?.getOrNull(position) as? MoreOptionsListItem ?: return
                val url = item.url
                val ctx = context
                // A blank or missing url, or a fragment with no context, opens nothing; a missing
                // title is passed as an empty string.
                if (!url.isNullOrBlank() && ctx != null) {
                    InAppBrowser.open(url, ctx, item.title.orEmpty())
                }
            }

            override fun onLongClick(view: View, position: Int) {}
        }))
    }

    override fun setupRefreshLayout() {
        refreshLayout?.setColorSchemeResources(R.color.blue)
        // Pull to refresh goes through the base fragment's executeRefreshAction.
        refreshLayout?.setOnRefreshListener { executeRefreshAction() }
    }

    override fun setUpAds() {}

    override fun disableFlags() {}
}
