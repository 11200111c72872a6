package com.elnoro.phoenix.ema.viewmodel.photo

import com.elnoro.phoenix.ema.gallery.GalleryViewModel

/**
 * The photo viewer's view model is the gallery view model.
 */
typealias PhotoViewModel = GalleryViewModel
