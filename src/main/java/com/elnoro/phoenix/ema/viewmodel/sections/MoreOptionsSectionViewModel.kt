/*
 * Builds the More Options section list. init stores the section name in the ScreenState, and load
 * reads it back and takes one value of the configured links. It then posts a SectionContent whose
 * rows are a header named after the section followed by one row per link. A loading state frames
 * the request on both the success and the error path.
 */
package com.elnoro.phoenix.ema.viewmodel.sections

import android.app.Application
import androidx.lifecycle.MutableLiveData
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.MoreOptionsHeaderListItem
import com.elnoro.phoenix.ema.domain.MoreOptionsListItem
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.services.ConfigService
import io.reactivex.disposables.CompositeDisposable

/**
 * The "More Options" section: a header with the section's name, then the links the server config
 * lists.
 */
class MoreOptionsSectionViewModel(
        application: Application,
        configService: ConfigService
) : BaseSectionViewModel<SectionViewState>(application, configService) {

    private val screenState = ScreenState()
    private val uiState = MutableLiveData<SectionViewState>()
    private val disposables = CompositeDisposable()

    fun getUiState(): MutableLiveData<SectionViewState> = uiState

    override fun getScreenState(): ScreenState = screenState

    /**
     * Reads the section from the arguments' section name, as the regular sections do.
     */
    fun init(sectionName: String) {
        screenState.updateScreenName(sectionName)
    }

    fun load() {
        val sectionName = screenState.getBeforeSectionName()
        // Null when the name is not among the known sections; the content then has no section and
        // no data source.
        val section = PhoenixApplication.sections[sectionName]
        uiState.value = LoadingState(true)
        // take(1) ends the subscription after the first config value, so later config updates do
        // not rebuild the list.
        disposables.add(configService.moreOptionsItems
                .take(1)
                .observeOn(SchedulerProvider.ui())
                .subscribe({ itemsOption ->
                    val items = mutableListOf<Any>(MoreOptionsHeaderListItem(sectionName))
                    // A None config leaves only the header row.
                    itemsOption.getOrElse { emptyList() }.forEach { items.add(MoreOptionsListItem(it.name, it.url)) }
                    uiState.value = SectionContent(section, null, items, section?.dataSource, null, 0, null, -1)
                    uiState.value = LoadingState(false)
                }, {
                    // A failure only hides the loading indicator; no content is posted.
                    uiState.value = LoadingState(false)
                }))
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }
}
