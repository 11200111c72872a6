/*
 * Each section request tries the news API first and, on failure, the cached copy of that section.
 * A section read from the network is saved to the cache before it is turned into a Section, so a
 * cached copy is never saved again. The home list runs one request per section at once, keeps the
 * first result of each and skips failed ones. Short-URL lookups go to the API alone, and a 404
 * becomes an empty result. Network and cache reads run on the io scheduler; each public method
 * delivers on the ui scheduler.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import com.elnoro.phoenix.ema.domain.HomeSection
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.NewsType
import com.elnoro.phoenix.ema.domain.RegularSection
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.repository.info.SectionInfoRepository
import com.elnoro.phoenix.ema.repository.info.ServerSectionDatabaseRepository
import com.elnoro.phoenix.ema.repository.info.ServerSectionDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APIStory
import com.elnoro.phoenix.ema.services.api.story.copyStoryDetail
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

/**
 * NewsService over the news API (SectionInfoRepository), falling back to the section cache
 * (ServerSectionDatabaseRepository) when the network fails. Every section read from the network
 * is saved to the cache.
 */
class NewsServiceImpl(
        private val sectionInfoRepository: SectionInfoRepository,
        private val sectionDatabaseQuery: ServerSectionDatabaseRepository,
        private val sectionDatabaseCommand: ServerSectionDatabaseRepositoryCommand
) : NewsService, StoryNewsService by StoryNewsServiceImpl() {

    /**
     * Only an HttpException whose cause has code 404 becomes None; every other error, including
     * other HTTP codes, reaches the subscriber. The section name passed to toNews is empty, so the
     * story's own sectionName or showsInSection supply it.
     */
    override fun getStoryByShortUrl(shortUrl: String, version: String): Flowable<Option<News>> =
            sectionInfoRepository.loadStoryByShortUrl(shortUrl, version)
                    .subscribeOn(SchedulerProvider.io())
                    .map<Option<News>> { Some(toNews(it, it.sectionName.orEmpty())) }
                    .onErrorResumeNext(Function<Throwable, Publisher<out Option<News>>> { error ->
                        if ((error as? ApiException.HttpException)?.cause?.code() == 404) Flowable.just(None)
                        else Flowable.error(error)
                    })
                    .observeOn(SchedulerProvider.ui())

    /**
     * The top story request, if any, is added first. concatMapEager keeps the list in request
     * order even though all requests are subscribed at once.
     */
    override fun getHomeSectionList(homeSection: HomeSection): Flowable<List<Section>> {
        val requests = mutableListOf<Flowable<Section>>()
        // A null or blank topStorySectionId adds no top story block.
        homeSection.topStorySectionId?.takeIf { it.isNotBlank() }?.let { topId ->
            requests.add(loadSection(topId, TOP_STORY, null).map { limitNews(it, homeSection.topStoriesShown) })
        }
        // For example, with five apiList entries and sectionsShown 3, only the first three are
        // loaded; a null sectionsShown loads them all.
        val sections = homeSection.apiList.let { list ->
            homeSection.sectionsShown?.let { list.take(it) } ?: list
        }
        sections.forEach { section ->
            requests.add(loadSection(section.sectionId, section.name.orEmpty(), section.url)
                    .map { limitNews(it, homeSection.storiesShown) })
        }
        // Each section is read once; a section that fails is left out, and only when every one
        // fails does the home list fail, with the first error.
        return Flowable.fromIterable(requests)
                .concatMapEager { request ->
                    request.take(1)
                            .map { SectionResult(it, null) }
                            .onErrorReturn { SectionResult(null, it) }
                }
                .toList()
                .toFlowable()
                .flatMap { results ->
                    val loaded = results.mapNotNull { it.section }
                    // If the request list is empty, firstError is null and the result is an empty
                    // list rather than an error. For example, with three requests and two
                    // failures, the result is a list of one section.
                    val firstError = results.firstOrNull { it.error != null }?.error
                    if (loaded.isEmpty() && firstError != null) Flowable.error<List<Section>>(firstError)
                    else Flowable.just(loaded)
                }
                .observeOn(SchedulerProvider.ui())
    }

    /**
     * The whole stream is passed through, so a cache-backed repository could emit more than once
     * here, unlike the take(1) in the home list.
     */
    override fun getSection(sectionId: String, sectionName: String, url: String?): Flowable<Section> =
            loadSection(sectionId, sectionName, url).observeOn(SchedulerProvider.ui())

    /**
     * If the network fails and the cache emits nothing, switchIfEmpty re-raises the network error,
     * not a cache error.
     */
    private fun loadSection(sectionId: String, sectionName: String, url: String?): Flowable<Section> {
        // The repositories receive an empty string for a null url, but toSection keeps the url as
        // given, null included.
        val source = url.orEmpty()
        return sectionInfoRepository.loadSection(sectionId, sectionName, source)
                .subscribeOn(SchedulerProvider.io())
                .doOnNext { sectionDatabaseCommand.saveSection(sectionId, sectionName, it) }
                .onErrorResumeNext(Function<Throwable, Publisher<out APISectionResponse>> { error ->
                    sectionDatabaseQuery.loadSection(sectionId, sectionName, source)
                            .subscribeOn(SchedulerProvider.io())
                            .switchIfEmpty(Flowable.error(error))
                })
                .map { toSection(sectionId, sectionName, url, it) }
    }

    /**
     * The section is changed in place. A null or negative count leaves the news unchanged. For
     * example, a count of 3 over 10 stories keeps the first 3.
     */
    private fun limitNews(section: Section, count: Int?): Section {
        if (count != null && count >= 0) section.news = section.news.take(count)
        return section
    }

    /**
     * The response's dataSource is carried into the Section, so callers can tell a network result
     * from a cached one. Null stories give an empty news list.
     */
    private fun toSection(sectionId: String, sectionName: String, url: String?, response: APISectionResponse): Section =
            RegularSection(sectionId, sectionName, response.dataSource).apply {
                this.url = url
                news = response.stories.orEmpty().map { toNews(it, sectionName) }
            }

    /**
     * Each story falls back to the given sectionName for both showsInSection and sectionName when
     * the API leaves them null.
     */
    private fun toNews(story: APIStory, sectionName: String): News =
            News(
                    story.id,
                    story.title,
                    story.url.orEmpty(),
                    story.publishedDate,
                    story.showsInSection ?: sectionName,
                    story.sectionName ?: sectionName
            ).apply {
                newsType = newsTypeOf(story.assetType)
                thumbnail = story.thumbnail.orEmpty()
                // Without modifiedDate, the published date, converted to Int, is used; both
                // missing leaves null.
                modifiedDate = story.modifiedDate ?: story.publishedDate?.toInt()
                topic = story.topic
                // A null flag counts as false, here and for lockClosed.
                isSubscriberOnly = story.subscriberOnly == true
                isLockClosed = story.lockClosed == true
                // Runs after all the fields above have been set.
                copyStoryDetail(story)
            }

    /**
     * Matching ignores case, so "Video" and "VIDEOINGEST" give VIDEO_STORY_CELL. A null or unknown
     * asset type gives SIMPLE_STORY_CELL.
     */
    private fun newsTypeOf(assetType: String?): NewsType = when (assetType?.lowercase()) {
        "video", "videoingest" -> NewsType.VIDEO_STORY_CELL
        "gallery", "photos", "picture" -> NewsType.PHOTOS_STORY_CELL
        else -> NewsType.SIMPLE_STORY_CELL
    }

    /**
     * A result of one home-list request, built with either a section or an error.
     */
    private class SectionResult(val section: Section?, val error: Throwable?)

    companion object {
        /**
         * The name the section front gives the top story block.
         */
        const val TOP_STORY = "Top Story"
    }
}
