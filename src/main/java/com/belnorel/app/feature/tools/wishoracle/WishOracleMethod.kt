/*
 * Describes the five ways a user can put a question to the oracle, each with its own fixed labels,
 * example questions and analytics key. Every property beyond rawValue is computed by an exhaustive
 * when over the constants, so a new constant fails to compile until each when gains a branch for
 * it.
 */
package com.belnorel.app.feature.tools.wishoracle

/**
 * 圣愿神谕 · 五种用户可见的问事方式。
 */
enum class WishOracleMethod(val rawValue: String) {
    Daily("今日一签"),
    Choice("快速取舍"),
    SixLines("六爻断事"),
    Grail("圣杯问事"),
    Plum("梅花易数"),
    ;

    /**
     * id simply returns the Chinese label, so editing a label's text also changes this id, while
     * analyticsId stays a separate ASCII value.
     */
    val id: String get() = rawValue

    /** 「今日一签」不要用户写问题，其余四种都要一句问题。 */
    val needsQuestion: Boolean get() = this != Daily

    /** 点签时的动作动词。 */
    val verb: String
        get() = when (this) {
            Daily -> "抽一支"
            Choice -> "抛一次"
            SixLines -> "起一卦"
            Grail -> "掷一次"
            Plum -> "取一个数"
        }

    /** 落签时那一下动作。 */
    val castingVerb: String
        get() = when (this) {
            Daily -> "签筒在摇"
            Choice -> "钱币在转"
            SixLines -> "三枚铜钱，摇六次"
            Grail -> "两只杯在落"
            Plum -> "按此刻取数"
        }

    /** 大白话一句讲清这个方式在干嘛。 */
    val plainIntro: String
        get() = when (this) {
            Daily -> "不用写问题，给今天留一句提醒"
            Choice -> "两个选项拿不定，让钱币先替你说一个，看你的反应"
            SixLines -> "一件事想看看走势和变数，三枚铜钱摇六次"
            Grail -> "一个是非题，两只杯落地给个态度"
            Plum -> "按此刻的时间取数，看这件事当下的节奏"
        }

    /** 问题输入框的占位文字。 */
    val placeholder: String
        get() = when (this) {
            // Only Daily has an empty placeholder, in line with needsQuestion being false only for
            // Daily.
            Daily -> ""
            Choice -> "拿不定的是哪件事"
            SixLines -> "想问的那件事，一句话"
            Grail -> "一个能回答是或否的问题"
            Plum -> "此刻心里挂着的那件事"
        }

    /** 范例问题。 */
    val exampleQuestions: List<String>
        get() = when (this) {
            // Choice also gets no examples, even though it still needs a question.
            Daily, Choice -> emptyList()
            SixLines -> listOf(
                "这个项目接下来怎么走",
                "和家人那件事怎么开口",
                "下个月的安排会不会有变",
            )
            Grail -> listOf(
                "今天要不要主动联系对方",
                "这件事现在开始，可以吗",
                "这个邀约可以接吗",
            )
            Plum -> listOf(
                "最近一直没定的那个决定",
                "和对方之间的那件事",
                "手头卡住的那个项目",
            )
        }

    /** 所用器具的名目。 */
    val stageCaption: String
        get() = when (this) {
            Daily -> "签筒"
            Choice -> "一枚钱"
            SixLines -> "三枚钱"
            Grail -> "一对杯"
            Plum -> "梅花盘"
        }

    /** 埋点用的英文 id。 */
    val analyticsId: String
        get() = when (this) {
            // These ids are written out by hand, so renaming a constant leaves its analytics id
            // unchanged.
            Daily -> "daily"
            Choice -> "choice"
            SixLines -> "six_lines"
            Grail -> "grail"
            Plum -> "plum"
        }
}
