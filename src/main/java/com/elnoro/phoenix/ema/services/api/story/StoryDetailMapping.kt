/*
 * Maps news API story models into the domain. toStoryNews builds a News from an APIStory's list
 * fields, falling back to the given section, and picks a cell type from assetType. It then calls
 * copyStoryDetail to fill in body, media and credits. toLeadItem turns a gallery photo into a
 * picture LeadItem. copyStoryDetail mutates the same News and returns it.
 */
package com.elnoro.phoenix.ema.services.api.story

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.NewsType
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.info.model.response.APIPhoto
import com.elnoro.phoenix.ema.services.api.info.model.response.APIStory

/**
 * Copies the story body, media and credits of an API story onto a News.
 */
fun News.copyStoryDetail(story: APIStory): News {
    content = story.content
    author = story.author
    writers = story.writers.orEmpty()
    credit = story.credit
    photographer = story.photographer
    storiesTout = story.storiesTout
    leadItems = story.leadItems
    inlineItems = story.inlineItems
    highlineFactoids = story.highlineFactoids
    highlineQuotes = story.highlineQuotes
    highlineNumberSets = story.highlineNumberSets
    // Falls back to the lead item count, then to 0. For example, a null imageCount with three lead
    // items gives 3.
    imageCount = story.imageCount ?: story.leadItems?.size ?: 0
    assetType = story.assetType.orEmpty()
    dateLine = story.dateLine
    href = story.href.orEmpty()
    brightcoveId = story.brightcoveId
    sources = story.sources
    publication = story.publication.orEmpty()
    return this
}

/**
 * A full story as News: the list fields a section front shows plus its body and media.
 */
fun APIStory.toStoryNews(section: String): News =
    News(
        id,
        title,
        url.orEmpty(),
        publishedDate,
        showsInSection ?: section,
        sectionName ?: section
    ).apply {
        // Matching ignores case, so "Video" gives VIDEO_STORY_CELL. A null or unknown type gives
        // SIMPLE_STORY_CELL.
        newsType = when (assetType?.lowercase()) {
            "video", "videoingest" -> NewsType.VIDEO_STORY_CELL
            "gallery", "photos", "picture" -> NewsType.PHOTOS_STORY_CELL
            else -> NewsType.SIMPLE_STORY_CELL
        }
        thumbnail = this@toStoryNews.thumbnail.orEmpty()
        // Without a modifiedDate, the Long publishedDate is narrowed by toInt, which keeps its low
        // 32 bits.
        modifiedDate = this@toStoryNews.modifiedDate ?: publishedDate?.toInt()
        topic = this@toStoryNews.topic
        // A null flag counts as false.
        isSubscriberOnly = subscriberOnly == true
        isLockClosed = lockClosed == true
        // Called last, once the list fields and cell type are set on the new News.
        copyStoryDetail(this@toStoryNews)
    }

/**
 * A gallery photo as a lead item of the photo viewer.
 */
fun APIPhoto.toLeadItem(): LeadItem =
    LeadItem(
        id = id,
        assetType = "picture",
        url = url.orEmpty(),
        caption = caption.orEmpty(),
        photographer = photographer.orEmpty(),
        credit = credit.orEmpty(),
        thumbnail = thumbnail ?: url.orEmpty()
    )
