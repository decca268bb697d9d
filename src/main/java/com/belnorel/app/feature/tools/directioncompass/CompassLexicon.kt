/*
 * Supplies the Chinese display text for a compass tool: one-line headlines per eight-point
 * direction code, everyday remarks per measured target and direction, phone-holding hints and
 * one-character glyphs per target, and explanations of traditional compass terms. Every function
 * is a pure lookup on string keys, and any unmatched key falls to a fixed fallback or null rather
 * than failing. gloss assembles its explanations from fields of CompassDirection and
 * CompassMountain and, for 时辰 and 节气, from CompassSky lookups. plain and howTo share the same
 * target keys ("bed", "stove", "desk", "house", "window", "entrance", "balcony", "free"), and
 * plain also takes the same eight direction codes that headline uses.
 */
package com.belnorel.app.feature.tools.directioncompass

/**
 * 罗盘界面上的文字：朝向描述，以及传统罗盘名目的解释。
 *
 * 所有称呼来自传统罗盘（二十四山、八卦、五行配方位），本 app 用它们描述朝向。
 */
object CompassLexicon {

    /**
     * Matches only the eight upper-case codes N, NE, E, SE, S, SW, W and NW exactly; a finer code
     * such as "NNE" or a lower-case "n" gets the generic "rotate the phone" sentence.
     */
    fun headline(code: String): String = when (code) {
        "N" -> "朝北，画里是子夜，一年里最长的那个夜。"
        "NE" -> "东北是天快亮的时候，山还黑着。"
        "E" -> "朝东，画里是卯时，太阳刚上来。"
        "SE" -> "东南是上午，风从这边进来。"
        "S" -> "朝南，日头正当顶，这一向最亮。"
        "SW" -> "西南是午后，光斜下来，地上都是暖的。"
        "W" -> "朝西，画里是酉时，太阳在落。"
        "NW" -> "西北是入夜，天上只剩一点光。"
        else -> "转一转手机，画里的天会跟着走。"
    }

    /** 按目标和朝向给出的日常描述。 */
    fun plain(direction: String, target: String): String {
        // Target comes first and direction second, so target "bed" with direction "E" builds
        // "bed|E"; this order must match the keys in plainTable.
        val key = "$target|$direction"
        // Any pair missing from the table, such as an unknown target, a direction outside the
        // eight codes or a case mismatch, gets the generic "hold the phone flat and wait"
        // instruction instead of null.
        return plainTable[key] ?: "把手机放平，顶边对准要量的方向，等盘稳下来。"
    }

    /** 量某个目标时手机该怎么拿的提示句。 */
    fun howTo(forTarget: String): String = when (forTarget) {
        "bed" -> "躺下的姿势，顶边朝床头"
        "stove" -> "站在灶前，顶边朝你面对的方向"
        "desk" -> "坐在桌前，顶边朝你面对的方向"
        "house" -> "站在主采光面前，顶边朝室外"
        "window" -> "站在窗前，顶边朝窗外"
        "entrance" -> "站在门内，顶边朝门外"
        "balcony" -> "站在阳台，顶边朝外"
        "free" -> "顶边对准想确认的方向"
        else -> "顶边对准要量的方向"
    }

    /** 每个目标的单字记号；自由测量和未知目标用「向」。 */
    fun glyph(forTarget: String): String = when (forTarget) {
        "bed" -> "床"
        "stove" -> "灶"
        "desk" -> "桌"
        "house" -> "宅"
        "window" -> "窗"
        "entrance" -> "门"
        "balcony" -> "台"
        else -> "向"
    }

    /**
     * 罗盘上一个名目的解释：标题、正文，以及它在盘上对应的位置。
     * 有朝向或山时说得具体一些，没有时只讲通用的配法。
     */
    fun gloss(key: String, direction: CompassDirection?, mountain: CompassMountain?): CompassGloss {
        // The key must equal one of eight Chinese term strings exactly; anything else reaches the
        // final branch.
        return when (key) {
            "五行" -> {
                // Only 五行, 八卦, 时辰 and 节气 vary with the optional arguments; 五行 and 八卦 depend on
                // direction alone and ignore mountain.
                if (direction != null) {
                    // The title is the direction's own element, and the body splices in
                    // direction.name and element, so the wording follows whatever those fields
                    // hold.
                    CompassGloss(
                        direction.element,
                        "传统把五行配给方位：木在东、火在南、金在西、水在北、土居中央。" +
                            direction.name + "属" + direction.element +
                            "，说的是方位的象，和屋子的材质、好坏无关。",
                        "小传里给你添的那一点东西，也是用同一套五行在说。"
                    )
                } else {
                    // Without a direction, only the two-argument form is used, giving a title and
                    // body and no third line pointing at the dial.
                    CompassGloss("五行方位", "木东、火南、金西、水北、土中央，是传统对方位的配法。")
                }
            }
            "八卦" -> {
                if (direction != null) {
                    // direction.mountainNames is joined with "、" into the sentence, which always
                    // says "三山" whatever the list's length.
                    CompassGloss(
                        direction.trigram + "卦",
                        "八卦各管一个方位、三座山。" +
                            direction.trigram + "卦在" + direction.name + "，管" +
                            direction.mountainNames.joinToString("、") +
                            "三山，五行属" + direction.element +
                            "。这是传统的配法，不是对这间屋子的评价。",
                        "盘上第二圈写着八卦的名字，" + direction.trigram + "正对着你。"
                    )
                } else {
                    CompassGloss(
                        "八卦方位",
                        "八卦各管一个方位、三座山：坎北、艮东北、震东、巽东南、离南、坤西南、兑西、乾西北。",
                        "盘上第二圈。"
                    )
                }
            }
            "坐向" -> {
                // This term reads neither direction nor mountain, so its text is the same in every
                // state.
                CompassGloss(
                    "坐向",
                    "「向」是手机顶边朝的那一边，「坐」是它背后那一边，两者正好差 180°。说一座房子「坐北朝南」，就是背靠北、面朝南。",
                    "盘顶那枚朱砂小针是向，盘底那枚淡墨针是坐。"
                )
            }
            "天池" -> {
                CompassGloss(
                    "天池",
                    "罗盘中心装磁针的那个小圆池叫天池。传统罗盘靠天池里的针找北，这里改成了直接写出你对着的山和度数。",
                    "盘正中那个小圆。"
                )
            }
            "时辰" -> {
                if (mountain != null) {
                    // The hour is looked up from the mountain's centre angle, while 节气 below looks
                    // its term up by the mountain's index.
                    val hour = CompassSky.hour(mountain.centerDegrees)
                    CompassGloss(
                        hour,
                        "十二地支既是方位也是时辰：子在北也是半夜，午在南也是正午，卯在东是日出，酉在西是日落。所以罗盘的一圈，也是一天的一圈。",
                        "你对着" + mountain.name + "山，画里就是" + hour + "的天。"
                    )
                } else {
                    // Without a mountain, a short generic text is used and no hour is computed.
                    CompassGloss("时辰", "十二地支既是方位也是时辰：子北半夜，午南正午。")
                }
            }
            "磁北" -> {
                // This text is fixed and does not depend on the current heading.
                CompassGloss(
                    "磁北",
                    "手机里的指南针指的是地磁的北，和地图上的正北差几度，各地不一样（中国大部分地方差 2°–10°）。日常量朝向用磁北就够，记录里会写明。",
                    "盘上的「子」对着的就是磁北。"
                )
            }
            "节气" -> {
                if (mountain != null) {
                    // The term comes from CompassSky.term with mountain.index.
                    val term = CompassSky.term(mountain.index)
                    CompassGloss(
                        term,
                        "传统罗盘有一圈把二十四节气配到二十四山上：子是冬至、卯是春分、午是夏至、酉是秋分，其余节气每 15° 顺排一个。这一圈古人用来看一年里太阳走到哪一山。",
                        "你对着" + mountain.name + "山，画里就是" + term + "前后的地。"
                    )
                } else {
                    // The no-mountain case lists only the four anchor pairings.
                    CompassGloss("节气", "子冬至、卯春分、午夏至、酉秋分，二十四节气配二十四山。")
                }
            }
            "二十四山" -> {
                // The text is fixed, with 24 sectors of 15° each, 24 × 15 = 360.
                CompassGloss(
                    "二十四山",
                    "把一圈 360° 切成 24 格，每格 15°，每格一个名字，合起来叫二十四山。名字由十二地支、八个天干和乾坤艮巽四卦拼成。",
                    "盘上最外一圈的字就是二十四山；天池里的大字是你此刻对着的那一山。"
                )
            }
            else -> {
                // An unknown key becomes its own title, so any string still gets a displayable
                // gloss.
                CompassGloss(key, "传统罗盘上的一个名目。")
            }
        }
    }

    /** 五行对应的方位角度；土居中央，没有角度。 */
    fun angle(forElement: String): Double? {
        // Angles use 0° for north and increase clockwise, so 90 is east, matching the pairing text
        // in gloss; 土 and any unknown string both return null, and callers must handle that.
        return when (forElement) {
            "木" -> 90.0
            "火" -> 180.0
            "金" -> 270.0
            "水" -> 0.0
            else -> null
        }
    }

    fun directionName(forElement: String): String? {
        // Unlike angle, 土 gets a non-null answer ("中央"); only unrecognised strings return null.
        return when (forElement) {
            "木" -> "东"
            "火" -> "南"
            "金" -> "西"
            "水" -> "北"
            "土" -> "中央"
            else -> null
        }
    }

    /**
     * The table holds 64 entries, the eight targets times the eight direction codes, each keyed
     * "target|direction"; a target or code outside these sets has no entry.
     */
    private val plainTable: Map<String, String> = mapOf(
        "free|N" to "手机顶边朝正北。北面的光是匀的、偏冷的，冬天风多从这边来。",
        "free|NE" to "手机顶边朝东北。这边的光来得早、走得早，上午过后就背阴了。",
        "free|E" to "手机顶边朝正东。东面吃早上的太阳，下午安静，晒不着。",
        "free|SE" to "手机顶边朝东南。一上午都亮堂，夏天的南风也多从这边进来。",
        "free|S" to "手机顶边朝正南。南面日照最长，冬天晒得进屋，夏天太阳高、反倒晒不深。",
        "free|SW" to "手机顶边朝西南。午后热、冬天暖，夏天的西晒从这边开始。",
        "free|W" to "手机顶边朝正西。西面吃傍晚的太阳，夏天西晒厉害，上午却阴凉。",
        "free|NW" to "手机顶边朝西北。下午有一会儿斜阳，冬天的北风常从这边刮。",
        "house|N" to "房子主要一面朝北。屋里光匀但偏冷，冬天留意门窗漏风；夏天倒是凉快。",
        "house|NE" to "主要一面朝东北。早上有阳光，午后转阴；冬天一早会有点冷。",
        "house|E" to "主要一面朝东。早上太阳进屋，下午安静，夏天不怕西晒。",
        "house|SE" to "主要一面朝东南。上午亮、夏天通风好，是住着容易舒服的一种朝向。",
        "house|S" to "主要一面朝南。冬天太阳照得深，夏天太阳高、晒不进来；这是最常见的好采光。",
        "house|SW" to "主要一面朝西南。冬天下午最暖，夏天午后会热，窗帘要厚一点。",
        "house|W" to "主要一面朝西。傍晚有夕阳，夏天西晒明显，隔热和遮阳要先想到。",
        "house|NW" to "主要一面朝西北。下午一段斜阳，冬天风大，门窗密封要好。",
        "entrance|N" to "门朝北开。进门先过一段阴凉，冬天冷风会直接灌进来，门口放个挡风的。",
        "entrance|NE" to "门朝东北开。早上进出有太阳，其余时候门口偏阴，雨后留意地面湿滑。",
        "entrance|E" to "门朝东开。出门迎着早上的太阳，傍晚回家门口已经阴凉。",
        "entrance|SE" to "门朝东南开。上午门口亮堂，夏天开门就有穿堂风。",
        "entrance|S" to "门朝南开。门口一天都有光，雨雪天门槛干得快。",
        "entrance|SW" to "门朝西南开。下午门口晒，夏天回家那会儿门把手会烫。",
        "entrance|W" to "门朝西开。傍晚回家迎着夕阳，夏天门口西晒重，门外留点荫。",
        "entrance|NW" to "门朝西北开。冬天风从门口直冲进来，玄关挡一挡会好很多。",
        "window|N" to "窗朝北。光匀、不刺眼，适合放画和书；冬天窗边会凉。",
        "window|NE" to "窗朝东北。早上有一会儿太阳，之后是稳定的亮，植物别放太喜阳的。",
        "window|E" to "窗朝东。早上太阳直照进来，起床时屋里亮，下午正好安静。",
        "window|SE" to "窗朝东南。上午光足，夏天开窗有风，是窗台种东西的好位置。",
        "window|S" to "窗朝南。日照最长，冬天暖，夏天留意正午的直射。",
        "window|SW" to "窗朝西南。午后光强，夏天拉上帘子，冬天下午却是最舒服的一扇窗。",
        "window|W" to "窗朝西。傍晚有夕阳，夏天西晒最重，这扇窗要先配好遮光。",
        "window|NW" to "窗朝西北。下午一段斜光，冬天漏风要查，窗缝贴一贴。",
        "desk|N" to "坐下面朝北。面前的光匀、不晃眼，长时间看书写字最省眼。",
        "desk|NE" to "坐下面朝东北。早上会有太阳照到桌面，之后光稳定，适合上午用功。",
        "desk|E" to "坐下面朝东。早上太阳直对着，开工时精神，但屏幕可能反光。",
        "desk|SE" to "坐下面朝东南。上午桌面亮，夏天有风；电脑屏幕注意别背光。",
        "desk|S" to "坐下面朝南。光最足，正午桌面会刺眼，把桌子侧一点或加一道纱帘。",
        "desk|SW" to "坐下面朝西南。下午太阳打在脸上，帘子半拉，傍晚就舒服了。",
        "desk|W" to "坐下面朝西。傍晚夕阳直射眼睛，看屏幕最好避开这一向。",
        "desk|NW" to "坐下面朝西北。下午一段斜光，其余时间光匀，冬天桌边会有点凉。",
        "bed|N" to "床头朝北。头顶一面少晒、最安静，冬天留意墙面是否返潮。",
        "bed|NE" to "床头朝东北。早上有一点光从侧面来，起床不会太突然。",
        "bed|E" to "床头朝东。早起的人喜欢这一向，天一亮光就进来；晚睡的要备遮光帘。",
        "bed|SE" to "床头朝东南。早上光柔和，夏天通风，睡醒不闷。",
        "bed|S" to "床头朝南。白天亮，晚上暖，夏天睡前先把屋里的热散一散。",
        "bed|SW" to "床头朝西南。下午屋里暖，夏天睡前温度偏高，开窗对流一下。",
        "bed|W" to "床头朝西。傍晚夕阳照进来，夏天入睡时屋里还热，遮光帘要厚。",
        "bed|NW" to "床头朝西北。安静、少晒，冬天风大时注意床头墙的冷。",
        "stove|N" to "做饭时面朝北。厨房少晒、凉快，油烟靠抽油烟机，冬天别让冷风倒灌。",
        "stove|NE" to "做饭时面朝东北。早上有光，其余时候要靠灯，台面照明要够。",
        "stove|E" to "做饭时面朝东。早餐时灶台亮堂，下午阴凉，夏天做饭不太热。",
        "stove|SE" to "做饭时面朝东南。通风好，油烟散得快，上午做饭光也足。",
        "stove|S" to "做饭时面朝南。灶台光足，夏天午后会热，抽油烟机要开大一档。",
        "stove|SW" to "做饭时面朝西南。下午做晚饭时厨房最热，夏天开窗对流。",
        "stove|W" to "做饭时面朝西。傍晚做饭正对夕阳，灶台会晃眼，窗上加一道帘。",
        "stove|NW" to "做饭时面朝西北。光匀、不热，冬天风从窗缝进来，注意火苗被吹。",
        "balcony|N" to "阳台朝北。晒衣慢，但阴凉、不褪色；适合放喜阴的植物。",
        "balcony|NE" to "阳台朝东北。早上有太阳，衣服上午晒得快，下午转阴。",
        "balcony|E" to "阳台朝东。上午晒衣正好，下午阴凉，花草不容易晒伤。",
        "balcony|SE" to "阳台朝东南。上午光足、有风，晒衣和种菜都合适。",
        "balcony|S" to "阳台朝南。全天日照最长，晒衣最快，夏天植物要遮一下。",
        "balcony|SW" to "阳台朝西南。下午晒得猛，晾衣快、植物易焦，傍晚才凉下来。",
        "balcony|W" to "阳台朝西。傍晚晒衣也干，夏天西晒最重，多肉喜欢、绿叶怕。",
        "balcony|NW" to "阳台朝西北。下午有斜阳，冬天风大，晾衣要夹牢。",
    )
}
