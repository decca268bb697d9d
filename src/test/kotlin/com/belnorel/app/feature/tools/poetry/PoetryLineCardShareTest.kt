/*
 * Covers two paths. In the first, PoetryLineCardShare.stage writes card bitmaps to the cache and
 * returns provider URIs. In the second, PoetryCopyToggle records or removes a PoemLine light keyed
 * by chapter and line order, and refuses preview profiles.
 */
package com.belnorel.app.feature.tools.poetry

import android.app.Application
import android.graphics.Bitmap
import androidx.compose.runtime.mutableStateOf
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.shared.AppLightFeedback
import com.belnorel.app.shared.AppLightInteractionKind
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.InMemoryKeyValueStore
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** X9: copying a line (PoemLine light) and sharing its card through the `<pkg>.poetryshare` provider. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PoetryLineCardShareTest {
    @Test
    fun stagedCardsComeThroughTheProviderAndOnlyTheNewestFourStay() {
        val context = RuntimeEnvironment.getApplication()
        val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
        // Six cards are staged, yet only four files remain in cache/poetry_share; the URIs use the
        // package name plus ".poetryshare" as authority.
        val uris = (1..6).map { PoetryLineCardShare.stage(context, bitmap) }
        assertEquals("${context.packageName}.poetryshare", uris.last().authority)
        assertEquals(4, File(context.cacheDir, "poetry_share").listFiles()!!.size)
    }

    @Test
    fun copyingALineNeedsARealProfileAndASecondTapTakesItBack() {
        val store = AppLightInteractionStore(InMemoryKeyValueStore())
        val entry = PoetryEntry(6, 7, "静夜思", "唐", "李白", "", "", "", "", emptyList(), true, emptyList(), "", "", "", "")
        val line = PoetryFamousLine("床前明月光", "", true, 1)
        // For this entry and line the key is "7|1", which the asserts below look up.
        val key: (PoetryEntry, PoetryFamousLine) -> String = { e, l -> "${e.chapter}|${l.order}" }
        // Each call builds a new feedback state and a profile with the given id, invokes the
        // toggle on the line, and returns the feedback so the test can read it.
        fun toggle(id: String) = mutableStateOf<AppLightFeedback?>(null).also { feedback ->
            val profile = HomeProfile(id, id, "", "", "", "", "", "", emptyList(), 1, null)
            PoetryCopyToggle(!profile.isPreview, key, { e, l -> store.contains(AppLightInteractionKind.PoemLine, id, key(e, l)) }, store, profile, feedback)(entry, line)
        }
        // The preview id is refused: feedback carries a title and the store stays empty.
        assertEquals("先建一份档案", toggle("preview-1").value?.title)
        assertTrue(store.records.value.isEmpty())
        assertEquals("已抄下", toggle("me").value?.label)
        assertTrue(store.contains(AppLightInteractionKind.PoemLine, "me", "7|1"))
        // A second toggle on the same profile and line removes the light it added.
        toggle("me")
        assertFalse(store.contains(AppLightInteractionKind.PoemLine, "me", "7|1"))
    }
}
