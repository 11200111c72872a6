/*
 * Runs the home screen by turning HomeViewModel events into views and reporting the reader's
 * actions back to the view model. Each HomeViewDataLoaded event rebuilds or reselects a ViewPager2
 * of section fronts and its TabLayout, and the page and tab listeners keep the view model's
 * currentSection and sectionIndex in step while telling swipes apart from taps. Section fronts and
 * the story pager call back through the listener interfaces below to open stories, update the
 * tablet story pane, and show or hide the no-connection banner. The companion's currentFragment is
 * refreshed on each page change and on each current-fragment lookup.
 */
package com.elnoro.phoenix.ema.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.elnoro.phoenix.ema.databinding.HomeBinding
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.exception.GenericException
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService.AppNav
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.getPushIdentifiers
import com.elnoro.phoenix.ema.util.common.isTablet
import com.elnoro.phoenix.ema.util.inappbrowser.InAppBrowser
import com.elnoro.phoenix.ema.view.adhesionads.AdhesionAdsFragment
import com.elnoro.phoenix.ema.view.fragment.BaseSectionFragment
import com.elnoro.phoenix.ema.view.fragment.SectionFragment
import com.elnoro.phoenix.ema.view.fragment.StoryDetailFragment
import com.elnoro.phoenix.ema.view.fragment.StoryDetailViewPagerFragment
import com.elnoro.phoenix.ema.view.launch.LaunchActivity
import com.elnoro.phoenix.ema.view.noconnection.NoConnectionFragment
import com.elnoro.phoenix.ema.view.settings.SettingsActivity
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.viewmodel.home.DeeplinkEvent
import com.elnoro.phoenix.ema.viewmodel.home.HomeViewDataLoaded
import com.elnoro.phoenix.ema.viewmodel.home.HomeViewEvent
import com.elnoro.phoenix.ema.viewmodel.home.HomeViewModel
import com.elnoro.phoenix.ema.viewmodel.home.LaunchEvent
import com.elnoro.phoenix.ema.viewmodel.home.LoadingEvent
import com.elnoro.phoenix.ema.viewmodel.home.MaskTapEvent
import com.elnoro.phoenix.ema.viewmodel.home.SectionSelectedEvent
import com.elnoro.phoenix.ema.viewmodel.home.SettingsEvent
import com.elnoro.phoenix.ema.viewmodel.home.ShareEvent
import com.elnoro.phoenix.ema.viewmodel.home.SignInEvent
import com.elnoro.phoenix.ema.viewmodel.home.TimestampEvent
import com.elnoro.phoenix.ema.viewmodel.home.UrlEvent
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.kansascity.redzone.R
import org.koin.android.viewmodel.ext.android.viewModel

/**
 * The home screen: the sections menu (tabs) over a pager of section fronts, the no-connection
 * banner and the adhesion ad. A story opens in StoryDetailActivity on phones and in the story pane
 * beside the list on tablets.
 */
class HomeActivity : AppCompatActivity(),
        SectionFragment.SectionFragmentListener,
        NoConnectionFragment.RetryListener,
        AdhesionAdsFragment.AdhesionAdsHost,
        StoryDetailViewPagerFragment.StoryDetailViewPagerFragmentActions,
        StoryDetailFragment.StoryDetailFragmentActions {

    /**
     * Resolved through Koin's viewModel delegate, so it outlives a configuration change; the page
     * callbacks write its currentSection and sectionIndex.
     */
    private val viewModel: HomeViewModel by viewModel()

    /**
     * Set in onCreate by the data-binding inflate, so every other member must run after that.
     */
    private lateinit var binding: HomeBinding

    /**
     * The list the pager pages and tab titles are built from; pager positions index into it, and
     * only showSections replaces it.
     */
    private var sections: List<Section> = emptyList()
    /**
     * Null until the first HomeViewDataLoaded, so sectionFragmentAt returns null before then.
     */
    private var sectionsAdapter: SectionsPagerAdapter? = null
    /**
     * Taken from the loaded data's paywallUrl; while it is blank the print-edition menu item is
     * hidden.
     */
    private var printEditionUrl: String = ""

    /**
     * True while the user drags the pager, so the page change that follows counts as a swipe.
     */
    private var isDragging = false
    /**
     * Set by the section fronts' callbacks and handed to StoryDetailActivity as
     * open_from_deeplink_key when a story opens from the list.
     */
    private var openFromDeeplink = false

    /**
     * Registered only after an adapter is set, so it never sees pages of a half-built pager.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            // Only a drag sets the flag; onPageSelected clears it after reporting the swipe.
            if (state == ViewPager2.SCROLL_STATE_DRAGGING) isDragging = true
        }

        override fun onPageSelected(position: Int) {
            // A position with no matching section is ignored.
            val section = sections.getOrNull(position) ?: return
            val name = section.name.orEmpty()
            viewModel.currentSection = name
            viewModel.sectionIndex = position
            // Refreshes the companion's currentFragment for the page now on screen.
            updateCurrentFragment()
            if (isDragging) {
                // Reported only for a drag, so a page changed by setCurrentItem in code is not
                // counted as a swipe.
                viewModel.onSectionSwiped(name)
                isDragging = false
            }
            // The adhesion ad follows the section on screen.
            adhesionAdsFragment()?.setCurrentSectionName(name)
        }
    }

    /**
     * Detached and re-attached around each pager rebuild in showSections.
     */
    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            // A tab picked by hand; a swipe reports itself through the pager.
            if (!isDragging) {
                // A section without a name reports nothing.
                sections.getOrNull(tab.position)?.name?.let { viewModel.onSectionTapped(it) }
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {}

        override fun onTabReselected(tab: TabLayout.Tab) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates activity_home through data binding and makes it the content view.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_home)
        binding.setViewModel(viewModel)
        // Without a lifecycle owner, LiveData bound in the layout would not update the views.
        binding.lifecycleOwner = this
        setSupportActionBar(binding.homeToolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Only on a fresh start; after a recreation the fragment manager already restores its
        // fragments.
        if (savedInstanceState == null) addMissingFragments()

        // Every view-model event goes through handleEvent; null values are skipped.
        viewModel.getState().observe(this, Observer { event -> event?.let { handleEvent(it) } })

        if (savedInstanceState == null) {
            // Launch tracking and the notification that started the app are handled once, not
            // again after a rotation.
            viewModel.onAppLaunch(intent.getPushIdentifiers())
            viewModel.handleNotificationBundle(intent.extras)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls see it rather than the one that first
        // launched the activity.
        setIntent(intent)
        viewModel.handleNotificationBundle(intent?.extras)
    }

    override fun onStart() {
        super.onStart()
        // Paired with onViewStopped in onStop.
        viewModel.onViewStarted()
    }

    override fun onStop() {
        // Called before super.onStop, while the activity is still fully started.
        viewModel.onViewStopped()
        super.onStop()
    }

    override fun onDestroy() {
        // Drops the page callback so the pager no longer calls into this activity.
        binding.mainSectionViewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        // Cleared only when the stored fragment belongs to this activity, so another home screen's
        // fragment is kept.
        if (currentFragment?.activity === this) currentFragment = null
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.home_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // showSections calls invalidateOptionsMenu, which runs this again once a print-edition URL
        // arrives.
        menu.findItem(R.id.homeActionPrintEdition)?.isVisible = printEditionUrl.isNotBlank()
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Menu items other than settings and print edition go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.homeActionSettings -> {
            viewModel.openSettings()
            true
        }
        R.id.homeActionPrintEdition -> {
            // Passes the item's title as the page name and tracks it at the Home page level.
            viewModel.openEdition(printEditionUrl, item.title, OmnitureService.PageLevel.Home)
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Each event maps to a single action; a blank UrlEvent URL and an empty DeeplinkEvent story do
     * nothing.
     */
    private fun handleEvent(event: HomeViewEvent) {
        when (event) {
            LaunchEvent -> {
                // Clears the task, so the launch screen becomes the only screen, and then closes
                // this one.
                startActivity(Intent(this, LaunchActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                finish()
            }
            SignInEvent -> startActivity(SignInActivity.createIntent(this))
            SettingsEvent -> SettingsActivity.start(this)
            TimestampEvent -> updateTimestamps()
            // A tap on the mask removes the tablet story pane.
            MaskTapEvent -> closeStoryPane()
            is UrlEvent -> if (event.url.isNotBlank()) InAppBrowser.open(event.url, this)
            is LoadingEvent -> findViewById<View>(R.id.homeLoadingIndicator)?.visibility =
                    if (event.show) View.VISIBLE else View.GONE
            is SectionSelectedEvent -> selectSection(event.name)
            is ShareEvent -> startActivity(event.intent)
            is DeeplinkEvent -> event.story.map { openDeeplinkStory(it) }
            is HomeViewDataLoaded -> showSections(event)
        }
    }

    /**
     * The no-connection banner (top) and the adhesion ad (bottom) are hosted in containers with
     * their fragments' ids, added to the root here when the layout does not declare them.
     */
    private fun addMissingFragments() {
        // A root that is not a ViewGroup gets no containers.
        val root = binding.root as? ViewGroup ?: return
        val transaction = supportFragmentManager.beginTransaction()
        var added = false
        // Checks for both the view and the fragment, so neither the container nor the fragment is
        // added twice.
        if (findViewById<View>(R.id.noConnectionFragment) == null &&
                supportFragmentManager.findFragmentById(R.id.noConnectionFragment) == null) {
            root.addView(hostContainer(root, R.id.noConnectionFragment, atBottom = false))
            transaction.add(R.id.noConnectionFragment, NoConnectionFragment())
            added = true
        }
        if (findViewById<View>(R.id.adhesionAdsFragment) == null &&
                supportFragmentManager.findFragmentById(R.id.adhesionAdsFragment) == null) {
            root.addView(hostContainer(root, R.id.adhesionAdsFragment, atBottom = true))
            transaction.add(R.id.adhesionAdsFragment, AdhesionAdsFragment())
            added = true
        }
        // commitNow creates the fragments at once, so the noConnectionFragment() and
        // adhesionAdsFragment() lookups find them straight after onCreate.
        if (added) transaction.commitNow()
    }

    /**
     * Builds the layout params for the root's own type so that the container is pinned. For
     * example, a RelativeLayout root with atBottom true gets ALIGN_PARENT_BOTTOM. Any other root
     * type gets plain params with no pinning.
     */
    private fun hostContainer(root: ViewGroup, id: Int, atBottom: Boolean): FrameLayout {
        val container = FrameLayout(this)
        container.id = id
        val width = ViewGroup.LayoutParams.MATCH_PARENT
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        container.layoutParams = when (root) {
            is RelativeLayout -> RelativeLayout.LayoutParams(width, height).apply {
                addRule(if (atBottom) RelativeLayout.ALIGN_PARENT_BOTTOM else RelativeLayout.ALIGN_PARENT_TOP)
            }
            is ConstraintLayout -> ConstraintLayout.LayoutParams(width, height).apply {
                // Only the vertical edge is constrained; the container spans the width through
                // MATCH_PARENT.
                if (atBottom) bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                else topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            }
            is FrameLayout -> FrameLayout.LayoutParams(width, height,
                    if (atBottom) Gravity.BOTTOM else Gravity.TOP)
            else -> ViewGroup.LayoutParams(width, height)
        }
        return container
    }

    private fun showSections(data: HomeViewDataLoaded) {
        // The paywall URL serves as the print-edition link.
        printEditionUrl = data.paywallUrl
        invalidateOptionsMenu()
        // The same list keeps the pages that already exist; only the selection is restored.
        if (sections != data.sectionList || sectionsAdapter == null) {
            // A copy, so the pager keeps its own list apart from the event's list.
            sections = data.sectionList.toList()
            val adapter = SectionsPagerAdapter(this, sections)
            sectionsAdapter = adapter
            val pager = binding.mainSectionViewPager
            // The listeners are detached while the adapter is swapped and the mediator attached,
            // so that setup reports no page or tab selection to the view model.
            pager.unregisterOnPageChangeCallback(pageChangeCallback)
            pager.adapter = adapter
            binding.sectionListTabs.removeOnTabSelectedListener(tabSelectedListener)
            // Tab titles come from the new sections list, one tab per page.
            TabLayoutMediator(binding.sectionListTabs, pager) { tab, position ->
                tab.text = sections[position].name
            }.attach()
            binding.sectionListTabs.addOnTabSelectedListener(tabSelectedListener)
            pager.registerOnPageChangeCallback(pageChangeCallback)
        }
        // Clamps the saved position to the list. With 5 sections, position 7 becomes 4. With no
        // sections, the range is 0..0 and nothing is selected.
        val position = data.position.coerceIn(0, (sections.size - 1).coerceAtLeast(0))
        if (sections.isNotEmpty()) {
            // Jumps without animation; since isDragging is false, the page change is not tracked
            // as a swipe.
            binding.mainSectionViewPager.setCurrentItem(position, false)
            viewModel.currentSection = sections[position].name.orEmpty()
            viewModel.sectionIndex = position
        }
    }

    /**
     * An unknown name or the current page does nothing; otherwise the pager scrolls to that
     * section with animation.
     */
    private fun selectSection(name: String) {
        val index = sections.indexOfFirst { it.name == name }
        if (index >= 0 && index != binding.mainSectionViewPager.currentItem) {
            binding.mainSectionViewPager.setCurrentItem(index, true)
        }
    }

    /**
     * Finds the page through the tag FragmentStateAdapter gives its fragments, "f" followed by the
     * item id. The result is null until that page has been created.
     */
    private fun sectionFragmentAt(position: Int): Fragment? {
        val adapter = sectionsAdapter ?: return null
        return supportFragmentManager.findFragmentByTag("f" + adapter.getItemId(position))
    }

    /**
     * Refreshes the companion's shared reference to the fragment on the current page.
     */
    private fun updateCurrentFragment() {
        currentFragment = sectionFragmentAt(binding.mainSectionViewPager.currentItem)
    }

    /**
     * Refreshes currentFragment before reading it, so the result matches the page on screen.
     */
    private fun currentSectionFragment(): BaseSectionFragment? {
        updateCurrentFragment()
        return currentFragment as? BaseSectionFragment
    }

    /**
     * Empty when no section is shown.
     */
    private fun currentTabName(): String =
            sections.getOrNull(binding.mainSectionViewPager.currentItem)?.name.orEmpty()

    private fun noConnectionFragment(): NoConnectionFragment? =
            supportFragmentManager.findFragmentById(R.id.noConnectionFragment) as? NoConnectionFragment

    private fun adhesionAdsFragment(): AdhesionAdsFragment? =
            supportFragmentManager.findFragmentById(R.id.adhesionAdsFragment) as? AdhesionAdsFragment

    private fun storyPagerFragment(): StoryDetailViewPagerFragment? =
            supportFragmentManager.findFragmentById(R.id.storyDetailFragmentContainer) as? StoryDetailViewPagerFragment

    /**
     * The story pane is used only on tablets whose layout has the pane container.
     */
    private fun usesStoryPane(): Boolean = isTablet() && findViewById<View>(R.id.storyDetailFragmentContainer) != null

    private fun updateTimestamps() {
        currentSectionFragment()?.updateTimestamps()
        // The story pager is updated only when its view exists.
        storyPagerFragment()?.takeIf { it.view != null }?.updateTimestamps()
    }

    private fun closeStoryPane() {
        // Allows state loss, so closing the pane after the state has been saved does not throw.
        storyPagerFragment()?.let { supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
    }

    /**
     * The story reaches StoryDetailActivity through its static stories list as a single story at
     * index 0.
     */
    private fun openDeeplinkStory(news: News) {
        StoryDetailActivity.stories = listOf(news)
        val intent = Intent(this, StoryDetailActivity::class.java)
                .putExtra("section_title_key", news.sectionName)
                .putExtra("news_index_key", 0)
                .putExtra("is_single_story", true)
                .putExtra("open_from_deeplink_key", true)
        startActivityForResult(intent, SectionFragment.REQUEST_CODE)
    }

    /**
     * Tracks a section front view with the way the reader got there.
     */
    fun trackSectionSelected(sectionName: String, appNav: AppNav) {
        viewModel.trackSectionView(sectionName, appNav)
    }

    /**
     * Share results are handled only when the picker returned OK with data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On tablets the story pane's share picker answers here: the picked app is started with
        // the share, and the share is tracked.
        if (requestCode == SHARE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            @Suppress("UNCHECKED_CAST")
            val params = data.getSerializableExtra("params") as? HashMap<String, String> ?: hashMapOf()
            // Falls back to the section on screen when no title was returned.
            val sectionTitle = data.getStringExtra("currentSectionTitle") ?: viewModel.currentSection
            viewModel.shareStory(data, sectionTitle, data.getStringExtra("storyTitle") ?: "",
                    AndroidCommons.getPageLevel(sectionTitle, true), data.component?.packageName ?: "", params)
        }
    }

    // SectionFragment.SectionFragmentListener

    override fun onItemClick(storyNavigation: Boolean, openFromDeepLink: Boolean) {
        // Only records whether the story comes from a deep link, for the next showSelectedStory.
        this.openFromDeeplink = openFromDeepLink
    }

    override fun loadSectionComplete(section: Section, newsWithAdsList: List<Any?>, newsSelected: Int) {
        enableFlags()
        // The tablet pane is refreshed only for the section on screen, not for a page that loaded
        // in the background.
        if (usesStoryPane() && section.name == currentTabName()) {
            updateStoryDetailViewPagerItems(section.name.orEmpty(), newsWithAdsList)
        }
    }

    override fun tapMoreSection(itemTitle: String) {
        viewModel.showMoreStories(itemTitle)
    }

    override fun updateStoryDetailViewPagerItems(currentSectionName: String, newsWithAdsList: List<Any?>) {
        // Null entries are dropped before the list reaches the story pager.
        storyPagerFragment()?.takeIf { it.view != null }?.updateNewsList(newsWithAdsList.filterNotNull())
    }

    override fun updateCurrentStoryDetailViewPagerItem(currentSectionName: String, listPosition: Int, newsWithAdsList: List<Any?>) {
        storyPagerFragment()?.takeIf { it.view != null }?.updateCurrentItem(listPosition)
    }

    override fun enableFlags() {
        // Re-enables swiping between sections, which disableFlags turns off while a section loads.
        binding.mainSectionViewPager.isUserInputEnabled = true
    }

    override fun disableFlags() {
        binding.mainSectionViewPager.isUserInputEnabled = false
    }

    override fun showErrorDisplay(genericException: GenericException, currentSectionName: String) {
        enableFlags()
        // Loading ends on an error too, so swiping is re-enabled before the banner shows.
        noConnectionFragment()?.showError(genericException, currentSectionName, currentTabName())
    }

    override fun onLoadSectionSuccess() {
        enableFlags()
        noConnectionFragment()?.hideConnectionView()
    }

    override fun handleSectionById(dataSource: DataSource, errorDisplaying: Boolean) {
        // Network data that arrives while an error is shown hides the banner.
        if (errorDisplaying && dataSource == DataSource.NETWORK) {
            noConnectionFragment()?.hideConnectionView()
        }
    }

    override fun openFromDeeplink(openFromDeeplink: Boolean) {
        this.openFromDeeplink = openFromDeeplink
    }

    override fun tapStickyHeader(stickyHeaderTitle: String) {
        // The section named by a sticky header is selected through the view model.
        viewModel.onSectionSelected(stickyHeaderTitle)
    }

    override fun setUpAds(currentSectionName: String) {
        adhesionAdsFragment()?.setCurrentSectionName(currentSectionName)
    }

    override fun showSelectedStory(newsWithAdsList: List<Any?>, news: News, currentSectionName: String, newsSelected: Int) {
        val stories = newsWithAdsList.filterNotNull()
        if (usesStoryPane()) {
            // Tablet: the story opens in the pane, with an empty content source.
            viewModel.openStory(news, contentSource = "")
            val pager = storyPagerFragment()
            // An existing pager with a view is reused; otherwise a new one replaces the pane's
            // content.
            if (pager != null && pager.view != null) {
                pager.updateNewsList(stories)
                pager.showSelectedStory(newsSelected)
            } else {
                supportFragmentManager.beginTransaction()
                        .replace(R.id.storyDetailFragmentContainer,
                                StoryDetailViewPagerFragment.getInstance(currentSectionName, stories, newsSelected, true))
                        .commitAllowingStateLoss()
            }
            return
        }
        // Phone: the stories reach StoryDetailActivity through its static list, and the picked
        // index goes in the intent.
        StoryDetailActivity.stories = stories
        val intent = Intent(this, StoryDetailActivity::class.java)
                .putExtra("section_title_key", currentSectionName)
                .putExtra("news_index_key", newsSelected)
                .putExtra("open_from_deeplink_key", openFromDeeplink)
        // Started from the section front, so its result (the story shown last) goes back to it.
        val fragment = currentSectionFragment()
        // Falls back to the activity when no section front is attached.
        if (fragment != null && fragment.isAdded) {
            fragment.startActivityForResult(intent, SectionFragment.REQUEST_CODE)
        } else {
            startActivityForResult(intent, SectionFragment.REQUEST_CODE)
        }
    }

    // NoConnectionFragment.RetryListener

    override fun onRetryButtonClick() {
        // Reloads only a section front that is attached to the activity.
        currentSectionFragment()?.takeIf { it.isAdded }?.reloadSections()
    }

    // StoryDetailViewPagerFragment.StoryDetailViewPagerFragmentActions

    override fun swipeToSelectStory(storyPosition: Int) {
        (currentSectionFragment() as? SectionFragment)?.storySelectedFromSwipe(storyPosition)
    }

    // StoryDetailFragment.StoryDetailFragmentActions

    override fun resizeStoryDetailFragment(storyDetailFragment: StoryDetailFragment) {
        // Requests a new layout pass for the story's view, if it has one.
        storyDetailFragment.view?.requestLayout()
    }

    override fun onFullScreenRotation(isLandscapeVideo: Boolean) {
        // The app bar is hidden while a landscape video plays full screen.
        binding.appBar.visibility = if (isLandscapeVideo) View.GONE else View.VISIBLE
    }

    /**
     * One page per section, each the section front BaseSectionFragment picks for it.
     */
    private class SectionsPagerAdapter(activity: FragmentActivity, private val sections: List<Section>) :
            FragmentStateAdapter(activity) {

        /**
         * One page per section.
         */
        override fun getItemCount(): Int = sections.size

        /**
         * Each page is the section front BaseSectionFragment.getInstance returns for its section.
         */
        override fun createFragment(position: Int): Fragment = BaseSectionFragment.getInstance(sections[position])
    }

    /**
     * currentFragment is shared by all instances and holds a fragment reference until onDestroy
     * clears it.
     */
    companion object {
        /**
         * The section front on screen in the running home screen, or null.
         */
        var currentFragment: Fragment? = null

        /**
         * The request code that onActivityResult matches share results against.
         */
        const val SHARE_REQUEST_CODE = 200
    }
}
