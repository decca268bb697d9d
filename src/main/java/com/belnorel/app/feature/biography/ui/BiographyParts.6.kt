package com.belnorel.app.feature.biography.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.biography.BiographyDraft
import com.belnorel.app.shared.SFSymbolIcon

/** 出生钟点小注：说明时柱如何取，以及哪些结论随钟点变化。 */
@Composable
fun BiographyHourNote(draft: BiographyDraft, modifier: Modifier = Modifier) {
    // Null and empty block names both become empty here, so either one takes the noon wording.
    val block = draft.birth.hourBlockName.orEmpty()
    val lead = if (block.isEmpty())
        "出生的钟点没有记下，时柱先空着，按正午来写。"
    else
        "出生的钟点只记得大概在「$block」，时柱先空着，按这一段的中间来写。"
    // Keys missing from hourVaryNames are dropped, so an all-unknown list reads the same as an
    // empty one and shows the "nothing varies" wording.
    val affected = draft.hourVaries.orEmpty().mapNotNull { hourVaryNames[it] }
    val body = if (affected.isEmpty())
        "试着把各个钟点都排了一遍，这份小传里的结论没有随钟点变。"
    else
        "各个钟点排下来，${affected.joinToString("、")}可能随钟点有出入，已在对应处标明；其余不受影响。"
    // IntrinsicSize.Min bounds the row to its tallest child, so the 2.5dp bar's fillMaxHeight
    // spans exactly the text column rather than an unbounded height.
    Row(modifier = modifier.fillMaxWidth().padding(top = 2.dp).height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
        Box(modifier = Modifier.width(2.5.dp).fillMaxHeight()
            .background(BiographyStyle.vermilion.copy(alpha = 0.5f), CircleShape))
        // Weight gives the text whatever width remains after the bar and the 10dp gap, so long
        // lines wrap instead of pushing the row wider.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(lead, color = BiographyStyle.ink2, style = TodayType.serif(13f, true))
            Text(body, color = BiographyStyle.ink3, style = TodayType.serif(12f).withLineSpacing(3f))
        }
    }
}

/** 钟点变化小标签。 */
@Composable
fun BiographyVaryTag(modifier: Modifier = Modifier) {
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
        SFSymbolIcon(name = "clock", size = 10.dp, tint = BiographyStyle.ink3, weight = FontWeight.Normal)
        Text("出生钟点不确定，这一条可能有出入", color = BiographyStyle.ink3, style = TodayType.serif(11f))
    }
}

// ─────────────── 映射表 ───────────────

internal val tabooTitle = mapOf(
    tLuck to "渐渐好起来", tSteady to "平稳安守", tLonely to "寂寞一段", tObscured to "运势不彰",
    tNoise to "波折不少", tClash to "起伏升降", tClear4 to "渐入佳境", tClear3 to "渐入佳境", tClear2 to "渐入佳境")

internal val tabooBody = mapOf(
    tLuck to "中间有几年低一些，又慢慢把后半程托起来。但行业变迁大、不少是为别人的事成就的那种，个人机会落不太到自己身上；只有少数两年不必硬熬。小传把这一段写得偏抽象，是这套体系替你把最显眼的一类走势问题先避过去了。",
    tSteady to "这一段平平稳稳，少大起大落，做一步看一步，最安心。小传写得偏抽象，是这套体系替你把几类走势问题先避过去了；适合打基础、蓄力。",
    tLonely to "这一段诸事不顺：想出力没处使劲，想推进常撞墙，行业压力、亲友疏远，外在选择一再受限。强行突破常被卡住，回归自身、调整心境最要紧。小传把这一段写得偏抽象，是这套体系替你把最显眼的一类走势问题先避过去了。",
    tObscured to "这一段行事容易被周围环境与过大的激情搅动，把心神分散在细枝末节里——决断散乱、情绪起伏都偏重，亲密关系也容易写进跌宕起伏的章节。这不是过错，而是天然受环境牵引、激情偏盛的结构；把心力收回主线、少些无谓内耗，就走得轻松。小传把这一段写得偏抽象，是这套体系替你把最显眼的一类走势问题先避过去了。",
    tNoise to "这一段是波峰和波谷相间，一顺一逆各等半壁。兴旺时急着使劲、常过分张扬，挫折时活在沉重与疑虑里被旧事羁绊，增加许多无谓消耗。学一点取与余之间的平衡，是这段日子里成长最大的地方。小传把这一段写得偏抽象，是这套体系替你把最显眼的一类走势问题先避过去了。",
    tClash to "这一段整体起起伏伏，难说哪头绝对更好。先着眼近期的一两件实事，比空推来回运势更实在。小传把这一段写得偏抽象，是这套体系替你把最显眼的一类走势问题先避过去了。",
    tClear4 to "这一段有贵人扶持，节奏平稳，长期趋势利于布局成长。小传把这一段写得偏抽象，是这套体系替你把最显眼的一类走势问题先避过去了；可以把精力放在具体事上。",
    tClear3 to "这一段走向清晰、顺势而行，比较好规划长线。小传把这一段写得偏抽象，是这套体系替你把最显眼的一类走势问题先避过去了。",
    tClear2 to "这一段无大阻力，整体偏顺。小传把这一段写得偏抽象，是这套体系替你把最显眼的一类走势问题先避过去了。")

/**
 * Four keys share the "吉" stamp.
 */
internal val stampMap = mapOf(tLuck to "吉", tClear4 to "吉", tClear3 to "吉", tClear2 to "吉",
    tSteady to "稳", tClash to "波", tNoise to "杂", tObscured to "蔽", tLonely to "孤")

/**
 * These three maps cover only some keys, so a lookup for any other key returns null.
 */
internal val stampDeep = mapOf(tSteady to "depthB", tClash to "depthB")
internal val stampPale = mapOf(tLonely to "pale")
/**
 * tLonely appears here and in stampPale with the same value.
 */
internal val stampTense = mapOf(tNoise to "pale", tLonely to "pale", tObscured to "pale")

internal val pivotSwatch = mapOf(tLuck to "金", tSteady to "土", tLonely to "水", tObscured to "火",
    tNoise to "木", tClash to "水", tClear4 to "金", tClear3 to "金", tClear2 to "金")

/**
 * Uses the same element names as the pivotSwatch values.
 */
internal val fortuneEasy = setOf("木", "火")

internal val tenGodName = mapOf(
    "zheng_cai" to "正财（稳定求生之权）", "pian_cai" to "偏财（开源进取之心）",
    "zheng_yin" to "正印（守慎成全之德）", "pian_yin" to "偏印（独尝深思之幽）",
    "er_jie" to "比劫（刚毅竞争之气）", "jian_lu" to "比肩（独立靠己之姿）",
    "shi_shen" to "食神（耽享温饱之乐）", "shang_guan" to "伤官（傲才叛道之锋）",
    "pian_guan" to "偏官（果敢威压之锐）", "zheng_guan" to "正官（守礼服众之矩）")

internal val seasonTen = mapOf("春" to "春生木气正盛", "夏" to "夏长火气正盛", "长夏" to "长夏土气正盛",
    "秋" to "秋收金气正盛", "冬" to "冬藏水气正盛")

internal val groupLabel = mapOf("woodFire" to "木火旺", "tianOn" to "天干强", "diHon" to "地支多",
    "main2" to "根抱偏", "main3" to "根抱多", "dohDong" to "近比甚")
/**
 * Keys match groupLabel; main3 and dohDong take the same value here.
 */
internal val groupAsk = mapOf("woodFire" to "走宣", "tianOn" to "走耗", "diHon" to "走收", "main2" to "走泄", "main3" to "走制", "dohDong" to "走制")
internal val groupTaboo = mapOf("woodFire" to "金水", "tianOn" to "土", "diHon" to "火", "main2" to "土", "main3" to "火", "dohDong" to "火")

internal val freqZh = mapOf("year" to "每年", "month" to "每月", "day" to "每日", "hour" to "每时辰")
