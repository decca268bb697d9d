/*
 * Drives the Ask tab's Compose screens end to end under Robolectric. The app session points at an
 * AskStandIn server that is started before each test and stopped after it. The main clock does not
 * advance on its own, so every wait goes through settle(), which steps the compose clock and idles
 * the main looper in 50 ms slices. waitFor() repeats that until a condition holds or 20 s of
 * virtual time have passed. Assertions read the semantics tree by text or content description, and
 * they check what the screens sent through the request bodies the server recorded.
 */
package com.belnorel.app.feature.ask

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.network.AppJson
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.feature.ask.quota.AskPlanInterestStore
import com.belnorel.app.feature.ask.slides.AskEmText
import com.belnorel.app.shared.AppActionMenuLayer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf

/** Jobs K1–K6 through the Ask tab's own screens, against [AskStandIn]. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AskJobsTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * A new server for each test instance. setUp starts it, and the session it returns is what
     * LocalAppSession provides.
     */
    private val standIn = AskStandIn()
    private lateinit var session: AppSession

    @Before
    fun setUp() {
        session = standIn.start()
        // With autoAdvance off, time moves only when settle() advances it.
        rule.mainClock.autoAdvance = false
    }

    @After
    fun tearDown() = standIn.stop()

    private fun show(content: @Composable () -> Unit) = rule.setContent {
        CompositionLocalProvider(LocalAppSession provides session) {
            Box { content(); AppActionMenuLayer() }
        }
    }

    /**
     * The time is cut into ms / 50 slices, so the default 600 gives 12 steps. Each step advances
     * both the compose clock and the main looper by 50 ms, and the 3 ms real sleep gives work on
     * other threads time to land.
     */
    private fun settle(ms: Long = 600) {
        repeat((ms / 50).toInt()) {
            rule.mainClock.advanceTimeBy(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(3)
        }
    }

    /**
     * Counts the nodes whose text contains the given text. It reads the unmerged tree so text
     * inside merged parents is still counted, and passes false so a missing root yields zero
     * instead of failing.
     */
    private fun count(text: String) =
        rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes(false).size

    /**
     * Cards are matched by content description, which contains the card's title.
     */
    private fun cards(title: String) = rule.onAllNodes(hasContentDescription(title, substring = true))

    /**
     * waited counts virtual time, not wall time. Each round adds 200 ms, so the check fails with
     * the step's name after 100 rounds.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        var waited = 0
        while (!condition()) {
            check(waited < 20_000) { "not reached: $what" }
            settle(200)
            waited += 200
        }
    }

    /**
     * Clicks the first node whose text is exactly this text, then settles 600 ms.
     */
    private fun tap(text: String) {
        rule.onAllNodesWithText(text, useUnmergedTree = true).onFirst().performClick()
        settle()
    }

    /**
     * Types into the first node that accepts text, then taps the send button.
     */
    private fun ask(question: String) {
        rule.onAllNodes(hasSetTextAction()).onFirst().performTextInput(question)
        settle()
        tap("发送")
    }

    /**
     * Opens the chat directly through AskFlowPresenter with a General flow, then waits until the
     * chat's own text appears.
     */
    private fun openGeneralAsk() {
        show { AskFlowPresenter(AskFlow(AskFlow.Kind.General), session.selectedProfile) {} }
        waitFor("chat") { count("问问") > 0 }
    }

    @Test
    fun k1FeedShowsTheServerCatalogNarrowsByCategoryAndHidesACard() {
        // /ask/cards/feed answers with no cards, so the cards this test waits for can only come
        // from the /ask/cards/all catalog.
        show { AskTabView(session.selectedProfile, isVisible = true, displayModePreviewToken = 0, onCreateProfile = {}) }
        waitFor("server cards") { cards("他为什么不回消息").fetchSemanticsNodes(false).isNotEmpty() }
        assertTrue(cards("要不要换工作").fetchSemanticsNodes(false).isNotEmpty())

        // A long-press opens the card's menu. After the hide entry is tapped and 1 s has passed,
        // the menu's text is gone.
        cards("他为什么不回消息").onFirst().performTouchInput { longClick() }
        settle()
        tap("不感兴趣")
        settle(1_000)
        assertEquals(0, count("不感兴趣"))

        // The 职场 category hides c1, whose topics hold only 感情, and keeps c2, whose topics include
        // 职场.
        tap("职场")
        waitFor("category") { cards("他为什么不回消息").fetchSemanticsNodes(false).isEmpty() }
        assertTrue(cards("要不要换工作").fetchSemanticsNodes(false).isNotEmpty())
    }

    @Test
    fun k2CardDetailLoadsAndItsOpenerAsksIt() {
        // Decodes the same JSON the server serves for c1, so the card matches the one
        // /ask/cards/c1 details.
        val card = AppJson.decoder.decodeFromString(AskCardDTO.serializer(), AskStandIn.CARD_LOVE).asCard
        show { AskFlowPresenter(AskFlow(AskFlow.Kind.Card(card)), session.selectedProfile) {} }
        waitFor("detail") { count("沉默里藏着对方的节奏") > 0 }
        assertTrue(count("先看频率") > 0)
        standIn.consentAccepted = true
        tap("直接提问")
        waitFor("chat") { count("问问") > 0 }
        ask("他是不是不在乎我")
        waitFor("answer") { count("看看他最近的节奏") > 0 }
        // single() asserts that exactly one stream request went out. Its body carries the card id
        // and the detail's intro text.
        val body = standIn.bodies("POST", "/ask/chat/stream").single()
        assertTrue(body.contains("\"cardId\":\"c1\"") && body.contains("沉默里藏着对方的节奏"))
    }

    @Test
    fun k2ReaderEndsOnTheAskSlideWhoseButtonOpensTheChat() {
        val card = AppJson.decoder.decodeFromString(AskCardDTO.serializer(), AskStandIn.CARD_LOVE).asCard
            .copy(slide = AskSlideSpec(0, 0, 1.3f, "他为什么不回消息", "", "", ""))
        show { AskFlowPresenter(AskFlow(AskFlow.Kind.Reader(listOf(card)) { emptyList() }), session.selectedProfile) {} }
        waitFor("detail") { count("他是不是不在乎我") > 0 }
        rule.onAllNodes(hasScrollToIndexAction()).onLast().performScrollToIndex(2)
        waitFor("ask slide") { count("放到你身上") > 0 }
        // Reaching the ask slide does not open the chat; the chat opens only after the slide's
        // button is tapped.
        assertEquals(0, count("问问"))
        tap("直接提问")
        waitFor("chat") { count("问问") > 0 }
    }

    // A slide's highlight and underline that end where a line wraps without a space stay on the range, not on the line's start.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun k2SlideEmphasisEndingAtAWrapCoversTheRangeOnly() {
        // Pure red and pure blue stand apart from the black text, so finding either colour in a
        // pixel column means the band or the underline drew there.
        val band = Color(0xFFFF0000)
        val line = Color(0xFF0000FF)
        lateinit var view: View
        rule.setContent {
            view = LocalView.current
            // At 20 sp a CJK glyph is about 20 dp wide, so about five fit in 110 dp. Indices 0–4
            // fill the first line, and the range 1..4 ends exactly at the wrap.
            AskEmText("一二三四五六七八九十", 1..4, TextStyle(fontSize = 20.sp), Color.Black, Modifier.width(110.dp), highlightColor = band, underlineColor = line)
        }
        settle(200)
        val pixels = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { view.draw(Canvas(pixels)) }
        // Reads one full-height column of pixels at a dp offset, converted to pixels with the test
        // density.
        fun column(dp: Int) = (0 until pixels.height).map { pixels.getPixel((dp * rule.density.density).toInt(), it) }
        // x = 90 dp lies inside index 4 (about 80–100 dp), so the band must appear there. x = 5 dp
        // is index 0, which is outside the range and is where the wrapped line also starts, so
        // neither colour may appear.
        assertTrue(band.toArgb() in column(90))
        assertFalse(band.toArgb() in column(5) || line.toArgb() in column(5))
    }

    @Test
    fun k3QuestionWaitsForConsentThenStreamsAndShares() {
        openGeneralAsk()
        ask("他为什么不回我")
        waitFor("consent sheet") { count("同意并继续") > 0 }
        // Nothing is streamed while the consent sheet is showing.
        assertTrue(standIn.bodies("POST", "/ask/chat/stream").isEmpty())
        tap("同意并继续")
        waitFor("answer") { count("看看他最近的节奏") > 0 }
        // Accepting posts /ask/consent, which flips consentAccepted on the server, and the single
        // stream request names the accepted version.
        assertTrue(standIn.bodies("POST", "/ask/chat/stream").single().contains("\"consentVersion\":\"v1\""))

        tap("分享")
        // Sharing starts a chooser. Robolectric's shadow application records the started activity
        // instead of launching it, and the send intent wrapped inside the chooser carries the
        // question text.
        waitFor("share sheet") { shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val chooser = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("问：他为什么不回我"))
    }

    @Test
    fun k3RefusedConsentPutsTheQuestionBackAndSendsNothing() {
        openGeneralAsk()
        ask("他为什么不回我")
        waitFor("consent sheet") { count("同意并继续") > 0 }
        tap("先不问了")
        waitFor("draft back") { count("他为什么不回我") > 0 && count("同意并继续") == 0 }
        // Declining must leave both the stream request and the consent POST unsent.
        assertTrue(standIn.bodies("POST", "/ask/chat/stream").isEmpty() && standIn.bodies("POST", "/ask/consent").isEmpty())
    }

    @Test
    fun k4QuestionBookListsPinsSearchesAndDeletes() {
        openGeneralAsk()
        tap("问书")
        waitFor("book") { count("关于换工作") > 0 }
        tap("···")
        tap("置顶")
        // The pin is read back from AskQuestionBookLogic's stored list as the conversation id v1.
        waitFor("pinned") { AskQuestionBookLogic.loadPinned() == listOf("v1") && count("关于换工作") > 0 }
        tap("···")
        tap("删除")
        // The second tap lands on a node with the same text that appears after the first tap.
        tap("删除")
        waitFor("deleted") { count("已删除") > 0 }
        // Exactly one DELETE reached the server for conversation v1.
        assertEquals(1, standIn.bodies("DELETE", "/ask/conversations/v1").size)
        assertEquals(0, count("关于换工作"))
        // The search field is the last text field on the book screen. A query that matches no
        // conversation shows the empty-result text.
        rule.onAllNodes(hasSetTextAction()).onLast().performTextInput("旅行")
        settle()
        assertTrue(count("没有找到「旅行」相关的对话") > 0)
    }

    @Test
    fun k6ExhaustedQuotaShowsTheWallAndPlansOnlyRecordInterest() {
        // Set before the screen opens so the first quota read already reports 0 remaining.
        standIn.remaining = 0
        openGeneralAsk()
        waitFor("wall") { count("今天的免费提问用完了") > 0 }
        tap("看看方案")
        waitFor("plans") { count("想问得更深？") > 0 }
        // The card lies below the sheet's fold; performScrollTo's animated scroll never ends while the clock is paused.
        rule.onNode(hasContentDescription("选择会员")).performSemanticsAction(SemanticsActions.OnClick)
        settle()
        // Choosing a plan only records its key in AskPlanInterestStore, and no recorded request
        // path contains "pay" or "order".
        assertTrue("member" in AskPlanInterestStore.shared.selected.value)
        assertFalse(standIn.requests.any { it.first.path.orEmpty().contains("pay") || it.first.path.orEmpty().contains("order") })
    }
}
