/*
 * Shows one news section as a scrolling list of news, ads, sticky headers and more-section rows,
 * with an optional subsection spinner above it and pull-to-refresh. The view model drives the
 * screen: onCreate registers an observer on its UI state, and each state variant goes to a handler
 * that updates the adapters, the scroll position, the refresh spinner or the host. Most results
 * leave the fragment through SectionFragmentListener, which onAttach takes from the host context.
 * The isErrorDisplaying flag is shared by the error, section-by-id and home-sections handlers, so
 * an error display set by one load can be cleared by a later one. Scroll depth is reported as
 * tracking events at 25, 50, 75 and 100 percent.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListPopupWindow
import android.widget.RelativeLayout
import android.widget.Spinner

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import arrow.core.Option
import arrow.core.getOrElse

import com.apptentive.android.sdk.Apptentive
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.domain.AdItem
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.domain.HomeSection
import com.elnoro.phoenix.ema.domain.MoreSectionItem
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.domain.StickyHeaderItem
import com.elnoro.phoenix.ema.exception.GenericException
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.services.omniture.OmnitureService.AppNav
import com.elnoro.phoenix.ema.services.omniture.OmnitureService.PageLevel
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.NewsTracker
import com.elnoro.phoenix.ema.util.common.OmniturePageNames
import com.elnoro.phoenix.ema.util.common.getCurrentNewsByLine
import com.elnoro.phoenix.ema.util.common.handleResponse
import com.elnoro.phoenix.ema.util.ui.CenterLayoutManager
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.adapter.MccStickyAdapter
import com.elnoro.phoenix.ema.view.adapter.MccStickyHeaderItemDecorator
import com.elnoro.phoenix.ema.view.adapter.RecyclerTouchListener
import com.elnoro.phoenix.ema.view.launch.LaunchActivity
import com.elnoro.phoenix.ema.view.noconnection.NoConnectionFragment
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.BaseSectionViewHolder
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.NewsWithAdsAdapter
import com.elnoro.phoenix.ema.view.subsectionsspinner.SubsectionsAdapter
import com.elnoro.phoenix.ema.viewmodel.sections.BaseSectionViewModel
import com.elnoro.phoenix.ema.viewmodel.sections.HomeSectionsRequestState
import com.elnoro.phoenix.ema.viewmodel.sections.LoadingState
import com.elnoro.phoenix.ema.viewmodel.sections.NewsFocusState
import com.elnoro.phoenix.ema.viewmodel.sections.RegularSectionViewModel
import com.elnoro.phoenix.ema.viewmodel.sections.ScreenState
import com.elnoro.phoenix.ema.viewmodel.sections.ScrollToNews
import com.elnoro.phoenix.ema.viewmodel.sections.SectionContent
import com.elnoro.phoenix.ema.viewmodel.sections.SectionViewState
import io.reactivex.Single
import kotlinx.android.synthetic.main.fragment_sections.*
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * Concrete section screen backed by RegularSectionViewModel; the overrides below supply the view
 * model, the screen state and the setup, load and refresh hooks the base class declares.
 */
class SectionFragment : BaseSectionFragment() {
    /**
     * Provided by Koin's viewModel delegate and also returned from getViewModel, so base-class
     * code and this fragment work on the same instance.
     */
    internal val regularSectionViewModel: RegularSectionViewModel by viewModel()

    /**
     * Stops the 100% event from being sent again on each later call while the list stays at the
     * bottom; it is cleared whenever the position falls back into a lower band.
     */
    private var didSendScroll_100: Boolean = false
    /**
     * Host context cast in onAttach; until then it is null, which is why every use goes through a
     * safe call.
     */
    private var listener: SectionFragmentListener? = null

    /**
     * Created in setUpSections; taps, story selection, activity results and the onResume decorator
     * all read rows through it.
     */
    private var newsWithAdsAdapter: NewsWithAdsAdapter? = null

    /**
     * selectedPosition holds the last subsection confirmed by loaded content; handleError moves
     * the spinner back to it after a failed load.
     */
    var subsectionsAdapter: SubsectionsAdapter? = null

    /**
     * Lazy so that recyclerSection is looked up only when setUpSections attaches the listener,
     * after the view exists. The position indexes the adapter's mixed row list, so the row's type
     * decides the action.
     */
    private val onNewsClickListener by lazy {
        RecyclerTouchListener(context, recyclerSection, object : RecyclerTouchListener.ClickListener {
            override fun onClick(view: View, position: Int) {
                if (position == RecyclerView.NO_POSITION) return

                val item = newsWithAdsAdapter?.getItems()?.get(position)

                if (item is StickyHeaderItem) {
                    listener?.tapStickyHeader(item.title ?: "")
                } else if (item is MoreSectionItem) {
                    listener?.tapMoreSection(item.title ?: "")
                } else if (item is News) {
                    // Tracking uses the tapped News itself, while the view model is given only the
                    // list position, ads and headers included.
                    trackStorySelected(item, AppNav.STORY_TAP)
                    regularSectionViewModel.onNewsSelected(position)
                } else if (item is AdItem) {
                    // This handles case when an Ad item is tapped on, do nothing here.
                }
            }

            override fun onLongClick(view: View, position: Int) {}
        })
    }

    /**
     * Success path for a ScreenState result. An empty Option counts as NETWORK data. The current
     * isErrorDisplaying value is handed to the listener before it is cleared, so the host learns
     * whether this load followed a shown error.
     */
    private val handleGetSectionById: (Option<Section>) -> Unit = { section ->
        val dataSource = section.map { it.dataSource }.getOrElse { DataSource.NETWORK }
        listener?.handleSectionById(dataSource, isErrorDisplaying)
        isErrorDisplaying = false
    }


    /**
     * Success path for a HomeSectionsRequestState result. Single.just receives an already computed
     * value, so shouldHideErrorDisplay runs on the calling thread and the io scheduler only shifts
     * the emission; the outcome is handled on the UI thread. The error is cleared only when that
     * check returns true.
     */
    private val handleGetHomeSections: (Option<List<Section>>) -> Unit = { listOfSection ->
        Single.just(shouldHideErrorDisplay(listOfSection.getOrElse { listOf() }))
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe { shouldHideError ->
                    if (!shouldHideError) return@subscribe

                    // A host that is not a HomeActivity skips the whole reset, the listener call
                    // included.
                    val activity = activity as? HomeActivity ?: return@subscribe

                    listener?.onLoadSectionSuccess()
                    isErrorDisplaying = false
                    (activity.supportFragmentManager
                            .findFragmentById(R.id.noConnectionFragment)
                            as NoConnectionFragment).enableMessage()
                }
    }

    /**
     * Only ApiException gets a reaction here. Outside the home section the flags are re-enabled
     * and the spinner goes back to the last confirmed subsection (0 when there is no adapter),
     * undoing a selection that failed to load. A lost network connection shows no error display
     * and leaves isErrorDisplaying as it is; any other API error reports the current section name,
     * empty if unknown.
     */
    private val handleError: (Exception) -> Unit = { error ->
        if (error is ApiException) {
            if (regularSectionViewModel.getCurrentSection() !is HomeSection) {
                listener?.enableFlags()
                subsectionsSpinner?.setSelection(subsectionsAdapter?.selectedPosition ?: 0)
            }
            if (error !is ApiException.NoNetworkConnectionException) {
                listener?.showErrorDisplay(
                        error,
                        regularSectionViewModel.getCurrentSection()?.name ?: "")
                isErrorDisplaying = true
            }
        }
    }

    /**
     * Screen state is held by the view model, not by the fragment.
     */
    override fun getState(): SectionViewState = getViewModel().getScreenState()

    override fun getViewModel(): BaseSectionViewModel<SectionViewState> {
        return regularSectionViewModel
    }

    /**
     * Implemented by the host context, as the cast in onAttach requires; the fragment reports
     * taps, load results, errors and ad setup through it instead of acting on the activity
     * directly.
     */
    interface SectionFragmentListener {
        fun onItemClick(storyNavigation: Boolean, openFromDeepLink: Boolean)
        fun loadSectionComplete(section: Section, newsWithAdsList: List<Any?>, newsSelected: Int)
        fun tapMoreSection(itemTitle: String)
        fun updateStoryDetailViewPagerItems(currentSectionName: String, newsWithAdsList: List<Any?>)
        fun updateCurrentStoryDetailViewPagerItem(currentSectionName: String, listPosition: Int, newsWithAdsList: List<Any?>)
        fun enableFlags()
        fun disableFlags()
        fun showErrorDisplay(genericException: GenericException, currentSectionName: String)
        fun onLoadSectionSuccess()
        fun handleSectionById(dataSource: DataSource, errorDisplaying: Boolean)
        fun openFromDeeplink(openFromDeeplink: Boolean)
        fun tapStickyHeader(stickyHeaderTitle: String)
        fun setUpAds(currentSectionName: String)
        fun showSelectedStory(newsWithAdsList: List<Any?>, news: News, currentSectionName: String, newsSelected: Int)
    }

    /**
     * The scroll labels pair with the percentage thresholds used by calculateScrollPercentage;
     * REQUEST_CODE marks the results handled in onActivityResult.
     */
    companion object {

        const val OMNITURE_USER_ACTION_25 = "Scroll 25%"
        const val OMNITURE_USER_ACTION_50 = "Scroll 50%"
        const val OMNITURE_USER_ACTION_75 = "Scroll 75%"
        const val OMNITURE_USER_ACTION_100 = "Scroll 100%"
        const val OMNITURE_ACTION_NAME = "appscroll"
        const val PERCENTAGE_25 = 25F
        const val PERCENTAGE_50 = 50F
        const val PERCENTAGE_75 = 75F
        const val PERCENTAGE_100 = 100F

        const val REQUEST_CODE = 10
    }

    /**
     * Reads the Spinner's private mPopup field by reflection to reach its drop-down window, since
     * the popup height is set on that window; the cast requires the field to hold a
     * ListPopupWindow.
     */
    private fun getSpinnerPopup(): ListPopupWindow {
        val subsectionsPopup = Spinner::class.java.getDeclaredField("mPopup")
        subsectionsPopup.isAccessible = true
        return subsectionsPopup.get(subsectionsSpinner) as ListPopupWindow
    }

    /**
     * Posted through runOnUiThread; when the fragment has no activity the update is dropped.
     */
    private fun isLoading(loading: Boolean) {
        activity?.runOnUiThread {
            swipeRefreshLayout?.isRefreshing = loading
        }
    }

    /**
     * Tap-driven selection: the news row is highlighted, the list scrolls to it and the host is
     * asked to show the story. The position is an index into the mixed row list.
     */
    private fun onSelectedStory(scrollToNews: ScrollToNews) {
        newsWithAdsAdapter?.selectNews(scrollToNews.news, scrollToNews.position)
        recyclerSection?.smoothScrollToPosition(scrollToNews.position)
        listener?.showSelectedStory(scrollToNews.newsWithAdsList,
                scrollToNews.news, scrollToNews.sectionName, scrollToNews.position)
    }

    /**
     * Unlike onSelectedStory, the host is not notified here; only the list highlight and scroll
     * follow the swipe.
     */
    private fun onSelectedStoryFromSwipe(focusState: NewsFocusState) {
        newsWithAdsAdapter?.selectNews(focusState.news, focusState.position)
        recyclerSection?.smoothScrollToPosition(focusState.position)
    }

    /**
     * Reloads one section by id, name and optional url; showError uses it.
     */
    private fun retry(sectionId: String, sectionName: String, url: String?) =
            regularSectionViewModel.loadSectionById(context, sectionId, sectionName, url)

    /**
     * Clears isDefaultState when a story position comes back from the detail screen.
     */
    private fun selectStory(item: News) {
        isDefaultState = false
    }

    /**
     * Measures the offset against the scrollable distance, which is range minus extent. If a value
     * cannot be read, it defaults to 1F. Below 25 nothing is sent; each band under 100 sends on
     * every call and re-arms the 100 flag; 100 or more sends only once until the position drops
     * back.
     */
    fun calculateScrollPercentage() {
        val scrollExtent = recyclerSection?.computeVerticalScrollExtent()?.toFloat() ?: 1F
        val scrollOffset = recyclerSection?.computeVerticalScrollOffset()?.toFloat() ?: 1F
        val scrollRange = recyclerSection?.computeVerticalScrollRange()?.toFloat() ?: 1F
        // Example: range 3000, extent 1000, offset 1000 gives 1000 * 100 / 2000 = 50, so the 50%
        // label is sent.
        val scrollPercentage = scrollOffset * 100 / (scrollRange - scrollExtent)
        // Home section scrolls are reported at Home page level, and all other sections at Section
        // level.
        val pageLevel = if (regularSectionViewModel.getCurrentSection() is HomeSection) PageLevel.Home else PageLevel.Section

        when {
            scrollPercentage >= PERCENTAGE_25 && scrollPercentage < PERCENTAGE_50 -> {
                sendOmnitureParams(pageLevel, OMNITURE_USER_ACTION_25)
                didSendScroll_100 = false
            }
            scrollPercentage >= PERCENTAGE_50 && scrollPercentage < PERCENTAGE_75 -> {
                sendOmnitureParams(pageLevel, OMNITURE_USER_ACTION_50)
                didSendScroll_100 = false
            }
            scrollPercentage >= PERCENTAGE_75 && scrollPercentage < PERCENTAGE_100 -> {
                sendOmnitureParams(pageLevel, OMNITURE_USER_ACTION_75)
                didSendScroll_100 = false
            }
            scrollPercentage >= PERCENTAGE_100 -> {
                if (!didSendScroll_100) {
                    sendOmnitureParams(pageLevel, OMNITURE_USER_ACTION_100)
                    didSendScroll_100 = true
                }
            }
        }
    }

    /**
     * Scroll events are sent as page-view tracking with an empty page name and the normalized
     * current section name, empty when no section is set.
     */
    private fun sendOmnitureParams(appPageLevel: PageLevel, userAction: String) {
        regularSectionViewModel.apply {
            trackPageView(
                    sectionName = OmniturePageNames.normalizeSectionName(getCurrentSection()?.name ?: ""),
                    appPageName = "",
                    appPageLevel = appPageLevel,
                    actionName = OMNITURE_ACTION_NAME,
                    userAction = userAction
            )
        }
    }

    /**
     * Sizes the drop-down at one row height per subsection, capped at the space between the
     * spinner's top and the bottom of the screen. Example: 8 rows of 120 px need 960; with a 1920
     * px screen and the spinner at y 1200 the cap is 720, so the popup becomes 720 px tall.
     */
    private fun setSpinnerDropDownHeight() {
        subsectionsAdapter?.let { sections ->
            activity?.let { act ->
                val screenHeight = AndroidCommons.getScreenHeight(act)
                var selectedDropDownHeight = sections.count * AndroidCommons.getDimenPixels(R.dimen.subsections_spinner_height, act)

                // Single.just fetches the popup before subscribing; the spinner's screen position
                // is then read, and the height is set, on the UI thread.
                Single.just(getSpinnerPopup())
                        .subscribeOn(SchedulerProvider.io())
                        .observeOn(SchedulerProvider.ui())
                        .subscribe { listPopUpWindow ->
                            val location = IntArray(2)
                            subsectionsSpinner?.getLocationOnScreen(location)
                            // If the spinner is gone, location stays zeroed and the cap becomes
                            // the full screen height.
                            val spinnerY = location[1]
                            val maxHeight = screenHeight - spinnerY
                            if (selectedDropDownHeight > maxHeight) selectedDropDownHeight = maxHeight

                            listPopUpWindow.height = selectedDropDownHeight
                        }


            }
        }
    }

    /**
     * Calls to setSelection from showSectionContent or handleError also reach this listener when
     * they change the position, so they too go to the view model and log the Apptentive event.
     */
    private fun setSpinnerListener() {
        subsectionsSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                Apptentive.engage(context, "view_section")
                regularSectionViewModel.selectSubSection(context, position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * The adapter starts with an empty list, which showSectionContent fills later.
     * getMarketTimezone must already hold a MarketTimezone, since its value is cast directly.
     */
    private fun setUpSections() {
        val items = mutableListOf<Any>()
        val timeZone = regularSectionViewModel.getMarketTimezone().value as MarketTimezone
        newsWithAdsAdapter = NewsWithAdsAdapter(items, timeZone)
        recyclerSection?.adapter = newsWithAdsAdapter
        recyclerSection?.addOnItemTouchListener(onNewsClickListener)
        recyclerSection?.setHasFixedSize(true)
        // The layout manager needs both a context and the listener; if either is missing, no
        // layout manager is set here.
        context?.let { ctx ->
            listener?.let { sectionListener ->
                recyclerSection?.layoutManager = CenterLayoutManager(ctx, sectionListener, this)
            }
        }
    }

    /**
     * Sets up an empty spinner; the drop-down height is only adjusted on API 23 (M) and above.
     */
    private fun setUpSubsections() {
        activity?.let {
            val items = mutableListOf<Any?>()
            subsectionsAdapter = SubsectionsAdapter(it, items)
            subsectionsSpinner?.let {
                it.setPopupBackgroundResource(R.color.white)
            }
            subsectionsSpinner?.adapter = subsectionsAdapter
            setSpinnerListener()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setSpinnerDropDownHeight()
            }
        }
    }

    /**
     * Subsections are set up before the list.
     */
    override fun initSectionItemsView() {
        setUpSubsections()
        setUpSections()
    }

    override fun loadSections() = regularSectionViewModel.loadCurrent(context)

    /**
     * Handles results from the screen started with REQUEST_CODE. On RESULT_OK the news_index_key
     * position (0 if absent) is looked up in the adapter; a News row there marks a story as
     * selected, and a NAVIGATION event is tracked for the current section whenever data is
     * present. Of the other result codes, only 3 is acted on.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == REQUEST_CODE) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    if (data != null) {
                        val position = data.getIntExtra("news_index_key", 0)
                        val item = newsWithAdsAdapter?.getItems()?.get(position)
                        if (item is News) {
                            selectStory(item)
                        }
                        if (activity is HomeActivity) {
                            (activity as HomeActivity).trackSectionSelected(regularSectionViewModel.getCurrentSection()?.name ?: "", AppNav.NAVIGATION)
                        }
                    }
                }
                // Result code 3 restarts the app through the launch screen
                3 -> {
                    startActivity(Intent(activity, LaunchActivity::class.java))
                    activity?.finish()
                }
            }
        }
        // The super call runs for every request code, handled here or not.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hosts must implement SectionFragmentListener; any other context fails this cast.
        listener = context as SectionFragmentListener
    }

    /**
     * The observer is registered before restoreOrInit sets up the view model's state;
     * retainInstance keeps this fragment, and with it the cached view, across configuration
     * changes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCreateObservers()
        regularSectionViewModel.restoreOrInit(arguments)
        retainInstance = true
    }

    override fun onCreateObservers() {
        // Observed with the fragment as owner, so updates arrive only while it is active. Both
        // request-result states stop the refresh spinner whether the request succeeded or failed.
        regularSectionViewModel.getUiState().observe(this, Observer {
            when (it) {
                is SectionContent -> showSectionContent(it)
                is ScrollToNews -> onSelectedStory(it)
                is NewsFocusState -> onSelectedStoryFromSwipe(it)
                is LoadingState -> isLoading(it.isLoading)
                is ScreenState -> {
                    handleResponse(it.result, handleGetSectionById, handledError = handleError)
                    swipeRefreshLayout?.isRefreshing = false
                }
                is HomeSectionsRequestState -> {
                    handleResponse(it.result, handleGetHomeSections, handledError = handleError)
                    swipeRefreshLayout?.isRefreshing = false
                }
            }
        })
    }

    /**
     * Inflates the layout once and returns the cached view afterwards, so a retained instance
     * reuses the same view tree and the listeners set on it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (viewSaved == null) {
            viewSaved = inflater.inflate(R.layout.fragment_sections, container, false)
        }
        return viewSaved
    }


    override fun onResume() {
        super.onResume()
        // The list keeps its decorator across resumes; only a new list gets one.
        if (recyclerSection?.itemDecorationCount != 0) return

        // The cast requires the adapter to implement MccStickyAdapter.
        val listItemDecorator = MccStickyHeaderItemDecorator(newsWithAdsAdapter as MccStickyAdapter<BaseSectionViewHolder<Any>, BaseSectionViewHolder<Any>>)
        listItemDecorator.attachToRecyclerView(recyclerSection)
        recyclerSection?.addItemDecoration(listItemDecorator)
    }


    override fun reloadSections() = regularSectionViewModel.reload(context)

    override fun setSubSections() {

    }

    override fun setupSubSectionsSpinner() {

    }

    /**
     * Empties the ad slot before the host sets up ads for the current section, so earlier ad views
     * do not pile up.
     */
    override fun setUpAds() {
        view?.findViewById<RelativeLayout>(R.id.adsSectionItemLayout)?.removeAllViews()
        listener?.setUpAds(regularSectionViewModel.getCurrentSection()?.name ?: "")
    }

    override fun disableFlags() {
        listener?.disableFlags()
    }

    /**
     * A pull tracks a REFRESH event, runs the refresh and then clears the host's deep-link flag;
     * the cast requires a HomeActivity host.
     */
    override fun setupRefreshLayout() {
        swipeRefreshLayout?.setColorSchemeResources(R.color.blue)
        swipeRefreshLayout?.setOnRefreshListener {
            (activity as HomeActivity).trackSectionSelected(regularSectionViewModel.getCurrentSection()?.name ?: "", AppNav.REFRESH)
            executeRefreshAction()
            listener?.openFromDeeplink(false)
        }
    }

    /**
     * Returns false while the no-connection fragment has retry disabled. Otherwise the result is
     * true unless an error is showing and at least one section came from NETWORK: with an error
     * showing, any NETWORK section gives false, while an empty list gives true.
     */
    internal fun shouldHideErrorDisplay(listOfSection: List<Section>): Boolean {
        val activity = activity as? HomeActivity
        val noConnectionFragment = activity?.supportFragmentManager
                ?.findFragmentById(R.id.noConnectionFragment)
        if (!(noConnectionFragment as NoConnectionFragment).viewModel.isRetryEnabled) return false

        var hideErrorDisplay = true
        if (isErrorDisplaying) {
            listOfSection.map { item ->
                if (item.dataSource == DataSource.NETWORK) {
                    hideErrorDisplay = false
                }
            }
        }
        return hideErrorDisplay
    }

    fun storySelectedFromSwipe(position: Int) = regularSectionViewModel.onNewsFocused(position)

    /**
     * Starts a retry of the section and at once reports a timeout through handleError, so the
     * error display is shown while the reload runs.
     */
    private fun showError(section: Section) {
        retry(section.sectionId ?: "", section.name ?: "", section.url)
        handleError(ApiException.TimeOutException())
    }

    /**
     * A null subsection list leaves the spinner untouched, while an empty one hides it. The rows
     * are always replaced; the host is told about the load only when a section is present,
     * together with the index of the selected item.
     */
    private fun showSectionContent(sectionContent: SectionContent) {

        sectionContent.subSections?.let {
            if (it.isNotEmpty()) {
                subsectionsSpinner?.visibility = View.VISIBLE
                subsectionsAdapter?.setItems(it)
                // The position is confirmed once its subsection has loaded.
                subsectionsAdapter?.selectedPosition = sectionContent.selectedIndex
                subsectionsSpinner?.setSelection(sectionContent.selectedIndex)
            } else {
                subsectionsSpinner?.visibility = View.GONE
            }
        }

        newsWithAdsAdapter?.updateSectionData(sectionContent.viewItems)
        sectionContent.section?.let { section ->
            listener?.loadSectionComplete(section, sectionContent.viewItems, sectionContent.itemSelected)
        }
    }

    /**
     * The by-line is looked up through the activity and is empty when detached; the tap is tracked
     * through the view model and the page view through NewsTracker.
     */
    internal fun trackStorySelected(selectedStory: News, appNav: AppNav) {
        val currentNewsByLine = activity?.let {
            it.getCurrentNewsByLine(selectedStory)
        }
        regularSectionViewModel.trackNewsTap(selectedStory, currentNewsByLine ?: "", appNav.value)
        NewsTracker.trackPageView(selectedStory, PhoenixApplication.instance)
    }


    /**
     * Rebinds every row with the activity as the payload, so rows can refresh their time display
     * without the items being replaced; with no adapter nothing happens.
     */
    override fun updateTimestamps() {
        val itemCount = newsWithAdsAdapter?.itemCount ?: 1
        newsWithAdsAdapter?.notifyItemRangeChanged(0, itemCount, activity)
    }
}
