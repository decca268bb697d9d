package com.belnorel.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.belnorel.stubs.StandInServer
import java.io.File
import java.time.Duration
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Starts the stand-in servers of stubs/ and points the app's settings at them (AppConfiguration reads
 * `lingqi.apiRoot`, the content services `lingqi.contentRoot`); call before the application is created.
 */
fun startStandIn(): StandInServer = StandInServer().also {
    System.setProperty("lingqi.apiRoot", it.apiRoot)
    System.setProperty("lingqi.contentRoot", it.contentRoot)
}

/** A test class's stand-in servers: started by [startStandIn] before its tests, closed after them. */
class StandInRule : ExternalResource() {
    lateinit var server: StandInServer

    override fun before() {
        server = startStandIn()
    }

    override fun after() = server.close()
}

/** Drives the running app: virtual time, taps by visible text, window PNGs and the texts on screen. */
class MainActivityDriver<A : ComponentActivity>(private val rule: AndroidComposeTestRule<*, A>) {
    init {
        // The launch fog and progress line animate forever, so frames advance only when asked.
        rule.mainClock.autoAdvance = false
    }

    /**
     * Advances the compose clock and the main looper together by [ms], at the pace of real time, so
     * that the app's timeouts (the first sign-in waits at most 10 s) do not run out before a
     * loopback answer on an IO thread arrives.
     */
    fun settle(ms: Long = 1_200) {
        var left = ms
        while (left > 0) {
            rule.mainClock.advanceTimeBy(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
            left -= 50
        }
    }

    fun waitFor(what: String, limitMs: Long = 20_000, condition: () -> Boolean) {
        var waited = 0L
        while (!condition()) {
            check(waited < limitMs) { "not reached in ${limitMs}ms: $what; on screen: ${texts()}" }
            settle(200)
            waited += 200
        }
    }

    /**
     * Skips the first-launch intro and waits until the launch layer (its brand line included) is
     * gone: until then it covers the home shell and takes every tap.
     */
    fun home() {
        waitFor("intro pages") { has("跳过") }
        tap("跳过")
        waitFor("home dock") { !has("跳过") && !has("灵栖元气") && has("我的") }
    }

    fun count(text: String): Int =
        rule.onAllNodesWithText(text).fetchSemanticsNodes(atLeastOneRootRequired = false).size

    fun has(text: String): Boolean = count(text) > 0

    /**
     * Taps the first node showing [text], scrolled into view first where it is off screen: by the
     * scroll action of its closest scrolling ancestor, animated as the clock is advanced (the
     * framework's performScrollTo waits on that animation while the clock stands still).
     */
    fun tap(text: String) {
        val node = rule.onAllNodesWithText(text).onFirst()
        if (runCatching { node.assertIsDisplayed() }.isFailure) {
            val target = node.fetchSemanticsNode()
            var scroller = target.parent
            while (scroller != null && SemanticsActions.ScrollBy !in scroller.config) scroller = scroller.parent
            if (scroller != null) {
                val dy = target.positionInRoot.y + target.size.height / 2f - scroller.boundsInRoot.center.y
                rule.runOnUiThread { scroller.config[SemanticsActions.ScrollBy].action?.invoke(0f, dy) }
                settle()
            }
        }
        node.performClick()
        settle()
    }

    fun back() {
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        settle()
    }

    /** Every text in the semantics trees of the app's windows, in tree order. */
    fun texts(): List<String> {
        val out = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += it.text }
            node.children.forEach(::walk)
        }
        rule.onAllNodes(isRoot()).fetchSemanticsNodes(atLeastOneRootRequired = false).forEach(::walk)
        return out
    }

    /** Draws the activity window into target/screens/[name].png. */
    fun shot(name: String): File {
        val dir = File(System.getProperty("screens.dir") ?: "target/screens").apply { mkdirs() }
        val file = File(dir, "$name.png")
        rule.runOnUiThread {
            val view = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        return file
    }

    /** Writes a PNG and prints it with the texts now on screen. */
    fun report(name: String) {
        val file = shot(name)
        println("[screen] ${file.path}")
        println("[texts] " + texts().joinToString(" | "))
    }
}

val dockTabs = listOf("今日", "岁时", "元气", "心迹", "我的")
