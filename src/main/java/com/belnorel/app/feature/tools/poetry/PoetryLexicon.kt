/*
 * Turns a poem's title and text into a scene description by counting keyword hits. Season and time
 * of day are chosen by vote counts, while weather, water and plants are chosen by fixed priority,
 * and props and creatures are added whenever a keyword appears. Water starts from its own keywords
 * but may later be filled in by lotus, boat, bridge or fish hits, so the order of the blocks in
 * spec decides which water wins. All results and a short Chinese caption built from them go into
 * one PoetrySceneSpec, and nothing is kept between calls.
 */
package com.belnorel.app.feature.tools.poetry

import com.belnorel.app.feature.biography.ink.BiographySceneModel
import java.time.Instant
import java.time.ZoneId

private typealias S = BiographySceneModel.Season
private typealias W = PoetrySceneSpec.Weather
private typealias Water = PoetrySceneSpec.Water
private typealias F = PoetrySceneSpec.Flora
private typealias Prop = PoetrySceneSpec.Prop
private typealias Fau = PoetrySceneSpec.Fauna

/**
 * 诗词“场景词典”（纯函数）——把一首诗理解成 [PoetrySceneSpec]。
 * ==========================================================
 *   · 季节 = 以诗为准（按季节词计数取最多者），无季节词时退回现在；
 *   · 天气/水/植物/配物/生物 = 命中词才出；
 *   · 日夜阶段 = 计数打分的主导时段（夜/暮色/清晓/正午）。
 */
object PoetryLexicon {

    /** 子串不重叠出现的次数。 */
    private fun occurrences(text: String, word: String): Int {
        // An empty word must be rejected, because indexOf("") matches at i every time, i never
        // advances, and the loop would not end.
        if (word.isEmpty()) return 0
        var n = 0; var i = 0
        while (true) {
            val at = text.indexOf(word, i)
            if (at < 0) break
            // Resuming after the whole match keeps counts non-overlapping: searching "春春春" for
            // "春春" gives 1, not 2.
            n++; i = at + word.length
        }
        return n
    }

    /**
     * Every occurrence of every word is summed, so a word written twice counts twice, and nested
     * words such as "夕" and "夕阳" both score on the same text.
     */
    private fun hits(s: String, words: List<String>): Int = words.sumOf { occurrences(s, it) }
    private fun has(s: String, words: List<String>): Boolean = hits(s, words) > 0

    /** 人在现实里的季节（诗里未写时节时的退路）。 */
    fun currentSeason(
        date: Instant,
        zone: ZoneId = ZoneId.systemDefault(),
    ): BiographySceneModel.Season =
        when (date.atZone(zone).monthValue) {
            in 3..5 -> BiographySceneModel.Season.Spring
            in 6..8 -> BiographySceneModel.Season.Summer
            in 9..11 -> BiographySceneModel.Season.Autumn
            else -> BiographySceneModel.Season.Winter
        }

    /**
     * The result depends on now and zone only through the current-season fallback, which is used
     * when the poem has no season word.
     */
    fun spec(
        entry: PoetryEntry,
        now: Instant = Instant.now(),
        zone: ZoneId = ZoneId.systemDefault(),
    ): PoetrySceneSpec {
        // The title is searched together with the body, and the newline keeps a word from forming
        // across the joint.
        val s = entry.title + "\n" + entry.originalText

        // ── 季节：以诗为准 ─────────────────────────
        val seasonVotes = listOf(
            S.Spring to hits(s, listOf("春", "桃", "柳", "燕", "莺", "杏", "梨花", "东风", "新绿")),
            S.Summer to hits(s, listOf("夏", "荷", "莲", "蝉", "暑", "榴", "芙蓉", "梅雨", "绿阴", "绿荫")),
            S.Autumn to hits(s, listOf("秋", "菊", "枫", "雁", "霜", "露", "桂", "梧桐", "落叶", "萧萧", "西风")),
            S.Winter to hits(s, listOf("冬", "雪", "寒", "梅", "冰", "岁暮", "腊", "北风", "凛")),
        )
        // maxByOrNull keeps the first of equal maxima, so ties resolve as Spring, Summer, Autumn,
        // Winter; for example, two "秋" and two "雪" give Autumn. When every count is 0,
        // currentSeason is used.
        val season = seasonVotes.maxByOrNull { it.second }
            ?.let { if (it.second > 0) it.first else currentSeason(now, zone) }
            ?: currentSeason(now, zone)

        // ── 时辰/阶段：计数主导 ─────────────────────
        val nightHits = hits(s, listOf("月", "夜", "宵", "星", "烛", "灯", "梦", "眠"))
        val dawnHits = hits(s, listOf("晓", "晨", "朝", "鸡鸣", "旦", "曙"))
        val eveHits = hits(s, listOf("暮", "夕", "黄昏", "斜阳", "落日", "残阳", "夕阳", "日暮"))
        val noonHits = hits(s, listOf("午", "日中", "烈日", "当午"))
        // Some words feed more than one decision: "灯" and "烛" score night here and also add the
        // lamp prop, and "萧萧" votes for autumn and also triggers wind.
        val maxHits = maxOf(nightHits, dawnHits, eveHits, noonHits)
        // 平分时按 夜 > 暮色 > 清晓 > 正午 取
        val (phase, dim) = if (maxHits > 0) {
            // dim stays null together with phase when no time word appears, and that null phase is
            // what makes the caption say the sky follows the present moment.
            when {
                nightHits == maxHits -> "夜" to 0.93
                eveHits == maxHits -> "暮色" to 0.76
                dawnHits == maxHits -> "清晓" to 0.26
                else -> "正午" to 0.5
            }
        } else {
            null to null
        }

        // ── 天气（优先级：雪 > 雨 > 雾 > 霜 > 风 > 阴；晴是默认）─
        val weather = when {
            // The first matching branch wins, so a poem with both "雪" and "雨" is Snow, and "霜"
            // yields Frost only when no snow, rain or fog word is present.
            has(s, listOf("雪")) -> W.Snow
            has(s, listOf("雨", "潇潇", "滴")) -> W.Rain
            has(s, listOf("雾", "烟", "霭", "岚", "朦胧")) -> W.Fog
            has(s, listOf("霜")) -> W.Frost
            // One "风" is not enough: "东风" alone falls through to Overcast or Clear, while two "风"
            // give Wind.
            hits(s, listOf("风")) >= 2 || has(s, listOf("狂风", "飒", "飘零", "萧萧")) -> W.Wind
            has(s, listOf("阴")) || hits(s, listOf("云")) >= 2 -> W.Overcast
            else -> W.Clear
        }

        // ── 水 ─────────────────────────────────
        var water = when {
            // When a poem names several kinds of water, a river word outranks a lake word, and a
            // lake word outranks a stream word.
            has(s, listOf("江", "河", "海", "潮", "浪", "沧", "涛")) -> Water.River
            has(s, listOf("湖", "池", "潭", "塘", "波", "沼")) -> Water.Lake
            has(s, listOf("溪", "泉", "涧", "流水", "川", "渠")) -> Water.Stream
            else -> Water.None
        }

        // ── 植物：按先后取第一个命中 ────
        var flora = when {
            has(s, listOf("梅")) -> F.Plum
            has(s, listOf("柳", "杨")) -> F.Willow
            // Lotus turns the water into a pond only when no water word matched, so an existing
            // river or stream is kept.
            has(s, listOf("荷", "莲", "芙蓉")) -> { if (water == Water.None) water = Water.Lake; F.Lotus }
            has(s, listOf("枫", "红叶")) -> F.Maple
            has(s, listOf("菊")) -> F.Chrysanthemum
            has(s, listOf("竹", "篁")) -> F.Bamboo
            has(s, listOf("松", "柏")) -> F.Pine
            // Blossom words are ignored in winter, so such poems fall through to Bare or Seasonal.
            has(s, listOf("桃", "杏", "樱", "花")) && season != S.Winter -> F.Blossom
            has(s, listOf("枯", "荒", "落木", "萧条")) || (season == S.Winter && weather == W.Snow) -> F.Bare
            else -> F.Seasonal
        }

        // ── 配物（可并）：命中词才立 ──────────
        val props = buildSet {
            // Boat and bridge, like fish below, fill in water only while it is still None, so an
            // earlier lotus wins: a lotus poem with a boat keeps Lake.
            if (has(s, listOf("舟", "船", "帆", "棹", "楫", "渔"))) { add(Prop.Boat); if (water == Water.None) water = Water.River }
            if (has(s, listOf("灯", "烛", "窗", "家", "人家", "柴门", "茅"))) add(Prop.Lamp)
            if (has(s, listOf("亭", "楼", "台", "阁", "轩", "殿"))) add(Prop.Pavilion)
            if (has(s, listOf("桥"))) { add(Prop.Bridge); if (water == Water.None) water = Water.Stream }
            if (has(s, listOf("城", "关", "塞", "戍", "烽", "墙", "长城"))) add(Prop.Wall)
        }

        // ── 生物（可并） ────────────
        val fauna = buildSet {
            if (has(s, listOf("雁", "鸿"))) add(Fau.Geese)
            if (has(s, listOf("鸦", "乌啼", "寒鸦"))) add(Fau.Crows)
            if (has(s, listOf("鸟", "莺", "燕", "鹧鸪", "杜鹃", "鹭", "鸥", "雀", "啼"))) add(Fau.Birds)
            if (has(s, listOf("鱼"))) { add(Fau.Fish); if (water == Water.None) water = Water.Lake }
            if (has(s, listOf("蝶"))) add(Fau.Butterflies)
            if (has(s, listOf("萤"))) add(Fau.Fireflies)
            if (has(s, listOf("蝉"))) add(Fau.Cicada)
        }

        // ── 元气姿态：静词多于动词时卧，否则站 ──
        val recline = hits(s, listOf("卧", "睡", "眠", "闲", "醉", "静", "坐", "独", "幽", "隐", "归")) >
            // Calm words must strictly outnumber motion words, so a tie, including 0 against 0,
            // leaves the figure standing.
            hits(s, listOf("行", "路", "征", "别", "去", "远", "万里", "马", "驱", "望"))
        // safeZone, not recline, is what the spec receives and what picks 卧 or 站 in the caption.
        val safeZone = recline && hits(s, listOf("卧", "睡", "眠", "闲", "醉", "静", "坐", "独", "幽", "隐", "归")) > 0
        // 山景：写到山或带「山水」标签
        val takeHandle = has(s, listOf("山", "岭", "峰", "巅", "岳", "崖")) || entry.tags.contains("山水")

        // ── 定调句 ──
        val clauses = buildList {
            // Clauses are added in the order water, flora, props, fauna, and the caption keeps
            // only the first four, so creatures are dropped first from a crowded scene.
            when (water) {
                Water.River -> add("江水")
                Water.Lake -> add(if (flora == F.Lotus) "荷塘" else "一池水")
                Water.Stream -> add("一道溪")
                Water.None -> {}
            }
            when (flora) {
                F.Plum -> add("一树梅")
                F.Willow -> add("垂柳")
                F.Blossom -> add("开着花的树")
                F.Maple -> add("红了的枫")
                F.Chrysanthemum -> add("地上的菊")
                F.Bamboo -> add("一丛竹")
                F.Pine -> add("一棵松")
                F.Bare -> add("光秃的树")
                F.Lotus, F.Seasonal -> {}  // 荷由水定；季节性基底不单列
            }
            if (Prop.Boat in props) add("一叶小舟")
            if (Prop.Lamp in props) add("亮着窗的人家")
            if (Prop.Pavilion in props) add("山上的亭")
            if (Prop.Bridge in props) add("一座小桥")
            if (Prop.Wall in props) add("远处的城")
            if (Fau.Geese in fauna) add("一行雁")
            if (Fau.Crows in fauna) add("几只鸦")
            if (Fau.Birds in fauna) add("飞着的鸟")
            if (Fau.Fish in fauna) add("水里的鱼")
            if (Fau.Butterflies in fauna) add("蝴蝶")
            if (Fau.Fireflies in fauna) add("萤火")
            if (Fau.Cicada in fauna) add("树上的蝉")
        }
        val weatherPhrase = when (weather) {
            W.Rain -> "下着雨"; W.Snow -> "落着雪"; W.Fog -> "起了雾"; W.Frost -> "地上有霜"
            W.Wind -> "起着风"; W.Overcast -> "天阴着"; W.Clear -> null
        }
        // The caption states where the sky colour comes from, then adds the weather phrase unless
        // the weather is Clear, then gives either the season sentence or the clause list.
        val caption = buildString {
            append(if (phase == null) "诗里没写时辰，天色取此刻" else "天色按诗里的「${phase}」来画")
            if (weatherPhrase != null) append("，$weatherPhrase")
            if (clauses.isEmpty()) append("。元气${if (safeZone) "卧" else "站"}在${seasonName(season)}天的草地上。")
            else append("；画里有${clauses.take(4).joinToString("、")}，元气${if (safeZone) "卧着" else "站着"}。")
        }

        // The arguments must follow PoetrySceneSpec's constructor order, and only dim is passed,
        // not the phase name.
        return PoetrySceneSpec(season, dim, weather, water, flora, props, fauna, safeZone, takeHandle, caption)
    }

    fun seasonName(s: BiographySceneModel.Season): String = when (s) {
        S.Spring -> "春"; S.Summer -> "夏"; S.Autumn -> "秋"; S.Winter -> "冬"
    }
}
