package com.belnorel.app.feature.ask

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import com.belnorel.app.core.AppConfiguration
import com.belnorel.app.core.network.AppHttpRequest
import com.belnorel.app.core.network.AppNetworkClient
import com.belnorel.app.design.hex
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** Loads card art and covers ("/api/ask/art/…") from the server's origin and keeps them in memory. */
object AskCoverLoader {
    private val cache = ConcurrentHashMap<String, ImageBitmap>()

    fun cached(path: String): ImageBitmap? = cache[path]

    /** Null when the image can't be had; the caller then shows its fallback. */
    suspend fun load(path: String): ImageBitmap? {
        cached(path)?.let { return it }
        val url = AppConfiguration.apiRoot.toHttpUrlOrNull()?.resolve(path)?.toString() ?: return null
        return try {
            val bytes = AppNetworkClient().performData(AppHttpRequest(url = url, httpMethod = "GET"))
            withContext(Dispatchers.Default) { BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap() }
                ?.also { cache[path] = it }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            null
        }
    }
}

/** A card cover at [aspectRatio] (width:height); [fallback] stands in until and unless it loads. */
@Composable
fun AskCoverImage(source: String, aspectRatio: Float, fallback: @Composable () -> Unit) {
    var bitmap by remember(source) { mutableStateOf(AskCoverLoader.cached(source)) }
    LaunchedEffect(source) { if (bitmap == null) bitmap = AskCoverLoader.load(source) }
    val image = bitmap
    if (image == null) {
        fallback()
    } else {
        Image(image, null, Modifier.fillMaxWidth().aspectRatio(aspectRatio), contentScale = ContentScale.Crop)
    }
}

/** Colours of a hook cover: a two-stop wash and the ink drawn on it. */
class AskCoverPalette(val topColor: Color, val bottomColor: Color, val inkColor: Color) {
    companion object {
        private val all = listOf(
            AskCoverPalette(hex("F3E6D3"), hex("E8D2B4"), hex("4A3A2A")),
            AskCoverPalette(hex("E3ECE4"), hex("C9DACB"), hex("2F4A38")),
            AskCoverPalette(hex("E6E6F0"), hex("CFD0E2"), hex("34365A")),
            AskCoverPalette(hex("F4E1DE"), hex("E7C4BE"), hex("5A2F2A")),
            AskCoverPalette(hex("E9E4D8"), hex("D6CDB8"), hex("3E3A30")),
        )

        /** Any index maps onto the list, negative ones included. */
        fun at(index: Int): AskCoverPalette = all[Math.floorMod(index, all.size)]
    }
}
