/*
 * Defines five mood levels, raw 1 to 5, each with a display word, a plain sentence and a list of
 * finer words. clamping turns any integer into a level.
 */
package com.belnorel.app.feature.mindtrace.data

/**
 * 心情档位 1~5。
 */
enum class MoodLevel(val rawValue: Int) {
    low(1),
    dim(2),
    flat(3),
    fair(4),
    bright(5);

    /** 档位的显示用词。 */
    val word: String
        get() = when (this) {
            low -> "低气压"
            dim -> "有点沉"
            flat -> "平常心"
            fair -> "还不错"
            bright -> "好心情"
        }

    /** 档位的一句平实描述。 */
    val plain: String
        get() = when (this) {
            low -> "今天不太好过。先记下来，不用解释。"
            dim -> "有些事压着，说不上糟，也松不下来。"
            flat -> "没什么大起落，一天就这么过去了。"
            fair -> "有几件事顺手，心里是松快的。"
            bright -> "今天亮堂。值得多记几个字，以后翻回来看。"
        }

    /** 同档的细分情绪词。 */
    val granularWords: List<String>
        get() = when (this) {
            low -> listOf("累透了", "难过", "心慌", "委屈", "提不起劲", "憋着气", "震惊", "想哭")
            dim -> listOf("闷", "烦", "有点慌", "倦", "犹豫", "迷茫", "心不在焉", "无聊")
            // Some finer words appear under more than one level, so a word alone does not identify
            // its level.
            flat -> listOf("安稳", "平平", "淡淡的", "无聊", "踏实", "没什么波澜", "迷茫", "发呆")
            fair -> listOf("松快", "有盼头", "顺手", "满足", "被照顾到", "安心", "感动", "挺有劲")
            bright -> listOf("开怀", "兴奋", "被看见", "感激", "想分享", "感动", "踏实又亮堂", "来劲")
        }

    companion object {
        /** 把 raw 限制到 1..5 后取对应档位。 */
        fun clamping(raw: Int): MoodLevel {
            // Out-of-range values snap to the nearest end: 0 gives low and 9 gives bright.
            val clamped = raw.coerceIn(1, 5)
            // Every value from 1 to 5 has an entry, so first always finds a match after clamping.
            return entries.first { it.rawValue == clamped }
        }
    }
}
