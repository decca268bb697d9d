/*
 * Turns a biography draft, plus an optional journey, profile and archive analysis, into display
 * text for each chapter, using only pure string-building functions. beats always emits the same
 * seven beats in a fixed order. For their bodies it calls weatherLines, dayLines and stripParens,
 * and for their side notes pillarsAside, weatherAside, lampsAside and cleanAside. asideLines
 * builds richer footer lines for a beat's kind and pulls per-pillar detail from the archive
 * through chartPillar. Only the constant trim set is shared, and dailyGuess picks one unmarked
 * claim per calendar day.
 */
package com.belnorel.app.feature.biography

import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.util.graphemeCount
import com.belnorel.app.feature.biography.archive.ProfileArchiveAnalysis
import com.belnorel.app.feature.biography.archive.ProfileArchivePillar
import java.time.LocalDate

/**
 * 传记各章的展示文案与侧注拼装（纯函数，无 UI 依赖）。
 *
 * 同一份 [BiographyDraft] / [HomeProfile] 进，同一段文案出。
 */
internal object BiographyNarration {

  // cleanAside 两端去标点用的字符集
  private val asideTrimSet =
    setOf('·', '，', ',', '、', '；', ';', ':', '：', '里', '中', '的')

  /** 把草稿拆成各章节拍：种类、章名、正文行、侧注与对应的 claim。 */
  fun beats(
    draft: BiographyDraft,
    reading: BiographyReading?,
    journey: BiographyJourney?,
  ): List<BiographyBeat> =
    buildList {
      val b = draft.birth
      val f = draft.figure
      val wn = draft.weather
      // 1. 那天：出生时刻
      add(
        BiographyBeat(
          BiographyBeat.Kind.day,
          "那天",
          listOf(dayLines(b.line)),
          pillarsAside(b),
          null,
        )
      )
      // 2. 你：日主的原型与特质
      add(
        BiographyBeat(
          BiographyBeat.Kind.figure,
          "你",
          buildList {
            // The first figure line always appears; a second line is added only when the traits
            // join to something non-empty.
            add("那一刻的天地之气里，你是一${f.measure}${f.objectName}。")
            val tr = f.traits.joinToString("，")
            if (tr.isNotEmpty()) add("$tr。")
          },
          cleanAside(listOfNotNull(f.line, f.basis).joinToString(" ")),
          draft.claims.firstOrNull { it.chapter == "figure" },
        )
      )
      // 3. 风霜：冷热燥湿
      add(
        BiographyBeat(
          BiographyBeat.Kind.weather,
          "风霜",
          weatherLines(draft),
          weatherAside(wn),
          draft.claims.firstOrNull { it.chapter == "weather" },
        )
      )
      // 4. 灯：透出的助力与格局
      add(
        BiographyBeat(
          BiographyBeat.Kind.lamps,
          "灯",
          buildList {
            // With no support items a fixed self-reliance sentence replaces the support line;
            // structure.plain is appended in both cases, so this beat always has two lines.
            if (draft.support.items.isEmpty())
              add("来路上没有现成的灯。这${f.measure}${f.objectName}要靠自己亮。")
            else add(stripParens(draft.support.line))
            add(draft.structure.plain)
          },
          lampsAside(draft),
          draft.claims.firstOrNull { it.chapter == "structure" },
        )
      )
      // 5. 一句：判词
      add(
        BiographyBeat(
          BiographyBeat.Kind.thesis,
          "一句",
          listOf(draft.thesis.headline),
          listOf(draft.thesis.subject, draft.thesis.setting, draft.thesis.conflict)
            .filter { it.isNotEmpty() }
            .joinToString(" · "),
          null,
        )
      )
      // 6. 这程：大运的主题与张力
      if (journey != null) {
        // A beat for this chapter is added even when journey is null, just with no lines, so beats
        // always returns exactly seven entries in the same order.
        val jLines = listOf(journey.theme, journey.tension).filter { it.isNotEmpty() }
        add(BiographyBeat(BiographyBeat.Kind.journey, "这程", jLines, journey.basis, null))
      } else {
        add(BiographyBeat(BiographyBeat.Kind.journey, "这程", emptyList(), null, null))
      }
      // 7. 收束
      add(BiographyBeat(BiographyBeat.Kind.rest, "收", listOf("这是元气现在认识的你。\n往后每天的建议，都从这里出发。"), null, null))
    }

  /** 风霜章正文：季节与时辰的体感、身上五行的多与少，以及补救的一句。 */
  fun weatherLines(draft: BiographyDraft): List<String> {
    val w = draft.weather
    val season = draft.birth.seasonName.orEmpty()
    val hour = draft.birth.hourLight.orEmpty()
    // Season and hour are combined when both exist, e.g. "春" and "清晨" give "春的清晨，". If only one
    // exists it is used alone with the comma, and if neither exists the head is empty.
    val head =
      when {
        season.isNotEmpty() || hour.isNotEmpty() ->
          (if (hour.isEmpty()) season else if (season.isEmpty()) hour else "${season}的$hour") + "，"
        else -> ""
      }
    val feel = head + feel(w.dominant)
    // When the dominant and lacking elements are the same, the "little" clause is dropped so one
    // element is not called both plentiful and scarce.
    val burden =
      if (w.dominant == w.lacking) "你身上${much(w.dominant)}——${draft.figure.objectName}${temperature(w)}。"
      else "你身上${much(w.dominant)}，${little(w.lacking)}——${draft.figure.objectName}${temperature(w)}。"
    return buildList {
      add(feel)
      add(burden)
      val remedy = w.remedyLine
      if (!remedy.isNullOrEmpty()) add(remedy)
    }
  }

  /**
   * Unknown element names fall through to a neutral sentence; much and little below follow the
   * same fallback rule.
   */
  private fun feel(dominant: String): String =
    when (dominant) {
      "土" -> "地厚，尘土也厚。"
      "木" -> "草木长得很深。"
      "水" -> "到处都是湿气。"
      "火" -> "空气是燥的。"
      "金" -> "风里带着凉。"
      else -> "天地还安静。"
    }

  private fun much(e: String): String =
    when (e) {
      "土" -> "土厚"
      "木" -> "草木多"
      "水" -> "水多"
      "火" -> "火旺"
      "金" -> "风大"
      else -> "气足"
    }

  private fun little(e: String): String =
    when (e) {
      "土" -> "地薄"
      "木" -> "少绿"
      "水" -> "水少"
      "火" -> "火小"
      "金" -> "少风"
      else -> "有一处少"
    }

  private fun temperature(w: BiographyDraft.Weather): String {
    // A missing fire or water share defaults to 20, which lands in the neutral branch. The checks
    // run in order, so fire 35 with water 40 is hot, fire 10 is cold, and fire 20 with water 5 is
    // dry.
    val fire = w.elements.firstOrNull { it.name == "火" }?.percent ?: 20
    val water = w.elements.firstOrNull { it.name == "水" }?.percent ?: 20
    return when {
      fire >= 32 -> "是热的"
      fire <= 12 || water >= 32 -> "是冷的"
      water <= 8 -> "是干的"
      else -> "不冷不热"
    }
  }

  /** 「那天」章侧注：节气、时辰、生肖与四柱。 */
  fun pillarsAside(b: BiographyDraft.Birth): String {
    val parts = mutableListOf<String>()
    // The days-after suffix is added only when daysAfterTerm is present, giving e.g. "节气 立春后3日".
    b.termName?.let { parts += "节气 $it${b.daysAfterTerm?.let { d -> "后${d}日" } ?: ""}" }
    b.hourName?.let { parts += it }
    b.shengXiao?.let { parts += "属$it" }
    val pillars =
      b.pillars.joinToString("  ") { "${it.position}${it.gan}${it.zhi}${it.zhuXing?.let { z -> "·$z" } ?: ""}" }
    if (pillars.isNotEmpty()) parts += pillars
    return parts.joinToString(" · ")
  }

  /** 风霜章侧注：五行比例、身强身弱、用神与调候。 */
  fun weatherAside(w: BiographyDraft.Weather): String {
    val parts = mutableListOf<String>()
    parts += w.elements.joinToString(" ") { "${it.name}${it.percent}" }
    w.strength.level?.let { parts += it }
    w.strength.plain?.let { parts += it }
    w.basis?.let { basis ->
      basis.primaryYongShen?.let { parts += "用神 $it" }
      // tiaoHou is skipped when empty, while primaryYongShen is added whenever it is non-null.
      basis.tiaoHou?.takeIf { it.isNotEmpty() }?.let { parts += "调候 $it" }
    }
    return parts.joinToString(" · ")
  }

  /** 灯章侧注：透出的助力、格局与状态、格局依据的第一条。 */
  fun lampsAside(draft: BiographyDraft): String {
    val parts = mutableListOf<String>()
    // Support items render as position, character and element in full-width brackets, and the
    // group is added only when there is at least one item.
    draft.support.items
      .map { "${it.where_}${it.ch}（${it.element}）" }
      .takeIf { it.isNotEmpty() }
      ?.let { parts += it.joinToString(" ") }
    draft.structure.geJuName?.let {
      // The status is appended to the pattern name after a space and is ignored when there is no
      // pattern name.
      parts += it + (draft.structure.status?.let { st -> " ${st}" } ?: "")
    }
    draft.structure.basisList?.firstOrNull()?.let { parts += it }
    return parts.joinToString(" · ")
  }

  /** 按柱位（年/月/日/时）从档案命盘里取对应的柱；没有档案或柱位不认识时返回 null。 */
  fun chartPillar(position: String, archive: ProfileArchiveAnalysis?): ProfileArchivePillar? {
    // With no archive or no chart there is nothing to look up, and unknown positions also yield
    // null.
    val chart = archive?.chart ?: return null
    return when (position) {
      "年" -> chart.year
      "月" -> chart.month
      "日" -> chart.day
      "时" -> chart.hour
      else -> null
    }
  }

  /**
   * 各章章脚的侧注行，规则对齐 [pillarsAside] / [weatherAside] / [lampsAside]。
   * [direction] 由调用方传入，附在「这程」章的大运信息后。
   */
  fun asideLines(
    beat: BiographyBeat,
    draft: BiographyDraft,
    profile: HomeProfile,
    archive: ProfileArchiveAnalysis?,
    journey: BiographyJourney?,
    direction: String?,
  ): List<String> {
    val b = draft.birth
    val f = draft.figure
    val wn = draft.weather
    // thesis and rest have no footer, and journey yields none when journey is null; both cases
    // return directly from inside the when.
    val lines =
      when (beat.kind) {
        // 那天：节气 · 时辰 · 生肖 · 真太阳时 + 四柱（干支 / 十神 / 藏干 / 纳音 / 地势 / 空亡）
        BiographyBeat.Kind.day -> {
          val info = mutableListOf<String>()
          b.termName?.let { info += "节气 $it${b.daysAfterTerm?.let { d -> "后${d}日" } ?: ""}" }
          b.hourName?.let { info += it }
          b.shengXiao?.let { info += "属$it" }
          // 开启真太阳时且校准后的时间与原始时间不同，才列出校准后的时间
          if (profile.useTrueSolarTime) {
            // The corrected time is listed only when it is non-blank after trimming and differs
            // from the raw birth time.
            val corrected = clean(profile.calibratedBirthTime)
            if (corrected != null && corrected != profile.rawBirthTime)
              info += "真太阳时 $corrected"
          }
          buildList<String> {
            if (info.isNotEmpty()) add(info.joinToString(" · "))
            for (p in b.pillars) {
              val cells = mutableListOf("${p.position}柱 ${p.gan}${p.zhi}")
              // The day pillar is labelled as the day master instead of showing its star.
              if (p.position == "日") cells += "日主" else p.zhuXing?.takeIf { z -> z.isNotEmpty() }?.let { z -> cells += z }
              val chartPillar = chartPillar(p.position, archive)
              val zangGan = p.zangGanShiShen
              // The archive's hidden stems take precedence over the draft's list. The draft list
              // is used only when the archive pillar is missing or has no hidden stems.
              if (chartPillar != null && chartPillar.zangGan.isNotEmpty()) {
                // 十神比藏干少时补空串，藏干逐个都能配上
                val pairs =
                  chartPillar.zangGan
                    .zip(chartPillar.zangGanShiShen + List(maxOf(0, chartPillar.zangGan.size - chartPillar.zangGanShiShen.size)) { "" })
                    .joinToString(" ") { (g, zz) -> "$g$zz" }
                cells += "藏 $pairs"
              } else if (!zangGan.isNullOrEmpty()) cells += "藏 ${zangGan.joinToString(" ")}"
              p.naYin?.let { cells += it }
              p.diShi?.let { cells += it }
              chartPillar?.xunKong?.takeIf { it.isNotEmpty() }?.let { cells += "空亡 $it" }
              add(cells.joinToString("·"))
            }
          }
        }
        // 你：日主五行 + 身强身弱与得令/得地/得势（缺的项略过）
        BiographyBeat.Kind.figure ->
          buildList<String> {
            val head = mutableListOf("${f.dayMaster}${f.element}日主")
            wn.strength.level?.let { head += it }
            val rs = archive?.energy?.riZhuStrength
            if (rs != null) {
              // true keeps the name, false prefixes "不", and null drops the item, so (true, false,
              // null) gives "得令 不得地".
              val flags =
                listOf("得令" to rs.isDeLing, "得地" to rs.isDeDi, "得势" to rs.isDeShi)
                  .mapNotNull { (name, ok) ->
                    when (ok) {
                      true -> name
                      false -> "不$name"
                      null -> null
                    }
                  }
              if (flags.isNotEmpty()) head += flags.joinToString(" ")
            }
            add(head.joinToString(" · "))
            // The basis goes through cleanAside, so it is omitted when null or when fewer than two
            // graphemes survive filtering.
            cleanAside(f.basis)?.let { add(it) }
          }
        // 风霜：五行比例 + 用神 / 喜神 / 调候
        BiographyBeat.Kind.weather ->
          buildList<String> {
            add(wn.elements.joinToString(" ") { "${it.name}${it.percent}" })
            val tune = mutableListOf<String>()
            val basis = wn.basis
            if (basis != null) {
              basis.primaryYongShen?.let { tune += "用神 $it" }
              basis.primaryXiShen?.let { tune += "喜神 $it" }
              basis.tiaoHou?.takeIf { it.isNotEmpty() }?.let { tune += "调候 $it" }
            } else {
              // Without a basis the line falls back to remedyElement as the useful god.
              tune += "用神 ${wn.remedyElement}"
            }
            if (tune.isNotEmpty()) add(tune.joinToString(" · "))
          }
        // 灯：透出的助力 + 格局、状态、月令与本气 + 格局依据的第一条
        BiographyBeat.Kind.lamps ->
          buildList<String> {
            draft.support.items
              .map { "${it.where_}${it.ch}（${it.element}）" }
              .takeIf { it.isNotEmpty() }
              ?.let { add("透出 ${it.joinToString(" ")}") }
            // Pattern name, status, month branch and main qi share one line, which is added only
            // if at least one of them exists.
            buildList<String> {
              draft.structure.geJuName?.let { add(it) }
              draft.structure.status?.let { add(it) }
              archive?.geJu?.let { ge ->
                clean(ge.yueZhi)?.let { add("月令 $it") }
                clean(ge.benQi)?.let { add("本气 $it") }
              }
            }
              .takeIf { it.isNotEmpty() }
              ?.let { add(it.joinToString(" · ")) }
            draft.structure.basisList?.firstOrNull()?.let { add(it) }
          }
        // 这程：大运、起运岁数、年份区间、方向 + 依据 + 往后
        BiographyBeat.Kind.journey -> {
          // This returns from asideLines itself, not just from the when branch.
          val j = journey ?: return listOf()
          buildList<String> {
            buildList<String> {
              j.stageGanZhi?.let { add("大运 $it") }
              j.startAge?.let { add("$it 岁起") }
              j.yearRange?.let { add(it) }
              clean(direction)?.let { add(it) }
            }
              .takeIf { it.isNotEmpty() }
              ?.let { add(it.joinToString(" · ")) }
            cleanAside(j.basis)?.let { add(it) }
            // Ahead items are joined with an ideographic space to match the body text style.
            if (j.ahead.isNotEmpty()) add("往后 ${j.ahead.joinToString("　")}")
          }
        }
        BiographyBeat.Kind.thesis,
        BiographyBeat.Kind.rest -> return listOf()
      }
    return lines
  }

  /**
   * Trims the value and turns blank into null, so callers can chain ?.let.
   */
  private fun clean(raw: String?): String? = raw?.trim()?.takeIf { it.isNotEmpty() }

  // 空格、制表符、各类空白分隔符以及 asideTrimSet 里的标点与虚字
  private fun isAsideTrimmable(c: Char): Boolean =
    c == ' ' || c == '\t' || c.category == CharCategory.SPACE_SEPARATOR || c in asideTrimSet

  /**
   * 过滤 aside 文本：由 ASCII 字母、数字、下划线和点连成且含 ASCII 字母的 token（字段名式）整段丢掉，
   * 再清掉空引号、双空格以及两端的空白与标点；剩下不足两个字形时返回 null。
   */
  fun cleanAside(s: String?): String? {
    // Runs of ASCII letters, digits, underscores and dots collect in buf. A run is dropped only if
    // it has an ASCII letter, so "day_master" disappears while "3.5" survives. Every other
    // character passes straight through.
    if (s == null) return null
    val sb = StringBuilder()
    val buf = StringBuilder()
    fun flush() {
      if (buf.isNotEmpty()) {
        if (buf.none { it.isLetter() && it.code < 0x80 }) sb.append(buf) // 不含 ASCII 字母才保留
        buf.setLength(0)
      }
    }
    for (ch in s) {
      when {
        ch.isLetter() && ch.code < 0x80 -> buf.append(ch) // ASCII 字母
        ch == '_' -> buf.append(ch) // 下划线也是字段名构成
        ch == '.' -> buf.append(ch) // 点
        ch.isDigit() && ch.code < 0x80 -> buf.append(ch) // 数字
        else -> {
          flush()
          sb.append(ch)
        } // 其他字符原样通过
      }
    }
    flush()
    val result =
      sb.toString()
        // 字段名剥掉后留下的空引号与双空格
        .replace("「」", "")
        .replace("“”", "")
        .replace("  ", " ")
        .trim { isAsideTrimmable(it) }
    return if (result.graphemeCount() >= 2) result else null
  }

  /**
   * 「那天」章正文：去掉括号注解和句号后按逗号拆开；只有一段时原样返回，
   * 否则第一段单独成行，其余用全角空格连成第二行。
   */
  fun dayLines(raw: String): String {
    val body = stripParens(raw)
    val trimmed = body.replace("。", "")
    val segs =
      trimmed
        .split("，")
        .filter { it.isNotEmpty() }
        .map { it.trim(' ', '\t') }
    // With zero or one segment the whole cleaned string is returned, including any surrounding
    // spaces that the split path would trim.
    if (segs.size <= 1) return trimmed
    return segs[0] + "\n" + segs.drop(1).joinToString("　")
  }

  /**
   * 去掉半角与全角括号及其中内容（支持嵌套，多余的右括号忽略），再合并因此相邻的逗号。
   */
  fun stripParens(s: String): String {
    val out = StringBuilder()
    var depth = 0
    for (ch in s) {
      when {
        // Text is copied only at depth 0. A closing bracket at depth 0 clamps the depth and is
        // itself dropped, so "甲（乙(丙)丁）戊)" becomes "甲戊".
        ch == '(' || ch == '（' -> depth++
        ch == ')' || ch == '）' -> depth = maxOf(0, depth - 1)
        depth == 0 -> out.append(ch)
      }
    }
    // Removing a bracketed aside can leave doubled or space-led commas, so these are merged after
    // the pass.
    return out.toString().replace("，，", "，").replace(" ，", "，")
  }

  /**
   * 按 lesson 在 headline 里第一次出现的位置切成 head / lesson / tail；
   * lesson 为空或找不到时整句作为 head。
   */
  fun splitThesis(headline: String, lesson: String): ThesisSplit {
    if (lesson.isEmpty()) return ThesisSplit(headline, "", "")
    // Only the first occurrence splits the headline, so "你要学会等待的人" with lesson "等待" gives head
    // "你要学会", lesson "等待" and tail "的人".
    val at = headline.indexOf(lesson)
    if (at < 0) return ThesisSplit(headline, "", "")
    val head = headline.substring(0, at)
    val tail = headline.substring(at + lesson.length)
    return ThesisSplit(head, lesson, tail)
  }

  /**
   * When a lesson is found, head, lesson and tail concatenate back to the original headline.
   */
  data class ThesisSplit(val head: String, val lesson: String, val tail: String)

  /** 今日的猜测：从 claims 与 shadow 里排除已标记的，按日期确定性挑一条，同一天结果不变；没有可挑的返回 null。 */
  fun dailyGuess(
    reading: BiographyReading?,
    marked: Set<String>,
    day: LocalDate = LocalDate.now(),
  ): BiographyClaim? {
    /**
     * Claims come before shadow entries and any key in marked is excluded, so the pool's order and
     * size decide which entry each day maps to.
     */
    val pool = ((reading?.claims.orEmpty()) + (reading?.shadow.orEmpty())).filterNot { it.key in marked }
    if (pool.isEmpty()) return null
    /**
     * Adding the fixed offset to the epoch day and taking the remainder by pool size makes the
     * index step by one per day. With three candidates, consecutive days cycle through indices 0,
     * 1 and 2, and the result changes when the pool size changes.
     */
    return pool[(day.toEpochDay() + 719_165L).toInt() % pool.size]
  }
}
