/*
 * Builds story-list title text: subscriber-only stories get a lock icon, chosen from lock state
 * and read flag, placed as an image span before the title, while other stories get the plain
 * title. The read flag also picks the title color.
 */
package com.elnoro.phoenix.ema.util.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.kansascity.redzone.R
import com.elnoro.phoenix.ema.view.fragment.StoryItem
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.VerticalImageSpan

fun StoryItem.getLockDrawable(context: Context): Drawable? {
    val drawableResource = when {
        // The read flag is nullable, so when it is null none of the four branches match and the
        // else branch falls back to the light closed lock.
        this.isLockClosed && this.read == true -> R.drawable.ic_sublock_light
        this.isLockClosed && this.read == false -> R.drawable.ic_sublock_dark
        !this.isLockClosed && this.read == true -> R.drawable.ic_subunlock_on_dark
        !this.isLockClosed && this.read == false -> R.drawable.ic_subunlock_on_light
        else -> R.drawable.ic_sublock_light
    }
    return ContextCompat.getDrawable(context, drawableResource)
}

fun StoryItem.getStoryReadColor(textView: TextView): Int {
    // A null read flag takes navy, the same as unread.
    val colorResource = if (this.read == true) {
        com.qualtrics.R.color.gray
    } else {
        R.color.navy
    }
    return ContextCompat.getColor(textView.context, colorResource)
}

fun Drawable.injectDrawableInTextView(left: Int, top: Int, right: Int, bottom: Int, text: String): SpannableString {
    setBounds(left, top, right, bottom)

    // Leading spaces reserve room for the drawable span at index 0
    val format = String.format("   %s", text)
    val spannableString = SpannableString(format)
    // The span covers only index 0, the first of the three leading spaces, so the other two spaces
    // separate the icon from the text.
    spannableString.setSpan(VerticalImageSpan(this, 1), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    return spannableString
}

fun TextView.setDrawableText(drawable: Drawable?, text: String): SpannableString {
    // A null drawable skips the span and returns the plain title.
    return drawable?.injectDrawableInTextView(
        0,
        resources.getDimensionPixelSize(R.dimen.story_list_story_headline_line_offset),
        drawable.intrinsicWidth,
        drawable.intrinsicHeight + resources.getDimensionPixelSize(R.dimen.story_list_story_headline_line_offset),
        text
    ) ?: SpannableString(text)
}

fun StoryItem.setSubscriberOnlyTitle(context: TextView): SpannableString {
    // A null isSubscriberOnly counts as not subscriber-only.
    return if (this.isSubscriberOnly == true) {
        context.setDrawableText(this.getLockDrawable(context.context), this.story.title)
    } else {
        SpannableString(story.title)

    }
}
