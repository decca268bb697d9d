/*
 * Holds a fixed, in-memory catalog of AskCard entries that is built once, when the object is first
 * accessed. Each entry is written as a named-argument call to the private card helper. That helper
 * reorders the arguments into AskCard's positional constructor and derives two float values from
 * the entry's index by cycling through a six-element ratio table. Advisor entries share one gate
 * string constant, while helper entries carry their own gate text. Nothing in the catalog changes
 * after initialization, and the card list must be built after the ratio table exists.
 */
package com.belnorel.app.feature.ask

import com.belnorel.app.ink.InkIconKind

/**
 * As a Kotlin object there is exactly one catalog instance, and its properties are initialized in
 * declaration order on first access. Callers read cards directly, and the object offers no lookup
 * helper, so finding an entry by id means scanning the list.
 */
object AskCardCatalog {
    /**
     * Every advisor entry uses this value (18 of the 29 entries), so changing it updates all of
     * their gates at once, and helper entries, which pass their own literals, are unaffected.
     * Because it is a compile-time const it is inlined at each use, so its position relative to
     * cards does not matter.
     */
    private const val advisorGate = "聊聊免费 · 可详细问"
    /**
     * Must stay declared above cards, because card() reads it while cards is being initialized. A
     * table declared later would still be null at that moment and the object's initialization
     * would fail with a NullPointerException. Lookups use index % 6, so the values repeat every
     * six indices: index 0 and index 6 both get 1.12f, and index 29 gets 29 % 6 = 5, which is
     * 0.92f. Adding or removing a value changes the ratio of nearly every entry.
     */
    private val ratios = listOf(1.12f, 0.86f, 1.0f, 0.8f, 1.20f, 0.92f)

    /**
     * Holds 29 entries, 11 with Role.helper and 18 with Role.advisor, kept in ascending index
     * order. Index values run 0 through 15 and then 17 through 29, so after that jump an entry's
     * index differs from its list position. For example, mingbian sits at position 16 but has
     * index 17, so its ratio comes from 17 % 6 = 5 (0.92f), not 16 % 6 = 4 (1.20f). Ids are unique
     * across the list, while owner and icon values repeat; more than one entry shares an owner.
     * Hook text carries explicit \n breaks that pass unchanged into AskCard.
     */
    val cards: List<AskCard> = listOf(
        card(
            index = 0, id = "rishu", role = AskCard.Role.helper,
            sign = "今天",
            title = "心里乱成一团？别急着解决，先做这五分钟",
            hook = "心乱的时候\n先做五分钟",
            benefit = "一张今日心情卡，加一件今天就能做的小事",
            peek = "先把最拖的那件事做五分钟",
            gate = "免费 · 1 分钟", owner = "日书", icon = InkIconKind.Reference,
        ),
        card(
            index = 1, id = "bingdi", role = AskCard.Role.advisor,
            sign = "家人",
            title = "总吵不到一块去？差的也许只是节奏",
            hook = "说不到一块去\n不是谁的错",
            benefit = "看清你们各自怎么想，以及一句下次能直接说的话",
            peek = "差别在节奏：你想当场说清，TA 要先静一晚",
            gate = advisorGate, owner = "并蒂", icon = InkIconKind.Relation,
        ),
        card(
            index = 2, id = "zizhai", role = AskCard.Role.advisor,
            sign = "名字",
            title = "给孩子取名，先看出处：每个字都能翻回原句",
            hook = "好名字\n读三遍\n就知道了",
            benefit = "5 个读着顺的候选名，每个字附出处原句",
            peek = null,
            gate = advisorGate, owner = "字斋", icon = InkIconKind.Naming,
        ),
        card(
            index = 3, id = "sihe", role = AskCard.Role.advisor,
            sign = "家",
            title = "家里乱，别从最乱的地方开始收",
            hook = "先收玄关\n再动书桌",
            benefit = "一份先后清单：先动哪个角落、为什么",
            peek = "先收玄关，再动书桌，每处只做一件事",
            gate = advisorGate, owner = "四合", icon = InkIconKind.Home,
        ),
        card(
            index = 4, id = "genglou", role = AskCard.Role.advisor,
            sign = "日子",
            title = "黄历说好的日子，你却没空？选日子先看这个",
            hook = "好日子\n也要\n你有空",
            benefit = "1–3 个候选日并排比较：宜忌、节气、你的空档",
            peek = null,
            gate = advisorGate, owner = "更漏", icon = InkIconKind.Memo,
        ),
        card(
            index = 5, id = "zhaoying", role = AskCard.Role.advisor,
            sign = "自己",
            title = "想了解自己，又怕被一句话定性？这样看更舒服",
            hook = "不下定论\n只做观察",
            benefit = "一份像小传的自我观察：长处、容易卡住的地方、和家人相处的方式",
            peek = "你习惯先观察，再开口",
            gate = advisorGate, owner = "照影", icon = InkIconKind.Archive,
        ),
        card(
            index = 6, id = "zhenbian", role = AskCard.Role.helper,
            sign = "梦",
            title = "梦见水，醒来心里发慌？先看看这个象",
            hook = "梦见水\n是情绪\n在流动",
            benefit = "梦里的象说了什么，以及醒来后值得做的一件小事",
            peek = "梦见水，常对应情绪在流动",
            gate = "免费 · 1 分钟", owner = "枕边", icon = InkIconKind.Dream,
        ),
        card(
            index = 7, id = "putuan", role = AskCard.Role.helper,
            sign = "心绪",
            title = "睡不着时，试试这个 5 分钟的慢呼吸",
            hook = "吸气数四\n呼气数六",
            benefit = "一段 5 分钟的引导，陪你把心放下来",
            peek = "先把呼吸放慢，数到四，再数到六",
            gate = "免费 · 5 分钟", owner = "蒲团", icon = InkIconKind.Mindful,
        ),
        card(
            index = 8, id = "yanxia", role = AskCard.Role.helper,
            sign = "家人",
            title = "家人生日又差点忘了？让它自己来提醒你",
            hook = "家人的生日\n又差点忘了",
            benefit = "一张家人图谱，到时提醒你，也陪你想怎么开口",
            peek = null,
            gate = "免费", owner = "檐下", icon = InkIconKind.Family,
        ),
        card(
            index = 9, id = "dueli", role = AskCard.Role.helper,
            sign = "日子",
            title = "「宜祭祀 忌动土」，到底在说什么？",
            hook = "宜祭祀\n忌动土",
            benefit = "把「宜忌」翻成人话，告诉你出处，以及今天实际能做什么",
            peek = "宜祭祀：老历里指祭告祖先，今天可以给长辈打个电话",
            gate = "免费 · 30 秒", owner = "读历", icon = InkIconKind.Almanac,
        ),
        card(
            index = 10, id = "jian", role = AskCard.Role.helper,
            sign = "诗",
            title = "「西出阳关无故人」，为什么一读就心酸？",
            hook = "西出阳关\n无故人",
            benefit = "一首诗，三句话讲明白，加一个今天用得上的意思",
            peek = null,
            gate = "免费 · 2 分钟", owner = "笺", icon = InkIconKind.Poetry,
        ),
        card(
            index = 11, id = "yijiang", role = AskCard.Role.helper,
            sign = "听",
            title = "通勤路上，听一段有嚼头的",
            hook = "通勤四十分钟\n听完一个道理",
            benefit = "一段闻道，边听边看逐字稿，听完可以追问",
            peek = null,
            gate = "免费", owner = "易讲", icon = InkIconKind.Listening,
        ),
        card(
            index = 12, id = "riji", role = AskCard.Role.helper,
            sign = "心情",
            title = "心情没处说？写一笔，有人回你一句",
            hook = "今天沉沉的\n我陪你坐会儿",
            benefit = "小柴、小狸或小云陪你记一笔，回你一句，每周攒成心情相册",
            peek = "今天沉沉的，我陪你坐会儿",
            gate = "免费", owner = "日记", icon = InkIconKind.Mood,
        ),
        card(
            index = 13, id = "ershisi", role = AskCard.Role.helper,
            sign = "节气",
            title = "入冬了，这几件小事别忘了做",
            hook = "入冬了\n补一补\n添件衣\n早点睡",
            benefit = "本节气的饮食起居小清单，附老话出处（不是医嘱）",
            peek = "立冬：补一补，添件衣，早点睡",
            gate = "免费 · 1 分钟", owner = "二十四", icon = InkIconKind.Season,
        ),
        card(
            index = 14, id = "sinan", role = AskCard.Role.helper,
            sign = "家",
            title = "家门到底朝哪边？拿手机量一次就知道",
            hook = "手机平放\n量三次\n取中间",
            benefit = "用手机量一次朝向，对照九宫，存成一份实测记录",
            peek = null,
            gate = "需到现场 · 约 2 分钟", owner = "司南", icon = InkIconKind.Compass,
        ),
        card(
            index = 15, id = "zhangdeng", role = AskCard.Role.helper,
            sign = "家",
            title = "今天就能做的家里小布置，只花五分钟",
            hook = "窗边\n放一盆绿",
            benefit = "按六扇窗给一个今天就能做的小布置",
            peek = null,
            gate = "免费", owner = "掌灯", icon = InkIconKind.Homecare,
        ),
        card(
            index = 17, id = "mingbian", role = AskCard.Role.advisor,
            sign = "日子",
            title = "小店开业，头三天比日子本身更要紧",
            hook = "开张\n选能守到\n收铺的那天",
            benefit = "开张日候选比较，加当天流程小提醒",
            peek = "头三天人最杂，最好选能守到收铺的那天",
            gate = advisorGate, owner = "更漏", icon = InkIconKind.ErrandOpen,
        ),
        card(
            index = 18, id = "hongjian", role = AskCard.Role.advisor,
            sign = "日子",
            title = "订婚、领证、办酒，三个日子怎么排才不打架",
            hook = "订婚 领证\n办酒\n三个日子",
            benefit = "一份婚期排期单，含各环节候选日",
            peek = null,
            gate = advisorGate, owner = "更漏", icon = InkIconKind.ErrandWedding,
        ),
        card(
            index = 19, id = "jiugong", role = AskCard.Role.advisor,
            sign = "日子",
            title = "装修三个节点，哪几天最该挑",
            hook = "动工 水电\n入住",
            benefit = "动工、水电、入住三个节点的候选日",
            peek = null,
            gate = advisorGate, owner = "更漏", icon = InkIconKind.ErrandRenovate,
        ),
        card(
            index = 20, id = "huaya", role = AskCard.Role.advisor,
            sign = "日子",
            title = "签合同、过户那天，别漏了这三样",
            hook = "证件 印章\n预约\n先备齐",
            benefit = "候选日，加办理前的准备清单（不涉投资建议）",
            peek = "证件、印章、预约，先备齐再选日子",
            gate = advisorGate, owner = "更漏", icon = InkIconKind.ErrandSign,
        ),
        card(
            index = 21, id = "gaizi", role = AskCard.Role.advisor,
            sign = "名字",
            title = "想改名或取艺名？先和原名对照着看",
            hook = "换个名字\n像换件衣裳",
            benefit = "候选名，与原名的对照",
            peek = null,
            gate = advisorGate, owner = "字斋", icon = InkIconKind.Calligraphy,
        ),
        card(
            index = 22, id = "shuming", role = AskCard.Role.advisor,
            sign = "名字",
            title = "店名好不好，念三遍就知道",
            hook = "先读三遍\n再看字面",
            benefit = "候选名，附读音、寓意与出处",
            peek = "先读三遍，念着顺口再看字面",
            gate = advisorGate, owner = "字斋", icon = InkIconKind.Objects,
        ),
        card(
            index = 23, id = "yiming", role = AskCard.Role.advisor,
            sign = "名字",
            title = "给外国朋友取中文名，音和义怎么兼顾",
            hook = "音要像\n义要好",
            benefit = "兼顾音与义的候选名",
            peek = null,
            gate = advisorGate, owner = "字斋", icon = InkIconKind.Naming,
        ),
        card(
            index = 24, id = "shaonian", role = AskCard.Role.advisor,
            sign = "亲子",
            title = "孩子的脾气，是天性还是习惯？",
            hook = "孩子的脾气\n是天性",
            benefit = "孩子的天性观察，加三条相处建议",
            peek = null,
            gate = advisorGate, owner = "照影", icon = InkIconKind.Archive,
        ),
        card(
            index = 25, id = "zeye", role = AskCard.Role.advisor,
            sign = "自己",
            title = "面临选择犹豫不决？先把这两栏分开写",
            hook = "想要的\n害怕的\n分开写",
            benefit = "一份思路整理（不预测结果）",
            peek = "先把「想要的」和「害怕的」分开写",
            gate = advisorGate, owner = "照影", icon = InkIconKind.ErrandTravel,
        ),
        card(
            index = 26, id = "heqi", role = AskCard.Role.advisor,
            sign = "家人",
            title = "吵完架，谁先开口？这一句最不尴尬",
            hook = "吵完架\n先说这一句",
            benefit = "一句开场话，加三句别说的话",
            peek = null,
            gate = advisorGate, owner = "并蒂", icon = InkIconKind.Relation,
        ),
        card(
            index = 27, id = "mengyang", role = AskCard.Role.advisor,
            sign = "亲子",
            title = "孩子不听话？先试试换个说法",
            hook = "孩子不听话\n先别讲道理",
            benefit = "沟通方式对照，加习惯养成小步骤",
            peek = null,
            gate = advisorGate, owner = "并蒂", icon = InkIconKind.Family,
        ),
        card(
            index = 28, id = "yinqin", role = AskCard.Role.advisor,
            sign = "家人",
            title = "婆媳、岳婿、亲戚，先画张关系图",
            hook = "先分清\n谁在意什么",
            benefit = "关系地图，加每位的相处要点",
            peek = "先分清谁在意什么，再谈怎么说",
            gate = advisorGate, owner = "并蒂", icon = InkIconKind.ErrandGather,
        ),
        card(
            index = 29, id = "zhangliang", role = AskCard.Role.advisor,
            sign = "家",
            title = "上传户型图，让 AI 逐间看一遍",
            hook = "每个房间\n都有它的脾气",
            benefit = "户型读图，加每个房间的整理建议",
            peek = null,
            gate = advisorGate, owner = "四合", icon = InkIconKind.Home,
        ),
    )

    /**
     * Builds one AskCard by passing arguments positionally, so their order must follow AskCard's
     * constructor rather than this helper's parameter list. Hook moves from just after title to
     * just after icon, and it is followed by a fixed null, the same ratio value twice, and the raw
     * index. Most of the arguments are Strings, so swapping two of them would still compile and
     * quietly put text in the wrong field. Every catalog entry passes peek explicitly, so none of
     * them depend on its null default.
     */
    private fun card(
        index: Int,
        id: String,
        role: AskCard.Role,
        sign: String,
        title: String,
        hook: String,
        benefit: String,
        peek: String? = null,
        gate: String,
        owner: String,
        icon: InkIconKind,
    ): AskCard = AskCard(
        id, role, sign, title,
        benefit,
        peek,
        gate, owner, icon,
        hook,
        null,
        ratios[index % ratios.size],
        ratios[index % ratios.size],
        index
    )
}
