/*
 * Builds the speech-bubble text for a mood pet from a MindTracePetContext, choosing lines by pet
 * kind, the dominant mood of the last fourteen days, the time of day and what was recorded today.
 * caption and greeting return a single line, while idle, tap and call return lists of candidate
 * lines. Each method reads only its context argument and keeps no state, so they can be called in
 * any order. idle alone starts from a mutable base pool and then appends lines driven by context
 * facts.
 */
package com.belnorel.app.feature.mindtrace.pet

import com.belnorel.app.feature.mindtrace.data.MoodJournalInsight
import com.belnorel.app.feature.mindtrace.data.graphemes
import com.belnorel.app.feature.today.model.TodayDaypart
import kotlin.math.max

object MindTracePetCopy {

    /**
     * A fixed list that does not depend on any context.
     */
    val sleepyTap: List<String> = listOf("嘘…在睡呢", "zZ…梦里也有你", "再睡一小会儿", "晚安，明天记得写心情")

    /** 最近十四天心情的一行概括。 */
    fun caption(c: MindTracePetContext): String {
        // Without mood data, the egg gets a longer prompt to log a first entry, and other kinds
        // only show their display name.
        if (!c.hasMoodData) {
            return if (c.kind == MindTracePetKind.egg) "蛋蛋 · 最近十四天还没有数据，记一笔就有心情状态了"
            else "${c.kind.displayName} · 最近十四天还没有数据"
        }
        // topCount is clamped to at least 1 before formatting, so a count of 0 is shown as 1.
        val n = MoodJournalInsight.cn(max(c.topCount, 1))
        // isSample is checked before recordedDays, so a sample context always gets the sample tag,
        // even with zero recorded days.
        return when {
            c.isSample -> "${c.kind.displayName} · 最近十四天最多是${c.mood.word}（示例 · 日书推演，${n}天）"
            c.recordedDays == 0 -> "${c.kind.displayName} · 最近十四天最多是${c.mood.word}（日书推演，${n}天）"
            else -> "${c.kind.displayName} · 最近十四天最多是${c.mood.word}（${n}天）"
        }
    }

    fun greeting(c: MindTracePetContext): String {
        // Night wins over every kind and mood, the egg included.
        if (c.daypart == TodayDaypart.Night) return "zZ…"
        if (c.kind == MindTracePetKind.egg) return "咚…有人来了"
        // Matching is on the (kind, mood) pair; any pair not listed falls back to the plain line.
        return when (c.kind to c.mood) {
            MindTracePetKind.dog to MindTracePetMood.happy -> "汪！今天亮亮的"
            MindTracePetKind.dog to MindTracePetMood.calm -> "汪，你来啦"
            MindTracePetKind.dog to MindTracePetMood.low -> "汪…我陪着你"
            MindTracePetKind.cat to MindTracePetMood.happy -> "喵，太阳真好"
            MindTracePetKind.cat to MindTracePetMood.calm -> "喵，你来啦"
            MindTracePetKind.cat to MindTracePetMood.low -> "喵…靠着我就好"
            MindTracePetKind.bear to MindTracePetMood.happy -> "你来啦，今天真好"
            MindTracePetKind.bear to MindTracePetMood.calm -> "你来啦，我在呢"
            MindTracePetKind.bear to MindTracePetMood.low -> "我在，不着急"
            else -> "你来啦"
        }
    }

    /** 待机闲话：按种类和近两周心情给不同口吻，再追加今天的状态和轻量事实。 */
    fun idle(c: MindTracePetContext): List<String> {
        // The egg gets a fixed list and none of the context lines below are appended.
        if (c.kind == MindTracePetKind.egg) {
            return listOf("咚…咚…里面有动静", "记下今天的心情，我就出来", "我在壳里听着你呢", "第一笔，随便写什么都行")
        }
        // The pool is mutable so the steps below can append to it; the result is always the base
        // lines plus zero or more extras.
        val pool = when (c.kind to c.mood) {
            MindTracePetKind.dog to MindTracePetMood.happy ->
                mutableListOf("今天的开心，我替你收着", "尾巴停不下来啦", "亮亮的日子，值得写下来", "汪！心情像晒过太阳")
            MindTracePetKind.dog to MindTracePetMood.calm ->
                mutableListOf("平平淡淡也好", "陪你走一圈", "稳稳的一天", "汪，不着急")
            MindTracePetKind.dog to MindTracePetMood.low ->
                mutableListOf("低气压的日子，我陪你", "不开心也可以写下来", "靠着我坐一会儿", "雨会停的")
            MindTracePetKind.cat to MindTracePetMood.happy ->
                mutableListOf("太阳真好，晒一晒", "呼噜…开心也要慢慢来", "今天亮堂，记一笔吧", "喵，好日子")
            MindTracePetKind.cat to MindTracePetMood.calm ->
                mutableListOf("平常心，也是好天气", "不亮也不暗，刚刚好", "平平的日子，也值得记下", "呼噜…不用急着开心")
            MindTracePetKind.cat to MindTracePetMood.low ->
                mutableListOf("沉沉的天，靠着我", "慢慢来，不着急", "写下来会轻一点", "喵…我在这儿")
            MindTracePetKind.bear to MindTracePetMood.happy ->
                mutableListOf("今天亮堂，抱抱也行", "好心情也要记下来", "伞收起来晒太阳", "你笑起来真好")
            MindTracePetKind.bear to MindTracePetMood.calm ->
                mutableListOf("日子稳稳的", "我陪着你", "不亮不暗，刚刚好", "歇一会儿吧")
            MindTracePetKind.bear to MindTracePetMood.low ->
                mutableListOf("有云的日子，我陪你", "雨会停的，不急", "难过放在这儿，我替你收着", "不用硬撑，我在呢")
            else -> mutableListOf("你来啦")
        }

        // When today has a level, a line matching its mood is added; with no level, a reminder is
        // added except at Dawn.
        val tone = c.todayLevel
        if (tone != null) {
            when (MindTracePetMood.from(tone)) {
                MindTracePetMood.happy -> pool += "今天你写了好心情，我看见啦"
                MindTracePetMood.calm -> pool += "今天平平静静，也记下啦"
                MindTracePetMood.low -> pool += "今天沉沉的，我陪你坐会儿"
            }
        } else if (c.daypart != TodayDaypart.Dawn) {
            pool += "今天的心情，还没落笔呢"
        }

        if (c.hasMoodData) {
            pool += "最近十四天最多是${c.mood.word}，${MoodJournalInsight.cn(max(c.topCount, 1))}天"
        }

        // An empty action string counts as no action. Text longer than 14 graphemes keeps the
        // first 13 plus an ellipsis, so 20 graphemes become 13 + "…". Counting graphemes keeps
        // combined characters whole.
        c.todayActionDo?.takeIf { it.isNotEmpty() }?.let { a ->
            val short = a.graphemes().let { g ->
                if (g.size > 14) g.take(13).joinToString("") + "…" else a
            }
            // Done takes priority over Night; the remaining case adds two lines.
            if (c.todayActionDone) {
                pool += "日书说的「$short」，你做到啦"
                pool += if (c.kind == MindTracePetKind.cat) "一件事做完了，呼噜…" else "一件事做完了，真棒"
            } else if (c.daypart == TodayDaypart.Night) {
                pool += "日书说今天「$short」，来得及吗"
            } else {
                pool += "日书说今天「$short」"
                pool += "今天那件事，做了吗"
            }
        }

        val w = c.todayWeatherWord
        if (!w.isNullOrEmpty()) {
            // Only these weather words add a line; any other value adds nothing.
            when (w) {
                "日头", "暖阳" -> pool += "日书说今天有日头，晒一晒"
                "微风", "风" -> pool += "日书说今天有风，吹吹也好"
                "细雨", "雨" -> pool += "日书说今天有雨，带把伞"
                "清霜", "霜" -> pool += "日书说今天有霜，披件衣服"
            }
        }
        // Days 3 to 9 trigger neither of these two lines.
        if (c.recordedDays >= 10) pool += "最近十四天，快被你记满啦"
        if (c.recordedDays <= 2) pool += "多记几天，我就更懂你啦"
        if (!c.hasMoodData) pool += "最近十四天，日书先替你看着"
        // Only the sign of trend matters; a trend of 0 adds nothing.
        if (c.trend > 0) pool += "最近十四天，后一周比前一周更亮"
        if (c.trend < 0) pool += "最近十四天有点沉，我陪你走走"
        c.topCause?.let { pool += "最近常提到「$it」" }
        // A null value or a gap under 3 days adds nothing.
        c.daysSinceLast?.takeIf { it >= 3 }?.let {
            pool += "上次记心情，是${MoodJournalInsight.cn(it)}天前啦"
        }
        return pool
    }

    /** 戳一下的反馈。 */
    fun tap(c: MindTracePetContext): List<String> {
        // The egg ignores mood.
        if (c.kind == MindTracePetKind.egg) return listOf("叽！", "咔…有裂缝啦", "快了快了…")
        return when (c.kind to c.mood) {
            MindTracePetKind.dog to MindTracePetMood.happy -> listOf("汪汪！", "再摸摸~", "尾巴停不下来啦", "今天也要开心呀")
            MindTracePetKind.dog to MindTracePetMood.calm -> listOf("汪！", "陪你再走一圈", "嗯，我在")
            MindTracePetKind.dog to MindTracePetMood.low -> listOf("汪…", "我陪着你", "靠过来一点")
            MindTracePetKind.cat to MindTracePetMood.happy -> listOf("呼噜呼噜~", "喵！", "再挠挠下巴")
            MindTracePetKind.cat to MindTracePetMood.calm -> listOf("喵。", "嗯…舒服", "慢慢来")
            MindTracePetKind.cat to MindTracePetMood.low -> listOf("喵…", "靠着我就好", "不着急")
            MindTracePetKind.bear to MindTracePetMood.happy -> listOf("抱抱！", "真好", "再来一下")
            MindTracePetKind.bear to MindTracePetMood.calm -> listOf("抱抱", "我在", "嗯")
            else -> listOf("抱抱", "雨停啦，你看", "谢谢你陪我", "我在，你也在")
        }
    }

    /** 叫一声时的回应。 */
    fun call(c: MindTracePetContext): List<String> = when (c.kind) {
        MindTracePetKind.egg -> listOf("咚？")
        // Only the dog switches to quieter replies when mood is low; cat and bear ignore mood.
        MindTracePetKind.dog -> if (c.mood == MindTracePetMood.low) listOf("我来…", "汪，过来了") else listOf("来啦来啦！", "汪！这就来", "冲冲冲~")
        MindTracePetKind.cat -> listOf("喵，来了", "好吧，过去看看", "慢慢走过来~")
        MindTracePetKind.bear -> listOf("我来啦", "好，我过去", "慢慢过来~")
    }
}
