/*
 * Stateless helpers for the relationship match screen. They pick measure words and picture hints
 * for terms, build ISO week keys and short dates, break and size headline text, work out which
 * sections are visible, and build keys for notes, actions and loads. The functions share no state,
 * and only weekKey reads the clock, through its default argument.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import java.time.LocalDate
import java.time.temporal.IsoFields
import java.util.Locale
import kotlin.math.floor
import kotlin.math.max

object RelationshipMatchLogic {
  /** 物象对应的量词，未列出的用「个」 */
  fun measure(objectName: String): String = when (objectName) {
    "山" -> "座"; "大河" -> "条"; "太阳" -> "轮"; "玉" -> "枚"; "大树" -> "棵"
    "灯火" -> "盏"; "细雨" -> "场"; "田地" -> "片"; "花藤" -> "株"; "剑" -> "柄"
    else -> "个"
  }

  /**
   * Returns null for any term without a picture hint, so callers can skip it.
   */
  fun inPicture(term: String): String? = when (term) {
    "日主" -> "画里两件物象，就是两人的日主。"
    "六冲" -> "两人之间那道沟。"
    "相害" -> "两人之间那团雾。"
    "六合" -> "两人之间那座小桥。"
    "天干五合" -> "两人之间那座小桥。"
    "相克" -> "被克那一方脚边的石头。"
    "用神" -> "脚边那盏灯：对方命里有他要的那种五行。"
    "身强", "身弱" -> "画里人像的大小。"
    else -> null
  }

  /** ISO 周编号，格式 yyyy-Www */
  fun weekKey(date: LocalDate = LocalDate.now()): String =
    String.format(
      Locale.ROOT,
      "%04d-W%02d",
      date.get(IsoFields.WEEK_BASED_YEAR),
      date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR),
    )

  /** 2025-10-26 → 「10月26日」；无法解析时原样返回 */
  fun monthDay(iso: String): String {
    // Empty pieces from leading, trailing or doubled dashes are dropped first, so "2025-10-26"
    // still yields three parts. toIntOrNull then turns "05" into 5.
    val p = iso.split("-").filter { it.isNotEmpty() }
    if (p.size != 3) return iso
    val mo = p[1].toIntOrNull() ?: return iso
    val d = p[2].toIntOrNull() ?: return iso
    return "${mo}月${d}日"
  }

  /** 在标点处断成两行：两侧各不少于 35%、都不超过 [maxPerLine]，并尽量居中；
   *  已含换行或找不到合适位置时原样返回 */
  fun breakAtClause(text: String, maxPerLine: Int): String {
    if (text.contains("\n")) return text
    // Splitting into code-point strings lets surrogate pairs count as one character, and the cut
    // never lands inside one.
    val cps = text.codePoints().toArray().map { String(Character.toChars(it)) }
    val n = cps.size
    val breaks = setOf("，", "；", "：", ",", ";")
    var best: Int? = null
    cps.forEachIndexed { i, c ->
      if (c !in breaks || i == n - 1) return@forEachIndexed
      val L = i + 1; val R = n - L
      // For example, with n = 20 and a comma at i = 9, L = 10 and R = 10. Both clear the
      // 7-character minimum, so the break is kept when maxPerLine is at least 10.
      if (L < n * 0.35 || R < n * 0.35) return@forEachIndexed
      if (L > maxPerLine || R > maxPerLine) return@forEachIndexed
      // The strict comparison means that on a tie the earlier punctuation mark wins.
      if (best == null || Math.abs(L - R) < Math.abs((best!! + 1) - (n - best!! - 1))) best = i
    }
    return if (best != null) {
      val cut = best!! + 1
      cps.subList(0, cut).joinToString("") + "\n" + cps.subList(cut, n).joinToString("")
    } else text
  }

  /** 标题字号：有显式换行时按最长一行的码点数估算，否则按总码点数的一半；结果限制在 17–24 */
  fun headlineSize(text: String, width: Float): Float {
    // For example, 9 code points with no newline give (9+1)/2 = 5. A width of 150 then gives
    // floor(150/5.6) = 26, which is clamped down to 24.
    val codeUnits = if (text.contains("\n")) text.split("\n").maxOfOrNull { it.codePointCount(0, it.length) } ?: 1
    else (max(text.replace("\n", "").codePointCount(0, text.replace("\n", "").length), 1) + 1) / 2
    val general = minOf(24f, maxOf(17f, floor(width / (codeUnits + 0.6)).toFloat()))
    return general
  }

  /** [section] 在当前可见章节中的序号（演示且无候选时不显示 Family）；找不到时为 0 */
  fun sectionIndex(section: Section, book: RelationshipPairBook, hasCandidates: Boolean): Int {
    // Filtering Section.entries keeps the enum's declaration order, so each index follows that
    // order.
    val order = Section.entries.filter {
      when (it) {
        Section.Frame -> book.frame != null
        Section.Lines -> book.lines.isNotEmpty()
        Section.Give -> true
        Section.Snags -> book.snags.isNotEmpty()
        Section.Action -> book.action != null
        Section.Today -> book.today != null
        Section.Pillars -> true
        Section.Why -> true
        Section.Family -> !(book.isDemo && !hasCandidates)
      }
    }
    // A hidden section gives -1, which is raised to 0, the same index as the first visible
    // section.
    return order.indexOf(section).coerceAtLeast(0)
  }

  /** [first] 为首条非空条目的下标，[hidden] 为非空条目数 */
  data class NoteStats(val first: Int?, val hidden: Int)

  fun noteStats(pros: List<String?>): NoteStats {
    /**
     * For example, [null, "", "a", "b"] gives first = 2 and hidden = 2.
     */
    val noted = pros.indices.filter { !pros[it].isNullOrEmpty() }
    return NoteStats(first = noted.firstOrNull(), hidden = noted.size)
  }

  /** 第一个章节或 [key] 已在 [openNotes] 中展开时显示全部条目 */
  fun showsAllNotes(key: String, sectionIndex: Int, openNotes: Set<String>): Boolean =
    sectionIndex < 1 || key in openNotes

  /** [weekKey]|[partnerId]，无 partner 时用 [pairKey] */
  fun actionSubjectId(weekKey: String, partnerId: String?, pairKey: String): String =
    "$weekKey|${partnerId ?: pairKey}"

  /** [profileId]|逗号连接的 [profileIds]，[forceDemo] 时追加 `|demo` */
  fun loadKey(profileId: String, profileIds: List<String>, forceDemo: Boolean): String =
    profileId + "|" + profileIds.joinToString(",") + (if (forceDemo) "|demo" else "")

  /** 章节标识 */
  enum class Section { Frame, Lines, Give, Snags, Action, Today, Pillars, Why, Family }
}
