/*
 * Produces three follow-up action lines after a lot is drawn, from the user's question, the lot's
 * tone, the choice scene and a seed. Health scenes get a fixed list; other scenes put the scene's
 * verification action, quoting the question cut to 14 graphemes, between an opening and a closing
 * line picked by seed from tone-specific pairs.
 */
package com.belnorel.app.feature.tools.wishoracle

import com.belnorel.app.core.util.graphemeCount
import com.belnorel.app.core.util.graphemePrefix
import com.belnorel.app.feature.season.nonEmpty

/**
 * 签后 3 小步（不给一次性结论，给可验证行动）。
 * 健康类：固定先记录症状 → 场景核实动作 → 该就医就医。
 * 其余按签调：按 seed 选一条起步、中间为场景核实动作、再按 seed 选一条收尾。
 */
object WishOracleSteps {

    fun asked(question: String, tone: WishOracleTone, scene: WishOracleEngine.ChoiceScene, seed: Int): List<String> {
        // When nonEmpty yields null, a generic phrase stands in for the question.
        val trimmed = question.nonEmpty ?: "这件事"
        val q = shortText(trimmed, 14)

        if (scene == WishOracleEngine.ChoiceScene.Health) {
            return listOf(
                "把症状和持续了多久先记下来",
                scene.verificationAction(q),
                "该看医生就去看，别靠这一卦拿主意",
            )
        }
        val (upsides, checks) = when (tone) {
            WishOracleTone.Slow -> {
                val ups = listOf("先停一停，今天不做新的决定", "把最让你犹豫的那一点写下来")
                val dn = listOf("想想有没有更轻的做法", "找一个信得过的人聊过再动")
                ups to dn
            }
            WishOracleTone.Watch, WishOracleTone.Go -> {
                val ups = listOf("今天先做最小的一步，明天还能收回", "把第一步写成一句话，今天就做掉")
                val dn = listOf("做完回头看：比想的轻松，还是更累", "先设一个收手的信号，碰到就停")
                ups to dn
            }
            WishOracleTone.Look -> {
                val ups = listOf("先补一条能核实的信息，再决定", "把拿不准的地方写下来，先问一个人")
                val dn = listOf("今天不拍板，隔两天再问自己一次", "给这个决定设一个最迟的日子")
                ups to dn
            }
            WishOracleTone.Steady -> {
                val ups = listOf("按原来的节奏做，不临时加码", "只做已经想清楚的那一部分")
                val dn = listOf("先留一条退路，再往下走", "做完这一步，隔一天再看要不要继续")
                ups to dn
            }
        }
        // abs keeps indices non-negative for negative seeds, and dividing by 2 lets the second
        // pick differ from the first: seed 5 gives upsides[1] and checks[0]; seed -3 gives
        // upsides[1] and checks[1].
        return listOf(upsides[kotlin.math.abs(seed) % upsides.size], scene.verificationAction(q), checks[kotlin.math.abs(seed / 2) % checks.size])
    }

    /**
     * Counting graphemes rather than chars keeps emoji and combined characters whole; a
     * 20-grapheme question becomes its first 14 plus an ellipsis.
     */
    private fun shortText(text: String, limit: Int): String =
        if (text.graphemeCount() > limit) text.graphemePrefix(limit) + "…" else text
}
