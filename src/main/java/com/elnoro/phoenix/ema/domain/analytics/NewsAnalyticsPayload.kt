/*
 * Carries a story's analytics fields between screens as a Parcelable and builds them from a News.
 * writeToParcel and createFromParcel must keep the same five-string order, since the fields are
 * read back by position.
 */
package com.elnoro.phoenix.ema.domain.analytics

import android.os.Parcel
import android.os.Parcelable
import com.elnoro.phoenix.ema.domain.News

/**
 * The story a purchase or paywall screen was opened from, as analytics reports it.
 */
data class NewsAnalyticsPayload(
        val newsId: String,
        val title: String,
        val sectionName: String,
        val url: String,
        val accessTag: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(newsId)
        parcel.writeString(title)
        parcel.writeString(sectionName)
        parcel.writeString(url)
        parcel.writeString(accessTag)
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field Android looks up when
     * unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<NewsAnalyticsPayload> {
        /**
         * Each read goes through orEmpty, so a missing string comes back as an empty field.
         */
        override fun createFromParcel(parcel: Parcel) = NewsAnalyticsPayload(parcel.readString().orEmpty(),
                parcel.readString().orEmpty(), parcel.readString().orEmpty(), parcel.readString().orEmpty(),
                parcel.readString().orEmpty())

        override fun newArray(size: Int): Array<NewsAnalyticsPayload?> = arrayOfNulls(size)
    }
}

/**
 * "subscriber" for subscriber-only stories, "metered" for the others.
 */
fun accessTag(news: News): String = if (news.isSubscriberOnly == true) "subscriber" else "metered"

/**
 * The section reported is showsInSection, not sectionName; a null id or title becomes an empty
 * string.
 */
fun toNewsAnalyticsPayload(news: News): NewsAnalyticsPayload =
        NewsAnalyticsPayload(news.id.orEmpty(), news.title.orEmpty(), news.showsInSection, news.url, accessTag(news))
