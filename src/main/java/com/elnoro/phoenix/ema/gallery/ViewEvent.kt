/*
 * Closed base type for every event that GalleryViewModel posts through its state LiveData.
 */
package com.elnoro.phoenix.ema.gallery

sealed class ViewEvent
