/*
 * Matches one errand against a day's favourable and unfavourable term lists by exact string
 * membership, yielding one of five verdicts. The reason function then renders a verdict as a
 * sentence, given the same errand and a word for the day.
 */
package com.belnorel.app.feature.tools.almanac

import com.belnorel.app.feature.season.almanac.AlmanacErrand

/**
 * 一桩过日子的引子 × 老历书一天的 宜/忌 的 可读结论。
 * [evaluate] 是算法，[reason] 是把结论念成一句话——兼容＝明说「对得上」，冲＝明说
 * 「别把大事挑在这天」，历书没点名＝明说「没说」。
 *
 * 判断极简：只按历书的 宜/忌 的字面撞来命中；「诸事不宜」压过一切。
 * 纯函数无 IO。
 */
sealed class AlmanacErrandVerdict {

    /** 宜里点到了这桩引子，[terms] 是撞上的词。 */
    data class Fit(val terms: List<String>) : AlmanacErrandVerdict()

    /** 忌里点到了这桩引子，[terms] 是撞上的词。 */
    data class Avoid(val terms: List<String>) : AlmanacErrandVerdict()

    /** 「诸事不宜」——整天别起新事。 */
    data object NothingGoes : AlmanacErrandVerdict()

    /** 历书写了「馀事勿取」，但这桩引子不在点名里。 */
    data object OnlyListed : AlmanacErrandVerdict()

    /** 历书对这桩引子既没说宜也没说忌。 */
    data object Unsaid : AlmanacErrandVerdict()

    /** 据这天的 宜/忌 评这桩引子的命——纯字面撞。顺序：诸事不宜 > 忌撞 > 宜撞 > 历书点了但没点到 > 没说。 */
    companion object {
        fun evaluate(errand: AlmanacErrand, yi: List<String>, ji: List<String>): AlmanacErrandVerdict {
            // Merging both lists lets the blanket phrases count whichever list they appear in.
            val said = yi + ji
            if ("诸事不宜" in said) return NothingGoes
            // Matches keep the errand's own order and duplicates. For example, errand.ji ["A","B"]
            // against ji ["B"] gives Avoid(["B"]), even if a yi term also matches.
            val avoid = errand.ji.filter { it in ji }
            if (avoid.isNotEmpty()) return Avoid(avoid)
            val fit = errand.yi.filter { it in yi }
            if (fit.isNotEmpty()) return Fit(fit)
            // Reached only when nothing matched; both written forms of the phrase are accepted.
            if ("馀事勿取" in said || "余事勿取" in said) return OnlyListed
            return Unsaid
        }
    }

    /**
     * Returns false for every other verdict, including Unsaid.
     */
    fun isFit(): Boolean = this is Fit

    /** 把结论念成一句话，dayWord 是指代这天的词。 */
    fun reason(errand: AlmanacErrand, dayWord: String): String = when (this) {
        is Fit -> "老历书" + dayWord + "点头的「" + terms.joinToString("、") + "」，和" +
            errand.name + "对得上。"
        is Avoid -> "老历书" + dayWord + "忌「" + terms.joinToString("、") + "」，和" +
            errand.name + "撞上了。不是不能办，是别把大事挑在" + dayWord + "。"
        NothingGoes -> "老历书" + dayWord + "写着「诸事不宜」：大事都别挑" + dayWord +
            "，平常过日子不受影响。"
        OnlyListed -> "老历书" + dayWord + "只点了几件事，没有点到" + errand.name +
            "。大事别挑" + dayWord + "。"
        // Ignores both the errand and dayWord.
        Unsaid -> "老历书没说宜，也没说忌。"
    }
}
