package com.elnoro.phoenix.ema.viewmodel.video

import com.elnoro.phoenix.ema.video.VideoPlayerViewModel

/**
 * The video player's view model is VideoPlayerViewModel.
 */
typealias VideoViewModel = VideoPlayerViewModel
