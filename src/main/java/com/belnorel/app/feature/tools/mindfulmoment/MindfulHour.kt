/*
 * Maps a clock hour to one of the twelve two-hour watches, each carrying a branch character plus a
 * short headline and a plainer line of text. Both current overloads turn a time into an hour of
 * day and delegate to forHour, which holds all the text. The label and the night flag derive from
 * the branch alone.
 */
package com.belnorel.app.feature.tools.mindfulmoment

import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * Chinese two-hour watches.
 */
data class MindfulHour(
    val branch: String,
    val headline: String,
    val plain: String,
) {
    val label: String get() = "${branch}时"
    /** Night watches (戌亥子丑寅). */
    val isNight: Boolean get() = branch in listOf("戌", "亥", "子", "丑", "寅")

    companion object {
        // The default is read at each call, in the system's default zone.
        fun current(date: ZonedDateTime = ZonedDateTime.now()): MindfulHour =
            forHour(date.hour)

        fun current(millis: Long): MindfulHour {
            // Epoch millis are read in the device's default zone, so one instant can map to
            // different watches on devices in different zones.
            val z = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault())
            return current(z)
        }

        fun forHour(h: Int): MindfulHour {
            // Each watch spans two hours, with 子 straddling midnight at 23 and 0; for example, 13
            // gives 未. The else branch takes 21 and 22, and also any value outside 0 to 23.
            return when (h) {
                23, 0 -> MindfulHour(
                    "子",
                    "夜已经很深了，画里坐一会儿。",
                    "该睡的时候睡不着，就先坐三分钟，让脑子慢下来。",
                )
                1, 2 -> MindfulHour(
                    "丑",
                    "夜最沉的时候，什么都不用想。",
                    "醒着也不急着做什么，坐一坐，再回去睡。",
                )
                3, 4 -> MindfulHour(
                    "寅",
                    "天还没有亮，先坐一会儿。",
                    "一天最静的时候，什么都还没开始，呼吸最容易找回来。",
                )
                5, 6 -> MindfulHour(
                    "卯",
                    "天刚刚亮起来，坐一会儿再走。",
                    "一天最静的时候，什么都还没开始，呼吸最容易找回来。",
                )
                7, 8 -> MindfulHour(
                    "辰",
                    "事还没压过来，先把气稳住。",
                    "出门前坐几分钟，一上午会顺很多。",
                )
                9, 10 -> MindfulHour(
                    "巳",
                    "正忙着也不要紧，停三分钟不耽误。",
                    "忙到一半脑子发紧，坐一会儿，再回去反而快。",
                )
                11, 12 -> MindfulHour(
                    "午",
                    "日头正高的时候，歇一歇眼睛吧。",
                    "午间闭眼坐一会儿，比刷手机解乏。",
                )
                13, 14 -> MindfulHour(
                    "未",
                    "饭后人有点沉，坐一坐就醒了。",
                    "不用硬撑着做事，先让呼吸慢下来，人就清爽了。",
                )
                15, 16 -> MindfulHour(
                    "申",
                    "一天过了大半，把心收回来些。",
                    "下午容易急、容易燥，坐几分钟再接着做。",
                )
                17, 18 -> MindfulHour(
                    "酉",
                    "天色暗下来了，今天到这就好。",
                    "下班前后坐一会儿，把白天的事放在门外。",
                )
                19, 20 -> MindfulHour(
                    "戌",
                    "灯亮起来的时候，坐会儿放下今天。",
                    "晚上不急着看手机，先坐几分钟，夜会好睡些。",
                )
                else -> MindfulHour(
                    "亥",
                    "差不多该歇了，睡前坐一会儿。",
                    "睡前别急着躺下，先让呼吸慢下来，会好睡些。",
                )
            }
        }
    }
}
