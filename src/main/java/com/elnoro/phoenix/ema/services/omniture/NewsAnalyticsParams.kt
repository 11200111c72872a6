package com.elnoro.phoenix.ema.services.omniture

import arrow.core.Option
import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload
import java.util.Queue

/**
 * The story variables of the story a purchase came from; the navigation and content source are
 * those queued for that story, if any.
 */
fun newsAnalyticsParams(payload: Option<NewsAnalyticsPayload>,
                        pendingByNewsId: HashMap<String, Queue<Pair<String, String>>>): Map<String, String> =
        payload.fold({ emptyMap() }, { news ->
            val pending = pendingByNewsId[news.newsId]?.peek()
            // Peeks without removing, so the queued pair stays. With nothing queued, both values
            // are empty. first is the content source, second the navigation.
            mapOf(
                    "appstoryid" to news.newsId,
                    "apppagename" to news.title,
                    "appsection" to news.sectionName,
                    "appurl" to news.url,
                    "appaccesstag" to news.accessTag,
                    "appcontentsource" to (pending?.first ?: ""),
                    "appnav" to (pending?.second ?: "")
            )
        })
