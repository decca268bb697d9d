/*
 * Holds a fixed lookup table of Chinese explanations for chart terms, each with an optional note
 * on how the term appears in the picture. The table is built once, the first time terms is read,
 * by a chain of addGloss calls that register each entry under its main term and under each of its
 * aliases. gloss is the read path into that table. Insertion order is kept, so iterating terms
 * visits entries in the order of the section comments.
 */
package com.belnorel.app.feature.tools.schedulememo

object ScheduleGlossary {

    /**
     * Lookup needs an exact string match. An alias returns the same gloss as its main term, so the
     * returned term field can differ from the argument. An unknown or differently spelled term
     * gives null.
     */
    fun gloss(term: String): ScheduleGloss? = terms[term]

    /**
     * Built on first read, whether through gloss or direct access, and reused after that. Kotlin's
     * default lazy initialises it once even under concurrent first access. Callers see it only as
     * a read-only Map.
     */
    val terms: Map<String, ScheduleGloss> by lazy {
        // LinkedHashMap keeps insertion order. If a key were put twice, the later gloss would
        // replace the value, but the key would keep its first position.
        LinkedHashMap<String, ScheduleGloss>().apply {
            // 基础 / 人物
            addGloss("日主", "出生那天的天干，代表你自己；整张盘都以它为中心读。", "画正中那件物象，就是日主的取象。", listOf("日元", "日干"))
            // Each value packs element, yin/yang and image into one string separated by
            // underscores, in that order. The loop below relies on there being exactly three
            // parts.
            val stems = listOf(
                "甲" to "木_阳_参天大树",
                "乙" to "木_阴_花草藤蔓",
                "丙" to "火_阳_太阳",
                "丁" to "火_阴_烛火灯火",
                "戊" to "土_阳_大山厚土",
                "己" to "土_阴_田园湿土",
                "庚" to "金_阳_刀剑钢铁",
                "辛" to "金_阴_珠玉首饰",
                "壬" to "水_阳_江河大海",
                "癸" to "水_阴_雨露溪水",
            )
            stems.forEach { (stem, info) ->
                val parts = info.split("_")
                addGloss(
                    term = "${stem}${parts[0]}",
                    text = "${stem}是十个天干之一，五行属${parts[0]}，阴阳属${parts[1]}。传统上取象为${parts[2]}。出生那天的天干是它，就叫“${stem}${parts[0]}日主”。",
                )
            }
            addGloss("阳", "阴阳里的“阳”：偏主动、偏外放的一面。十个天干里，甲、丙、戊、庚、壬属阳。")
            addGloss("阴", "阴阳里的“阴”：偏内收、偏柔和的一面。十个天干里，乙、丁、己、辛、癸属阴。")

            // 命局基本构件
            addGloss("四柱", "出生的年、月、日、时各折成一组干支，四组合称四柱，也叫八字。", "展卷第一拍落下的四枚朱砂印。")
            addGloss("天干", "干支里的上半截，十个字循环：甲乙丙丁戊己庚辛壬癸。")
            addGloss("地支", "干支里的下半截，十二个字循环，对应十二生肖与十二时辰。")
            addGloss("藏干", "每个地支里暗藏一到三个天干，像石头里的矿脉；读盘时要把它们也算进去。")
            addGloss("纳音", "古人把六十组干支配上音律与五行，得到“海中金”“炉中火”这样的名字，是干支的一层诗意别名。")
            addGloss("旬", "六十甲子每十组为一旬，以旬首命名（甲子旬、甲戌旬……）；一旬里轮空的两个地支就是空亡。")
            addGloss("阴阳", "天干地支各分阴阳，奇数位为阳、偶数位为阴；同性相斥、异性相吸，是十神分类的依据。")

            addGloss("生肖", "按农历年界的地支定属相；年柱地支换一个字，生肖就换一个。", null, listOf("属相"))
            addGloss("空亡", "六十甲子按十个一旬排，每旬有两个地支轮空；落在空亡的位置，传统上读作“力量打了折扣”。", null, listOf("旬空"))
            addGloss("月令", "出生那个月的地支，决定季节与气候，是判断强弱和格局的第一依据。", "画里的地面：春绿、夏浓、秋霜、冬雪，都从月令来。")
            addGloss("透干", "地支里藏着的天干在四柱的天干上也出现了，等于这股力量浮到了明面上。")
            addGloss("通根", "天干在某个地支里有同气的藏干，像树扎到了土里，站得更稳。")
            addGloss("身强", "日主得到的帮助多于消耗，气足；做事能扛，但容易独断。", "山的体量大，雾少。", listOf("身旺", "偏强"))
            addGloss("身弱", "日主得到的帮助少于消耗；细腻敏感，但容易耗竭，需要外援。", "山小一些，雾更浓。", listOf("偏弱"))
            addGloss("中和", "帮助与消耗大致相当，是传统上最理想的状态。", "山与雾都适中。")
            addGloss("得令", "日主与出生的季节同气（比如木生在春天），最大的加分项。", "地面的季节和物象是同一股气。")
            addGloss("得地", "地支里有日主的根，站得住。", "物象脚下有实地。")
            addGloss("得势", "四柱天干里有帮日主的字，有人撑腰。", "来路上多一盏灯。")
            addGloss("扶抑", "调衡的第一种思路：弱就扶一把，强就压一压。", null, listOf("扶抑用神"))
            addGloss("调候", "调衡的第二种思路：看出生季节的冷暖燥湿，太冷要火，太热要水。", "画里缺的那一味东西，多半就是调候的答案。", listOf("调候用神"))
            addGloss("通关", "调衡的第三种思路：两股力量在打架，找一个居中的来和解。", null, listOf("通关用神"))
            // The replace runs once while the table is built, so the stored text reads 那一种 where
            // the literal says 那种.
            addGloss("用神", "全盘最需要、最要紧的那种五行，是所有建议的出发点。".replace("那种", "那一种"), "画里唯一那处暖色或凉色：火、水坑、新苗、刀、石台之一。")
            addGloss("喜神", "辅助用神的五行，有它用神更好发挥。")
            addGloss("忌神", "对日主最不利的五行，传统上建议回避。")

            // 十神
            addGloss("比肩", "与日主同类同性的字：同伴、兄弟、自己人。独立，也固执。", "并肩的小山。")
            addGloss("劫财", "与日主同类异性的字：竞争者、合伙人。敢争，也易散财。", "并肩的小山。")
            addGloss("食神", "日主所生、与己同性的字：表达、口福、手艺、从容的创造。", "身旁那方小灶。")
            addGloss("伤官", "日主所生、与己异性的字：才华、叛逆、锋芒，不服管。", "身旁那方小灶，烟更大。")
            addGloss("正财", "日主所克、与己异性的字：稳定的收入、务实、守得住的东西。", "脚边那只篮子。")
            addGloss("偏财", "日主所克、与己同性的字：流动的财、机会、慷慨。", "脚边那只篮子。")
            addGloss("正官", "克日主、与己异性的字：规矩、责任、名声、体面。", "身前那几级石阶。")
            addGloss("七杀", "克日主、与己同性的字：压力、魄力、对手、险中求胜。", "身前的石阶更陡。", listOf("偏官"))
            addGloss("正印", "生日主、与己异性的字：庇护、学问、母亲、靠山。", "脚边那本书。")
            addGloss("偏印", "生日主、与己同性的字：另类的学问、直觉、孤独的滋养。", "脚边那本书。", listOf("枭神", "枭印"))
            addGloss("十神", "把其它干支和日主的生克关系分成十类的叫法，每类一个名字。")

            // 十二长生
            addGloss("长生", "十二长生之一：刚出生，生机初起。")
            addGloss("沐浴", "十二长生之一：幼年洗浴，稚嫩易变。")
            addGloss("冠带", "十二长生之一：成人加冠，开始有模样。")
            addGloss("临官", "十二长生之一：出仕做事，正当用。", null, listOf("建禄"))
            addGloss("帝旺", "十二长生之一：盛极，力量最足。")
            addGloss("衰", "十二长生之一：盛极转衰，开始退。")
            addGloss("病", "十二长生之一：气弱，需要养。")
            addGloss("死", "十二长生之一：气尽，并非凶，只是无力。")
            addGloss("墓", "十二长生之一：收藏入库，蛰伏。", null, listOf("库"))
            addGloss("绝", "十二长生之一：旧气断绝，等待新生。")
            addGloss("胎", "十二长生之一：新气成胎，暗中酝酿。")
            addGloss("养", "十二长生之一：养育待发。")
            addGloss("地势", "天干落在某个地支上的“生命阶段”，用十二长生表示，从长生到养循环。", null, listOf("十二长生", "十二运"))

            // 格局 / 模型
            addGloss("格局", "以月令为主看全盘的结构类型，像一个人的“做事章法”。", "主角身边的一处小东西：灶、石阶、书、并肩的同伴、篮子，各对应一种章法。")
            addGloss("成格", "格局的条件齐备，章法用得顺。")
            addGloss("破格", "格局被别的力量冲坏，章法时灵时不灵，需要补救。")
            addGloss("本气", "地支藏干里最主要的那个，力量最大。")
            addGloss("中气", "地支藏干里次要的那个。")
            addGloss("余气", "地支藏干里最弱的那个，只是余味。")
            addGloss("正官格", "以正官为用的格局：守规矩、重名声、稳中求进。", "身前有石阶。")
            addGloss("七杀格", "以七杀为用的格局：压力里出魄力，善打硬仗。", "身前石阶陡。", listOf("偏官格"))
            addGloss("正印格", "以正印为用的格局：有靠山、重学养、慢热稳妥。", "脚边有一本书。")
            addGloss("偏印格", "以偏印为用的格局：直觉强、路子偏、独来独往。", "脚边有一本书。", listOf("枭神格"))
            addGloss("食神格", "以食神为用的格局：会表达、会生活、以巧取胜。", "身旁有灶。")
            addGloss("伤官格", "以伤官为用的格局：才华外露、不服管、靠本事立身。", "身旁有灶。")
            addGloss("正财格", "以正财为用的格局：务实勤恳，守得住。", "脚边有篮。")
            addGloss("偏财格", "以偏财为用的格局：机会多、人脉广、来去快。", "脚边有篮。")
            addGloss("建禄格", "月令是日主的临官位：靠自己，白手起家。", "并肩的小山。", listOf("禄格"))
            addGloss("羊刃格", "月令是日主的帝旺位：力量过盛，需要约束。", "并肩的小山。", listOf("月刃格", "阳刃格"))
            // All six aliases resolve to this one 从格 entry, so a lookup of any specific variant
            // returns the general description.
            addGloss("从格", "日主极弱或极强到放弃平衡、顺着大势走的特殊格局。", null, listOf("从势格", "从儿格", "从财格", "从杀格", "从旺格", "从强格"))

            // 大运与流年
            addGloss("大运", "十年一段的人生阶段，由月柱推出，顺行或逆行。", "山脚那条路，每块里程石是一程。")
            addGloss("流年", "每一年的干支，与原局和大运相互作用，是读“今年”的依据。")
            addGloss("顺行", "大运按六十甲子顺序往后排（阳男阴女）。", "路向左延伸。")
            addGloss("逆行", "大运按六十甲子顺序往前排（阴男阳女）。", "路向左延伸。")
            addGloss("起运", "第一段大运开始的岁数，由出生到节气的天数折算。", "路从脚边第一块石头开始。")

            // 神煞
            addGloss("神煞", "古人给某些干支组合起的名字（如天乙贵人、桃花），是辅助读法，不是主线。")

            // 刑合冲害等
            addGloss("合", "两个干支相亲相引，传统上读作协调、牵绊。", null, listOf("六合", "三合", "天干合"))
            addGloss("冲", "两个地支正相对，传统上读作变动、冲突。", null, listOf("六冲", "相冲"))
            addGloss("刑", "地支间一种相互折磨的关系，传统上读作内耗。", null, listOf("相刑"))
            addGloss("害", "地支间一种暗中相损的关系。", null, listOf("相害", "六害"))

            // 五行
            addGloss("五行", "木火土金水，五种气的代称；盘里每个字都归属其中一种。", "风（金）、火、水、草木（木）、土地（土）——整幅画的天气。")
            addGloss("木", "五行之一：生长、伸展、柔韧。", "画里的草木与新苗。")
            addGloss("火", "五行之一：光热、表达、向上。", "画里的火与暖光。")
            addGloss("土", "五行之一：承载、厚重、信实。", "画里的地与石。")
            addGloss("金", "五行之一：收敛、刚断、肃杀。", "画里的风与霜。")
            addGloss("水", "五行之一：流动、智慧、向下。", "画里的水与雾。")
        }
    }

    /**
     * An extension on the map under construction, so it is usable only inside the apply block
     * above. An empty alias list registers only the main term.
     */
    private fun MutableMap<String, ScheduleGloss>.addGloss(
        term: String,
        text: String,
        note: String? = null,
        aliases: List<String> = emptyList(),
    ) {
        // One gloss object is shared by the main term and every alias, so all those keys return
        // the same instance carrying the main term.
        val gloss = ScheduleGloss(term = term, plain = text, inPicture = note)
        put(term, gloss)
        // Aliases are put after the main term, so an alias that equals an existing key would
        // overwrite that key's gloss.
        aliases.forEach { alias ->
            put(alias, gloss)
        }
    }
}
