/*
 * Event, sent by shareStory, asking the view to continue a share with the given intent.
 */
package com.elnoro.phoenix.ema.gallery

import android.content.Intent

data class OpenShareConfirmationEvent(val intent: Intent) : ViewEvent()
