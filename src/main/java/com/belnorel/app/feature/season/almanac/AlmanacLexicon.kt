/*
 * Turns the server's almanac text into structured values for the season pages. The functions look
 * up tables of officers, 值神, stem weathers, scene words, glosses, mansions, compass angles and
 * place words. Parsing goes character by character: pillars walks through the stem–branch pairs,
 * and the day stem and branch are read from the first pair tagged 日. chongSha, taiShen and the
 * other readers pull single characters out of short phrases. Item lists are grouped by the fixed
 * Scene order and glossed, with a generic note for any word not in the tables. Every function
 * returns a value or null without keeping state between calls.
 */
package com.belnorel.app.feature.season.almanac

import com.belnorel.app.feature.biography.ui.BiographyGloss

/**
 * The almanac's fixed vocabulary: the twelve 建除 officers, the twelve 值神, stems and branches,
 * and readers that pull 冲煞, 胎神 and the pillars out of the server's raw text.
 */
object AlmanacLexicon {
    /**
     * All stems and branches are single characters. The readers rely on that when they test one
     * character at a time and take one-character substrings.
     */
    private val stems = listOf("甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸")
    private val branches = listOf("子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥")
    /**
     * Animals line up with branches by index, for example 子 with 鼠 and 午 with 马, and chongSha and
     * chongOppositeShaByAnimal convert between the two by that index.
     */
    private val animals = listOf("鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪")

    data class JianChu(val name: String, val headline: String, val plain: String)

    data class ZhiShen(val name: String, val headline: String, val plain: String, val isBright: Boolean)

    data class ChongSha(val animal: String, val branch: String, val direction: String) {
        companion object {
            /**
             * zip pairs the two lists position by position, giving the twelve branch-to-animal
             * entries.
             */
            val branchToAnimal: Map<String, String> = branches.zip(animals).toMap()
        }
    }

    data class TaiShen(val place: String, val placePlain: String, val direction: String)

    data class StemWeather(val stem: String, val element: String, val word: String, val line: String)

    /**
     * Declaration order is the order grouped returns. Other has no word list, so it only collects
     * items that no other scene claims.
     */
    enum class Scene(val title: String) {
        Family("成家"),
        Travel("出行"),
        Building("修造"),
        Business("营生"),
        Rites("祭祀"),
        Health("养身"),
        Other("杂事"),
    }

    /**
     * jianChu's prefix search walks the table in this order, so the first name that matches is the
     * one returned.
     */
    private val jianChuTable = listOf(
        JianChu("建", "万物初生的一天。", "适合开头、定计划；动土和远行放一放。"),
        JianChu("除", "扫除旧物的一天。", "适合打扫、看病、去旧；不宜办喜事。"),
        JianChu("满", "丰收圆满的一天。", "适合祭祀、开张、收纳；不宜栽种和诉讼。"),
        JianChu("平", "平平常常的一天。", "适合修补、平整；大事不必挑这天。"),
        JianChu("定", "安定下来的一天。", "适合定约、订婚、入学；不宜出行打官司。"),
        JianChu("执", "执守收获的一天。", "适合收账、捕捉、建屋；不宜搬家远行。"),
        JianChu("破", "冲破的一天。", "只宜拆旧、治病；大事都避开这天。"),
        JianChu("危", "要小心的一天。", "登高、涉水多留神；安床、祭祀尚可。"),
        JianChu("成", "事情办成的一天。", "开张、结婚、入学都相宜；诉讼不宜。"),
        JianChu("收", "收成入仓的一天。", "适合收账、纳财、存储；不宜开市出行。"),
        JianChu("开", "开门迎新的一天。", "适合开业、入学、动工；不宜安葬。"),
        JianChu("闭", "闭藏收敛的一天。", "适合收藏、补墙、安床；不宜开市、看病。"),
    )

    /**
     * isBright sets each 值神 apart as a 黄道 day (true) or a 黑道 day (false), matching the headline
     * text beside it.
     */
    private val zhiShenTable = listOf(
        ZhiShen("青龙", "黄道吉日，", "青龙当值，办事顺手。", true),
        ZhiShen("明堂", "黄道吉日，", "明堂当值，利见贵人。", true),
        ZhiShen("天刑", "黑道日，", "天刑当值，少惹是非。", false),
        ZhiShen("朱雀", "黑道日，", "朱雀当值，口舌多，说话留一步。", false),
        ZhiShen("金匮", "黄道吉日，", "金匮当值，利于求财、嫁娶。", true),
        ZhiShen("天德", "黄道吉日，", "天德当值，诸事可为。", true),
        ZhiShen("白虎", "黑道日，", "白虎当值，出行动刀多小心。", false),
        ZhiShen("玉堂", "黄道吉日，", "玉堂当值，利于读书、求官。", true),
        ZhiShen("天牢", "黑道日，", "天牢当值，宜守不宜攻。", false),
        ZhiShen("玄武", "黑道日，", "玄武当值，防小人、防失物。", false),
        ZhiShen("司命", "黄道吉日，", "司命当值，白天办事较顺。", true),
        ZhiShen("勾陈", "黑道日，", "勾陈当值，事情容易拖。", false),
    )

    private val stemWeatherTable = listOf(
        StemWeather("甲", "木", "雷", "甲木像大树，今天适合往上长、起个头。"),
        StemWeather("乙", "木", "风", "乙木像花草，今天适合顺着来、慢慢绕。"),
        StemWeather("丙", "火", "晴", "丙火像太阳，今天适合出面、敞亮地办事。"),
        StemWeather("丁", "火", "灯", "丁火像灯烛，今天适合细活、照看身边人。"),
        StemWeather("戊", "土", "云", "戊土像高山，今天适合稳住、守住。"),
        StemWeather("己", "土", "阴", "己土像田地，今天适合耕耘、打理家里。"),
        StemWeather("庚", "金", "霜", "庚金像刀斧，今天适合决断、收尾。"),
        StemWeather("辛", "金", "露", "辛金像珠玉，今天适合打磨、收拾细处。"),
        StemWeather("壬", "水", "雨", "壬水像江河，今天适合流动、出门走走。"),
        StemWeather("癸", "水", "雾", "癸水像雨露，今天适合润物、静下来想事。"),
    )

    /**
     * A word that appears in none of these lists is filed under Scene.Other by sceneOf.
     */
    private val sceneWords: Map<Scene, List<String>> = mapOf(
        Scene.Family to listOf("嫁娶", "纳采", "订盟", "问名", "纳婿", "冠笄", "会亲友", "安床", "入宅", "移徙", "分居", "求嗣"),
        Scene.Travel to listOf("出行", "出火", "远回", "赴任", "上官", "行丧"),
        Scene.Building to listOf("动土", "破土", "修造", "上梁", "竖柱", "盖屋", "起基", "定磉", "造屋", "拆卸", "修饰垣墙", "平治道涂", "开渠", "穿井", "作灶", "造仓", "安门", "筑堤", "补垣"),
        Scene.Business to listOf("开市", "交易", "立券", "纳财", "开仓", "出货财", "置产", "纳畜", "牧养", "栽种", "捕捉", "畋猎", "结网", "取渔"),
        Scene.Rites to listOf("祭祀", "祈福", "斋醮", "开光", "塑绘", "设醮", "入殓", "移柩", "安葬", "启钻", "谢土", "塞穴"),
        Scene.Health to listOf("求医", "治病", "沐浴", "理发", "整手足甲", "扫舍", "解除", "针灸"),
    )

    /**
     * Items missing from this map get the generic sentence built in gloss.
     */
    private val glossWords: Map<String, String> = mapOf(
        "嫁娶" to "结婚办喜事。",
        "纳采" to "男方向女方送聘礼，订亲的第一步。",
        "订盟" to "订婚、结盟约。",
        "祭祀" to "祭拜祖先或神明。",
        "祈福" to "求神降福。",
        "出行" to "出远门、旅行。",
        "移徙" to "搬家。",
        "入宅" to "搬进新屋。",
        "安床" to "安放床铺。",
        "动土" to "在地上动工挖土。",
        "破土" to "挖地，多指修坟安葬的动土。",
        "修造" to "修房子、装修。",
        "上梁" to "新屋架上正梁。",
        "开市" to "开张营业。",
        "交易" to "买卖、签合同。",
        "立券" to "立契约、签字据。",
        "纳财" to "收钱、进账。",
        "栽种" to "种花种树。",
        "安葬" to "下葬。",
        "解除" to "打扫、除去旧物。",
        "沐浴" to "洗澡净身。",
        "求医" to "看医生。",
        "会亲友" to "走亲访友。",
    )

    private val mansions = listOf(
        "角", "亢", "氐", "房", "心", "尾", "箕", "斗", "牛", "女", "虚", "危", "室", "壁",
        "奎", "娄", "胃", "昴", "毕", "觜", "参", "井", "鬼", "柳", "星", "张", "翼", "轸",
    )
    /**
     * Mansions outside this set are called 凶 by mansionGloss.
     */
    private val brightMansions = setOf("角", "房", "尾", "箕", "斗", "室", "壁", "娄", "胃", "毕", "参", "井", "张", "轸")

    /**
     * The angles go clockwise in 45° steps starting from north at 0°.
     */
    private val directionAngles = mapOf(
        "北" to 0.0, "东北" to 45.0, "东" to 90.0, "东南" to 135.0,
        "南" to 180.0, "西南" to 225.0, "西" to 270.0, "西北" to 315.0,
    )

    /**
     * taiShen looks up each character of the place on its own and keeps any character that has no
     * entry unchanged.
     */
    private val placeWords = mapOf(
        "门" to "门口", "碓" to "石碓", "磨" to "石磨", "灶" to "灶台", "厨" to "厨房", "床" to "床铺",
        "厕" to "厕所", "房" to "房间", "仓" to "仓库", "库" to "库房", "栖" to "鸡窝", "炉" to "炉子",
        "户" to "门户", "窗" to "窗台", "堂" to "厅堂", "碾" to "石碾", "鸡" to "鸡窝", "大门" to "大门",
    )

    /** The officer named in [raw] ("建", "建日", …), or null when none is. */
    fun jianChu(raw: String): JianChu? {
        // An exact match ("建" or "建日") is tried before the prefix match, so extra text after the
        // name still resolves; for example, "除日宜扫" gives 除.
        val text = raw.trim()
        if (text.isEmpty()) return null
        return jianChuTable.firstOrNull { text == it.name || text == it.name + "日" }
            ?: jianChuTable.firstOrNull { text.startsWith(it.name) }
    }

    /** The 值神 named in [raw], or null when none is. */
    fun zhiShen(raw: String): ZhiShen? {
        val text = raw.trim()
        if (text.isEmpty()) return null
        // The match is on containment, so the first 值神 in table order whose name appears anywhere
        // in the text wins.
        return zhiShenTable.firstOrNull { text.contains(it.name) }
    }

    /** The last stem–branch pair in [ganZhi]'s day pillar, read as "甲子" or "…年 …月 甲子日". */
    private fun dayPillar(ganZhi: String): String? =
        pillars(ganZhi).firstOrNull { it.second == "日" }?.first

    /**
     * The first character of the day pillar is the stem and the second is the branch; both are
     * null when no day pillar is found.
     */
    fun dayStem(ganZhi: String): String? = dayPillar(ganZhi)?.substring(0, 1)

    fun dayBranch(ganZhi: String): String? = dayPillar(ganZhi)?.substring(1, 2)

    /**
     * The pillars in [ganZhi] as (干支, 年/月/日/时). A bare pair with no unit after it counts as the
     * day pillar.
     */
    fun pillars(ganZhi: String): List<Pair<String, String>> {
        // For "甲子年 丙寅月 戊辰日" the scan gives (甲子,年), (丙寅,月), (戊辰,日). It skips three characters after
        // a tagged pair, two after a bare pair and one otherwise. A bare "庚午" becomes (庚午,日).
        val out = mutableListOf<Pair<String, String>>()
        var i = 0
        while (i + 1 < ganZhi.length) {
            val s = ganZhi[i].toString()
            val b = ganZhi[i + 1].toString()
            if (s in stems && b in branches) {
                val unit = ganZhi.getOrNull(i + 2)?.toString()?.takeIf { it in listOf("年", "月", "日", "时") }
                out += (s + b) to (unit ?: "日")
                i += if (unit != null) 3 else 2
            } else {
                i += 1
            }
        }
        return out
    }

    /** Reads "冲马(甲午)煞南" and its variants; null when no clashed animal is named. */
    fun chongSha(raw: String): ChongSha? {
        val text = raw.trim()
        // Only the text after the first 冲 is searched for an animal. Without a 冲, or without an
        // animal after it, the result is null.
        val chong = text.indexOf('冲')
        if (chong < 0) return null
        val afterChong = text.substring(chong + 1)
        // The first animal character after 冲 is taken, so in "冲马(甲午)煞南" it is 马, and the branch
        // comes from the aligned index, which gives 午.
        val animal = afterChong.firstOrNull { it.toString() in animals }?.toString() ?: return null
        val branch = branches[animals.indexOf(animal)]
        val sha = text.indexOf('煞')
        // After 煞, characters are kept only while they are in 东南西北正. "煞南" gives 南, and when there
        // is no 煞 the direction is left empty.
        val direction = if (sha < 0) "" else text.substring(sha + 1).trim().takeWhile { it in "东南西北正" }
        return ChongSha(animal, branch, direction)
    }

    /** The clash for someone born under [animal]: the opposite animal, and the 煞 of that day. */
    fun chongOppositeShaByAnimal(animal: String): ChongSha? {
        val index = animals.indexOf(animal)
        if (index < 0) return null
        // The opposite animal is six places further round the twelve. For 鼠 (index 0) that is 马
        // with branch 午, and the 煞 comes from the person's own branch 子, which gives 南.
        val opposite = (index + 6) % 12
        return ChongSha(animals[opposite], branches[opposite], shaDirection(branches[index]))
    }

    /** 煞 by the day branch: 申子辰 south, 寅午戌 north, 亥卯未 west, 巳酉丑 east. */
    private fun shaDirection(dayBranch: String): String = when (dayBranch) {
        "申", "子", "辰" -> "南"
        "寅", "午", "戌" -> "北"
        "亥", "卯", "未" -> "西"
        "巳", "酉", "丑" -> "东"
        else -> ""
    }

    /** Reads "占门碓外东南": the place before 外/内, and the direction from 外/内 on. */
    fun taiShen(raw: String): TaiShen? {
        // For "占门碓外东南", removing 占 leaves "门碓外东南". The text splits at the first 外 or 内, so the
        // place is "门碓" and the direction is "外东南", and the plain place reads "门口、石碓".
        val text = raw.trim().removePrefix("占")
        if (text.isEmpty()) return null
        val split = text.indexOfFirst { it == '外' || it == '内' }
        val place = if (split < 0) text else text.substring(0, split)
        val direction = if (split < 0) "" else text.substring(split)
        if (place.isEmpty()) return null
        // distinct drops repeated plain words before they are joined.
        val plain = place.map { placeWords[it.toString()] ?: it.toString() }.distinct().joinToString("、")
        return TaiShen(place, plain, direction)
    }

    /**
     * The match is on the exact stem string, so a stem that is not one of the ten table entries
     * gives null.
     */
    fun weather(stem: String): StemWeather? = stemWeatherTable.firstOrNull { it.stem == stem }

    /** Splits 彭祖百忌 into its clauses ("甲不开仓财物耗散 子不问卜自惹祸殃" gives two), each with its note. */
    fun baiJiClauses(text: String): List<Pair<String, BiographyGloss>> =
        text.split(' ', '　', '，', ',', '；', ';', '\n').map { it.trim() }.filter { it.isNotEmpty() }
            .map { it to BiographyGloss(it, "彭祖百忌：老历书按这一天的天干、地支各记一件不宜做的事。") }

    fun isVerdict(item: String): Boolean = AlmanacDayDigest.isVerdict(item)

    /** Items grouped by scene, in Scene order; verdict words are left out and empty scenes dropped. */
    fun grouped(items: List<String>): List<Pair<Scene, List<String>>> {
        // Verdict items are removed first. Each scene keeps its items in the order they came in,
        // and a scene with no items is left out.
        val words = items.filterNot(::isVerdict)
        return Scene.entries.mapNotNull { scene ->
            val inScene = words.filter { sceneOf(it) == scene }
            if (inScene.isEmpty()) null else scene to inScene
        }
    }

    /**
     * The first scene whose word list holds the exact item wins. An item in no list falls back to
     * Other.
     */
    private fun sceneOf(item: String): Scene =
        sceneWords.entries.firstOrNull { (_, list) -> item in list }?.key ?: Scene.Other

    fun gloss(item: String): BiographyGloss =
        BiographyGloss(item, glossWords[item] ?: "「$item」是老历书里的一项用语，照字面理解即可。")

    /** The 二十八宿 note for [name] ("角木蛟" or "角"); null when it names no mansion. */
    fun mansionGloss(name: String): BiographyGloss? {
        val text = name.trim()
        // The match is on a prefix of the trimmed name, so "角木蛟" and "角" both give 角, a bright
        // mansion that is called 吉.
        val mansion = mansions.firstOrNull { text.startsWith(it) } ?: return null
        val tone = if (mansion in brightMansions) "吉" else "凶"
        return BiographyGloss(text, "二十八宿轮流值日，今天轮到「${mansion}宿」，老历书把它算作${tone}宿。")
    }

    /** Compass degrees, clockwise from north, for "正东", "东南", …; null for anything else. */
    fun angle(direction: String): Double? =
        directionAngles[direction.trim().removePrefix("正").removeSuffix("方")]
}
