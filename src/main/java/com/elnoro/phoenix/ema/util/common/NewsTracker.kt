/*
 * Sends one Apptentive engagement event for each viewed news item, choosing the event by the
 * item's section. It checks the featured-videos string resource first, then the MSSF section from
 * the app properties, and falls back to a plain story event.
 */
package com.elnoro.phoenix.ema.util.common

import android.content.Context
import com.apptentive.android.sdk.Apptentive
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.News

object NewsTracker {
    fun trackPageView(news: News?, context: Context?) {
        if (context == null || news == null) return
        // Branches are tried in order and compare without regard to case, so an item that matches
        // both sections is counted as a video view.
        when {
            news.showsInSection.equals(
                context.getString(R.string.featured_videos_section),
                ignoreCase = true
            ) -> {
                Apptentive.engage(context, "view_video_page")
            }
            news.showsInSection.equals(
                PhoenixApplication.elnoRoProperties.getMSSFSection(),
                ignoreCase = true
            ) -> {
                Apptentive.engage(context, "view_story_page_mssf")
            }
            else -> {
                Apptentive.engage(context, "view_story_page")
            }
        }
    }
}
