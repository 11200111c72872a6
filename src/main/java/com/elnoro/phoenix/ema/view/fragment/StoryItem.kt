package com.elnoro.phoenix.ema.view.fragment

import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem

/**
 * One row of the series list: selected marks the story on screen, read a story already opened,
 * isSubscriberOnly a story behind the subscriber paywall and isLockClosed whether that paywall is
 * closed for the reader.
 */
data class StoryItem(
    val selected: Boolean,
    val read: Boolean?,
    val story: LeadItem.Story,
    val isSubscriberOnly: Boolean?,
    val isLockClosed: Boolean
)
