/*
 * Builds a lookup table of Chinese fortune-reading terms and draws one entry as a card. The table
 * is filled once, on first access, by a local add helper. Each entry is one BiographyGloss holding
 * the term, a plain explanation and an optional picture aside, and every alias is stored under its
 * own key pointing at that same object. gloss() does an exact-key lookup. BiographyGlossCard
 * renders a gloss it is given and reports closing through onClose, after logging an analytics
 * click.
 */
package com.belnorel.app.feature.biography.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.season.support.BiographyGentle
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkGlyphWeight

/** 命理术语词典：每个词一句白话解释，可附一句画面的喻，别名指向同一条。 */
object BiographyGlossary {

    /**
     * The body runs only on the first read of terms or the first gloss() call, and Kotlin's
     * default lazy is synchronized, so the map is built once. The order of the add calls matters
     * only where keys repeat.
     */
    val terms: Map<String, BiographyGloss> by lazy {
        // The map is a plain HashMap, so a later add under an existing key or alias silently
        // replaces the earlier entry.
        val m = HashMap<String, BiographyGloss>()
        // 别名也登记到同一条解释上
        fun add(term: String, text: String, extra: String? = null, related: List<String> = emptyList()) {
            // One instance is shared by the main term and all its aliases, so looking up an alias
            // returns a gloss titled with the main term. For example, gloss("日元") gives the entry
            // whose term is "日主".
            val g = BiographyGloss(term, text, extra)
            m[term] = g
            // Aliases are written after the main key, so an alias that equals an existing key
            // overwrites that key's entry.
            related.forEach { m[it] = g }
        }

        // ── 日主 / 十天干 ──
        add("日主", "出生那天的天干，代表你自己；整张盘都以它为中心读。",
            "画正中那件物象，就是日主的取象。", related = listOf("日元", "日干"))
        // Each Stem is destructured by position into name, element, polarity and image, so the
        // order of Stem's fields must match. The key is name plus element: "甲" and "木" give "甲木".
        // A bare stem such as "甲" gets no entry from this loop.
        listOf(
            Stem("甲", "木", "阳", "参天大树"), Stem("乙", "木", "阴", "花草藤蔓"),
            Stem("丙", "火", "阳", "太阳"), Stem("丁", "火", "阴", "烛火灯火"),
            Stem("戊", "土", "阳", "大山厚土"), Stem("己", "土", "阴", "田园湿土"),
            Stem("庚", "金", "阳", "刀剑钢铁"), Stem("辛", "金", "阴", "珠玉首饰"),
            Stem("壬", "水", "阳", "江河大海"), Stem("癸", "水", "阴", "雨露溪水"),
        ).forEach { (name, wx, yy, x) ->
            add(name + wx, "${name}是十个天干之一，五行属${wx}，阴阳属${yy}。传统上取象为${x}。" +
                        "出生那天的天干是它，就叫“${name}${wx}日主”。")
        }

        // ── 阴阳 ──
        add("阳", "阴阳里的“阳”：偏主动、偏外放的一面。十个天干里，甲、丙、戊、庚、壬属阳。")
        add("阴", "阴阳里的“阴”：偏内收、偏柔和的一面。十个天干里，乙、丁、己、辛、癸属阴。")

        // ── 四柱 ──
        add("四柱", "出生的年、月、日、时各折成一组干支，四组合称四柱，也叫八字。",
            "展卷第一拍落下的四枚朱砂印。", related = listOf())
        // These structural terms have no aliases and no picture aside, so their cards show only
        // the explanation.
        add("天干", "干支里的上半截，十个字循环：甲乙丙丁戊己庚辛壬癸。")
        add("地支", "干支里的下半截，十二个字循环，对应十二生肖与十二时辰。")
        add("藏干", "每个地支里暗藏一到三个天干，像石头里的矿脉；读盘时要把它们也算进去。")
        add("纳音", "古人把六十组干支配上音律与五行，得到“海中金”“炉中火”这样的名字，是干支的一层诗意别名。")
        add("旬", "六十甲子每十组为一旬，以旬首命名（甲子旬、甲戌旬……）；一旬里轮空的两个地支就是空亡。")
        add("阴阳", "天干地支各分阴阳，奇数位为阳、偶数位为阴；同性相斥、异性相吸，是十神分类的依据。")

        // ── 生肖 / 空亡 ──
        add("生肖", "按农历年界的地支定属相；年柱地支换一个字，生肖就换一个。",
            related = listOf("属相"))
        add("空亡", "六十甲子按十个一旬排，每旬有两个地支轮空；落在空亡的位置，传统上读作“力量打了折扣”。",
            related = listOf("旬空"))

        // ── 月令 / 格局 / 用神 ──
        add("月令", "出生那个月的地支，决定季节与气候，是判断强弱和格局的第一依据。",
            "画里的地面：春绿、夏浓、秋霜、冬雪，都从月令来。")
        add("透干", "地支里藏着的天干在四柱的天干上也出现了，等于这股力量浮到了明面上。")
        add("通根", "天干在某个地支里有同气的藏干，像树扎到了土里，站得更稳。")
        add("身强", "日主得到的帮助多于消耗，气足；做事能扛，但容易独断。",
            "山的体量大，雾少。", related = listOf("身旺", "偏强"))
        add("身弱", "日主得到的帮助少于消耗；细腻敏感，但容易耗竭，需要外援。",
            "山小一些，雾更浓。", related = listOf("偏弱"))
        add("中和", "帮助与消耗大致相当，是传统上最理想的状态。", "山与雾都适中。")
        add("得令", "日主与出生的季节同气（比如木生在春天），最大的加分项。",
            "地面的季节和物象是同一股气。")
        add("得地", "地支里有日主的根，站得住。", "物象脚下有实地。")
        add("得势", "四柱天干里有帮日主的字，有人撑腰。", "来路上多一盏灯。")
        add("扶抑", "调衡的第一种思路：弱就扶一把，强就压一压。", related = listOf("扶抑用神"))
        add("调候", "调衡的第二种思路：看出生季节的冷暖燥湿，太冷要火，太热要水。",
            "画里缺的那一味东西，多半就是调候的答案。", related = listOf("调候用神"))
        add("通关", "调衡的第三种思路：两股力量在打架，找一个居中的来和解。", related = listOf("通关用神"))
        add("用神", "全盘最需要、最要紧的那一种五行，是所有建议的出发点。",
            "画里唯一那处暖色或凉色：火、水坑、新苗、刀、石台之一。")
        add("喜神", "辅助用神的五行，有它用神更好发挥。")
        add("忌神", "对日主最不利的五行，传统上建议回避。")

        // ── 十神 ──
        add("比肩", "与日主同类同性的字：同伴、兄弟、自己人。独立，也固执。", "并肩的小山。")
        add("劫财", "与日主同类异性的字：竞争者、合伙人。敢争，也易散财。", "并肩的小山。")
        add("食神", "日主所生、与己同性的字：表达、口福、手艺、从容的创造。", "身旁那方小灶。")
        add("伤官", "日主所生、与己异性的字：才华、叛逆、锋芒，不服管。", "身旁那方小灶，烟更大。")
        add("正财", "日主所克、与己异性的字：稳定的收入、务实、守得住的东西。", "脚边那只篮子。")
        add("偏财", "日主所克、与己同性的字：流动的财、机会、慷慨。", "脚边那只篮子。")
        add("正官", "克日主、与己异性的字：规矩、责任、名声、体面。", "身前那几级石阶。")
        add("七杀", "克日主、与己同性的字：压力、魄力、对手、险中求胜。", "身前的石阶更陡。", related = listOf("偏官"))
        add("正印", "生日主、与己异性的字：庇护、学问、母亲、靠山。", "脚边那本书。")
        add("偏印", "生日主、与己同性的字：另类的学问、直觉、孤独的滋养。", "脚边那本书。",
            related = listOf("枭神", "枭印"))
        add("十神", "把其它干支和日主的生克关系分成十类的叫法，每类一个名字。")

        // ── 十二长生（地势） ──
        add("长生", "十二长生之一：刚出生，生机初起。")
        add("沐浴", "十二长生之一：幼年洗浴，稚嫩易变。")
        add("冠带", "十二长生之一：成人加冠，开始有模样。")
        add("临官", "十二长生之一：出仕做事，正当用。", related = listOf("建禄"))
        add("帝旺", "十二长生之一：盛极，力量最足。")
        add("衰", "十二长生之一：盛极转衰，开始退。")
        add("病", "十二长生之一：气弱，需要养。")
        add("死", "十二长生之一：气尽，并非凶，只是无力。")
        add("墓", "十二长生之一：收藏入库，蛰伏。", related = listOf("库"))
        add("绝", "十二长生之一：旧气断绝，等待新生。")
        add("胎", "十二长生之一：新气成胎，暗中酝酿。")
        add("养", "十二长生之一：养育待发。")
        add("地势", "天干落在某个地支上的“生命阶段”，用十二长生表示，从长生到养循环。",
            related = listOf("十二长生", "十二运"))

        // ── 格局 ──
        add("格局", "以月令为主看全盘的结构类型，像一个人的“做事章法”。",
            "主角身边的一处小东西：灶、石阶、书、并肩的同伴、篮子，各对应一种章法。")
        add("成格", "格局的条件齐备，章法用得顺。")
        add("破格", "格局被别的力量冲坏，章法时灵时不灵，需要补救。")
        add("本气", "地支藏干里最主要的那个，力量最大。")
        add("中气", "地支藏干里次要的那个。")
        add("余气", "地支藏干里最弱的那个，只是余味。")
        add("正官格", "以正官为用的格局：守规矩、重名声、稳中求进。", "身前有石阶。")
        add("七杀格", "以七杀为用的格局：压力里出魄力，善打硬仗。", "身前石阶陡。",
            related = listOf("偏官格"))
        add("正印格", "以正印为用的格局：有靠山、重学养、慢热稳妥。", "脚边有一本书。")
        add("偏印格", "以偏印为用的格局：直觉强、路子偏、独来独往。", "脚边有一本书。",
            related = listOf("枭神格"))
        add("食神格", "以食神为用的格局：会表达、会生活、以巧取胜。", "身旁有灶。")
        add("伤官格", "以伤官为用的格局：才华外露、不服管、靠本事立身。", "身旁有灶。")
        add("正财格", "以正财为用的格局：务实勤恳，守得住。", "脚边有篮。")
        add("偏财格", "以偏财为用的格局：机会多、人脉广、来去快。", "脚边有篮。")
        add("建禄格", "月令是日主的临官位：靠自己，白手起家。", "并肩的小山。", related = listOf("禄格"))
        add("羊刃格", "月令是日主的帝旺位：力量过盛，需要约束。", "并肩的小山。",
            related = listOf("月刃格", "阳刃格"))
        // All six special-pattern names map to this one shared gloss, and each card opened from
        // them is titled "从格".
        add("从格", "日主极弱或极强到放弃平衡、顺着大势走的特殊格局。", related = listOf("从势格", "从儿格", "从财格", "从杀格", "从旺格", "从强格"))

        // ── 大运 / 流年 ──
        add("大运", "十年一段的人生阶段，由月柱推出，顺行或逆行。", "山脚那条路，每块里程石是一程。")
        add("流年", "每一年的干支，与原局和大运相互作用，是读“今年”的依据。")
        add("顺行", "大运按六十甲子顺序往后排（阳男阴女）。", "路向左延伸。")
        add("逆行", "大运按六十甲子顺序往前排（阴男阳女）。", "路向左延伸。")
        add("起运", "第一段大运开始的岁数，由出生到节气的天数折算。", "路从脚边第一块石头开始。")
        add("神煞", "古人给某些干支组合起的名字（如天乙贵人、桃花），是辅助读法，不是主线。")

        // ── 干支关系 ──
        add("合", "两个干支相亲相引，传统上读作协调、牵绊。", related = listOf("六合", "三合", "天干合"))
        add("冲", "两个地支正相对，传统上读作变动、冲突。", related = listOf("六冲", "相冲"))
        add("刑", "地支间一种相互折磨的关系，传统上读作内耗。", related = listOf("相刑"))
        add("害", "地支间一种暗中相损的关系。", related = listOf("相害", "六害"))

        // ── 五行基本 ──
        add("五行", "木火土金水，五种气的代称；盘里每个字都归属其中一种。",
            "风（金）、火、水、草木（木）、土地（土）——整幅画的天气。")
        add("木", "五行之一：生长、伸展、柔韧。", "画里的草木与新苗。")
        add("火", "五行之一：光热、表达、向上。", "画里的火与暖光。")
        add("土", "五行之一：承载、厚重、信实。", "画里的地与石。")
        add("金", "五行之一：收敛、刚断、肃杀。", "画里的风与霜。")
        add("水", "五行之一：流动、智慧、向下。", "画里的水与雾。")

        // The HashMap itself becomes the lazy value, exposed through the read-only Map type.
        m
    }

    /**
     * The lookup is an exact string match with no trimming or normalising, and it returns null for
     * any term not registered above, including bare stems.
     */
    fun gloss(term: String): BiographyGloss? = terms[term]
}

// 术语注释卡：标题行（「注」+ 词条 + 关闭），释义，以及可选的「在画里」说明。
@Composable
internal fun BiographyGlossCard(
    gloss: BiographyGloss,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // One shape instance is reused by the shadow, clip and border, so all three follow the same
    // rounded outline.
    val shape = ContinuousRoundedRectShape(16.dp)
    // Modifier order matters here. The first padding sits outside the shadow, then the card is
    // clipped, filled and bordered, and the last 16 dp padding insets the content.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        modifier = modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .iosShadow(hex("2B2A52", 0.18f), 18.dp, 0.dp, 8.dp, shape)
            .clip(shape)
            .background(BiographyStyle.paper)
            .border(0.6.dp, BiographyStyle.hair, shape)
            .padding(16.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A fixed 16 dp vermilion square acts as a stamp, with a single character drawn inside
            // at a fixed 10 sp size.
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier.size(16.dp).background(BiographyStyle.vermilion, ContinuousRoundedRectShape(2.dp)),
            ) {
                Text("注", style = TodayType.serifFixed(10f, bold = true), color = hex("FFF3E6"))
            }
            Text(gloss.term, style = TodayType.serif(16f, bold = true), color = BiographyStyle.ink)
            // The weighted empty box takes all leftover row width, pushing the close button to the
            // trailing edge whatever the term's length.
            Box(Modifier.weight(1f))
            // The 28 dp box gives the 10 dp glyph a larger tap target.
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier.size(28.dp).plainClickable {
                    // The click is logged before onClose, so it is still recorded even if the
                    // caller removes the card in response.
                    Analytics.click("biography_gloss_card_close")
                    onClose()
                },
            ) {
                InkGlyph(InkGlyphKind.Close, size = 10.dp, weight = InkGlyphWeight.Bold, color = BiographyStyle.ink3)
            }
        }
        // The explanation is wrapped in a full-width box so it gets the card's whole width.
        Box(Modifier.fillMaxWidth()) {
            BiographyGentle {
                Text(
                    text = gloss.plain, style = TodayType.serif(14f).withLineSpacing(4f),
                    color = BiographyStyle.ink,
                )
            }
        }
        // When inPicture is null the whole row is skipped, leaving only the header and the
        // explanation.
        gloss.inPicture?.let { aside ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Text("在画里", style = TodayType.serif(11f), color = BiographyStyle.vermilion)
                // The aside uses a smaller size and a lighter ink than the explanation, and it
                // starts top-aligned beside the label so that wrapped lines hang below it.
                Text(aside, style = TodayType.serif(12f).withLineSpacing(3f), color = BiographyStyle.ink2)
            }
        }
    }
}
