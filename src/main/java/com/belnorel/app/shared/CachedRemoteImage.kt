/*
 * Displays a bitmap fetched by URL. A memory-cache hit is taken during composition; otherwise the
 * bitmap is loaded through the store in an effect keyed on the URL. Three state values reset
 * whenever url changes: the image, the URL it belongs to, and a failure flag. The effect writes
 * them, and the body uses them to choose between the image, fallback and placeholder.
 */
package com.belnorel.app.shared

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import com.belnorel.app.core.cache.RemoteImageStore

/**
 * 远程图片：内存命中时同步取图；未命中时通过 [RemoteImageStore] 异步加载，
 * 加载中显示 placeholder，失败显示 fallback。
 */
@Composable
fun CachedRemoteImage(
    url: String?,
    modifier: Modifier = Modifier,
    scale: ContentScale = ContentScale.FillBounds,
    alignment: Alignment = Alignment.Center,
    store: RemoteImageStore = RemoteImageStore.shared,
    placeholder: @Composable () -> Unit,
    fallback: @Composable () -> Unit,
) {
    val cached: Bitmap? = remember(url) { url?.let { store.cachedImageInMemory(it) } }
    var image by remember(url) { mutableStateOf(cached) }
    // Records which URL the held bitmap belongs to, so a bitmap is drawn only when it matches the
    // current url.
    var loadedURL by remember(url) { mutableStateOf(if (cached != null) url else null) }
    var didFail by remember(url) { mutableStateOf(false) }

    LaunchedEffect(url) {
        // A null url counts as a failure, so fallback is shown instead of the placeholder.
        if (url == null) {
            image = null
            loadedURL = null
            didFail = true
            return@LaunchedEffect
        }
        // 再查一次内存。
        val mem = store.cachedImageInMemory(url)
        if (mem != null) {
            image = mem
            loadedURL = url
            didFail = false
            return@LaunchedEffect
        }
        // Drops a bitmap from another URL before the suspending load, so the placeholder shows
        // while waiting.
        if (loadedURL != url) image = null
        didFail = false
        val loaded = store.image(url)
        image = loaded
        loadedURL = if (loaded != null) url else null
        // A null result from the store means failure: didFail becomes true and the fallback is
        // rendered.
        didFail = loaded == null
    }

    val img = image
    // Both checks are needed. The effect can leave image non-null for an earlier URL until it
    // clears it.
    if (img != null && loadedURL == url) {
        Image(
            bitmap = img.asImageBitmap(),
            contentDescription = null,
            modifier = modifier,
            contentScale = scale,
            alignment = alignment,
        )
    } else if (didFail) {
        fallback()
    } else {
        placeholder()
    }
}
