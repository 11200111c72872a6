/*
 * Shows a section's stories as swipeable pages in a ViewPager whose page fragments come from
 * StoryPagerAdapter, and keeps the host activity, the shared view model and analytics in step with
 * the page on screen. getInstance must run first: it puts the story list in a companion field,
 * onCreate copies that list into the view model, and onViewCreated builds the pager and toolbar
 * only when the list is not empty. A swipe reaches onPageSelected, which tracks the story, reports
 * the list index to the host through swipeToSelectStory and records the page through moveToPage.
 * updateCurrentItem and showSelectedStory move the pager from outside without those side effects.
 * View model states drive next-story scrolling, timestamp refreshes and the comment-count badge,
 * and the toolbar items act on the page currently shown.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.NewsTracker
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.util.common.empty
import com.elnoro.phoenix.ema.util.common.getCurrentNewsByLine
import com.elnoro.phoenix.ema.util.common.isPortrait
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.util.common.logError
import com.elnoro.phoenix.ema.view.StoryDetailBaseUI
import com.elnoro.phoenix.ema.view.adapter.StoryPagerAdapter
import com.elnoro.phoenix.ema.viewmodel.storyDetail.FacebookCommentsState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.NextStoryState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SharedStoryDetailViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.ShowEmptyState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailState
import org.koin.android.ext.android.inject
import org.koin.android.viewmodel.ext.android.sharedViewModel

class StoryDetailViewPagerFragment : Fragment(), Toolbar.OnMenuItemClickListener, View.OnClickListener {
    private val sharedStoryDetailsViewModel: SharedStoryDetailViewModel by sharedViewModel()
    private val omnitureService: OmnitureService by inject()

    /**
     * Toolbar title from the arguments; it is also handed to the adapter.
     */
    var title = String.empty()
    private var isItemClicked = false
    /**
     * Index into the section list, not a pager position; the adapter maps between the two with
     * getSectionListIndexByStoryPosition and getPositionOfStoryByIndexKey.
     */
    private var sectionListPosition = 0
    private var storyPagerAdapter: StoryPagerAdapter? = null
    private var onPageChangeListener: ViewPager.OnPageChangeListener? = null
    private var listener: StoryDetailViewPagerFragmentActions? = null
    /**
     * Set by showNextStory, read by registerTracking to label the navigation, and cleared after
     * each page selection.
     */
    private var isOpenFromNextStoryFooter = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is the lifecycle owner, so states are handled only while it is started, and
        // the observer goes away when the fragment is destroyed.
        sharedStoryDetailsViewModel.state.observe(this, Observer {
            handleStoryDetailsViewData(it)

        })
        // The list is whatever the last getInstance call stored, since the companion field is
        // shared by every instance.
        sharedStoryDetailsViewModel.sectionItems = sectionNewsList
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_story_detail_view_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With an empty list no adapter is made, so later calls guarded by storyPagerAdapter?. do
        // nothing.
        sharedStoryDetailsViewModel.sectionItems.let { list ->
            if (list.isNotEmpty()) {
                getArgs()
                setupStoryAdapter()
                setUpToolbar(title)
            }
        }
    }

    private fun getArgs() {
        arguments?.let {
            // getInstance stores title.toString(), so a null title arrives here as the text
            // "null", not as an empty string.
            title = it.getString(TITLE_KEY) ?: ""
            sectionListPosition = it.getInt(LIST_POSITION_KEY, 0)
            isItemClicked = it.getBoolean(IS_ITEM_CLICKED_KEY, false)
            // This writes the companion flag, so the value is shared with every other instance of
            // this fragment.
            isSingleStory = it.getBoolean(IS_SINGLE_STORY,false)
        }
    }

    /**
     * Convert incoming int to simplified string.
     * Replace anything over 9 with 9+
     *
     * @param commentsCount number of comments
     * @return String
     */
    private fun getCommentsText(commentsCount: Int): String {
        // For example, 9 gives "9" and 10 gives the nine_plus string resource. Callers only pass
        // counts above zero.
        return if (commentsCount < 10) commentsCount.toString() else resources.getString(R.string.nine_plus)
    }

    private fun handleStoryDetailsViewData(data: StoryDetailState?) {
        when (data) {
            NextStoryState -> showNextStory()
            // An empty state is used only to refresh timestamps.
            ShowEmptyState -> updateTimestamps()
            is FacebookCommentsState -> updateFacebookComments(data.url, data.commentCount)
            null -> logError(TAG, "data should not be null")
        }
    }

    private fun registerTracking(news: News?) {
        news?.let {
            // Sends the story id, the byline from the activity (empty when there is no activity)
            // and a navigation label. The label is "Link_nextstory" when the page was reached
            // through showNextStory, otherwise the swipe value.
            omnitureService.enqueuePending(
                it.id.toString(),
                activity?.getCurrentNewsByLine(it) ?: "",
                if (isOpenFromNextStoryFooter) "Link_nextstory" else OmnitureService.AppNav.SWIPE.value
            )
        }

    }

    private fun setUpToolbar(title: String) {
        requireView().findViewById<Toolbar>(R.id.articleHeader)?.apply {
            inflateMenu(R.menu.story_detail_toolbar_menu)
            // The expand icon on tablets, the back arrow on phones; a single story overrides this
            // below.
            setNavigationIcon(if (isTablet()) R.drawable.icon_expand else R.drawable.arrow_back_black)
            this.title = title
            setOnMenuItemClickListener(this@StoryDetailViewPagerFragment)
            when {
                // A single story clears the title and always goes back through the activity.
                // Otherwise the navigation click goes to onClick, which resizes or goes back
                // depending on the device.
                isSingleStory -> {
                    this.title =""
                    setNavigationIcon(R.drawable.arrow_back_black)
                    setNavigationOnClickListener {
                        activity?.onBackPressed()
                    }
                }
                else -> setNavigationOnClickListener(this@StoryDetailViewPagerFragment)
            }
        }
        // The same view id is looked up again as a ViewGroup only to make the header visible.
        requireView().findViewById<ViewGroup>(R.id.articleHeader)?.visibility = View.VISIBLE
    }

    private fun setupStoryAdapter() {

        storyPagerAdapter = StoryPagerAdapter(
            sharedStoryDetailsViewModel.sectionItems,
            title,
            childFragmentManager
        )

        //  Create a listener on the ViewPager to know when the view changes
        //  If it changes to a new NewsItem then update the Viewmodel data
        onPageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
            // Makes sure onPageScrolled stores the story only once for this listener.
            var first = true

            /**
             * Stores the current story's id, date and title.
             * Only runs on the first call of this method.
             *
             * @param position Int
             * @param positionOffset Float
             * @param positionOffsetPixels Int
             */
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // The first scroll callback with the page at rest records the initially shown
                // page's story, before any user selection has happened.
                if (first && positionOffset == 0.0f && positionOffsetPixels == 0) {

                    storeCurrentStory(position)
                    first = false
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // pageIndex holds the last page reported to the view model. When showSelectedStory
                // has already moved it to this position, the tracking, host callback and
                // moveToPage below are skipped.
                if (sharedStoryDetailsViewModel.pageIndex != position){
                    val slideStory = storyPagerAdapter?.newsList?.get(position)

                    registerTracking(slideStory)

                    storyPagerAdapter.let {
                        // With no adapter, return leaves onPageSelected altogether, so the toolbar
                        // refresh below is also skipped.
                        sectionListPosition = it?.getSectionListIndexByStoryPosition(position) ?: return
                    }
                    // The host gets the list index, not the pager position, so it can select the
                    // same row in its list.
                    listener?.swipeToSelectStory(sectionListPosition)

                    // This runs after tracking; moveToPage still sees the old pageIndex, so it
                    // pauses the page being left.
                    moveToPage(position, slideStory)
                }

                // This runs on every selection, including ones skipped by the check above.
                storyPagerAdapter?.apply {
                    //  Update the section list position
                    sectionListPosition = getSectionListIndexByStoryPosition(position)
                    //  Update the toolbar
                    updateCurrentStoryView(position)

                    storeCurrentStory(position)
                    isOpenFromNextStoryFooter = false
                }
            }
        }

        // The listener is added before the adapter and the first setCurrentItem, so the initial
        // positioning reaches it.
        onPageChangeListener?.let {
            requireView().findViewById<ViewPager>(R.id.storyViewPager).
                addOnPageChangeListener(it)
        }
        requireView().findViewById<ViewPager>(R.id.storyViewPager).adapter = storyPagerAdapter

        // Jumps without animation to the page for the list index from the arguments; for example,
        // list index 5 maps to whatever page the adapter gives that key.
        storyPagerAdapter?.also {
            requireView().findViewById<ViewPager>(R.id.storyViewPager)?.setCurrentItem(
                it.getPositionOfStoryByIndexKey(sectionListPosition), false)
        }
    }

    /**
     * Everything is read from the registered fragment of the page currently shown, not from the
     * adapter's list.
     */
    private fun shareStory() {
        requireView().findViewById<ViewPager>(R.id.storyViewPager)?.let {
            val currentStory = it.currentItem

            val currentFragment = storyPagerAdapter?.getRegisteredFragment(currentStory)

            val currentStoryUrl = currentFragment?.currentNewsUrl
            val currentStoryTitle = currentFragment?.currentNewsTitle
            val currentStoryChannelID = currentFragment?.currentNewsShowInSection
            val currentStoryID = currentFragment?.currentNewsId
            val currentNewsByLine = currentFragment?.currentNewsByLine
            // Before the page's fragment is registered there is no id or byline, and nothing is shared.
            val appDirectTrackingData = hashMapOf(
                "appstoryid" to currentStoryID.orEmpty(),
                "appcontentsource" to currentNewsByLine.orEmpty()
            )


            activity?.also { context ->
                currentFragment?.currentNews?.let { news ->
                        sharedStoryDetailsViewModel.onDeliberateAction(news) {
                            AndroidCommons.shareStory(
                                context,
                                "$currentStoryTitle\n\n$currentStoryUrl",
                                currentStoryChannelID as String,
                                currentStoryTitle as String,
                                appDirectTrackingData
                            )
                        }
                }

            }
        }

    }

    /**
     * Opens the Facebook comments of the current story
     */
    private fun showFacebookComments() {
        // Works like shareStory: it acts only when the current page's fragment is registered and
        // has a story, and the view model decides when the lambda runs.
        activity?.also { context ->
            val currentStory = requireView().findViewById<ViewPager>(R.id.storyViewPager).currentItem

            val currentFragment = storyPagerAdapter?.getRegisteredFragment(currentStory)
            currentFragment?.currentNews?.let { item ->
                sharedStoryDetailsViewModel.onDeliberateAction(item) {
                    StoryDetailBaseUI.openFacebookComments(
                        context,
                        currentFragment.currentNewsUrl,
                        item.showsInSection,
                        currentFragment.currentNewsTitle,
                        currentFragment.currentNewsId,
                        StoryDetailBaseUI.getByLineText()(item, getString(R.string.image_byline), getString(R.string.image_byline_and))
                    )
                }
            }
        }
    }


    //==============================================================================================
    // Interactions
    //
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.articleShareBtn -> {
                shareStory()
            }
            R.id.storyDetailToolbarActionBookmark -> {
                // The bookmark item only sends a log entry; no bookmark is made here.
                LogEntriesService.logError(
                    this@StoryDetailViewPagerFragment.TAG,
                    "On Tap",
                    "onMenuItemClick.ActionBookmarks"
                )
            }
            R.id.articleCommentBtn -> {
                showFacebookComments()
            }
        }

        // Every item, including ids not handled above, is reported as consumed.
        return true
    }

    /**
     * Handles the toolbar navigation click when the page is not a single story.
     */
    override fun onClick(v: View?) {

        requireView().findViewById<ViewPager>(R.id.storyViewPager)?.apply {

            storyPagerAdapter?.getRegisteredFragment(currentItem)?.let {
                // Tablets resize the detail pane; phones go back only when the page's fragment
                // allows it, and neither happens before the current page's fragment is registered.
                if (isTablet()) {
                    it.resizeStoryDetailFragment()
                } else {
                    if (it.allowBackPressed()) {
                        activity?.onBackPressed()
                    }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement StoryDetailViewPagerFragmentActions, or the cast throws
        // ClassCastException on attach.
        listener = context as StoryDetailViewPagerFragmentActions
    }

    /**
     * Tracks the current story when a tablet is in portrait
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (isTablet() && isPortrait()) {
            // The mode label passed here is "Navigation".
            trackStorySelected(requireView().findViewById<ViewPager>(R.id.storyViewPager).currentItem, "Navigation")

        }

    }

    /**
     * request single track method
     *
     * @param position past to fragment
     * @param navMode
     */
    private fun trackStorySelected(position: Int, navMode: String) {

        // Nothing is tracked unless the page's fragment is registered and holds a story.
        val storyDetailFragment = storyPagerAdapter?.getRegisteredFragment(position)

        val selectedNews = storyDetailFragment?.currentNews

        if (selectedNews != null && storyDetailFragment != null) {
            // The application instance is used as the context, so tracking does not depend on the
            // fragment being attached.
            val context = PhoenixApplication.instance

            omnitureService.trackStoryView(
                context,
                selectedNews,
                storyDetailFragment.sectionTitle,
                navMode,
                storyDetailFragment.currentNewsByLine,
                AndroidCommons.getAppDirectConversion(context)
            )

            // The same story is also counted as a page view through NewsTracker.
            NewsTracker.trackPageView(
                selectedNews,
                context
            )
        }
    }


    /**
     * Shows the current story based on the position in the ListView
     */
    fun showSelectedStory(selectedStoryIndex: Int) {
        // The list index is mapped to a pager position; with no adapter it falls back to page 0.
        val displayPosition = storyPagerAdapter?.getPositionOfStoryByIndexKey(selectedStoryIndex)?:0
        // Moving pageIndex first means the onPageSelected fired by setCurrentItem sees an equal
        // index and skips tracking and swipeToSelectStory, since the caller already picked this
        // story.
        if (sharedStoryDetailsViewModel.pageIndex != displayPosition){
            val slideStory = storyPagerAdapter?.newsList?.get(displayPosition)

            sectionListPosition = selectedStoryIndex

            moveToPage(displayPosition, slideStory)
        }
        // The jump runs even when the page is unchanged and has no animation.
        requireView().findViewById<ViewPager>(R.id.storyViewPager).setCurrentItem(displayPosition, false)
    }

    /**
     * Reports the page to the view model, pauses the web view of the page it leaves and saves the
     * page index.
     */
    private fun moveToPage(position: Int, story: News?) {
        // The pause must come before pageIndex is overwritten, because it uses the old index to
        // find the page being left.
        sharedStoryDetailsViewModel.onPageViewed(story)
        storyPagerAdapter?.getRegisteredFragment(sharedStoryDetailsViewModel.pageIndex)?.pauseWebView()
        sharedStoryDetailsViewModel.pageIndex = position
    }

    /**
     * Stores the id, date and title of the story on this page.
     */
    private fun storeCurrentStory(position: Int) {
        // Results go to the companion fields, so they are visible wherever the companion is used.
        // A page whose fragment is not registered yet stores empty strings.
        val currentFragment = storyPagerAdapter?.getRegisteredFragment(position)
        currentNewsId = currentFragment?.currentNewsId ?: ""
        currentNewsPubDate = currentFragment?.currentNewsPubDate ?: ""
        currentNewsTitle = currentFragment?.currentNewsTitle ?: ""
    }

    /**
     * Updates the current selected page
     */
    fun updateCurrentItem(listPosition: Int) {

        // Does nothing when the list index is unchanged.
        if (this.sectionListPosition != listPosition) {

            this.sectionListPosition = listPosition

            // Without a listener, which happens when the adapter was never set up, only
            // sectionListPosition changes.
            onPageChangeListener?.let {
                requireView().findViewById<ViewPager>(R.id.storyViewPager)?.removeOnPageChangeListener(
                    it
                )

                storyPagerAdapter?.let { adapter ->
                    val position = adapter.getPositionOfStoryByIndexKey(listPosition)
                    // With the listener off, the view model is told of the page here, as
                    // onPageSelected would.
                    if (sharedStoryDetailsViewModel.pageIndex != position) moveToPage(position, adapter.newsList.getOrNull(position))
                    // This call does not pass false, so once the pager has been laid out it
                    // scrolls with animation.
                    requireView().findViewById<ViewPager>(R.id.storyViewPager)?.setCurrentItem(position)
                }

                // Update the story to set the corresponding commentsFragment
                requireView().findViewById<ViewPager>(R.id.storyViewPager).apply {

                    // Because the listener is off, the toolbar, comments and current story are
                    // refreshed here by hand.
                    updateCurrentStoryView(currentItem)
                    // currentItem is read after setCurrentItem, so it is the new page.
                    storeCurrentStory(currentItem)
                }

                // The listener goes back on only after the move and the manual refresh.
                requireView().findViewById<ViewPager>(R.id.storyViewPager)?.addOnPageChangeListener(it)
            }
        }

    }

    /**
     * Updates the comments view
     */
    private fun updateCommentsIcon(commentsCount: Int) {
        // A count above zero shows the badge layout with the count text; zero or less removes the
        // action view so the plain menu item shows.
        val commentBtn = requireView().findViewById<Toolbar>(R.id.articleHeader)?.menu?.findItem(R.id.articleCommentBtn)
        if (commentsCount > 0) {
            commentBtn?.setActionView(R.layout.icon_comments)
            commentBtn?.actionView?.rootView?.findViewById<TextView>(R.id.numberOfFacebookComments)?.text = getCommentsText(commentsCount)

            // The action view replaces the item's normal click handling, so it needs its own
            // listener to open comments.
            commentBtn?.actionView?.setOnClickListener {showFacebookComments()}

        } else {
            commentBtn?.setActionView(null)
        }
    }

    private fun updateCurrentStoryView(position: Int) {

        // The old badge is cleared first so another story's count does not stay visible while the
        // new page loads.
        requireView().findViewById<Toolbar?>(R.id.articleHeader)?.menu?.findItem(R.id.articleCommentBtn)?.setActionView(null)

        //  Update this story's content
        storyPagerAdapter?.getRegisteredFragment(position)?.run {
            // The page becoming visible resumes its web view; moveToPage pauses the page that was
            // left.
            this.resumeWebView()
            this.updateFacebookComments()
        }
    }

    /**
     * A count is applied only if its url matches the page currently shown, so results that arrive
     * after a swipe do not change the badge.
     */
    private fun updateFacebookComments(url: String, commentsCount: Int) {
        val storyDetailFragment = storyPagerAdapter?.getRegisteredFragment(
            requireView().findViewById<ViewPager>(R.id.storyViewPager).currentItem
        )
        if (storyDetailFragment?.currentNewsUrl == url) {
            updateCommentsIcon(commentsCount)
        }

    }

    private fun showNextStory() {
        // The flag is set before the scroll so the resulting onPageSelected labels its tracking as
        // next story. On the last page the pager stays where it is, and the flag stays set until
        // the next selection.
        isOpenFromNextStoryFooter = true
        requireView().findViewById<ViewPager>(R.id.storyViewPager)
            .setCurrentItem(requireView().findViewById<ViewPager>(R.id.storyViewPager).currentItem + 1, true)
    }


    /**
     * Refresh the datetime in story detail fragment with the latest time.
     */
    fun updateTimestamps() {
        // The visible page is refreshed directly, then the adapter refreshes the rest.
        storyPagerAdapter?.getRegisteredFragment(
            requireView().findViewById<ViewPager>(R.id.storyViewPager).currentItem
        )?.updateTimestamp()
        storyPagerAdapter?.updateTimeStamps()
    }

    /**
     * Get current story model based on sectionListPosition / viewPage position.
     * @return News
     */
    fun getCurrentStory(): News {
        // The pager position for the current list index is used to index the view model's list,
        // and the item there must be a News or the cast throws.
        val position = storyPagerAdapter?.getPositionOfStoryByIndexKey(sectionListPosition) ?: 0
        return sharedStoryDetailsViewModel.sectionItems[position] as News
    }

    /**
     * Returns the fragment of the current story
     */
    fun getCurrentNewsFragment(): StoryDetailFragment? {
        // Returns null when there is no adapter, or when that page's fragment is not registered.
        return storyPagerAdapter?.getRegisteredFragment(
            storyPagerAdapter?.getPositionOfStoryByIndexKey(sectionListPosition) ?: return null
        )
    }

    fun updateNewsList(updatedList: List<Any>) {
        // Only the adapter's list is replaced; the view model's sectionItems stay as they were.
        storyPagerAdapter?.updateNewsList(updatedList)
    }


    //==============================================================================================
    // Companion Object
    //

    interface StoryDetailViewPagerFragmentActions {
        /**
         * Receives a list index, the same kind of value as sectionListPosition.
         */
        fun swipeToSelectStory(storyPosition: Int)
    }


    companion object {
        /**
         * Carries the story list from getInstance to onCreate outside the arguments Bundle; each
         * getInstance call replaces it for all instances.
         */
        private var sectionNewsList: List<Any> = emptyList()
        const val TITLE_KEY = "title_key"
        const val LIST_POSITION_KEY = "list_position_key"
        const val IS_ITEM_CLICKED_KEY = "is_item_clicked_key"
        const val IS_SINGLE_STORY = "is_single_story"
        /**
         * These three stay null until storeCurrentStory first runs, and after that hold empty
         * strings when a page's fragment is missing.
         */
        var currentNewsId:String? = null
        var currentNewsPubDate:String? = null
        var currentNewsTitle:String? = null
        /**
         * Written by getArgs and read by setUpToolbar.
         */
        var isSingleStory: Boolean = false

        /**
         * Positions are list indexes; isItemClicked and isSingleStory go into the arguments and
         * are read back by getArgs.
         */
        fun getInstance(title: String?, sectionNewsList: List<Any>, listPosition: Int = 0, isItemClicked: Boolean,isSingleStory: Boolean = false): StoryDetailViewPagerFragment {
            val fragment = StoryDetailViewPagerFragment()
            val args = Bundle()
            args.putString(TITLE_KEY, title.toString())
            args.putInt(LIST_POSITION_KEY, listPosition)
            // The list is stored statically before the fragment exists, so the next onCreate of
            // any instance picks it up.
            Companion.sectionNewsList = sectionNewsList
            args.putBoolean(IS_ITEM_CLICKED_KEY, isItemClicked)
            args.putBoolean(IS_SINGLE_STORY,isSingleStory)
            fragment.arguments = args
            return fragment
        }
    }

}
