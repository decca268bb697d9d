/*
 * Turns almanac day data into short display text. `verdict` reduces the yi/ji lists to a day-wide
 * verdict, and `goodHours` maps a clock hour onto twelve two-hour slots to pick the good slot now
 * or next. `hourIndex`, `startHour` and `clockText` share one slot layout in which slot 0 wraps
 * across midnight.
 */
package com.belnorel.app.feature.season.almanac

object AlmanacDayDigest {

    sealed class Verdict {
        data object NothingGoes : Verdict()
        data object OnlyListed : Verdict()

        val headline: String
            get() = when (this) {
                NothingGoes -> "老历书在这一天写着「诸事不宜」。"
                OnlyListed -> "老历书在这一天写着「馀事勿取」。"
            }

        fun basis(dayWord: String = "今天"): String = when (this) {
            NothingGoes -> "不是什么都不能做，是别把大事挑在${dayWord}；平常过日子不受影响。"
            OnlyListed -> "写出来的这几件可以办；没写的大事，老历书说不要挑${dayWord}。"
        }
    }

    fun verdict(yi: List<String>, ji: List<String>): Verdict? {
        // Only verdict markers survive, and "无" is dropped, so lists of ordinary activities yield
        // null.
        val parts = (yi + ji).filter(::isVerdict).filter { it != "无" }
        if (parts.isEmpty()) return null
        // Both spellings of the other marker fall through to OnlyListed; when both kinds appear,
        // NothingGoes wins.
        return if (parts.contains("诸事不宜")) Verdict.NothingGoes else Verdict.OnlyListed
    }

    fun isVerdict(item: String): Boolean =
        item == "诸事不宜" || item == "馀事勿取" || item == "余事勿取" || item == "无"

    fun chongAdvice(animal: String, dayWord: String = "今天"): String =
        "属${animal}的人${dayWord}办大事多留一步；不是不能动，是别挑${dayWord}开头。"

    fun chongFamilyLine(names: List<String>, animal: String, dayWord: String): String {
        // With three names the label keeps the first two and appends "等"; with no names it is
        // empty.
        val who = names.take(2).joinToString("、") + if (names.size > 2) "等" else ""
        return "${who}属${animal}：${dayWord}办大事多留一步；不是不能动，是别挑${dayWord}开头。"
    }

    data class HourSlot(val index: Int, val name: String, val isGood: Boolean)

    sealed class GoodHours {
        data class Now(val slot: HourSlot) : GoodHours()

        data class Next(val slot: HourSlot) : GoodHours()

        data object AllPassed : GoodHours()

        data class Listed(val slots: List<HourSlot>) : GoodHours()

        val text: String
            get() = when (this) {
                is Now -> "现在是好时辰：${slot.name}时 · ${clockText(slot.index)}"
                is Next -> "接下来的好时辰：${slot.name}时 · ${clockText(slot.index)}"
                AllPassed -> "今天的好时辰都过去了。"
                is Listed -> "好时辰：${slots.joinToString("、") { it.name }}时"
            }
    }

    fun goodHours(slots: List<HourSlot>, nowHour: Int?): GoodHours? {
        val good = slots.filter { it.isGood }.sortedBy { it.index }
        if (good.isEmpty()) return null
        // Without a clock hour no current slot can be chosen, so every good slot is listed in
        // index order.
        if (nowHour == null) return GoodHours.Listed(good)
        val currentIndex = hourIndex(nowHour)
        val currentGood = good.firstOrNull { it.index == currentIndex }
        if (currentGood != null) return GoodHours.Now(currentGood)
        // Slot 0 starts at 23, so at 22:00 a good slot 0 still counts as next.
        val next = good
            .filter { startHour(it.index) > nowHour }
            .minByOrNull { startHour(it.index) }
        return when {
            next != null -> GoodHours.Next(next)
            else -> GoodHours.AllPassed
        }
    }

    /**
     * Slots start at odd hours: 23 gives 0, 0 gives (0+1)/2 = 0, 3 and 4 give 2, and 22 gives 11.
     */
    fun hourIndex(forHour: Int): Int = if (forHour == 23) 0 else (11.coerceAtMost((forHour + 1) / 2))

    fun startHour(ofIndex: Int): Int = if (ofIndex == 0) 23 else ofIndex * 2 - 1

    fun clockText(ofIndex: Int): String {
        val start = startHour(ofIndex)
        // Wraps past midnight: slot 0 gives start 23 and end (23+2)%24 = 1, shown as 23–1.
        val end = (start + 2) % 24
        return "$start–${end}点"
    }
}
