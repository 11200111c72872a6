package com.elnoro.phoenix.ema.util.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import android.widget.ImageView
import com.elnoro.phoenix.ema.framework.rx.schedulers.SchedulerProvider
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import io.reactivex.Single
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * An image to load from url into imageView.
 */
data class ImageRequest(val url: String, val imageView: ImageView)

/**
 * Loads images over HTTP into image views: the download and decoding run on the io scheduler, the
 * bitmap is set on the main thread. Decoded bitmaps are kept in a small in-memory cache.
 */
object ImageProvider {

    private const val logTag = "ImageProvider"
    /**
     * Blur factor: the bitmap is shrunk by 8 and scaled back with filtering, e.g. 800×600 → 100×75
     * → 800×600.
     */
    private const val blurScale = 8

    private val client by lazy { OkHttpClient() }
    /**
     * The limit is 8 MiB of bitmap bytes. A 1000×1000 ARGB_8888 bitmap takes 4,000,000 bytes, so
     * about two fit.
     */
    private val cache = object : LruCache<String, Bitmap>(8 * 1024 * 1024) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    fun loadImage(request: ImageRequest) {
        loadImage(request, {}, { _, _ -> })
    }

    /**
     * @param onLoaded called once the image is shown (or failed to load)
     * @param onSize called with the loaded bitmap's width and height
     */
    fun loadImage(request: ImageRequest, onLoaded: () -> Unit, onSize: (width: Int, height: Int) -> Unit) {
        load(request, false, onLoaded, onSize)
    }

    /**
     * Loads a blurred copy of the image, used as a backdrop behind the sharp one.
     */
    fun loadBlurredImage(request: ImageRequest) {
        load(request, true, {}, { _, _ -> })
    }

    private fun load(
        request: ImageRequest,
        blurred: Boolean,
        onLoaded: () -> Unit,
        onSize: (width: Int, height: Int) -> Unit
    ) {
        // Held weakly, so a pending download does not keep a closed screen's view alive.
        val target = WeakReference(request.imageView)
        // The tag marks the latest url asked of this view, and is checked when the bitmap arrives.
        request.imageView.tag = request.url
        Single.fromCallable { fetch(request.url) }
            .map { if (blurred) blur(it) else it }
            .subscribeOn(SchedulerProvider.io())
            .observeOn(SchedulerProvider.ui())
            .subscribe({ bitmap ->
                val imageView = target.get()
                // A view reused for another url in the meantime keeps its newer image.
                if (imageView != null && imageView.tag == request.url) {
                    imageView.setImageBitmap(bitmap)
                    onSize(bitmap.width, bitmap.height)
                }
                // onLoaded runs even when the view is gone or reused; onSize runs only when the
                // bitmap is shown.
                onLoaded()
            }, { error ->
                LogEntriesService.logError(logTag, "Failed to Load Image.", "${request.url}: ${error.message}")
                onLoaded()
            })
    }

    private fun fetch(url: String): Bitmap {
        // Only unblurred bitmaps are cached; a blurred copy is made again on every load.
        cache.get(url)?.let { return it }
        val response = client.newCall(Request.Builder().url(url).build()).execute()
        response.use {
            if (!it.isSuccessful) throw IOException("HTTP ${it.code()}")
            val bytes = it.body()?.bytes() ?: throw IOException("empty body")
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                ?: throw IOException("not an image")
            cache.put(url, bitmap)
            return bitmap
        }
    }

    private fun blur(source: Bitmap): Bitmap {
        // At least 1 px, since an image under 8 px wide or high would scale to 0.
        val width = (source.width / blurScale).coerceAtLeast(1)
        val height = (source.height / blurScale).coerceAtLeast(1)
        val small = Bitmap.createScaledBitmap(source, width, height, true)
        return Bitmap.createScaledBitmap(small, source.width, source.height, true)
    }
}
