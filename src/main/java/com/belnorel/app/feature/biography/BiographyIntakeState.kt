/*
 * Holds the Compose-observable form and animation state for a four-step biography intake, covering
 * name and role, birth date, birth time and birth place, plus an editing, rising or creating
 * stage. The getters recompute month and day lists, captions, the checklist and the solar summary
 * from the current fields on every read. The birth time is kept in a single `hour` value, which
 * the exact-time panel and the clue panel both write through `syncExact`, `toggleExact` and
 * `applyClue`. `makeRequest` combines the date, the nominal time from `BiographyIntakeLogic`, the
 * place and the true-solar choice into a `CreateProfileRequest`.
 */
package com.belnorel.app.feature.biography

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.belnorel.app.core.model.ProfileRole
import com.belnorel.app.core.network.CreateProfileRequest
import com.belnorel.app.feature.profile.createprofile.profilePrefixChars
import com.belnorel.app.feature.profile.createprofile.ProfileSolarTimeCalculator
import com.belnorel.app.feature.profile.deps.BiographyFigureStyle

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.ZoneId

/// 小传录入流程的表单与动画状态。
class BiographyIntakeState(
    initialName: String = "",
    val today: LocalDate = LocalDate.now(ZoneId.systemDefault()),
    private val zone: ZoneId = ZoneId.systemDefault(),
) {
    /**
     * `step` selects the branch used by `canAdvance`, `nextTitle` and `sceneCaption`, and any
     * value outside 0 to 3 falls to their `else` branches.
     */
    var step by mutableIntStateOf(0)                 // 0=名字与身份 1=生辰 2=时辰 3=地点
    var stage by mutableStateOf(IntakeStage.Editing)

    /**
     * The setter is private, so the name only changes through `updateName`, which applies the same
     * `profilePrefixChars(…, 24)` call used for the initial value.
     */
    var name by mutableStateOf(profilePrefixChars(initialName, 24))
        private set
    fun updateName(value: String) { name = profilePrefixChars(value, 24) }
    var role by mutableStateOf<ProfileRole?>(null)
    var selfTaken by mutableStateOf(false)
    var gender by mutableIntStateOf(1)

    // 生辰日期（公历）
    var year by mutableIntStateOf(1990)
    var month by mutableIntStateOf(5)
    var day by mutableIntStateOf(10)

    // 出生时间 + 真太阳时校正
    var hour by mutableStateOf<IntakeHour>(IntakeHour.None)
    var showExact by mutableStateOf(false)   // 是否展开「记得具体时刻」输入
    var exactHour by mutableIntStateOf(12)
    var exactMinute by mutableIntStateOf(0)
    var province by mutableStateOf("北京")
    var city by mutableStateOf("东城区")
    var useTrueSolarTime by mutableStateOf(true)

    // 线索引导
    var message by mutableStateOf<String?>(null)
    var showClues by mutableStateOf(false)

    // Stage 2/3
    var risenFigure by mutableStateOf<BiographyFigureStyle?>(null)
    /**
     * `progress` is an `Animatable`, not snapshot state, and its `animateTo` and `snapTo` are
     * suspend functions that must run in a coroutine.
     */
    val progress = Animatable(0f)
    var creatingTick by mutableIntStateOf(0)

    val currentYear get() = today.year
    val currentMonth get() = today.monthValue
    val currentDay get() = today.dayOfMonth

    val trimmedName get() = name.trim()
    /// 给自己可留空；给他人必填。
    val nameOptional get() = role == ProfileRole.me
    /// 提交用的名字：空 → 「我」。
    val submitName get() = trimmedName.ifEmpty { "我" }
    /// 人称：空 → 「你」，否则用名字。
    val addressName get() = trimmedName.ifEmpty { "你" }
    /**
     * `forOther` is also true while `role` is still null, so the checklist says "ta" until the
     * role is set to me.
     */
    val forOther get() = role != ProfileRole.me

    /**
     * The range includes the current year, so with a `currentYear` of 2000 it holds 101 entries.
     */
    val years: List<Int> get() = (1900..currentYear).toList()
    /**
     * The allowed months depend on the selected year, and the allowed days depend on both year and
     * month, so call `clampDate` after either one changes.
     */
    val months: List<Int> get() = BiographyIntakeLogic.months(year, currentYear, currentMonth)
    val days: List<Int> get() = BiographyIntakeLogic.days(year, month, currentYear, currentMonth, currentDay)

    /// 生辰日正午的时刻。
    val birthDay: Instant
        get() = momentOf(12, 0).atZone(zone).toInstant()

    val scenePhase get() = BiographyIntakeLogic.scenePhase(hour)
    val activeBlock get() = BiographyIntakeLogic.activeBlock(hour)
    fun isHourExactish() = BiographyIntakeLogic.isHourExactish(hour)

    fun clampDate() {
        // Month is clamped before day because `days` is read through the new month. Each value
        // falls back to the last allowed entry, or to 1 when the list is empty.
        if (month !in months) month = months.lastOrNull() ?: 1
        if (day !in days) day = days.lastOrNull() ?: 1
    }

    /// 具体时刻已展开时，把时/分同步为 Exact。
    fun syncExact() {
        // Call this after editing `exactHour` or `exactMinute`. While the panel is collapsed,
        // those edits leave `hour` untouched.
        if (showExact) hour = IntakeHour.Exact(exactHour, exactMinute)
    }

    fun toggleExact() {
        // Collapsing the panel resets `hour` to `None` instead of keeping the exact time, which
        // brings back the skip title on step 2.
        if (showExact) { showExact = false; hour = IntakeHour.None }
        else { showExact = true; hour = IntakeHour.Exact(exactHour, exactMinute) }
    }

    /// 线索选中 → 落到 hour；收起具体时刻与线索面板。
    fun applyClue(value: IntakeHour) {
        showExact = false
        hour = value
        showClues = false
    }

    /// 下一步按钮启用：名字非空（可选时可空）+ 已选「我是？」；地点补齐且非创建中。
    fun canAdvance(isCreating: Boolean): Boolean = when (step) {
        3 -> province.isNotEmpty() && city.isNotEmpty() && !isCreating
        // A null role makes this false whatever the name is. When the role is me, a blank name
        // passes and `submitName` becomes 我.
        0 -> (nameOptional || !trimmedName.isEmpty()) && role != null
        else -> true
    }

    val nextTitle: String
        get() = when (step) {
            2 -> if (hour == IntakeHour.None) "先这样，下一步" else "下一步"
            3 -> "展开我的小传"
            else -> "下一步"
        }

    /// 浮卡文案：rising 显示本命物象；creating 为 null；
    /// editing 随当前问题实时反映（节气/时辰/时刻）。
    val sceneCaption: String?
        get() = when (stage) {
            // A missing or empty object name gives a null caption.
            IntakeStage.Rising -> risenFigure?.objectName?.takeIf { it.isNotEmpty() }?.let { "你的本命物象：$it" }
            IntakeStage.Creating -> null
            IntakeStage.Editing -> when (step) {
                // `term` returns a pair, where the first element is shown before 前后 and the second
                // is shown after the dot.
                1 -> BiographyIntakeLogic.term(month, day).let { "${it.first}前后 · ${it.second}" }
                2, 3 -> when (val h = hour) {
                    is IntakeHour.None -> null
                    is IntakeHour.Unknown -> "想不起来也不要紧 · 天先放在将亮未亮"
                    is IntakeHour.Block -> "${BiographyIntakeLogic.blocks[h.index].name} · ${BiographyIntakeLogic.blocks[h.index].line}"
                    is IntakeHour.Shichen -> "${BiographyIntakeLogic.shichenInfo[h.index].name}时 · ${BiographyIntakeLogic.shichenInfo[h.index].line}"
                    is IntakeHour.Exact -> "%02d:%02d".format(h.hour, h.minute)
                }
                else -> null
            }
        }

    /// 拟定命盘层的确认行。
    val creatingChecklist: List<String>
        get() {
            // Only the term name is used here, and the second element of the pair is discarded.
            val (name2, _) = BiographyIntakeLogic.term(month, day)
            // `None` and `Unknown` produce the same line, matching the noon fallback.
            val timeLine = when (val h = hour) {
                is IntakeHour.Exact -> "记下出生时刻 %02d:%02d".format(h.hour, h.minute)
                is IntakeHour.Shichen -> "记下出生时辰：${BiographyIntakeLogic.shichenInfo[h.index].name}时"
                is IntakeHour.Block -> "出生时间大概在：${BiographyIntakeLogic.blocks[h.index].name}"
                is IntakeHour.None, is IntakeHour.Unknown -> "时间想不起来，先放在中午"
            }
            return listOf(
                if (trimmedName.isEmpty()) "称呼先空着，院子里就叫你「你」" else "记下${if (forOther) "ta" else "你"}的称呼：$trimmedName",
                "找到那一天的节气：${name2}前后",
                timeLine,
                "排出四柱，认出像哪一件物象",
            )
        }

    /// 真太阳时摘要文案。
    val trueSolarSummary: String
        get() {
            // Only the toggle is consulted here, and the time precision is not checked.
            if (!useTrueSolarTime) return "标准时间"
            val nominal = BiographyIntakeLogic.nominalTime(hour)
            val date = momentOf(nominal.hour, nominal.minute)
            val result = ProfileSolarTimeCalculator.trueSolarDate(date, province, city)
            return "真太阳时 ${ProfileSolarTimeCalculator.formatDisplayTime(result)}"
        }

    /// 由当前状态生成建档请求。
    fun makeRequest(): CreateProfileRequest {
        val nominal = BiographyIntakeLogic.nominalTime(hour)
        val date = momentOf(nominal.hour, nominal.minute)
        // Only the precisions "exact" and "shichen" count as timed. Any other precision sends a
        // false correction flag and a null true-solar string, even when the toggle is on.
        val isTimed = nominal.precision == "exact" || nominal.precision == "shichen"
        val correction = isTimed && useTrueSolarTime
        // The arguments are positional, so their order must follow the constructor's parameter
        // order.
        return CreateProfileRequest(
            submitName,
            gender,
            ProfileSolarTimeCalculator.formatAPITime(date),
            province,
            city,
            correction,
            if (correction) ProfileSolarTimeCalculator.trueSolarTimeString(date, province, city) else null,
            nominal.precision,
            role?.rawValue,
        )
    }

    private fun momentOf(clockHour: Int, clockMinute: Int): LocalDateTime {
        val last = YearMonth.of(year, month).lengthOfMonth()
        // The day is capped at the month's length, so day 31 in April becomes 30, and day 30 in
        // February 1990 becomes 28.
        return LocalDateTime.of(year, month, minOf(day, last), clockHour, clockMinute)
    }
}
