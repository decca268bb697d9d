/*
 * Turns a question and answer into a fixed-width card and exports that card as a bitmap for
 * sharing, without drawing it on screen. A caller sets the controller's pending request. The host
 * then composes the card under a fixed density and records its drawing into a GraphicsLayer. A
 * coroutine waits frame by frame for that layer to gain a size, stages the bitmap through
 * AskShareFiles, clears pending and opens the share sheet. The pending field is the only handoff,
 * and each new request id starts one export.
 */
package com.belnorel.app.feature.ask

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.util.graphemePrefix
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.ask.chat.AskRichText
import java.io.File

/**
 * 【分享长图】一次问答 → 一张可转发的「纸本」长图：纸底、朱砂页眉、问题（朱色引文条）+ 回答、免责页脚。
 * 宽度固定 360dp，高度随回答长度自适应。纯 composable，无副作用。
 */
@Composable
fun AskShareCard(question: String?, answer: String, modifier: Modifier = Modifier) {
    // Under the host's density of 3, the 360dp width gives a 1080 px image. The 24dp padding on
    // both sides leaves 312dp for content.
    Column(
        modifier = modifier
            .width(360.dp)
            .background(BiographyStyle.paperDeep)
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        // 页眉：朱砂色条 + 标题。
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Box(
                Modifier
                    .size(width = 14.dp, height = 2.5.dp)
                    .background(BiographyStyle.vermilion, CircleShape),
            )
            Text("灵栖 · 问问", color = BiographyStyle.ink, style = TodayType.serif(16f, bold = true))
        }

        // 问题（可为空，为空时不显示）：朱色引文条。
        if (!question.isNullOrEmpty()) {
            // The tint keeps 70% of the soft colour's own alpha, so an alpha of 0.2 becomes 0.14.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        BiographyStyle.vermilionSoft.copy(alpha = BiographyStyle.vermilionSoft.alpha * 0.7f),
                        ContinuousRoundedRectShape(12.dp),
                    )
                    .padding(13.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text("问", color = BiographyStyle.vermilion, style = TodayType.serif(11f, bold = true))
                // The question is not cut to a length as the answer is, so a long question makes
                // the card taller.
                Text(question, color = BiographyStyle.ink, style = TodayType.serif(15f, bold = true).withLineSpacing(4f))
            }
        }

        // 回答：截断到前 2000 个字素。
        AskRichText(text = graphemePrefix(answer, 2000), fontSize = 15f)

        // 分隔线 + 页脚免责。
        Box(Modifier.fillMaxWidth().height(0.5.dp).background(BiographyStyle.ink3.copy(alpha = 0.25f)))
        Text(
            "仅作文化资料与生活参考，不替代专业意见",
            color = BiographyStyle.ink3,
            style = TodayType.serif(11f),
        )
    }
}

/** 记住一个跨重组存活的分享控制器。 */
@Composable
fun rememberAskShareController(): AskShareController = remember { AskShareController() }

/**
 * 【离屏渲染宿主】监听 [AskShareController.pending]，有请求时把 [AskShareCard] 录进 GraphicsLayer，
 * 等层有了尺寸（最多 12 帧）后导出位图 → stage → 复位 pending → 拉分享面板（无图时只带文本回退）。
 */
@Composable
fun AskShareHost(controller: AskShareController) {
    // When nothing is pending, the function returns before it remembers the layer. A request that
    // arrives after an idle period therefore gets a new layer.
    val req = controller.pending ?: return
    val ctx = LocalContext.current
    val layer = rememberGraphicsLayer()
    // 以请求 id 为身份：每个新请求重建离屏宿主与导出协程。
    key(req.id) {
        // The zero-size box means the offscreen card takes up no room in the parent layout.
        Box(Modifier.size(0.dp)) {
            // 固定 density 3、fontScale 1，成图清晰度与字号不随设备设置变化。
            CompositionLocalProvider(LocalDensity provides Density(density = 3f, fontScale = 1f)) {
                Box(
                    // 不受父约束，按卡片自身尺寸从左上角布局。
                    Modifier
                        .wrapContentSize(Alignment.TopStart, unbounded = true)
                        .drawWithContent {
                            // The content is drawn only inside record, so it never reaches the
                            // screen. This record call is also what gives the layer its size,
                            // which the loop below polls.
                            layer.record { this@drawWithContent.drawContent() } // 只录进 layer，不上屏
                        },
                ) {
                    AskShareCard(question = req.question, answer = req.answer)
                }
            }
        }
        // Because the effect is keyed on the request id, a new request restarts the export for
        // that request.
        LaunchedEffect(req.id) {
            // 逐帧等待层获得非零尺寸，最多等 12 帧；超时则不出图，只走文本回退。
            val out: File? = run {
                var attempts = 0
                while (attempts < 12) {
                    // Suspending until the next frame lets layout and drawing run before the size
                    // is checked.
                    withFrameNanos { }
                    if (layer.size.width > 0 && layer.size.height > 0) {
                        // A failure while converting or staging the bitmap gives null, so sharing
                        // still goes ahead with text only.
                        return@run try {
                            AskShareFiles.stage(ctx, layer.toImageBitmap().asAndroidBitmap())
                        } catch (e: Exception) {
                            null
                        }
                    }
                    attempts++
                }
                null
            }
            // 无论成败先复位 pending（隐藏离屏宿主），再拉分享面板。
            controller.pending = null
            // The fallback text is built from the question and answer whether or not an image file
            // exists.
            AskShareFiles.launch(ctx, AskSharePayload(out, AskSharePayload.fallbackText(req.question, req.answer)))
        }
    }
}
