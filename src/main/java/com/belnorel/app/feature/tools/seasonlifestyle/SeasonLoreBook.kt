/*
 * Serves fixed seasonal content from three read-only tables, each indexed by position. LORE and
 * DISHES each hold 24 entries, one per solar term. LOOKS holds 72 entries, three per term, in the
 * same order, so entries 3k to 3k+2 belong to term k. For example, entries 0 to 2 are the 立春
 * groups. The public lookups clamp the index before reading a table. So lore(-3) reads entry 0,
 * looks(80) reads entry 71, and dishes(23) reads the last term. No lookup throws, as long as each
 * table keeps exactly 24 or 72 entries. All tables are built once when the object initializes.
 * Every call returns the same shared list or object, never a fresh copy.
 */
package com.belnorel.app.feature.tools.seasonlifestyle

/**
 * 节气内容库：
 *  - 24 节气 × 一句诗 + 出处 + 农谚 + 习俗 + 2 条应季家事
 *  - 72 候 × 2 张身边观察卡：怎么感受 + 现象 + 怎么做
 *  - 24 节气 × 3 道应季菜：3 步简化做法 + 食材清单
 */
object SeasonLoreBook {

    /** [termIndex] 0..23（立春=0 … 大寒=23），超出范围取最近的一端 */
    fun lore(termIndex: Int): SeasonLore = LORE[(termIndex.coerceIn(0, 23))]

    /** [hou] 0..71（立春初候=0 … 大寒末候=71），超出范围取最近的一端 */
    fun looks(hou: Int): List<SeasonLook> = LOOKS[hou.coerceIn(0, 71)]

    /** [termIndex] 0..23，与 lore 一致；返回这一节气的 3 道应季菜 */
    fun dishes(termIndex: Int): List<SeasonDish> = DISHES[termIndex.coerceIn(0, 23)]

    // 按候排列，每三候一个节气；每候 2 张卡：sense = 怎么感受（看/听/闻/摸/尝），再是现象和做法
    private val LOOKS: List<List<SeasonLook>> = listOf(
        // 立春
        listOf(
            SeasonLook("摸", "迎面的风", "迎着风站一分钟：不再割脸，软了一点。"),
            SeasonLook("看", "屋檐的冰凌", "白天滴水、夜里再冻，是冬天最后一茬。"),
        ),
        listOf(
            SeasonLook("看", "向阳的泥土", "蹲到墙根或花盆边：土面松了，颜色也深了。"),
            SeasonLook("看", "枝头的芽苞", "柳、杨、迎春的芽苞开始鼓，还没绽开。"),
        ),
        listOf(
            SeasonLook("看", "水面的碎冰", "靠岸的冰先裂开，碎冰顶在水上。"),
            SeasonLook("看", "浅水里的鱼影", "天好时，鱼会游到浅处晒太阳。"),
        ),
        // 雨水
        listOf(
            SeasonLook("看", "化开的水面", "河和池塘的冰化尽了，水面亮起来。"),
            SeasonLook("听", "屋檐的滴水", "雪化成水，一滴一滴落，很有节奏。"),
        ),
        listOf(
            SeasonLook("看", "天上的鸟阵", "抬头找成行的大鸟，往北飞，叫声传得很远。"),
            SeasonLook("看", "水边的白鹭和野鸭", "浅水边的水鸟，这几天多起来。"),
        ),
        listOf(
            SeasonLook("看", "枯草下的新绿", "拨开去年的枯草，根上有嫩绿。"),
            SeasonLook("闻", "雨后的泥土", "下过雨出门深吸一口：潮、微腥，是土醒了。"),
        ),
        // 惊蛰
        listOf(
            SeasonLook("看", "路边第一朵桃花", "公园、小区里，桃树先开几朵。"),
            SeasonLook("看", "花上的蜜蜂", "有花就有蜂，找一只停在花上的。"),
        ),
        listOf(
            SeasonLook("听", "清晨的鸟叫", "开窗数一数，有几种叫声。"),
            SeasonLook("看", "枝头的黄鸟", "黄鹂身子金黄、翅尾带黑，多停在高枝。"),
        ),
        listOf(
            SeasonLook("看", "高处的猛禽", "鹰在高处盘旋，几乎不拍翅膀。"),
            SeasonLook("看", "树上的斑鸠", "灰褐色，颈侧有斑，咕咕叫，这几天开始成双。"),
        ),
        // 春分
        listOf(
            SeasonLook("看", "屋檐下的燕子", "尾巴像剪刀，贴着地面低飞。"),
            SeasonLook("看", "衔泥的燕子", "水坑边找找：燕子在取泥垒窝。"),
        ),
        listOf(
            SeasonLook("听", "一声闷雷", "不是每天有，但这几天最容易听到。"),
            SeasonLook("看", "雨前的云", "云压得低、边缘发暗，风忽然变凉。"),
        ),
        listOf(
            SeasonLook("看", "云里的闪光", "先看到闪电，数几秒，再听雷，就知道有多远。"),
            SeasonLook("摸", "空气的湿", "皮肤发黏，是雨快来了。"),
        ),
        // 清明
        listOf(
            SeasonLook("看", "开花的泡桐", "淡紫色的大喇叭，开在高枝，远远就能认出。"),
            SeasonLook("闻", "桐花下的空气", "走到树下，有一点淡淡的甜味。"),
        ),
        listOf(
            SeasonLook("看", "草丛里的小鸟", "灰褐色、短尾，是鹌鹑一类，贴着地面走。"),
            SeasonLook("摸", "草地的暖", "手掌贴着草地，不凉了。"),
        ),
        listOf(
            SeasonLook("看", "雨后的彩虹", "太阳在你背后、雨在前方，才看得见。"),
            SeasonLook("看", "叶面的水珠", "雨停后，叶子上的水珠把天光都装进去了。"),
        ),
        // 谷雨
        listOf(
            SeasonLook("看", "池塘的浮萍", "水面上一小片圆圆的绿叶，根悬在水里。"),
            SeasonLook("看", "水里的小蝌蚪", "浅水处一团黑点，会摆尾。"),
        ),
        listOf(
            SeasonLook("听", "咕咕的鸠叫", "早晚最清楚，一声接一声。"),
            SeasonLook("看", "鸟在梳羽毛", "鸠停在枝上，用嘴理翅膀。"),
        ),
        listOf(
            SeasonLook("看", "头顶有冠的鸟", "戴胜头顶一撮羽冠，嘴细长，在草地上啄食。"),
            SeasonLook("看", "桑树的新叶", "嫩叶之间，有米粒大的青果。"),
        ),
        // 立夏
        listOf(
            SeasonLook("听", "夜里的蛙鸣", "水边、田边，晚上一片叫声。"),
            SeasonLook("摸", "傍晚的热", "天黑了热气还不散，该开窗了。"),
        ),
        listOf(
            SeasonLook("看", "雨后的蚯蚓", "雨后路面上爬出来的，别踩。"),
            SeasonLook("看", "松软的土", "颗粒细碎，是蚯蚓松过的。"),
        ),
        listOf(
            SeasonLook("看", "疯长的藤", "篱笆、墙边的藤蔓，一周能长出一截。"),
            SeasonLook("看", "菜地的瓜花", "黄瓜、丝瓜开始开小黄花。"),
        ),
        // 小满
        listOf(
            SeasonLook("看", "路边的苦菜", "叶边带刺、断口流白汁，开小黄花。只看，别采。"),
            SeasonLook("尝", "一口苦", "苦瓜、苦菊都行：夏天先学着吃一点苦。"),
        ),
        listOf(
            SeasonLook("看", "枯黄的细草", "荠菜一类细弱的草，开始枯黄。"),
            SeasonLook("看", "越来越密的绿荫", "树叶挡住了光，地上的草晒不到太阳。"),
        ),
        listOf(
            SeasonLook("看", "变黄的麦田", "青绿里泛出金色，是麦子熟了。"),
            SeasonLook("闻", "麦子的香", "风里有一股干燥的、带甜的麦香。"),
        ),
        // 芒种
        listOf(
            SeasonLook("看", "草叶上的小螳螂", "刚孵出，像绿色的小针，举着前足。"),
            SeasonLook("看", "疯长的野草", "一周能长一拳高。"),
        ),
        listOf(
            SeasonLook("听", "一声短促的尖叫", "伯劳站在枝头，叫声又短又尖。"),
            SeasonLook("看", "电线上的灰鸟", "伯劳爱站高处，尾巴一翘一翘。"),
        ),
        listOf(
            SeasonLook("听", "少了的鸟叫", "百舌停了，早晨比前几天安静一点。"),
            SeasonLook("看", "傍晚的云", "夏天的云高、厚、边缘发亮。"),
        ),
        // 夏至
        listOf(
            SeasonLook("看", "一年最长的白天", "晚上八点天还亮着，冬天五点就黑了。"),
            SeasonLook("看", "正午的影子", "缩到脚边，是一年里最短的。"),
        ),
        listOf(
            SeasonLook("听", "第一声蝉", "从树上传来，一声比一声长。"),
            SeasonLook("看", "树干上的蝉蜕", "找棕色的空壳，粘在树干或叶背。"),
        ),
        listOf(
            SeasonLook("看", "潮湿处的半夏", "叶子三瓣，叶柄上有小珠。只看，别采。"),
            SeasonLook("摸", "返潮的墙", "衣服晾不干，墙面和地面都返潮。"),
        ),
        // 小暑
        listOf(
            SeasonLook("摸", "风的温度", "风吹来是热的，像开着一台暖风机。"),
            SeasonLook("看", "路面上的热浪", "午后远处路面像在抖，是热空气在上升。"),
        ),
        listOf(
            SeasonLook("听", "墙根的虫鸣", "傍晚在墙边、草丛里，有短短的鸣叫。"),
            SeasonLook("看", "灯下的小虫", "夜里灯下，小虫多起来。"),
        ),
        listOf(
            SeasonLook("看", "高空的猛禽", "在高处盘旋、俯冲，影子很大。"),
            SeasonLook("看", "午后的积云", "云高得像山，有时底下发暗，会下雷阵雨。"),
        ),
        // 大暑
        listOf(
            SeasonLook("看", "夜里的萤火", "草丛边一明一灭，城里少，公园和郊外有。"),
            SeasonLook("看", "湿草堆", "落叶、腐草堆里，是萤火虫幼虫的家。"),
        ),
        listOf(
            SeasonLook("摸", "湿热的空气", "像在蒸笼里，汗出不干。"),
            SeasonLook("看", "墙角的水痕", "地面、墙角、玻璃都在出水。"),
        ),
        listOf(
            SeasonLook("听", "午后的雷雨", "来得急，去得也快。"),
            SeasonLook("看", "雨后的天", "云被冲开，天特别蓝。"),
        ),
        // 立秋
        listOf(
            SeasonLook("摸", "早晚的风", "早上和夜里风里有一丝凉，白天还热。"),
            SeasonLook("看", "天空的高度", "云变薄、天变高了。"),
        ),
        listOf(
            SeasonLook("看", "草尖的露水", "清晨出门，草叶和栏杆上一层细水珠。"),
            SeasonLook("摸", "清晨的金属", "手摸栏杆，是凉的、潮的。"),
        ),
        listOf(
            SeasonLook("听", "声音变细的蝉", "夏天的蝉声粗，现在的更细、更长。"),
            SeasonLook("看", "树叶的边", "个别叶子边缘开始发黄。"),
        ),
        // 处暑
        listOf(
            SeasonLook("看", "天上的猛禽", "鹰在高处找食，秋天它们更忙。"),
            SeasonLook("看", "地里的玉米", "穗从绿变黄，须变成棕色。"),
        ),
        listOf(
            SeasonLook("看", "早晚的薄雾", "河边、田里、小区的树间，一层薄雾。"),
            SeasonLook("看", "草木的颜色", "绿还在，但不再鲜亮，有点发灰发黄。"),
        ),
        listOf(
            SeasonLook("看", "低头的稻穗", "稻谷熟了，穗子沉得往下垂。"),
            SeasonLook("闻", "新米的味道", "米店、粮店里，新米有股清甜。"),
        ),
        // 白露
        listOf(
            SeasonLook("看", "南飞的雁阵", "找排成人字或一字形的大鸟，往南飞。"),
            SeasonLook("听", "高处的雁叫", "一声一声，很远，听到时先抬头。"),
        ),
        listOf(
            SeasonLook("看", "电线上的燕子", "成群站着，准备南飞。"),
            SeasonLook("看", "空了的燕巢", "屋檐下的泥窝，燕子不在了。"),
        ),
        listOf(
            SeasonLook("看", "挂满枝的果子", "柿子、枣、石榴，开始压弯枝头。"),
            SeasonLook("看", "啄果子的鸟", "麻雀、喜鹊叼着果子往回飞。"),
        ),
        // 秋分
        listOf(
            SeasonLook("听", "少了的雷声", "这几天几乎听不到雷。"),
            SeasonLook("看", "日出日落的时刻", "对一对：白天和黑夜差不多一样长。"),
        ),
        listOf(
            SeasonLook("看", "墙缝的小洞", "小虫用泥把洞口封小，准备过冬。"),
            SeasonLook("看", "初凉的早晨", "出门多带一件，早晚温差在拉开。"),
        ),
        listOf(
            SeasonLook("看", "退下去的水位", "河、水塘的水位降了，露出石头和滩。"),
            SeasonLook("看", "秋天的蓝", "一年里最干净的蓝天。"),
        ),
        // 寒露
        listOf(
            SeasonLook("看", "最后一批雁", "先到的是「主」，后到的是「宾」，这几天是最后一批。"),
            SeasonLook("摸", "清晨的露", "比白露时更凉，快结霜了。"),
        ),
        listOf(
            SeasonLook("看", "贝壳上的花纹", "古人说像雀鸟，去菜市场或海边看看。"),
            SeasonLook("看", "成群的麻雀", "麻雀聚成大群，往食物多的地方飞。"),
        ),
        listOf(
            SeasonLook("看", "开盛的菊花", "公园、花市里，各种颜色都有。"),
            SeasonLook("看", "山上的红叶", "枫叶、黄栌开始变色。"),
        ),
        // 霜降
        listOf(
            SeasonLook("看", "清晨的白霜", "草叶、车窗上一层细白，一碰就化。"),
            SeasonLook("看", "落满路的叶子", "梧桐、银杏的叶子铺了一地。"),
        ),
        listOf(
            SeasonLook("看", "一树金黄的银杏", "常常一夜之间，叶子齐刷刷变黄。"),
            SeasonLook("听", "脚下的落叶声", "踩上去脆脆的，沙沙响。"),
        ),
        listOf(
            SeasonLook("看", "缩着脖子的人", "街上的人开始穿厚外套、戴围巾。"),
            SeasonLook("看", "墙根的洞口", "小虫都躲进去了，洞口干干净净。"),
        ),
        // 立冬
        listOf(
            SeasonLook("看", "水面的第一层冰", "清晨水盆、水洼里结一层薄冰，一碰就碎。"),
            SeasonLook("看", "呼出的白气", "早上对着空气呼一口，白的。"),
        ),
        listOf(
            SeasonLook("摸", "清晨的土", "土表发硬，脚踩上去有轻微的咯吱声。"),
            SeasonLook("看", "草叶上的霜", "白色的，太阳一照就化。"),
        ),
        listOf(
            SeasonLook("看", "水边的贝壳", "古人把野鸡不见了和贝壳多了联系在一起。"),
            SeasonLook("看", "躲进草里的野鸟", "野鸡不再大声叫，缩在草里。"),
        ),
        // 小雪
        listOf(
            SeasonLook("看", "灰灰的天", "阴天多、晴天少，难得再见彩虹。"),
            SeasonLook("看", "窗上的水汽", "室内外温差大，窗玻璃起雾。"),
        ),
        listOf(
            SeasonLook("看", "低低的云", "云厚而低，像盖子一样压着。"),
            SeasonLook("摸", "地面的凉", "蹲下摸一摸，是凉的。"),
        ),
        listOf(
            SeasonLook("看", "门窗关紧的人家", "街上人家的门窗都闭了。"),
            SeasonLook("看", "屋顶的第一场雪", "如果下了，屋顶先白。"),
        ),
        // 大雪
        listOf(
            SeasonLook("听", "安静的清晨", "鸟叫少了，早晨特别静。"),
            SeasonLook("看", "蓬起羽毛的鸟", "麻雀把羽毛蓬起来，像一个圆团。"),
        ),
        listOf(
            SeasonLook("看", "冬天的影子", "下午三四点，影子比人长好几倍。"),
            SeasonLook("看", "日出的位置", "一年里最靠南，出得晚、落得早。"),
        ),
        listOf(
            SeasonLook("看", "地里的一点绿", "马蔺一类的草，冬天里冒出新叶。"),
            SeasonLook("闻", "冬天的空气", "冷、干净，有一点点金属味。"),
        ),
        // 冬至
        listOf(
            SeasonLook("看", "一年里最长的夜", "下午五点天就黑了。"),
            SeasonLook("摸", "冬至的土", "冷硬，蚯蚓缩成一团在下面。"),
        ),
        listOf(
            SeasonLook("看", "窗前的日影", "正午阳光斜斜进屋，照得最深。"),
            SeasonLook("看", "动物园的鹿", "它们的角在换。"),
        ),
        listOf(
            SeasonLook("看", "水面的白气", "热水、泉水冒出的白汽，比平时更明显。"),
            SeasonLook("摸", "泉水的温度", "手放进去，比空气暖和。"),
        ),
        // 小寒
        listOf(
            SeasonLook("看", "北飞的雁", "南方这几天能看到第一批往北飞。"),
            SeasonLook("看", "窗上的冰花", "玻璃上长出羽毛一样的冰纹。"),
        ),
        listOf(
            SeasonLook("看", "喜鹊的窝", "光秃秃的树杈上，一团大大的黑影。"),
            SeasonLook("看", "衔枝的喜鹊", "叼着树枝，在树杈间飞来飞去。"),
        ),
        listOf(
            SeasonLook("听", "清晨的野鸡叫", "郊外、田野里，一声高高的咯咯。"),
            SeasonLook("看", "雪地上的脚印", "下了雪，找一串小小的鸟爪印。"),
        ),
        // 大寒
        listOf(
            SeasonLook("看", "母鸡卧窝", "乡下鸡窝里，母鸡开始孵蛋。"),
            SeasonLook("看", "菜场的鸡蛋", "农家蛋这时候多起来。"),
        ),
        listOf(
            SeasonLook("看", "疾飞的猛禽", "鹰隼飞得又快又猛，找最后的食物。"),
            SeasonLook("看", "迎风走路的人", "身体前倾，围巾裹到鼻子。"),
        ),
        listOf(
            SeasonLook("看", "结得最厚的冰", "一年里最厚的一层。冰面不一定安全，在岸边看就好。"),
            SeasonLook("摸", "一块冰", "摸摸看，冰得扎手。"),
        ),
    )

    // 每节气 3 道应季家常菜：steps 3 步简化做法，shopping = 食材清单
    private val DISHES: List<List<SeasonDish>> = listOf(
        // 立春
        listOf(
            SeasonDish(
                name = "白萝卜丝汤",
                why = "「咬春」咬的就是萝卜。",
                steps = listOf("白萝卜切细丝，姜两片", "锅里少油煸姜，下萝卜丝翻炒", "加热水煮到透明，撒盐和葱花"),
                shopping = listOf("白萝卜", "姜", "葱"),
            ),
            SeasonDish(
                name = "韭菜炒鸡蛋",
                why = "头茬韭菜最嫩最香。",
                steps = listOf("韭菜切段，鸡蛋打散加一点盐", "热油炒蛋到半熟，盛出", "同锅炒韭菜断生，倒回鸡蛋翻两下"),
                shopping = listOf("韭菜", "鸡蛋"),
            ),
            SeasonDish(
                name = "春饼卷菜",
                why = "老习俗，立春吃春盘，豆芽是盘里的主菜。",
                steps = listOf("面粉加温水和成面团，擀成薄饼，蒸五分钟", "豆芽、韭菜、鸡蛋丝、胡萝卜丝分别炒熟", "饼里卷菜，趁热吃"),
                shopping = listOf("面粉", "豆芽", "韭菜", "鸡蛋", "胡萝卜"),
            ),
        ),
        // 雨水
        listOf(
            SeasonDish(
                name = "春笋炒肉丝",
                why = "春笋刚冒头，雨水前后最嫩。",
                steps = listOf("春笋剥壳切片，焯水去涩", "肉丝先下锅炒到变色", "下笋片翻炒，加酱油和盐"),
                shopping = listOf("春笋", "猪里脊", "酱油"),
            ),
            SeasonDish(
                name = "荠菜豆腐羹",
                why = "荠菜是这个时节最先上市的野菜。",
                steps = listOf("荠菜焯水切碎，豆腐切小丁", "水开下豆腐，再下荠菜", "淋水淀粉勾薄芡，点盐和香油"),
                shopping = listOf("荠菜", "嫩豆腐", "淀粉"),
            ),
            SeasonDish(
                name = "山药红枣小米粥",
                why = "雨水潮，吃点软烂暖和的。",
                steps = listOf("小米淘洗，山药去皮切块，红枣去核", "水开下小米和红枣，煮二十分钟", "下山药再煮十分钟到软烂"),
                shopping = listOf("小米", "山药", "红枣"),
            ),
        ),
        // 惊蛰
        listOf(
            SeasonDish(
                name = "冰糖蒸梨",
                why = "老习俗，惊蛰前后吃梨。",
                steps = listOf("梨去核切块，放进碗里", "加几粒冰糖和一勺水", "上锅蒸二十分钟，温着吃"),
                shopping = listOf("梨", "冰糖"),
            ),
            SeasonDish(
                name = "菠菜蛋花汤",
                why = "菠菜正嫩，十分钟能上桌。",
                steps = listOf("菠菜焯水切段", "水开，淋入蛋液", "下菠菜，加盐和香油"),
                shopping = listOf("菠菜", "鸡蛋"),
            ),
            SeasonDish(
                name = "香椿炒蛋",
                why = "香椿芽只有这几周。",
                steps = listOf("香椿芽洗净焯十秒，切碎", "鸡蛋打散，拌入香椿和盐", "热油炒到刚凝固"),
                shopping = listOf("香椿", "鸡蛋"),
            ),
        ),
        // 春分
        listOf(
            SeasonDish(
                name = "蒜香炒豌豆苗",
                why = "春分的春菜，豌豆苗嫩得掐得出水。",
                steps = listOf("蒜拍碎，豌豆苗洗净沥干", "热油下蒜爆香", "大火下豌豆苗翻炒三十秒，加盐"),
                shopping = listOf("豌豆苗", "大蒜"),
            ),
            SeasonDish(
                name = "荠菜蛋饼",
                why = "春分竖蛋，鸡蛋是这天的主角。",
                steps = listOf("荠菜焯水挤干切碎，鸡蛋加面粉和盐调成稠糊", "荠菜拌进糊里", "平底锅刷油，摊成饼，两面煎黄"),
                shopping = listOf("荠菜", "鸡蛋", "面粉"),
            ),
            SeasonDish(
                name = "草莓酸奶杯",
                why = "草莓上市，不用开火，拌一拌就是点心。",
                steps = listOf("草莓流水冲洗，去蒂切块", "杯里一层酸奶、一层草莓", "撒几粒燕麦，冷藏十分钟"),
                shopping = listOf("草莓", "酸奶", "燕麦"),
            ),
        ),
        // 清明
        listOf(
            SeasonDish(
                name = "青团",
                why = "老习俗，清明吃青团。",
                steps = listOf("艾草汁揉进糯米粉，团成面团", "包进豆沙，搓圆", "上锅蒸八分钟，刷一点油"),
                shopping = listOf("糯米粉", "艾草汁", "豆沙"),
            ),
            SeasonDish(
                name = "紫苏炒螺蛳",
                why = "老话说「清明螺，赛过鹅」。",
                steps = listOf("螺蛳清水里滴几滴油养一天吐净泥沙，剪去尾尖", "姜蒜、紫苏叶爆香，下螺蛳大火翻炒，加料酒和酱油", "加小半碗水焖五分钟，到壳口张开"),
                shopping = listOf("螺蛳", "紫苏", "姜", "大蒜", "料酒", "酱油"),
            ),
            SeasonDish(
                name = "盐水蚕豆",
                why = "春天的蚕豆嫩，带壳煮最鲜。",
                steps = listOf("蚕豆剥壳，洗净", "水里加盐，煮八分钟", "捞出沥干，趁热吃"),
                shopping = listOf("蚕豆", "盐"),
            ),
        ),
        // 谷雨
        listOf(
            SeasonDish(
                name = "泡一杯谷雨茶",
                why = "谷雨前后采的新茶，叫谷雨茶。",
                steps = listOf("水烧开，晾到八十度左右", "玻璃杯里放三克茶叶，先注一点水润茶", "再注满水，等叶子舒展，一分钟后喝"),
                shopping = listOf("新茶"),
            ),
            SeasonDish(
                name = "香椿拌豆腐",
                why = "老话说「雨前香椿嫩如丝」。",
                steps = listOf("嫩豆腐焯水，放凉切块", "香椿焯水切碎，加盐和香油拌", "铺在豆腐上"),
                shopping = listOf("嫩豆腐", "香椿"),
            ),
            SeasonDish(
                name = "油焖春笋",
                why = "鲜笋最嫩的几天。",
                steps = listOf("春笋剥壳切滚刀块，焯水", "油锅煸笋，加酱油、糖和半碗水", "小火焖十分钟，收汁"),
                shopping = listOf("鲜笋", "酱油", "冰糖"),
            ),
        ),
        // 立夏
        listOf(
            SeasonDish(
                name = "葱油蚕豆",
                why = "立夏尝三鲜，蚕豆是其中一鲜。",
                steps = listOf("蚕豆剥壳，焯水一分钟", "盛出，撒上葱花", "浇一勺热油，加盐和一点酱油拌匀"),
                shopping = listOf("蚕豆", "小葱", "酱油"),
            ),
            SeasonDish(
                name = "冰镇樱桃",
                why = "樱桃是三鲜里最先熟的水果。",
                steps = listOf("樱桃带梗，流水冲洗，淡盐水泡五分钟", "沥干，放进冷水里", "加几块冰，泡十分钟再吃"),
                shopping = listOf("樱桃", "冰块"),
            ),
            SeasonDish(
                name = "绿豆粥",
                why = "天开始热，早饭喝点清爽的。",
                steps = listOf("绿豆泡一小时", "大米淘洗，和绿豆一起下锅", "煮四十分钟到绿豆开花"),
                shopping = listOf("绿豆", "大米"),
            ),
        ),
        // 小满
        listOf(
            SeasonDish(
                name = "凉拌苦菜",
                why = "小满吃点苦，是老话。",
                steps = listOf("苦菜（苦菊也行）洗净切段", "蒜末、醋、盐、糖、香油调汁", "拌匀即吃"),
                shopping = listOf("苦菜或苦菊", "大蒜", "醋"),
            ),
            SeasonDish(
                name = "拍黄瓜",
                why = "黄瓜正脆，十分钟的凉菜。",
                steps = listOf("黄瓜拍裂切段，加盐腌十分钟倒掉水", "蒜末、醋、糖、辣油调汁", "拌匀即吃"),
                shopping = listOf("黄瓜", "大蒜", "醋"),
            ),
            SeasonDish(
                name = "薏米红豆汤",
                why = "小满前后潮，煮一锅甜汤。",
                steps = listOf("薏米和红豆提前泡一夜", "加足水，大火烧开转小火煮一小时", "加冰糖煮化"),
                shopping = listOf("薏米", "红豆", "冰糖"),
            ),
        ),
        // 芒种
        listOf(
            SeasonDish(
                name = "青梅糖水",
                why = "老习俗，芒种煮梅。",
                steps = listOf("青梅洗净，用刀划几道口", "加水和冰糖，小火煮二十分钟", "放凉，冷藏后喝"),
                shopping = listOf("青梅", "冰糖"),
            ),
            SeasonDish(
                name = "白粥配咸鸭蛋",
                why = "梅雨天没胃口，一碗白粥一个咸蛋最舒服。",
                steps = listOf("大米淘洗，加十倍水", "大火烧开转小火，煮四十分钟到黏稠", "咸鸭蛋对半切，淋几滴香油，配着吃"),
                shopping = listOf("大米", "咸鸭蛋", "香油"),
            ),
            SeasonDish(
                name = "麻酱凉面",
                why = "收麦的日子，吃新麦面最应景。",
                steps = listOf("面条煮熟，过冷水沥干", "黄瓜切丝；芝麻酱加水、酱油调稀", "拌开，浇上"),
                shopping = listOf("面条（新麦面更好）", "黄瓜", "芝麻酱", "酱油"),
            ),
        ),
        // 夏至
        listOf(
            SeasonDish(
                name = "炸酱面",
                why = "老话说「冬至饺子夏至面」。",
                steps = listOf("五花肉丁炒出油，下甜面酱小火炒香", "黄瓜丝、豆芽、胡萝卜丝备好", "面煮熟，浇酱拌匀"),
                shopping = listOf("面条", "五花肉", "甜面酱", "黄瓜", "豆芽"),
            ),
            SeasonDish(
                name = "冰镇西瓜",
                why = "最长的白天，下午切一盘。",
                steps = listOf("西瓜洗净，切开", "去皮切块，放进盘里", "冷藏半小时，别冰太久"),
                shopping = listOf("西瓜"),
            ),
            SeasonDish(
                name = "苦瓜炒蛋",
                why = "苦得清爽，夏天就这一口。",
                steps = listOf("苦瓜切片，盐腌后挤掉水", "鸡蛋炒到半熟盛出", "炒苦瓜，倒回蛋，加盐"),
                shopping = listOf("苦瓜", "鸡蛋"),
            ),
        ),
        // 小暑
        listOf(
            SeasonDish(
                name = "凉拌藕片",
                why = "藕正脆，一年里最爽口的几周。",
                steps = listOf("藕去皮切薄片，泡水", "焯水一分钟过凉", "加醋、糖、盐、香油拌匀"),
                shopping = listOf("莲藕", "醋"),
            ),
            SeasonDish(
                name = "冰糖绿豆汤",
                why = "三伏天，家里备一锅凉的。",
                steps = listOf("绿豆泡半小时，煮开后小火煮四十分钟", "加冰糖", "放凉后冷藏"),
                shopping = listOf("绿豆", "冰糖"),
            ),
            SeasonDish(
                name = "蒜爆黄鳝",
                why = "老话说「小暑黄鳝赛人参」。",
                steps = listOf("黄鳝请摊贩现杀切丝，沥干", "蒜末、姜丝爆香，大火下鳝丝，加料酒和酱油翻炒", "加少许醋和胡椒，炒一分钟出锅"),
                shopping = listOf("黄鳝丝", "大蒜", "姜", "料酒", "酱油", "醋"),
            ),
        ),
        // 大暑
        listOf(
            SeasonDish(
                name = "冬瓜排骨汤",
                why = "最热的时候，喝点清清的汤。",
                steps = listOf("排骨焯水，加姜片小火炖四十分钟", "下冬瓜块再煮十五分钟", "加盐"),
                shopping = listOf("排骨", "冬瓜", "姜"),
            ),
            SeasonDish(
                name = "凉拌凉粉",
                why = "最热的下午，来一碗凉的。",
                steps = listOf("凉粉切条，放进碗里", "蒜末、醋、生抽、辣油调汁", "浇上，撒花生碎和香菜"),
                shopping = listOf("凉粉", "大蒜", "醋", "生抽", "花生碎"),
            ),
            SeasonDish(
                name = "冰荔枝",
                why = "大暑吃荔枝，是岭南的老习惯。",
                steps = listOf("荔枝洗净，剪下果柄", "放进冰箱冷藏半小时", "剥壳去核，一次吃五六颗就好"),
                shopping = listOf("荔枝"),
            ),
        ),
        // 立秋
        listOf(
            SeasonDish(
                name = "蒜蓉蒸茄子",
                why = "不开火炒，省油又省热。",
                steps = listOf("茄子切长条，上锅蒸十分钟", "蒜末、酱油、醋、香油调汁", "淋在茄子上"),
                shopping = listOf("茄子", "大蒜", "酱油"),
            ),
            SeasonDish(
                name = "鲜桃切盘",
                why = "立秋桃子正好，贴秋膘不一定要吃肉。",
                steps = listOf("流水搓洗，去掉表面的绒毛", "去核切块", "摆盘，冷藏二十分钟"),
                shopping = listOf("桃"),
            ),
            SeasonDish(
                name = "煮玉米",
                why = "新玉米最甜，立秋前后正当季。",
                steps = listOf("剥去外层，留最里面几片嫩叶", "冷水下锅，水开后煮十五分钟", "关火再焖五分钟"),
                shopping = listOf("玉米"),
            ),
        ),
        // 处暑
        listOf(
            SeasonDish(
                name = "萝卜老鸭汤",
                why = "老话说「处暑送鸭」。",
                steps = listOf("鸭块焯水", "加姜片和水，小火炖一小时", "下白萝卜块，煮二十分钟，加盐"),
                shopping = listOf("鸭", "白萝卜", "姜"),
            ),
            SeasonDish(
                name = "莲子粥",
                why = "处暑前后莲子正好，煮一锅清淡的。",
                steps = listOf("莲子泡半小时，去掉苦芯", "大米淘洗，和莲子一起下锅", "小火煮四十分钟到黏稠，加冰糖"),
                shopping = listOf("莲子", "大米", "冰糖"),
            ),
            SeasonDish(
                name = "鲜龙眼",
                why = "龙眼上市，甜得很，一次别吃太多。",
                steps = listOf("龙眼洗净，剪下一串", "剥壳去核", "一次吃五六颗，冰箱里凉一凉更好"),
                shopping = listOf("龙眼"),
            ),
        ),
        // 白露
        listOf(
            SeasonDish(
                name = "龙眼红枣茶",
                why = "福建有「白露吃龙眼」的老话。",
                steps = listOf("干龙眼肉十颗，红枣三颗去核", "加两碗水，大火烧开转小火煮十五分钟", "加一点冰糖，温着喝"),
                shopping = listOf("龙眼肉", "红枣", "冰糖"),
            ),
            SeasonDish(
                name = "蒸红薯",
                why = "新红薯下地，蒸一锅当点心。",
                steps = listOf("红薯洗净，连皮", "蒸二十分钟，或烤箱烤四十分钟", "趁热掰开"),
                shopping = listOf("红薯"),
            ),
            SeasonDish(
                name = "泡一杯白露茶",
                why = "老话说「春茶苦，夏茶涩，要喝茶，秋白露」。",
                steps = listOf("水烧开，晾到八十五度左右", "杯里放三克茶叶，先润茶再注水", "泡一分钟，不加糖"),
                shopping = listOf("白露茶"),
            ),
        ),
        // 秋分
        listOf(
            SeasonDish(
                name = "清蒸螃蟹",
                why = "秋蟹正肥，什么都不用加。",
                steps = listOf("螃蟹刷洗干净，腹部朝上", "铺姜片，水开后蒸十五分钟", "姜醋蘸汁"),
                shopping = listOf("螃蟹", "姜", "醋"),
            ),
            SeasonDish(
                name = "清蒸芋头",
                why = "新芋头粉糯，蒸熟蘸一点糖。",
                steps = listOf("芋头洗净，带皮蒸二十五分钟", "筷子能扎透就好，剥皮", "蘸白糖吃"),
                shopping = listOf("芋头", "白糖"),
            ),
            SeasonDish(
                name = "剥一盘柚子",
                why = "秋分前后柚子上市，饭后来几瓣。",
                steps = listOf("柚子切开，剥去厚皮", "一瓣一瓣撕去外面的白膜", "码在盘里，冷藏后吃更爽"),
                shopping = listOf("柚子"),
            ),
        ),
        // 寒露
        listOf(
            SeasonDish(
                name = "芝麻糊",
                why = "老习俗，寒露吃芝麻。",
                steps = listOf("黑芝麻和大米分别小火炒香，放凉", "一起打成粉", "加热水和冰糖搅成糊"),
                shopping = listOf("黑芝麻", "大米", "冰糖"),
            ),
            SeasonDish(
                name = "剥石榴",
                why = "石榴咧嘴，是寒露的水果。",
                steps = listOf("在顶部切一圈，沿棱划几刀", "掰开，放在水盆里把籽剥出来，汁不会溅", "沥干，直接吃，或拌酸奶"),
                shopping = listOf("石榴"),
            ),
            SeasonDish(
                name = "山药排骨汤",
                why = "天凉了，一锅暖暖的汤。",
                steps = listOf("排骨焯水，炖四十分钟", "山药去皮切段下锅", "再煮十五分钟，加盐"),
                shopping = listOf("排骨", "山药"),
            ),
        ),
        // 霜降
        listOf(
            SeasonDish(
                name = "吃一只软柿子",
                why = "霜降前后，柿子最甜。",
                steps = listOf("挑熟透发软的，温水洗净", "去掉蒂", "用勺子挖着吃，皮涩，不吃也行"),
                shopping = listOf("柿子"),
            ),
            SeasonDish(
                name = "白萝卜排骨汤",
                why = "霜打过的萝卜更甜。",
                steps = listOf("排骨焯水，加姜片小火炖四十分钟", "下白萝卜块，再煮二十分钟", "加盐"),
                shopping = listOf("排骨", "白萝卜", "姜"),
            ),
            SeasonDish(
                name = "板栗烧鸡",
                why = "栗子正新，和鸡肉最配。",
                steps = listOf("鸡块焯水，板栗去壳", "炒糖色，下鸡块，加酱油和水，焖十五分钟", "下板栗再煮十五分钟，收汁"),
                shopping = listOf("鸡", "板栗", "酱油", "冰糖"),
            ),
        ),
        // 立冬
        listOf(
            SeasonDish(
                name = "白菜猪肉饺子",
                why = "老习俗，立冬吃饺子。",
                steps = listOf("肉馅加葱姜末、盐、酱油、水搅上劲", "白菜剁碎挤干水拌入，包好", "水开下锅，浮起后再煮两分钟"),
                shopping = listOf("饺子皮", "猪肉馅", "白菜", "葱姜"),
            ),
            SeasonDish(
                name = "红焖羊肉",
                why = "立冬补冬，不用名贵，热乎就行。",
                steps = listOf("羊肉切块焯水", "加姜片、葱段、酱油和料酒，水没过，小火焖一小时", "下胡萝卜块再焖二十分钟，收汁"),
                shopping = listOf("羊肉", "胡萝卜", "姜", "酱油", "料酒"),
            ),
            SeasonDish(
                name = "醋熘白菜",
                why = "立冬前后白菜最甜，也最便宜。",
                steps = listOf("白菜帮片成薄片，叶子撕成大块", "热油爆香蒜，下白菜帮大火炒", "加醋、酱油、糖，再下叶子，翻到刚软"),
                shopping = listOf("白菜", "大蒜", "醋", "酱油"),
            ),
        ),
        // 小雪
        listOf(
            SeasonDish(
                name = "煎糍粑",
                why = "小雪打糍粑，是南方的老习俗。",
                steps = listOf("糍粑切片", "平底锅刷薄油，小火两面煎到鼓起", "蘸白糖或黄豆粉"),
                shopping = listOf("糍粑", "白糖", "黄豆粉"),
            ),
            SeasonDish(
                name = "糖醋腌萝卜",
                why = "老话「小雪腌菜」，先腌最简单的。",
                steps = listOf("白萝卜切条，加盐腌半小时挤掉水", "加糖、醋、一点辣椒调汁", "泡在汁里冷藏一天"),
                shopping = listOf("白萝卜", "醋", "糖"),
            ),
            SeasonDish(
                name = "红薯粥",
                why = "小雪天冷，早晨一碗甜粥。",
                steps = listOf("红薯去皮切块", "大米淘洗，加水烧开", "下红薯块，小火煮三十分钟"),
                shopping = listOf("红薯", "大米"),
            ),
        ),
        // 大雪
        listOf(
            SeasonDish(
                name = "羊肉萝卜汤",
                why = "大雪天，喝一碗热乎的羊肉汤。",
                steps = listOf("羊肉焯水，加姜片小火炖一小时", "下萝卜块再炖二十分钟", "加盐，撒香菜"),
                shopping = listOf("羊肉", "白萝卜", "姜", "香菜"),
            ),
            SeasonDish(
                name = "红枣桂圆茶",
                why = "大雪夜长，睡前来一杯甜的。",
                steps = listOf("红枣三颗划口，桂圆肉十颗", "加两碗水，小火煮二十分钟", "加一点冰糖，温着喝"),
                shopping = listOf("红枣", "桂圆肉", "冰糖"),
            ),
            SeasonDish(
                name = "腊味饭",
                why = "腊肠一蒸，满屋是香味。",
                steps = listOf("腊肠切片，大米淘洗", "米加水煮到快收水，铺上腊肠", "焖十分钟，淋酱油"),
                shopping = listOf("腊肠", "大米", "酱油"),
            ),
        ),
        // 冬至
        listOf(
            SeasonDish(
                name = "羊肉饺子",
                why = "老话说「冬至饺子夏至面」。",
                steps = listOf("羊肉馅加姜末、葱、盐、酱油和水", "包好", "水开下锅，点三次水煮熟"),
                shopping = listOf("饺子皮", "羊肉馅", "葱"),
            ),
            SeasonDish(
                name = "酒酿圆子",
                why = "南方的冬至，一碗暖甜。",
                steps = listOf("水烧开，下小汤圆", "浮起后放入酒酿", "淋入蛋液，加一点糖桂花"),
                shopping = listOf("小汤圆", "酒酿", "鸡蛋"),
            ),
            SeasonDish(
                name = "葱姜羊肉汤",
                why = "冬至喝羊肉汤，是不少地方的习惯。",
                steps = listOf("羊肉切块焯水，加姜片和大葱段", "小火炖一个半小时到酥", "加盐和白胡椒，撒香菜"),
                shopping = listOf("羊肉", "姜", "大葱", "白胡椒", "香菜"),
            ),
        ),
        // 小寒
        listOf(
            SeasonDish(
                name = "腊八粥",
                why = "老习俗，腊八喝粥。",
                steps = listOf("大米、小米、红豆、花生、莲子提前泡一夜", "加足水，大火烧开转小火煮一小时", "加冰糖煮化"),
                shopping = listOf("大米", "小米", "红豆", "花生", "莲子", "冰糖"),
            ),
            SeasonDish(
                name = "腊肠香菇糯米饭",
                why = "广东人小寒吃糯米饭，加腊肠和香菇。",
                steps = listOf("糯米泡一夜，蒸二十五分钟", "腊肠、香菇切丁炒香", "拌入糯米翻匀"),
                shopping = listOf("糯米", "腊肠", "香菇"),
            ),
            SeasonDish(
                name = "白萝卜炖牛腩",
                why = "小寒天冷，牛肉炖到软烂最舒服。",
                steps = listOf("牛腩焯水，加姜和料酒小火炖一小时", "下萝卜块，再煮三十分钟", "加盐"),
                shopping = listOf("牛腩", "白萝卜", "姜", "料酒"),
            ),
        ),
        // 大寒
        listOf(
            SeasonDish(
                name = "白菜年糕汤",
                why = "大寒吃年糕，取「年年高」。",
                steps = listOf("白菜、肉丝炒香", "加水，下年糕片煮软", "加盐"),
                shopping = listOf("年糕", "白菜", "猪肉丝"),
            ),
            SeasonDish(
                name = "蒸八宝饭",
                why = "年前的甜点，大寒前后开始备。",
                steps = listOf("糯米泡一夜，蒸二十分钟", "碗里刷油，摆上蜜枣和红枣，铺一层糯米、夹一层豆沙，再铺糯米压实", "再蒸二十分钟，倒扣"),
                shopping = listOf("糯米", "豆沙", "红枣", "蜜枣"),
            ),
            SeasonDish(
                name = "家里小火锅",
                why = "天冷，围着一口锅最暖。",
                steps = listOf("水里放姜片、葱段烧开", "蔬菜、豆腐、肉片依次下锅", "蘸芝麻酱吃"),
                shopping = listOf("肉片", "白菜", "豆腐", "芝麻酱"),
            ),
        ),
    )

    /**
     * Lets each LORE entry read as "chore" withNote "reason". The receiver string becomes the
     * first SeasonChore constructor argument and the right-hand string becomes the second. In
     * LORE, the left side is always the short task and the right side is the one-sentence
     * explanation. Swapping them would silently put the note where the task title belongs. It is
     * private, so it only works inside this object.
     */
    private infix fun String.withNote(s: String) = SeasonChore(this, s)

    /**
     * Overloads the public lore(Int) by parameter list. The five-argument calls inside LORE
     * therefore resolve here and never to the clamped lookup. Arguments go to the SeasonLore
     * constructor in the same positional order: poem line, source, farming proverb, custom,
     * chores. Every entry in LORE passes four strings and a list of two SeasonChore values built
     * with withNote. Reordering the parameters here would misplace fields for all 24 terms at
     * once, with no compile error, since the first four are all strings.
     */
    private fun lore(poem: String, source: String, proverb: String, tradition: String, work: List<SeasonChore>) =
        SeasonLore(poem, source, proverb, tradition, work)

    // 参数依次：诗句、出处、农谚、习俗、应季家事
    private val LORE: List<SeasonLore> = listOf(

        lore(
            "律回岁晚冰霜少，春到人间草木知。",
            "张栻 · 立春偶成",
            "立春阳气转，雨水沿河边。",
            "吃春饼、咬萝卜，叫「咬春」。",
            listOf(
                "擦一遍窗户" withNote "关了一冬，窗缝里全是灰，擦完屋里亮一截。",
                "把春天要穿的外套翻出来" withNote "不用急着换，先挂到门口。",
            ),
        ),
        lore(
            "天街小雨润如酥，草色遥看近却无。",
            "韩愈 · 早春呈水部张十八员外",
            "春雨贵如油。",
            "有些地方叫「雨水节」，已嫁的女儿带着礼物回娘家。",
            listOf(
                "给衣柜放一包防潮的东西" withNote "雨水前后返潮，衣服先防住。",
                "给阳台的花松松土" withNote "土冻了一冬，板结了。",
            ),
        ),
        lore(
            "微雨众卉新，一雷惊蛰始。",
            "韦应物 · 观田家",
            "过了惊蛰节，春耕不能歇。",
            "撒石灰、熏艾草，把虫赶出屋；很多地方这天吃梨。",
            listOf(
                "洗晒床单被罩" withNote "虫子醒了，先把自己的窝收拾干净。",
                "清一遍厨房角落" withNote "柜子底、缝隙里，囤了一冬的渣。",
            ),
        ),
        lore(
            "几处早莺争暖树，谁家新燕啄春泥。",
            "白居易 · 钱塘湖春行",
            "春分秋分，昼夜平分。",
            "竖蛋、吃春菜、放风筝；古时天子春分祭日。",
            listOf(
                "带孩子放一次风筝" withNote "风向稳、不冷不热，是一年里最好放的几天。",
                "给花盆换一次土" withNote "春分是换盆的好时候。",
            ),
        ),
        lore(
            "清明时节雨纷纷，路上行人欲断魂。",
            "杜牧 · 清明",
            "清明前后，种瓜点豆。",
            "扫墓、踏青、插柳、吃青团。",
            listOf(
                "出门踏一次青" withNote "不用走远，公园里走一圈就算。",
                "给想念的人打个电话" withNote "或者写几句话，不必隆重。",
            ),
        ),
        lore(
            "好雨知时节，当春乃发生。",
            "杜甫 · 春夜喜雨",
            "谷雨前后，种瓜点豆。",
            "喝谷雨茶、赏牡丹、吃香椿。",
            listOf(
                "泡一杯新茶，坐十分钟" withNote "谷雨茶是一年里的新茶，手机放远一点。",
                "把厚被子收一床" withNote "夜里不再冷，一床薄被够了。",
            ),
        ),
        lore(
            "小荷才露尖尖角，早有蜻蜓立上头。",
            "杨万里 · 小池",
            "立夏三天遍地锄。",
            "称人、吃蛋、尝三鲜；江南吃豌豆饭。",
            listOf(
                "装好纱窗" withNote "蚊子要来了，先挡住。",
                "把凉席洗一遍晒干" withNote "夏天第一晚就能用。",
            ),
        ),
        lore(
            "梅子金黄杏子肥，麦花雪白菜花稀。",
            "范成大 · 四时田园杂兴",
            "小满小满，麦粒渐满。",
            "江南旧时祭蚕神；北方吃点苦菜，叫「吃苦」。",
            listOf(
                "试一遍空调和风扇" withNote "别等热起来才发现坏了。",
                "给鞋柜通通风" withNote "梅雨前先去一遍味。",
            ),
        ),
        lore(
            "时雨及芒种，四野皆插秧。",
            "陆游 · 时雨",
            "芒种芒种，连收带种。",
            "煮青梅；旧时送花神，饯别春天。",
            listOf(
                "给衣物做一次防潮" withNote "梅雨将来，衣柜底层先放干燥剂。",
                "检查漏水的地方" withNote "墙角、窗台、阳台，下雨前看一遍。",
            ),
        ),
        lore(
            "接天莲叶无穷碧，映日荷花别样红。",
            "杨万里 · 晓出净慈寺送林子方",
            "夏至不过不热，冬至不过不寒。",
            "北方夏至吃面，叫「夏至面」。",
            listOf(
                "傍晚出门走一圈" withNote "一年里白天最长，天黑得最晚。",
                "午后拉上窗帘" withNote "挡住太阳，屋里能少热好几度。",
            ),
        ),
        lore(
            "倏忽温风至，因循小暑来。",
            "元稹 · 咏廿四气诗",
            "小暑大暑，上蒸下煮。",
            "入伏吃饺子；晒伏——把书和衣服拿出来晒。",
            listOf(
                "晒伏：把旧书旧衣拿出来晒" withNote "老习俗，三伏天晒东西最干透。",
                "清一次冰箱" withNote "夏天最容易放坏东西。",
            ),
        ),
        lore(
            "何以消烦暑，端坐一院中。",
            "白居易 · 消暑",
            "大暑不热，五谷不结。",
            "喝伏茶、吃仙草；浙东沿海有「送大暑船」。",
            listOf(
                "给家里的老人和宠物备足水" withNote "热到极点，最容易忘了喝水。",
                "睡前用温水冲个澡" withNote "比冷水舒服，睡得也好。",
            ),
        ),
        lore(
            "睡起秋声无觅处，满阶梧桐月明中。",
            "刘翰 · 立秋",
            "早立秋，凉飕飕；晚立秋，热死牛。",
            "贴秋膘、啃西瓜叫「啃秋」。",
            listOf(
                "把空调滤网拆下来洗一遍" withNote "秋老虎还要吹几天，滤网干净些。",
                "晒一次厚被子" withNote "趁太阳还足，提前备好。",
            ),
        ),
        lore(
            "疾风驱急雨，残暑扫除空。",
            "仇远 · 处暑后风雨",
            "处暑满地黄，家家修理镰。",
            "吃鸭子；沿海这天开渔，鱼虾上市。",
            listOf(
                "给衣柜换季" withNote "薄的挪到里面，厚的拿到外面。",
                "晒枕头和被芯" withNote "夏天出的汗，趁这几天晒干。",
            ),
        ),
        lore(
            "露从今夜白，月是故乡明。",
            "杜甫 · 月夜忆舍弟",
            "白露秋分夜，一夜凉一夜。",
            "江浙喝白露茶、酿米酒；福州人吃龙眼。",
            listOf(
                "门口放一件外套" withNote "早晚出门，手边有一件。",
                "把薄被从柜里拿出来晾一晾" withNote "白露的凉从夜里进来，先备在手边。",
            ),
        ),
        lore(
            "晴空一鹤排云上，便引诗情到碧霄。",
            "刘禹锡 · 秋词",
            "白露早，寒露迟，秋分种麦正当时。",
            "古时秋分祭月，所以中秋总在秋分前后；岭南人喝「秋汤」。",
            listOf(
                "看一次月亮" withNote "秋分前后，月亮最清亮。",
                "收拾书桌" withNote "把夏天的东西收走，换成秋天的。",
            ),
        ),
        lore(
            "寒露惊秋晚，朝看菊渐黄。",
            "元稹 · 咏廿四气诗",
            "寒露不摘棉，霜打莫怨天。",
            "登高、赏菊、吃芝麻。",
            listOf(
                "出门看一片红叶" withNote "公园、山脚都有，不用走远。",
                "检查取暖设备" withNote "暖气、电热毯、油汀，先试一下。",
            ),
        ),
        lore(
            "停车坐爱枫林晚，霜叶红于二月花。",
            "杜牧 · 山行",
            "霜降杀百草。",
            "吃柿子、赏红叶、收晚稻。",
            listOf(
                "把怕冻的花搬进屋" withNote "霜一来，阳台上的花先受不住。",
                "检查门窗缝隙" withNote "贴上封条，冬天省一半风。",
            ),
        ),
        lore(
            "方过授衣月，又遇始裘天。",
            "陆游 · 立冬日作",
            "立冬补冬，补嘴空。",
            "吃饺子、补冬；古时天子立冬要迎冬，君臣换冬衣。",
            listOf(
                "换上厚被子" withNote "夜里冷得最明显的几天到了。",
                "给家人煲一锅汤" withNote "立冬补冬，不用名贵，热乎就行。",
            ),
        ),
        lore(
            "晚来天欲雪，能饮一杯无。",
            "白居易 · 问刘十九",
            "小雪腌菜，大雪腌肉。",
            "腌菜、晒鱼干、做腊肠。",
            listOf(
                "腌一罐菜或晒点干货" withNote "老话「小雪腌菜」，萝卜、白菜都行。",
                "给阳台的花盖一层膜" withNote "防冻，也防风。",
            ),
        ),
        lore(
            "千山鸟飞绝，万径人踪灭。",
            "柳宗元 · 江雪",
            "瑞雪兆丰年。",
            "腌肉、赏雪、喝羊汤。",
            listOf(
                "晴天晒被子" withNote "冬天阳光金贵，晒一次暖一周。",
                "检查燃气和取暖设备" withNote "冬天最该先查的安全。",
            ),
        ),
        lore(
            "天时人事日相催，冬至阳生春又来。",
            "杜甫 · 小至",
            "冬至大如年。",
            "北方吃饺子，南方吃汤圆；一家人要聚。",
            listOf(
                "问问家人，今晚谁回来吃饭" withNote "冬至大如年，一家人坐齐比吃什么都要紧。",
                "画一幅九九消寒图" withNote "老习俗，每天涂一笔，八十一天后春到。",
            ),
        ),
        lore(
            "小寒连大吕，欢鹊垒新巢。",
            "元稹 · 咏廿四气诗",
            "小寒大寒，冻成一团。",
            "喝腊八粥，吃菜饭、糯米饭。",
            listOf(
                "把手套、围巾、厚袜子都找出来" withNote "最冷的半个月，别等冻着了才找。",
                "检查一遍暖水袋和电热毯" withNote "最冷的半个月，别等用的时候才发现坏了。",
            ),
        ),
        lore(
            "夜深知雪重，时闻折竹声。",
            "白居易 · 夜雪",
            "过了大寒，又是一年。",
            "办年货、扫尘、尾牙。",
            listOf(
                "大扫除" withNote "老习俗年前扫尘，擦窗、洗窗帘。",
                "给家人各写一句话" withNote "贴在冰箱上，过年的时候看。",
            ),
        )
    )
}
