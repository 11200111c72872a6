/*
 * HomeViewModel drives the home screen by publishing screen events through one LiveData stream
 * that the view observes, plus a separate LiveData for alert dialogs. At startup, init copies the
 * cached sections or emits LaunchEvent, and onAppLaunch either replays the last loaded state or
 * zips the more-options config with the feature flags to build HomeViewDataLoaded. E-edition
 * requests run on the io scheduler and are observed on the ui scheduler. Their results become
 * UrlEvent or SignInEvent, and their failures go to handleError, which may raise a dialog whose
 * request code comes back through onPaywallDismissed or onPaywallCustomerService. Every Rx
 * subscription goes into one CompositeDisposable that is disposed in onCleared, and most
 * navigation methods record a section view through omnitureService before emitting their event.
 */
package com.elnoro.phoenix.ema.viewmodel.home

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import arrow.core.Option
import arrow.core.getOrElse
import com.apptentive.android.sdk.Apptentive
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.exception.mpp.MppException
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsSection
import com.elnoro.phoenix.ema.services.eedition.EEditionNoAccess
import com.elnoro.phoenix.ema.services.eedition.EEditionResult
import com.elnoro.phoenix.ema.services.eedition.EEditionService
import com.elnoro.phoenix.ema.services.eedition.OpenUrl
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.NewsTracker
import com.elnoro.phoenix.ema.util.common.OmniturePageNames
import com.elnoro.phoenix.ema.util.common.empty
import com.elnoro.phoenix.ema.util.common.TAG
import com.elnoro.phoenix.ema.util.common.isLandscape
import com.elnoro.phoenix.ema.util.neolane.NeolaneUtils
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer

class HomeViewModel(private val sectionService: ConfigService,
                    private val newsService: NewsService,
                    private val omnitureService: OmnitureService,
                    private val eEditionService: EEditionService,
                    application: Application) : BaseViewModel(application) {

    /**
     * Stateless error consumer used by openStoryUrl. It logs the throwable under the
     * "HomeViewModel" key and sends an empty string when the message is null.
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            LogEntriesService.logException("HomeViewModel", throwable,
                    LogEntriesService.SubscriptionKeys.ERROR to (throwable.message ?: ""))
        }
    }

    /**
     * Flowable.zip waits for one item from each source and pairs them in order. This lets
     * loadMoreOptions receive the optional section and the feature-flag pair together.
     */
    private object MoreOptionsZipper : BiFunction<Option<MoreOptionsSection>,
            Pair<String, Boolean>, Pair<Option<MoreOptionsSection>, Pair<String, Boolean>>> {

        override fun apply(section: Option<MoreOptionsSection>,
                           featurePair: Pair<String, Boolean>):
                Pair<Option<MoreOptionsSection>, Pair<String, Boolean>> {
            return section to featurePair
        }
    }

    /**
     * Pairs the edition result with the feature-flag pair for openEdition. There, second.second
     * decides the browser path and second.first is forwarded as omnitureJson.
     */
    private object EEditionZipper : BiFunction<EEditionResult, Pair<String, Boolean>,
            Pair<EEditionResult, Pair<String, Boolean>>> {

        override fun apply(eEdition: EEditionResult,
                           eEditionOptions: Pair<String, Boolean>):
                Pair<EEditionResult, Pair<String, Boolean>> {
            return eEdition to eEditionOptions
        }
    }

    /**
     * Set by initViewSetupSuccess to the selected section's name. It stays empty until then, which
     * affects trackCurrentSection and the default pageName of openStory.
     */
    var currentSection: String = String.empty()

    /**
     * Read by onAppLaunch to choose which section to track when a cached state is replayed. The
     * default 0 tracks the first list entry.
     */
    var sectionIndex = 0

    /**
     * Assigned only in init when sections already exist. initViewSetupSuccess and onAppLaunch read
     * it, so they throw UninitializedPropertyAccessException if the LaunchEvent branch ran
     * instead.
     */
    lateinit var sectionList: MutableList<Section>

    /**
     * Stays 0 unless initViewSetupSuccess moves "More Options" to the front, in which case it
     * becomes 1 so the initial position skips that entry.
     */
    private var selectedIndex = 0

    /**
     * Holds the last HomeViewDataLoaded so that onAppLaunch can re-emit it without reloading the
     * config.
     */
    private var lastState: HomeViewDataLoaded? = null

    /**
     * Main-thread setters use value. launchEdition and loadCustomerServiceUrl use postValue, which
     * also works off the main thread and delivers the value later on it.
     */
    private val state = MutableLiveData<HomeViewEvent>()

    /**
     * Non-null only between registerTimeTickReceiver and unregisterTimeTickReceiver.
     */
    private var timeTickReceiver: BroadcastReceiver? = null

    private var subscription: Disposable? = null

    private val disposables = CompositeDisposable()

    private var fitToWidth = false

    /**
     * Each dialog carries a requestCode, which the view passes back as callbackCode when a button
     * is pressed.
     */
    private val alertDialog = MutableLiveData<AlertDialogContent>()

    fun getState(): LiveData<HomeViewEvent> {
        return state
    }

    fun getAlertDialog(): MutableLiveData<AlertDialogContent> = alertDialog

    /**
     * onPaywallDismissed and onPaywallCustomerService compare callbackCode against these two
     * values. Any other code does nothing.
     */
    private val noEditionAccessCode = 1
    private val authFailedCode = 2

    /**
     * Without cached sections the view is sent LaunchEvent and sectionList stays unassigned.
     */
    init {
        if (AndroidCommons.hasSections()) {
            sectionList = ArrayList(PhoenixApplication.sections.values)
        } else {
            state.value = LaunchEvent
        }
    }

    /**
     * With showInBrowser true, omnitureJson itself is posted as the URL and no token is stored.
     * Otherwise a non-blank URL stores the token and is posted with the visitor id appended. A
     * blank URL outside the browser path only records the engagement event.
     */
    private fun launchEdition(eEditionUrl: String, eEditionToken: String, showInBrowser: Boolean? = null, omnitureJson: String = "") {
        Apptentive.engage(getApplication(), "view_print_edition")
        if (showInBrowser == true) {
            state.postValue(UrlEvent(omnitureJson))
        } else if (eEditionUrl.isNotBlank()) {
            AndroidCommons.setEditionJwtToken(getApplication(), eEditionToken)
            val omnitureUrl = OmniturePageNames.appendVisitorId(eEditionUrl)
            state.postValue(UrlEvent(omnitureUrl))
        }
    }

    /**
     * Launches first, then records "E-Edition Open". A null editionTitle becomes the text "null"
     * through toString before normalization.
     */
    private fun trackEditionOpen(eEditionUrl: String, editionTitle: CharSequence?, pageLevel: OmnitureService.PageLevel, appNav: String, showInBrowser: Boolean? = null, omnitureJson: String = "") {
        launchEdition(eEditionUrl, appNav, showInBrowser, omnitureJson)
        omnitureService.apply {
            trackAction(OmniturePageNames.normalizeSectionName(editionTitle.toString()), appPageLevel = pageLevel, actionName = "appeedition", userAction = "E-Edition Open")
        }
    }

    private fun showCustomerService() {
        state.value = SignInEvent
    }

    /**
     * Clears the loading indicator before the dialog, because handleError may run while a load is
     * showing.
     */
    private fun showInvalidEntitlementDialog() {
        state.value = LoadingEvent(false)
        alertDialog.value = AlertDialogContent(getString(R.string.edition_invalid_entitlement_dialog_title),
                getString(R.string.edition_invalid_entitlement_dialog_msg),
                getString(R.string.edition_invalid_entitlement_dialog_contact_customer_support),
                getString(R.string.edition_invalid_entitlement_dialog_dismiss),
                requestCode = noEditionAccessCode)
    }

    private fun showAuthFailedDialog() {
        state.value = LoadingEvent(false)
        alertDialog.value = AlertDialogContent(getString(R.string.edition_auth_failed_dialog_title),
                getString(R.string.edition_auth_failed_dialog_msg),
                getString(R.string.edition_auth_failed_dialog_contact_customer_support),
                getString(R.string.edition_auth_failed_dialog_dismiss),
                requestCode = authFailedCode)
    }

    private fun trackPaywallAction(action: String) {
        omnitureService.trackAction("Paywall", "Paywall: Sign In", userAction = action)
    }

    /**
     * Option.map runs only for Some. None does nothing, and the mapped result is discarded.
     */
    private fun trackNotificationOpening(pushIdentifiers: Option<Pair<String, String>>) {
        pushIdentifiers.map { NeolaneUtils.trackNotificationOpening(it) }
    }

    fun onPaywallDismissed(context: Context, callbackCode: Int) {
        if (callbackCode == noEditionAccessCode) {
            trackPaywallAction("Paywall: No eEdition Access Dismiss")
        } else if (callbackCode == authFailedCode) {
            trackPaywallAction("Paywall: eEdition Auth Failed Dismiss")
        }
    }

    /**
     * Both codes fetch the same customer service URL and differ only in the tracked label.
     */
    fun onPaywallCustomerService(context: Context, callbackCode: Int) {
        if (callbackCode == noEditionAccessCode) {
            trackPaywallAction("Paywall: No eEdition Access Customer Service")
            loadCustomerServiceUrl()
        } else if (callbackCode == authFailedCode) {
            trackPaywallAction("Paywall: eEdition Auth Failed Customer Service")
            loadCustomerServiceUrl()
        }
    }

    /**
     * Fetches the edition with the stored JWT option. OpenUrl opens through launchEdition without
     * a browser flag, so only a non-blank URL navigates. EEditionNoAccess emits SignInEvent, and
     * errors go to handleError.
     */
    fun loadEdition() {
        val jwtOption = AndroidCommons.getValidEditionJwt(getApplication())
        val disposable = eEditionService.getEdition(jwtOption)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(
                        { response ->
                            when (response) {
                                is OpenUrl -> {
                                    launchEdition(response.eEditionUrl, response.editionJwtToken)
                                }
                                is EEditionNoAccess -> {
                                    showCustomerService()
                                }
                            }
                        },
                        {
                            handleError(it)
                        }
                )
        disposables.add(disposable)
    }

    /**
     * Observable.zip waits for both the edition result and the first feature-flag pair. For
     * example, flags ("X", true) ignore the edition result and post UrlEvent("X"). Flags (_,
     * false) with OpenUrl store the token and post the edition URL. The edition request is made in
     * either case because zip subscribes to both sources.
     */
    fun openEdition(eEditionUrl: String, title: CharSequence?, pageLevel: OmnitureService.PageLevel) {
        val jwtOption = AndroidCommons.getValidEditionJwt(getApplication())
        val disposable = Observable.zip(eEditionService.getEdition(jwtOption),
                sectionService.featureFlags.toObservable(), EEditionZipper)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe(
                        { pair ->
                            if (pair.second.second) {
                                trackEditionOpen("", title, pageLevel, "", pair.second.second, pair.second.first)
                            } else {
                                when (pair.first) {
                                    is OpenUrl -> {
                                        // The explicit cast is needed because Kotlin does not
                                        // smart-cast a property of a class from another module,
                                        // such as Pair.first.
                                        val response = pair.first as OpenUrl
                                        trackEditionOpen(response.eEditionUrl, title, pageLevel, response.editionJwtToken, pair.second.second, pair.second.first)
                                    }
                                    is EEditionNoAccess -> {
                                        showCustomerService()
                                    }
                                }
                            }
                        },
                        {
                            handleError(it)
                        }
                )
        disposables.add(disposable)
    }

    /**
     * The two entitlement and JWT exceptions each show their dialog and then log. Any other
     * throwable, including null, is only logged, and the loading state is left as it was.
     */
    fun handleError(throwable: Throwable?) {
        when (throwable) {
            is MppException.NoEEditionEntitlementForUserException -> {
                showInvalidEntitlementDialog()
                LogEntriesService.logError(TAG, "Invalid Entitlements for eEdition", throwable.message ?: "")
            }
            is MppException.ErrorGeneratingJWTException -> {
                showAuthFailedDialog()
                LogEntriesService.logError(TAG, "Error Generating JWT for eEdition", throwable.message ?: "")
            }
            else -> LogEntriesService.logError(TAG, "Unknown error in eEdition", throwable?.message
                    ?: "")
        }
    }

    /**
     * Records the default section view, then selects that section through showMoreStories.
     */
    fun onHomeNavigation() {
        trackSectionView(PhoenixApplication.defaultSectionName, OmnitureService.AppNav.NAVIGATION)
        showMoreStories(PhoenixApplication.defaultSectionName)
    }

    /**
     * Records the Settings page view with appnav "Navigation" before the view is asked to open
     * settings.
     */
    fun openSettings() {
        omnitureService.apply {
            trackState(
                    "sectfront",
                    context = getApplication(),
                    appSection = "Settings",
                    appPageName = "Settings",
                    appPageLevel = OmnitureService.PageLevel.Section,
                    actionName = "appsettings",
                    params = hashMapOf("appnav" to "Navigation")
            )
        }
        state.value = SettingsEvent
    }

    /**
     * Null or blank names emit nothing. Whatever the more_stories_item resource produces with an
     * empty argument is removed wherever it appears, so a label built from that resource maps back
     * to the bare section name.
     */
    fun showMoreStories(section: String?) {
        if (!section.isNullOrBlank()) {
            Apptentive.engage(getApplication(), "view_more_stories")
            val sectionName = section.replace(getString(R.string.more_stories_item, ""), "")
            state.value = SectionSelectedEvent(sectionName)
        }
    }

    /**
     * A null bundle does nothing. The notification flag and the story URL are checked
     * independently, so one bundle can both select the default section and open a story.
     */
    fun handleNotificationBundle(bundle: Bundle?) {
        bundle?.also {
            if (it.getBoolean("OPEN_FROM_NOTIFICATION", false)) {
                trackSectionView(PhoenixApplication.defaultSectionName, OmnitureService.AppNav.NAVIGATION)
                showMoreStories(PhoenixApplication.defaultSectionName)
            }
            val url = it.getString("key_story_url")
            if (url?.isNotEmpty() == true) {
                openStoryUrl(url)
            }
        }
    }

    /**
     * Paired with onViewStarted so that minute ticks arrive only while the view is started.
     */
    fun onViewStopped() {
        unregisterTimeTickReceiver()
    }

    fun onViewStarted() {
        registerTimeTickReceiver()
    }

    /**
     * Records the share with a label from getShareLabel before handing the intent to the view.
     */
    fun shareStory(intent: Intent, currentSectionTitle: String, storyTitle: String, pageLevel: OmnitureService.PageLevel, appName: String, params: HashMap<String, String>) {
        omnitureService.apply {
            trackAction(OmniturePageNames.normalizeSectionName(currentSectionTitle), storyTitle, pageLevel,
                    "appshare", AndroidCommons.getShareLabel(appName), params)
        }
        state.value = ShareEvent(intent)
    }

    /**
     * For example, "news/article123.html" becomes "123": substringAfter keeps "123.html" and
     * substringBeforeLast drops ".html". If "article" is absent, the whole string is kept. The
     * story is fetched only after configVersion emits. Errors are logged and no DeeplinkEvent is
     * sent.
     */
    fun openStoryUrl(storyUrl: String) {
        val shortUrl = storyUrl.substringAfter("article").substringBeforeLast(".html")
        val disposable = sectionService.configVersion.flatMap { version ->
            newsService.getStoryByShortUrl(shortUrl, version)
        }
                .observeOn(SchedulerProvider.ui())
                .subscribe({ storyOption ->
                    setStoryLoaded(true)
                    state.value = DeeplinkEvent(storyOption)
                }, ErrorLogger)
        disposables.add(disposable)
    }

    fun setStoryLoaded(value: Boolean) {
    }

    fun setLoading(value: Boolean) {
        state.value = LoadingEvent(value)
    }

    /**
     * Records a navigation view and selects the section, exactly as onSectionNavigated does.
     */
    fun onSectionSelected(sectionName: String) {
        trackSectionView(sectionName, OmnitureService.AppNav.NAVIGATION)
        showMoreStories(sectionName)
    }

    fun onSectionNavigated(sectionName: String) {
        trackSectionView(sectionName, OmnitureService.AppNav.NAVIGATION)
        showMoreStories(sectionName)
    }

    /**
     * appnav is the enum's toString, and the page level comes from AndroidCommons for the raw
     * section name, while appSection is normalized.
     */
    fun trackSectionView(appSection: String, appNav: OmnitureService.AppNav) {
        omnitureService.apply {
            trackState(
                    "sectfront",
                    context = getApplication(),
                    appSection = OmniturePageNames.normalizeSectionName(appSection),
                    appPageName = appSection,
                    appPageLevel = AndroidCommons.getPageLevel(appSection),
                    params = hashMapOf("stateName" to "sectfront", "appnav" to "$appNav")
            )
        }
    }

    /**
     * Only tracks, with SWIPE, and emits no event, so the view drives its own display.
     */
    fun onSectionSwiped(sectionName: String) {
        trackSectionView(sectionName, OmnitureService.AppNav.SWIPE)
    }

    /**
     * ACTION_TIME_TICK is sent once a minute and can only be received by a receiver registered at
     * runtime, so it is registered on the application context. Each tick emits TimestampEvent.
     */
    private fun registerTimeTickReceiver() {
        timeTickReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (Intent.ACTION_TIME_TICK == intent.action) {
                    state.value = TimestampEvent
                }
            }
        }
        getApplication<PhoenixApplication>().registerReceiver(timeTickReceiver, IntentFilter(Intent.ACTION_TIME_TICK))
    }

    /**
     * The null check and reset make a repeated stop call a no-op.
     */
    private fun unregisterTimeTickReceiver() {
        timeTickReceiver?.also {
            getApplication<PhoenixApplication>().unregisterReceiver(it)
            timeTickReceiver = null
        }
    }

    /**
     * Disposing the composite also disposes any subscription added to it later, so none outlives
     * the ViewModel.
     */
    override fun onCleared() {
        super.onCleared()
        subscription?.dispose()
        disposables.dispose()
    }

    fun showEmptyState() {
        state.value = MaskTapEvent
    }

    fun onSectionTapped(sectionName: String) {
        trackSectionView(sectionName, OmnitureService.AppNav.NAVIGATION)
    }

    /**
     * Uses currentSection, which is empty until initViewSetupSuccess has run.
     */
    fun trackCurrentSection(appNav: OmnitureService.AppNav) {
        trackSectionView(currentSection, appNav)
    }

    /**
     * The default pageName is computed from currentSection at call time. A null passed explicitly
     * is sent as the text "null".
     */
    fun openStory(currentItem: News, pageName: String? = OmniturePageNames.normalizeSectionName(currentSection), appNav: OmnitureService.AppNav = OmnitureService.AppNav.NAVIGATION, contentSource: String) {
        omnitureService.apply {
            trackStoryView(getApplication(), currentItem, pageName.toString(), appNav.value, contentSource, AndroidCommons.getAppDirectConversion(getApplication()))
        }
        NewsTracker.trackPageView(currentItem, getApplication())
    }

    /**
     * take(1) keeps only the first combined pair, so later config or flag emissions do not rebuild
     * the state. On error only a log is written, and no HomeViewDataLoaded is emitted.
     */
    private fun loadMoreOptions() {
        val disposable = Flowable.zip(sectionService.moreOptionsSection, sectionService.featureFlags, MoreOptionsZipper)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .take(1)
                .subscribe(
                        {
                            initViewSetupSuccess(it)
                        },
                        {
                            LogEntriesService.logError(TAG, "Failure to Retrieve Sections.", "Error getting the More Section config ")
                        }
                )
        disposables.add(disposable)
    }

    /**
     * None falls back to MoreOptionsSection(false), which never reorders. For example, [News,
     * Sports, More Options] becomes [More Options, News, Sports] with position 1 (News) when
     * enabled and isFirst are both true. If no entry has that id, nothing moves. An empty list
     * tracks and stores an empty name.
     */
    private fun initViewSetupSuccess(sectionOption: Pair<Option<MoreOptionsSection>, Pair<String, Boolean>>) {
        val moreSectionOption = sectionOption.first.getOrElse { MoreOptionsSection(false) }

        if (moreSectionOption.enabled == true && moreSectionOption.isFirst == true) {
            sectionList.find { it.sectionId == "More Options" }?.apply {
                sectionList.remove(this)
                sectionList.add(0, this)
                selectedIndex = 1
            }
        }
        trackSectionView(sectionList.getOrNull(selectedIndex)?.name ?: "", OmnitureService.AppNav.LAUNCH)
        this.currentSection = sectionList.getOrNull(selectedIndex)?.name ?: ""
        // paywallUrl is the string half of the feature-flag pair, and fitToWidth is whatever
        // onAppLaunch has recorded so far.
        val newState = HomeViewDataLoaded(sectionList = sectionList, position = selectedIndex, paywallUrl = sectionOption.second.first, fitToWidth = fitToWidth)
        lastState = newState
        state.value = newState
    }

    /**
     * Push tracking runs first. If a state was already loaded, it is re-emitted with the current
     * fitToWidth and the sectionIndex entry is tracked. Otherwise the config load starts, and the
     * result arrives asynchronously.
     */
    fun onAppLaunch(pushIdentifiers: Option<Pair<String, String>>) {
        trackNotificationOpening(pushIdentifiers)
        // fitToWidth is only ever set to true here, so once landscape is seen, later states keep
        // fitToWidth true.
        if (isLandscape()) {
            fitToWidth = true
        }
        lastState?.also {
            state.value = it.copy(fitToWidth = fitToWidth)
            trackSectionView(sectionList.getOrNull(sectionIndex)?.name ?: "", OmnitureService.AppNav.NAVIGATION)
        } ?: run {
            loadMoreOptions()
        }
        Apptentive.engage(getApplication(), "app_launch")
    }

    /**
     * The URL is posted as UrlEvent. A failure only logs, so the view gets no event.
     */
    fun loadCustomerServiceUrl() {
        val disposable = eEditionService.getCustomerServiceUrl()
                .subscribeOn(SchedulerProvider.io())
                .observeOn(SchedulerProvider.ui())
                .subscribe({ customerServiceUrl ->
                    state.postValue(UrlEvent(customerServiceUrl))
                }, {
                    LogEntriesService.logError(TAG, "Customer Service Url not found error in eEdition", it.message
                            ?: "")
                })
        disposables.add(disposable)
    }
}
