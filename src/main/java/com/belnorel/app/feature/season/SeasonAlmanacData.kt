/*
 * Builds, once, a fixed table for the season feature: seventy-two pentad records, twenty-four
 * per-term guides, and a few shared colors. Each pentad holds two integer indices, eight Chinese
 * text strings and a SeasonSceneSpec. The scene spec picks the weather, water, plants, animals and
 * props to draw. Every pentad goes through the private createPentad helper, which passes its
 * arguments straight on to SeasonPentad. The two private colors are read only while the pentad
 * list is being built, to tint the blossom scenes. Once initialized, nothing here changes; callers
 * only read the lists and the color.
 */
package com.belnorel.app.feature.season

import androidx.compose.ui.graphics.Color

/**
 * As a Kotlin object, this is a single shared instance. Its properties are initialized in the
 * order they are written, when the object is first accessed, so all seventy-two SeasonSceneSpec
 * and SeasonPentad instances are created together at that moment. After that, every reader gets
 * the same read-only lists.
 */
object SeasonAlmanacData {

    /**
     * Blossom tint passed to Flora.Blossom by two pentads, the entries with indices (2, 0) and (2,
     * 1). The literal is in ARGB form, and its top byte 0xFF makes the color fully opaque. Keep
     * this property above pentads: object properties initialize from top to bottom, and the
     * pentads initializer reads this value while it runs.
     */
    private val pink = Color(0xFFF0B8C2)
    /**
     * Second blossom tint, also fully opaque through the 0xFF alpha byte. Only the pentad with
     * indices (4, 0) passes it to Flora.Blossom. Like pink, it must stay declared before pentads,
     * because the list reads it while it is being initialized.
     */
    private val lilac = Color(0xFFD9C6E6)

    /**
     * Entries run in ascending order of the first index, 0 through 23, and each group holds three
     * entries with second index 0, 1, 2. A pentad's position is therefore 3 * t + h; for example,
     * (9, 1) sits at 9 * 3 + 1 = 28. Any insert, removal or reorder breaks that mapping for every
     * later entry. The scenes use named arguments, so fauna, props and specialInverted can be left
     * out and fall back to SeasonSceneSpec's defaults. Ice amounts here range from 0.15 to 0.7.
     * Snow(true) appears only at (20, 1), and specialInverted is true only at (21, 1) and (23, 2).
     */
    val pentads: List<SeasonPentad> = listOf(
        createPentad(
            0,
            0,
            "东风解冻",
            "河面上的冰松了口，水在底下先动起来。",
            "天还是冷的，但风里已经没有刀子了。衣服先别减，早上出门可以慢一点，让身体跟着慢慢醒。",
            "冻结于冬，遇春风而解散。",
            "《月令七十二候集解》",
            "东风就是春风。冬天冻住的河面，被回暖的风先从边上吹化。古人把它当作一年里第一个春的信号。",
            "把窗开一条缝，让屋里换一次气。",
            "屋子闷了一冬。开窗十分钟，人会比天气更早知道春天来了。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Wind,
                water = SeasonSceneSpec.Water.Ice(0.7),
                flora = SeasonSceneSpec.Flora.Bare
            )
        ),
        createPentad(
            0,
            1,
            "蛰虫始振",
            "土里的虫子翻了个身，还没出来。",
            "人也一样：想动，但身子还沉。这几天别急着定计划，先把睡眠和饭点调规律，劲儿自然会回来。",
            "蛰，藏也；振，动也。密藏之虫，因气至而皆苏动之矣。",
            "《月令七十二候集解》",
            "蛰虫是冬眠的虫。它们在土里感到暖意，开始动，但还没出洞。「始振」就是刚刚醒、还没起床。",
            "今天起床后，拉开窗帘再做别的。",
            "晨光是最便宜的闹钟。先让光进来，身体才知道该醒了。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Ice(0.4),
                flora = SeasonSceneSpec.Flora.Sprout,
                fauna = listOf(SeasonSceneSpec.Fauna.Worms)
            )
        ),
        createPentad(0, 2, "鱼陟负冰",
            "鱼往上游，背着还没化完的碎冰。",
            "冷和暖在这几天来回拉扯。衣服按「早晚厚、中午薄」来穿，别被一个暖中午骗了。",
            "陟，升也。鱼当盛寒伏水底而遂暖，至正月阳气至则上游而近冰。",
            "《月令七十二候集解》",
            "陟是往上。水底暖了，鱼游到水面，像背着水面上的碎冰。古人看到这一幕，知道水已经从底下暖起来了。",
            "出门前看一眼今天的最低温，再决定穿什么。",
            "这几天的坑都在早晚。多看一眼，少受一次凉。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Ice(0.3),
                flora = SeasonSceneSpec.Flora.Sprout,
                fauna = listOf(SeasonSceneSpec.Fauna.FishUnderIce)
            )
        ),
        createPentad(1, 0, "獭祭鱼",
            "水獭把抓到的鱼排在岸边，像在摆一桌供。",
            "雨多了，天潮了。这几天最要紧的是别湿着：鞋、袜子、头发，哪样湿了都先弄干再说。",
            "獭，一名水狗，贼鱼者也。祭鱼，取鱼以祭天也。",
            "《月令七十二候集解》",
            "水獭捕到鱼先摆在岸上不急着吃，古人觉得像在祭祀。其实是鱼多了、好抓了——水活了。",
            "给鞋柜里常穿的那双鞋，换一双干爽的鞋垫。",
            "脚一天干，人一天舒服。雨水这半个月，这是最划算的一件事。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Drizzle,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Bare,
                fauna = listOf(SeasonSceneSpec.Fauna.Otter, SeasonSceneSpec.Fauna.Fish)
            )
        ),
        createPentad(1, 1, "候雁北",
            "大雁排着队往北飞，它们知道哪里先暖。",
            "白天明显长了，人也该往外走了。这几天适合约一件搁置很久的小事：见个人、办个手续。",
            "雁，知时之鸟。热归塞北，寒来江南。",
            "《月令七十二候集解》",
            "候雁是守时的鸟。它们从南方往北飞，就是在用翅膀告诉人：北方也要暖了。",
            "给一个很久没联系的人发条消息。",
            "大雁都在动，人也动一动。春天最适合把关系重新接上。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Sprout,
                fauna = listOf(SeasonSceneSpec.Fauna.GeeseNorth)
            )
        ),
        createPentad(
            1,
            2,
            "草木萌动",
            "枯枝上冒出一点点绿，细看才看得见。",
            "身体里也在长东西：胃口、精神、想做点什么的念头。顺着它，但别一下子加太多。",
            "是为可耕之候。",
            "《月令七十二候集解》",
            "萌是芽。草木从地里、枝头冒出芽尖。古人说这时候可以下地耕了。",
            "买一把当季的青菜，今晚就吃掉。",
            "春天的菜最嫩，也最便宜。让嘴先尝到季节。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Drizzle,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Sprout
            )
        ),
        createPentad(
            2,
            0,
            "桃始华",
            "桃花开了第一朵，粉得不好意思。",
            "这几天天气反复，人容易烦躁、上火。少争执，多喝水；把要紧的谈话挪到心平气和的时候。",
            "桃，果名，花色红，是月始开。",
            "《月令七十二候集解》",
            "华就是花。桃花是惊蛰的第一个信号，这时候开的花，颜色最浅。",
            "今天找一棵开花的树，站一分钟。",
            "一年里只有这几天，花是刚刚开的。错过就要等明年。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Blossom(pink)
            )
        ),
        createPentad(
            2,
            1,
            "仓庚鸣",
            "黄鹂在枝头叫了，声音亮得像刚洗过。",
            "春困来了。白天打哈欠是正常的，别硬扛，也别靠咖啡硬撑；午后短睡，晚上准点躺下。",
            "仓庚，黄鹂也。",
            "《月令七十二候集解》",
            "仓庚是黄鹂。它一叫，春天就有了声音。古人用鸟叫记时间，比日历更灵。",
            "午饭后闭眼二十分钟，不刷手机。",
            "春天的困是真的困，不是懒。给身体二十分钟，下午会还你两小时。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Blossom(pink),
                fauna = listOf(SeasonSceneSpec.Fauna.Oriole)
            )
        ),
        createPentad(
            2,
            2,
            "鹰化为鸠",
            "天上的鹰不见了，树上多了咕咕叫的鸠。",
            "天气温和起来，适合把冬天攒下的事一件件做掉。别贪多，一天一件就行。",
            "鹰，鸷鸟也。鸠，即今之布谷。",
            "《月令七十二候集解》",
            "古人看不到鹰、却到处是布谷鸟，就说鹰变成了鸠。其实是鹰飞走了，鸠回来了——天暖得足够让温和的鸟回家。",
            "把冬天一直没处理的一件小事，今天做掉。",
            "鹰都走了，该凶的时候过去了。现在是温和地把事做完的时候。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Grass,
                fauna = listOf(SeasonSceneSpec.Fauna.Doves)
            )
        ),
        createPentad(
            3,
            0,
            "玄鸟至",
            "燕子回来了，在老地方找去年的窝。",
            "昼夜刚好一半一半，身体容易感到「刚刚好」。这几天适合定一个小习惯，一个就够。",
            "玄鸟，燕也。",
            "《月令七十二候集解》",
            "玄是黑。玄鸟就是燕子。燕子年年回同一户人家，所以古人说它「至」，像老朋友到了。",
            "定一个每天都能做到的小事，从今天开始。",
            "春分是一年的平衡点。这时候起的头，最容易站稳。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Grass,
                fauna = listOf(SeasonSceneSpec.Fauna.Swallows)
            )
        ),
        createPentad(
            3,
            1,
            "雷乃发声",
            "远处响了今年第一声雷，闷闷的。",
            "空气开始潮暖，雨说来就来。出门带伞；心里有话也别憋着，说出来像雷一样过去就好了。",
            "阴阳相薄为雷，至此四阳渐盛，犹有阴焉，则相薄乃发声矣。",
            "《月令七十二候集解》",
            "春天的第一声雷。古人说是阴和阳撞在一起的声音。雷一响，万物就都知道春天过半了。",
            "把心里憋了一阵的话，找合适的人说出来。",
            "雷响过，天就清了。话说开，人也一样。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Thunder,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Grass
            )
        ),
        createPentad(3, 2, "始电",
            "雷声之后，天边有了闪电。",
            "天气活泼了，人也活泼。适合做需要一点「冲劲」的事：开头、报名、第一次尝试。",
            "电，阳光也。四阳盛长，值气泄时而光生焉。",
            "《月令七十二候集解》",
            "先有雷，后见电。古人说电是阳气泄出来的光。春分到这一候，天的脾气算是全醒了。",
            "报名或开始一件你拖了很久想试的事。",
            "闪电是一瞬间的事。有些开始也只需要一瞬间的决定。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Thunder,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Grass
            )
        ),
        createPentad(
            4,
            0,
            "桐始华",
            "泡桐开了，一树淡紫，像挂着小铃铛。",
            "天清气朗，是一年里最适合出门的几天。扫墓也好，踏青也好，走一走比什么都强。",
            "桐，木名，有三种：华而不实者曰白桐。",
            "《月令七十二候集解》",
            "桐是泡桐。开淡紫色的花，像一树小喇叭。它一开，清明就到了。",
            "今天走路超过半小时，去一个有树的地方。",
            "清明的空气是一年里最干净的。多走一步，多吸一口。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Blossom(lilac)
            )
        ),
        createPentad(4, 1, "田鼠化为鴽",
            "田鼠躲回洞里，田里多了小鹌鹑。",
            "天越来越暖，怕热的开始躲，喜暖的开始出来。你也可以看看：这几天自己更想待在屋里，还是出去？顺着来。",
            "鴽，鹌也。鼠阴类，阳气盛则鼠化为鴽。",
            "《月令七十二候集解》",
            "鴽是鹌鹑一类的小鸟。古人看见田鼠少了、鹌鹑多了，就说鼠变成了鸟。其实是一个躲阳，一个喜阳。",
            "把家里一处不常晒到太阳的角落，彻底晒一晒。",
            "阳气旺的时候，阴暗角落最好清理。被子、枕头、衣柜，挑一样。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Lush,
                fauna = listOf(SeasonSceneSpec.Fauna.Quail)
            )
        ),
        createPentad(
            4,
            2,
            "虹始见",
            "雨后天边挂起今年第一道彩虹。",
            "雨多晴少的几天，心情也容易阴晴不定。别跟自己较劲，雨停了就出去看看天。",
            "虹，音洪，阴阳交会之气。纯阴纯阳则虹不见。",
            "《月令七十二候集解》",
            "彩虹要雨和太阳同时在才看得见。古人说它是阴阳相交的气。它第一次出现，说明春天的雨已经暖了。",
            "下次雨停，第一时间出去看看天。",
            "彩虹只在雨刚停的几分钟里。这件事教人：别错过雨停。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Rainbow,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Grass
            )
        ),
        createPentad(
            5,
            0,
            "萍始生",
            "池塘水面浮起一层浮萍，绿得发亮。",
            "雨水和温度都够了，什么都长得快——包括湿气。这几天多开窗、少赤脚、被子勤晒。",
            "萍，水草也，与水相平故曰萍。",
            "《月令七十二候集解》",
            "浮萍是最小的水草，没有根扎土，随水漂。它一出现，说明水已经暖到能养活东西了。",
            "今天把床上的被子拿出去晒。",
            "谷雨的湿气是悄悄来的。被子晒过，晚上睡下去是干爽的。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Duckweed,
                flora = SeasonSceneSpec.Flora.Lush
            )
        ),
        createPentad(
            5,
            1,
            "鸣鸠拂其羽",
            "布谷鸟边叫边抖羽毛，催人下田。",
            "这是一年里「该做就做」的几天。手头拖着的事，别再等更好的时机了，时机就是现在。",
            "鸣鸠，即鹰所化者，布谷也。拂，过击也。",
            "《礼记·月令》",
            "布谷鸟叫「布谷、布谷」，古人听成「播谷」。它抖羽毛，是在催农人：再不种就晚了。",
            "把拖得最久的那件事，今天往前推一步。",
            "布谷鸟不会等你准备好。有些事，开始了就不晚。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Drizzle,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Lush,
                fauna = listOf(SeasonSceneSpec.Fauna.Doves)
            )
        ),
        createPentad(
            5,
            2,
            "戴胜降于桑",
            "戴胜鸟落在桑树上，桑叶肥了，蚕要上簇。",
            "春天到头了。这几天适合收尾：把春天开的头做个小结，夏天的衣服、作息也可以准备起来。",
            "戴胜，一名戴鵀，鵀头上有胜毛。",
            "《月令七十二候集解》",
            "戴胜是头上有一撮羽冠的鸟，落在桑树上，正是养蚕人最忙的时候。它是春天最后一候。",
            "把春天的衣服收一收，夏天的翻出来。",
            "再过五天就是立夏。衣柜先换季，人换季才不狼狈。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Mulberry,
                fauna = listOf(SeasonSceneSpec.Fauna.Hoopoe)
            )
        ),
        createPentad(
            6,
            0,
            "蝼蝈鸣",
            "傍晚池塘边，蛙声一下子起来了。",
            "夏天开始了，天亮得早。可以比春天再早起一点，把需要专注的事放在上午，下午热了就做轻的。",
            "蝼蝈，小虫，生穴土中，好夜出。",
            "《月令七十二候集解》",
            "蝼蝈，一说是蝼蛄，一说是青蛙。总之是傍晚在水边叫的小东西。它们一叫，夏天就有了背景音。",
            "今天的重要事，放在上午十点前做完。",
            "夏天的脑子在上午最清楚。把最难的放最前面，一天都轻松。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Lush,
                fauna = listOf(SeasonSceneSpec.Fauna.Frogs)
            )
        ),
        createPentad(6, 1, "蚯蚓出",
            "雨后地面上，蚯蚓钻了出来。",
            "地气蒸上来，人会觉得闷、腿沉。多喝温水、少坐久，隔一个小时站起来走两步。",
            "蚯蚓，即地龙也。阴而屈者，乘阳而伸见也。",
            "《月令七十二候集解》",
            "蚯蚓从土里出来，说明地底下已经热了。古人叫它地龙，觉得它一出来，地气就通了。",
            "每坐一小时，起来接杯水、走一圈。",
            "初夏的闷是从腿开始的。起来走两步，比坐着喝水管用。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Drizzle,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Lush,
                fauna = listOf(SeasonSceneSpec.Fauna.Worms)
            )
        ),
        createPentad(
            6,
            2,
            "王瓜生",
            "王瓜的藤爬上了篱笆，结出小小的瓜。",
            "万物都在抽条。你也可以给自己一点「长」的空间：学个新东西，哪怕只是一道菜。",
            "王瓜，色赤，味苦，蔓生。",
            "《月令七十二候集解》",
            "王瓜是一种野生的葫芦科藤蔓，初夏爬藤结小瓜。它长出来，古人就知道夏天的长势开始了。",
            "学做一道从没做过的菜，今天或这周末。",
            "夏天的食材最多。藤都在往上爬，人也长点新本事。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Vine
            )
        ),
        createPentad(
            7,
            0,
            "苦菜秀",
            "田埂上的苦菜开花了，黄黄的，吃起来是苦的。",
            "天热起来，人容易口干、心烦。这几天吃点苦的、清的；火气大的时候，先去喝口水再开口。",
            "苦菜，苣荬菜也。秀，华也。",
            "《月令七十二候集解》",
            "苦菜是一种野菜，小满时开黄花。古人说「小满吃苦」，苦味是这个节气的滋味。",
            "今天的菜里，加一样带苦味的：苦菜、苦瓜、莴笋叶都行。",
            "小满的苦是应季的苦。嘴里先苦一下，心里反而清。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Herbs
            )
        ),
        createPentad(
            7,
            1,
            "靡草死",
            "细弱的春草被太阳晒枯了，壮的留下来。",
            "阳光开始有杀伤力。怕晒的皮肤、怕热的人，从这几天起要有防备：帽子、遮阳、多喝水。",
            "靡草，葶苈之属。凡物感阳气而生者，则强而立；感阴气而生者，则柔而靡。",
            "《月令七十二候集解》",
            "靡草是春天长出来的细弱小草，受不了初夏的太阳，枯了。它一枯，说明阳光真的开始「硬」了。",
            "找出夏天的帽子，放在门口随手能拿的地方。",
            "细草都被晒倒了，人别硬扛。防晒从出门第一步开始。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Heat,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.DryPatches
            )
        ),
        createPentad(
            7,
            2,
            "麦秋至",
            "麦子黄了，麦田有了秋天的颜色。",
            "一件事快成了但还没成，最容易急。这几天适合把手头的事「收一收」而不是开新头。",
            "秋者，百谷成熟之期。此于时虽夏，于麦则秋，故云麦秋。",
            "《月令七十二候集解》",
            "虽然是夏天，但对麦子来说，是收获的秋天。古人把它叫「麦秋」。满而未盈——快好了，还差一点。",
            "把快完成的一件事，今天收个尾。",
            "小满的意思是「快满了」。差一点的事，就差这几天。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Wheat
            )
        ),
        createPentad(8, 0, "螳螂生",
            "草丛里刚孵出的小螳螂，举着小刀。",
            "一年里最忙的时候。忙是正常的，但别忙到忘了吃饭喝水。忙里偷个闲，不算偷懒。",
            "螳螂，草虫也。饮风食露，感一阴之气而生。",
            "《月令七十二候集解》",
            "芒种时小螳螂孵出来。古人说它「饮风食露」，是感到一点阴气才生的——夏至将近，阴气要开始回头了。",
            "今天三餐都按点吃，哪怕再忙。",
            "芒种的忙是收和种一起来。饭点守住，人就不会被忙冲垮。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Lush,
                fauna = listOf(SeasonSceneSpec.Fauna.Mantis)
            )
        ),
        createPentad(
            8,
            1,
            "鵙始鸣",
            "伯劳鸟在枝头叫了，声音尖，不好听。",
            "天热、事多，人容易说话冲。这几天开口前多停半秒，尤其对家里人。",
            "鵙，百劳也。", "《月令七十二候集解》",
            "鵙是伯劳，叫声尖利。它一叫，古人就说阴气开始动了。夏至前的闷热里，连鸟都有点急。",
            "今天对家里人说一句软话。",
            "伯劳叫得再凶也是天热。人知道自己是天热，就能先软下来。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Heat,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Lush,
                fauna = listOf(SeasonSceneSpec.Fauna.Shrike)
            )
        ),
        createPentad(
            8,
            2,
            "反舌无声",
            "春天叫得最欢的反舌鸟，忽然不叫了。",
            "梅雨快来了，天闷。这几天可以少说多做，安安静静把事做完，也是一种休息。",
            "反舌，百舌鸟也。能反复其舌，故名。至此时感阴而无声。",
            "《月令七十二候集解》",
            "反舌鸟就是百舌鸟，春天学各种叫声，到芒种末忽然安静。古人说它是感到阴气来了。热到极点前，总有一段安静。",
            "今天找一小时不听不看任何东西，只做手上的事。",
            "连最会叫的鸟都安静了。人也可以安静一小时。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Heat,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Lush
            )
        ),
        createPentad(
            9,
            0,
            "鹿角解",
            "鹿把旧角蜕下来，新角要从头长。",
            "白天到了最长，从今天起开始变短。身体也到了一个顶点：该放下的放下，别硬扛。",
            "鹿，形小山兽也，属阳，角支向前，与黄牛一同。夏至一阴生，感阴气而鹿角解。",
            "《月令七十二候集解》",
            "鹿角每年蜕一次，正在夏至。古人说阳到了头，阴刚生出，鹿就蜕角。这是一年里最有「转折」意味的一候。",
            "放下一件扛了很久、其实可以不做的事。",
            "鹿都在蜕角。夏至是放下的日子，不是硬扛的日子。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Lush,
                props = listOf(SeasonSceneSpec.Prop.Antler)
            )
        ),
        createPentad(
            9,
            1,
            "蜩始鸣",
            "知了开始叫了，一叫就是一整个夏天。",
            "真正的热开始了。午后别在太阳底下，水要多喝，饭可以清淡一点。",
            "蜩，蝉之大而黑色者。",
            "《月令七十二候集解》",
            "蜩是夏蝉，大的、黑的那种，叫声就是「知了—知了—」。它一叫，盛夏就定了。",
            "今天中午十二点到三点，不出门。",
            "知了叫得最响的时候，就是太阳最毒的时候。",
            SeasonSceneSpec(weather = SeasonSceneSpec.Weather.Heat,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Lush,
                fauna = listOf(SeasonSceneSpec.Fauna.Cicadas))),
        createPentad(
            9,
            2,
            "半夏生",
            "水边的半夏长出来了，夏天刚好过一半。",
            "热到头，人会发懒。这几天适合把节奏放慢一半：事少做一点，觉多睡一点。",
            "半夏，药名，居夏之半而生，故名。",
            "《月令七十二候集解》",
            "半夏是一种草，正好在夏天过半时长出来，所以叫这个名字。它提醒人：一半过去了。",
            "今晚比平时早睡半小时。",
            "夏至的夜最短。早睡半小时，才能把夜补够。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Heat,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Herbs
            )
        ),
        createPentad(
            10,
            0,
            "温风至",
            "风来了，却是热的，像从灶口吹出来。",
            "这几天连风都不解热。别指望自然风，该开空调开空调，该歇就歇，别跟天气赌气。",
            "至，极也。温热之风至此而极矣。",
            "《月令七十二候集解》",
            "温风是热风。小暑一到，连风都是热的，古人说热到这里算到了一个「极」。",
            "今天找一个最凉快的地方待一会儿，什么也不做。",
            "热风里没有凉快，凉快要自己找。找到了就待住。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Heat,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Lush
            )
        ),
        createPentad(
            10,
            1,
            "蟋蟀居壁",
            "蟋蟀躲到了墙根下，田里太热了。",
            "连虫子都躲阴凉。这几天的事能室内做就室内做，出门挑早晚。",
            "蟋蟀，一名蛬，一名蜻蛚，即今促织也。生土中，此时羽翼稍成，居穴之壁。",
            "《月令七十二候集解》",
            "蟋蟀原本在田里，小暑太热，就躲到墙根的阴凉处。古人观察到这一点，知道田里已经待不住人了。",
            "把这周要出门办的事，挪到早上九点前。",
            "蟋蟀都知道躲墙根。人也挑凉快的时候出门。",
            SeasonSceneSpec(weather = SeasonSceneSpec.Weather.Heat,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Lush,
                fauna = listOf(SeasonSceneSpec.Fauna.Crickets),
                props = listOf(SeasonSceneSpec.Prop.Wall))),
        createPentad(
            10,
            2,
            "鹰始鸷",
            "老鹰飞到高处，去凉快的天上练飞。",
            "地面热，高处凉。这几天如果心里烦，试着往远处、高处看看：楼顶、山上、天上。",
            "鸷，击也。鹰感阴气而鸷击。",
            "《月令七十二候集解》",
            "鸷是凶猛。小暑末，鹰飞到高空，开始教小鹰捕猎。地面热得待不住，鹰就往天上去。",
            "今天抬头看一次天，看够一分钟。",
            "鹰往高处飞是为了凉快。人往远处看是为了透气。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Heat,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Lush,
                fauna = listOf(SeasonSceneSpec.Fauna.Hawk)
            )
        ),
        createPentad(
            11,
            0,
            "腐草为萤",
            "夜里的草丛，飞起了萤火虫。",
            "最热的半个月，白天少折腾；夜晚反而是夏天最好的时候，出去走走。",
            "萤，一名丹良，一名丹鸟。腐草此时得暑湿之气，故为萤。",
            "《月令七十二候集解》",
            "古人看到萤火虫从腐草里飞出来，以为是草变的。其实萤火虫在草根下产卵，大暑时羽化。夏夜的灯。",
            "今晚天黑后，出去走十五分钟。",
            "大暑的白天是熬的，夜晚是赚的。别把夜也浪费在屋里。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Lush,
                fauna = listOf(SeasonSceneSpec.Fauna.Fireflies)
            )
        ),
        createPentad(
            11,
            1,
            "土润溽暑",
            "地是湿的，天是闷的，像蒸笼揭了盖。",
            "又热又潮，人最容易没胃口、没精神。吃清淡点、少量多次；别为没干劲自责，是天气。",
            "溽，湿也。土之气润，故蒸郁而为湿暑。",
            "《月令七十二候集解》",
            "溽暑是又湿又热。土里的水汽被蒸上来，整个天地像个蒸笼。这是一年里最难受的几天。",
            "今天喝够水，一小时一杯。",
            "蒸笼天出汗多，人却不觉得渴。按点喝，别等渴了。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Heat,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Lush
            )
        ),
        createPentad(
            11,
            2,
            "大雨时行",
            "午后一场大雨，哗地浇下来，又哗地停。",
            "雷阵雨说来就来。出门带伞；雨后的凉快是夏天的礼物，开窗接住它。",
            "前候湿暑之气蒸郁，今候则大雨时行，以退暑也。",
            "《月令七十二候集解》",
            "大暑末，午后雷阵雨常来。古人说这雨是来退暑的。一场雨过，夏天的锋芒就钝了。",
            "下一场雨停后，开窗通风十分钟。",
            "大雨过后的那阵凉，是大暑里最珍贵的东西。接住它。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Rain,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Lush
            )
        ),
        createPentad(
            12,
            0,
            "凉风至",
            "傍晚的风里，混进了一丝凉。",
            "白天还是夏天，早晚已经不是了。这几天最常见的事是晚上睡着踢被子、早上醒来嗓子干。",
            "西方凄清之风曰凉风。温变而凉气始肃也。",
            "《月令七十二候集解》",
            "立秋第一候就是一丝凉风。白天感觉不到，傍晚和清晨最明显。古人说这是西边来的风。",
            "今晚在床边放一条薄毯。",
            "立秋的凉是半夜来的。毯子在手边，人不用醒。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Wind,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Lush
            )
        ),
        createPentad(
            12,
            1,
            "白露降",
            "清晨，草叶尖上挂着一粒粒水珠。",
            "早晚有了露水，说明夜里真的凉下来了。早上出门别光脚穿凉鞋，先过渡到有后跟的鞋。",
            "大雨之后，清凉风来，而天气下降茫茫而白者，尚未凝珠，故曰白露降。",
            "《月令七十二候集解》",
            "这里的白露还不是节气，是早晨的露水开始出现。夜里凉，空气里的水汽凝在草上。",
            "明早出门前，摸一下窗台或车顶，感受一下露水。",
            "一年里第一次露水，用手摸一次就记住了：秋天开始了。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Dew,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Lush
            )
        ),
        createPentad(
            12,
            2,
            "寒蝉鸣",
            "秋蝉叫了，声音细，不像夏天那样吵。",
            "夏天的尾巴。这几天适合把夏天的习惯收一收：冰的少吃一点，空调调高一点。",
            "寒蝉，《尔雅》曰寒螿，蝉小而青紫者。",
            "《月令七十二候集解》",
            "寒蝉是秋天的蝉，比夏蝉小，颜色偏青紫，叫声是「嘶—嘶—」的。它一叫，夏天就真的在告别了。",
            "今天不吃冰的。",
            "秋蝉都换了声音，肚子也该换个季。先从一天不吃冰开始。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Yellowing,
                fauna = listOf(SeasonSceneSpec.Fauna.CicadasSmall)
            )
        ),
        createPentad(
            13,
            0,
            "鹰乃祭鸟",
            "鹰捕了鸟，排在地上，像摆一桌供。",
            "暑气退了，人也从「熬」里出来。这几天精神会好一截，适合把夏天拖着的事重新捡起来。",
            "鹰，义禽也。秋令属金，五行为义，金气肃杀，鹰感其气始捕击诸鸟，然必先祭之。",
            "《月令七十二候集解》",
            "处暑时鹰开始大量捕猎，把猎物摆开，古人觉得像祭祀。秋天的「肃杀」从这一候开始。",
            "把夏天搁下的一件事，今天重新开始。",
            "暑气一退，人就有了劲。这股劲别浪费在刷手机上。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Yellowing,
                fauna = listOf(SeasonSceneSpec.Fauna.Hawk)
            )
        ),
        createPentad(
            13,
            1,
            "天地始肃",
            "天高了，云薄了，空气里有了收的意思。",
            "秋天的爽利来了。但「肃」也意味着干：嘴唇、皮肤、嗓子都开始要水。",
            "秋者，阴之始，故曰天地始肃。",
            "《月令七十二候集解》",
            "肃是收敛、清肃。处暑第二候，天地从夏天的蓬勃转向秋天的收。天高云淡，就是从这里开始。",
            "今天放一杯水在手边，比平时多喝两杯。",
            "秋天的干是慢慢来的。先喝起来，别等嘴唇裂了。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Yellowing
            )
        ),
        createPentad(13, 2, "禾乃登",
            "稻子熟了，田里一片金黄，可以收了。",
            "有收获的几天。大的小的，这几天适合盘点一下：今年到现在，什么做成了。",
            "禾者，谷连藁秸之总名。登，成熟也。",
            "《月令七十二候集解》",
            "禾是谷类的总称，登是成熟。处暑末，稻谷熟了，可以收割。一年的收成在这一候见分晓。",
            "写下今年到现在做成的三件事。", "稻子熟了要收。自己做成的事，也要收进眼里，别白做。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Rice
            )
        ),
        createPentad(14, 0, "鸿雁来",
            "大雁从北方飞回来了，排成一行往南。",
            "天真的凉了。早晚要加衣，肚子和脚先护住。晚上开窗睡的，可以关小一点了。",
            "鸿大雁小，自北而来南也，不谓南乡，非其居耳。",
            "《月令七十二候集解》",
            "春天北去的雁，秋天回来了。鸿是大雁，雁是小雁。它们一到，秋天就坐实了。",
            "今晚睡觉，把肚子盖住。",
            "白露的凉从夜里进肚子。一条薄被盖好，早上不难受。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Yellowing,
                fauna = listOf(SeasonSceneSpec.Fauna.GeeseSouth)
            )
        ),
        createPentad(
            14,
            1,
            "玄鸟归",
            "燕子走了，窝空在屋檐下。",
            "有些事到了该告别的时候。这几天适合整理：夏天的东西收起来，用不上的送走。",
            "燕乃南方之鸟，故曰归。",
            "《月令七十二候集解》",
            "春分来的燕子，白露走。古人说它「归」，因为燕子的家在南方。一来一去，正好一个夏天。",
            "整理出一件夏天用过、现在用不上的东西，收起来或送人。",
            "燕子走得干脆。人收东西也可以干脆一点。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Yellowing,
                fauna = listOf(SeasonSceneSpec.Fauna.SwallowsLeaving)
            )
        ),
        createPentad(
            14,
            2,
            "群鸟养羞",
            "小鸟们忙着囤粮食，准备过冬。",
            "该为冬天做准备了。不用做太多，但可以开始想：厚被子在哪，秋衣秋裤够不够。",
            "羞者，所美之食。养羞者，藏之以备冬月之养也。",
            "《月令七十二候集解》",
            "羞是好吃的东西。群鸟养羞，就是鸟儿们开始储存过冬的食物。白露末，连鸟都知道冬天要来了。",
            "看一眼家里过冬的东西，缺什么记下来。",
            "鸟都在囤。人不用囤，但要知道自己缺什么。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Yellowing, fauna = listOf(
                    SeasonSceneSpec.Fauna.Sparrows
                ), props = listOf(SeasonSceneSpec.Prop.Berries)
            )
        ),
        createPentad(15, 0, "雷始收声",
            "雷不响了，天空安静下来。",
            "昼夜又一次平分。身体在这几天会感到「稳」：适合定下秋冬的作息，一旦定了就守住。",
            "雷于二月阳中发声，八月阴中收声。",
            "《月令七十二候集解》",
            "春分雷发声，秋分雷收声。半年一来一回。雷一停，秋天就彻底安静了。",
            "今天定下秋冬的上床时间，并且今晚就做到。",
            "秋分是另一个平衡点。这时候定下的作息，最容易守住一冬。",
            SeasonSceneSpec(weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.YellowLeaves)
        ),
        createPentad(
            15,
            1,
            "蛰虫坯户",
            "虫子们把洞口用土封小，准备猫冬。",
            "天越来越凉，人也开始「往里收」：想待在家、想吃热的。顺着它，但别一下子不出门了。",
            "坯，益其蛰穴之户，使通明处稍小，至寒甚乃墐塞之也。",
            "《月令七十二候集解》",
            "坯是培土。虫子把洞口用土封小一点，留一点透气，等更冷时再全封上。秋分的虫，已经在为冬天做准备了。",
            "把门窗的缝检查一遍，该堵的堵上。",
            "虫子都在封洞口。家里的风口也是这几天该看看的。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.YellowLeaves, fauna = listOf(
                    SeasonSceneSpec.Fauna.Worms
                ), props = listOf(SeasonSceneSpec.Prop.Burrow)
            )
        ),
        createPentad(15, 2, "水始涸",
            "溪水变浅了，露出了河床的石头。",
            "天干物燥的开始。嗓子、皮肤、嘴唇都会先知道。多喝水、少熬夜，屋里放盆水也行。",
            "水本气之所为，春夏气至，故长，秋冬气返，故涸也。",
            "《月令七十二候集解》",
            "涸是干。秋分末，雨水少了，江河的水位降下去。古人说水跟着气走：春夏涨，秋冬落。",
            "今晚在卧室放一杯或一盆水。",
            "秋天的干是夜里偷走的。屋里有水，早上嗓子不会哑。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Dry,
                flora = SeasonSceneSpec.Flora.Reeds
            )
        ),
        createPentad(16, 0, "鸿雁来宾",
            "最后一批大雁也到了，像迟到的客人。",
            "深秋了。这几天早晚明显冷，中午还有太阳。穿脱方便的衣服最好，别一件厚的扛一天。",
            "雁以仲秋先至者为主，季秋后至者为宾。",
            "《月令七十二候集解》",
            "白露时先到的雁是主人，寒露时后到的是客人。「来宾」就是最后一批雁也到了。秋天到这里，已经深了。",
            "今天穿可以一层层脱的衣服出门。",
            "寒露的早晚和中午差一件衣服。穿对了，一天都舒服。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.YellowLeaves,
                fauna = listOf(SeasonSceneSpec.Fauna.GeeseSouth)
            )
        ),
        createPentad(
            16,
            1,
            "雀入大水为蛤",
            "麻雀不见了，海边多了花纹像雀的蛤。",
            "天冷了，小东西都躲起来。你也可以把生活收小一点：少赶场，多在家，把屋子弄暖和。",
            "雀，小鸟也。大水，海也。蛤，蚌属。",
            "《月令七十二候集解》",
            "古人看见麻雀少了、海边蛤蜊多了，花纹又像，就说雀变成了蛤。其实是雀躲起来过冬了。深秋，连小鸟都不出来了。",
            "今天不安排晚上出门，在家把屋子弄暖和。",
            "麻雀都躲起来了。深秋的夜，家里最好。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.YellowLeaves, fauna = listOf(
                    SeasonSceneSpec.Fauna.Sparrows
                ), props = listOf(SeasonSceneSpec.Prop.Clams)
            )
        ),
        createPentad(
            16,
            2,
            "菊有黄华",
            "菊花开了，黄的，在秋风里一点不怯。",
            "重阳就在这几天。适合登高、看看远处，也适合给家里老人打个电话。",
            "草木皆华于阳，独菊华于阴，故言有桃桐之华皆不言色，而独菊言者，其色正应季秋土旺之时也。",
            "《月令七十二候集解》",
            "别的花都在春夏开，只有菊花在秋天开。古人特别看重它，说它的黄正是秋末「土旺」的颜色。重阳赏菊，就是这一候。",
            "给家里的长辈打个电话，或者去看看。",
            "菊花在冷天开，是说秋天也有好东西。重阳，是看望老人的日子。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Chrysanthemum
            )
        ),
        createPentad(
            17,
            0,
            "豺乃祭兽",
            "山里的豺捕了猎物，排在地上，开始为过冬储备。",
            "秋天的最后半个月。这几天适合「备」：备冬衣、备厚被、备一点过冬的心情。",
            "豺，俗名豺狗。祭兽，以兽而祭天报本也。",
            "《月令七十二候集解》",
            "霜降时豺开始大量捕猎，把猎物摆开。春天獭祭鱼，秋天豺祭兽，一头一尾，都是在为过冬储备。",
            "把厚被子拿出来晒一晒，放在床边。",
            "豺都在备冬粮。人备一床被子，就够了。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Fog,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.YellowLeaves
            )
        ),
        createPentad(17, 1, "草木黄落",
            "叶子黄了，一阵风，落了一地。",
            "落叶的几天，人也容易伤感。不必抵抗，秋天就是这样。走一走、晒晒太阳，比躺着好。",
            "色黄而摇落也。",
            "《月令七十二候集解》",
            "草木的叶子变黄，脱落。这是秋天最直观的样子。古人只用四个字，不多说。",
            "今天在有落叶的地方走十分钟，踩一踩叶子。",
            "落叶是秋天在说再见。踩一踩，人会轻松一点。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Wind,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.FallenLeaves
            )
        ),
        createPentad(
            17,
            2,
            "蛰虫咸俯",
            "虫子们都低着头，缩进了洞里，一动不动。",
            "秋天到头了，再过几天就是立冬。这几天把秋天的事收尾，不要再开新的。",
            "咸，皆也。俯，蛰伏也。",
            "《月令七十二候集解》",
            "咸是全部，俯是低头伏着。所有的虫子都进洞不动了。秋天的最后一候，万物准备好了过冬。",
            "把秋天开的一件事收个尾，或者明确地停掉。",
            "虫子都不动了。该收的收，该停的停，冬天才轻松。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Bare,
                props = listOf(SeasonSceneSpec.Prop.Burrow)
            )
        ),
        createPentad(18, 0, "水始冰",
            "水面上结了一层薄冰，一碰就碎。",
            "冬天开始了。早上的水是凉的，出门的风是硬的。手脚先冷的人，手套和厚袜子该上了。",
            "水面初凝，未至于坚也。",
            "《月令七十二候集解》",
            "立冬第一候，水面刚刚结冰，还很薄。古人只说「始」，是说冬天刚开了个头。",
            "今天把手套和厚袜子找出来，放在门口。", "水都结冰了，手脚最先知道冷。先把它们护好。",
            SeasonSceneSpec(weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Ice(0.15),
                flora = SeasonSceneSpec.Flora.Bare)),
        createPentad(
            18,
            1,
            "地始冻",
            "地面硬了，踩上去有了响声。",
            "冷到地了。这几天最好早睡晚起，等太阳出来再出门；屋里暖和比什么都重要。",
            "土气凝寒，未至于拆。",
            "《月令七十二候集解》",
            "土地开始冻硬，但还没裂开。立冬第二候，冷从水到了地。古人说「未至于拆」，还没到最冷。",
            "今晚比平时早睡半小时。",
            "地都冻了，夜长了。冬天的觉，要睡够。",
            SeasonSceneSpec(weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Ice(0.2),
                flora = SeasonSceneSpec.Flora.FrostGround)
        ),
        createPentad(
            18,
            2,
            "雉入大水为蜃",
            "野鸡不见了，海里多了花纹像它的大蛤。",
            "万物都躲起来过冬。你也可以把社交收一收，多和家人在一起，少赶场。",
            "雉，野鸡。蜃，大蛤。",
            "《月令七十二候集解》",
            "和寒露的「雀入大水为蛤」一样，古人看见野鸡少了、大蛤多了，就说野鸡变成了蛤。其实是野鸡躲起来了。",
            "这周安排一顿和家里人一起吃的饭。",
            "野鸡都躲回家了。冬天，家是最暖和的地方。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Pond,
                flora = SeasonSceneSpec.Flora.Bare, fauna = listOf(
                    SeasonSceneSpec.Fauna.Pheasant
                )
            )
        ),
        createPentad(
            19,
            0,
            "虹藏不见",
            "天阴着，彩虹藏起来了，整个冬天都不会出现。",
            "天开始常阴。阴天人容易闷、没劲、想睡。多开灯、多出门见太阳、多见人。",
            "阴阳气交而为虹，此时阴盛阳伏，故虹藏不见。",
            "《月令七十二候集解》",
            "清明「虹始见」，小雪「虹藏不见」。彩虹要阴阳相交才有，冬天阳气藏起来，彩虹就没了。",
            "今天多开一盏灯，把屋里弄亮一点。",
            "彩虹都藏了，光要自己造。屋里亮，人的心情就不容易暗。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Overcast,
                water = SeasonSceneSpec.Water.Ice(0.3),
                flora = SeasonSceneSpec.Flora.Bare
            )
        ),
        createPentad(
            19,
            1,
            "天气上升地气下降",
            "天往上走，地往下沉，中间空荡荡的。",
            "天地「不通」的几天，人也容易觉得和外界隔着一层。正常的。做点手上的活儿，煮点热的吃。",
            "天气上升，地气下降，天地不通，闭塞而成冬。",
            "《礼记·月令》", "古人认为天气往上、地气往下，两者不再交流，万物就停止生长。这是对冬天最抽象的一句描述。",
            "今天煮一锅热汤，或者一锅粥。",
            "天地都不通了，人靠一碗热的通一通。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Fog,
                water = SeasonSceneSpec.Water.Ice(0.4),
                flora = SeasonSceneSpec.Flora.Bare
            )
        ),
        createPentad(
            19,
            2,
            "闭塞而成冬",
            "门窗关严了，炉子生起来了，冬天成了。",
            "真正的冬天来了。该收的全收好，剩下的事就是：吃好、睡好、暖和。",
            "闭塞而成冬。", "《礼记·月令》",
            "小雪的最后一候只有五个字：关起门来，冬天就成了。没有更多解释，古人说到这里就不说了。",
            "今天给自己做一件暖和的小事：泡脚、热水袋、一杯热茶都算。",
            "冬天成了。接下来的日子，暖和是唯一的任务。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Snow(false),
                water = SeasonSceneSpec.Water.Ice(0.5),
                flora = SeasonSceneSpec.Flora.Bare
            )
        ),
        createPentad(
            20,
            0,
            "鹖鴠不鸣",
            "山里的寒号鸟不叫了，太冷了。",
            "冷到连叫唤的劲都没有。这几天别逼自己做需要热情的事，把要紧的事做了，其他的放一放。",
            "鹖鴠，夜鸣求旦之鸟，亦名寒号虫。此时阴盛，故不鸣。",
            "《月令七十二候集解》",
            "鹖鴠就是寒号鸟，传说它夜里叫着盼天亮。大雪一到，连它都不叫了。冷到极处，万物无声。",
            "今天只做一件最要紧的事，其他的明天再说。",
            "寒号鸟都不叫了。人少做一点，不叫偷懒。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Snow(false),
                water = SeasonSceneSpec.Water.Ice(0.6),
                flora = SeasonSceneSpec.Flora.Bare
            )
        ),
        createPentad(
            20,
            1,
            "虎始交",
            "深山里，老虎开始求偶。阳气在最冷处生出来。",
            "最冷的时候，反而是转折的开始。这几天可以悄悄想一想：明年想做什么。不用写，想想就好。",
            "虎，猛兽。故《本草》曰能避恶魅，今感微阳气，益甚也，故相与而交。",
            "《月令七十二候集解》",
            "老虎在大雪时求偶。古人说它感到了一丝「微阳」。冬至快到，阳气要从最深处回来了。",
            "今天想一件明年想做的事，不用告诉别人。",
            "老虎在最冷的时候开始新一轮。人也可以在最冷的时候起个念头。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Snow(true),
                water = SeasonSceneSpec.Water.Ice(0.7),
                flora = SeasonSceneSpec.Flora.Bare
            )
        ),
        createPentad(
            20,
            2,
            "荔挺出",
            "雪地里，一种叫荔的小草冒出了尖。",
            "雪下着，有东西在底下长。这几天如果觉得什么都停了，去看看阳台上的绿植——它们知道春天在排队。",
            "荔，《本草》谓之蠡实，即马薤也。",
            "《月令七十二候集解》",
            "荔是一种像韭菜的草，叫马蔺。大雪时它从雪里冒出来，古人惊讶于它感到了阳气。最冷的时候，最早的绿。",
            "给家里的一盆绿植浇一次水，看看它。",
            "雪里都有草在长。家里的绿植，是冬天最近的春天。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Snow(false),
                water = SeasonSceneSpec.Water.Ice(0.7),
                flora = SeasonSceneSpec.Flora.SnowSprout
            )
        ),
        createPentad(21, 0, "蚯蚓结",
            "土里的蚯蚓蜷成一团，像打了结。",
            "夜最长的一天。从今天起白天开始变长，但最冷的日子还在后面。这几天：早回家、吃顿好的。",
            "六阴寒极之时，蚯蚓交相结而如绳也。",
            "《月令七十二候集解》",
            "蚯蚓是阴性的虫，冬至阴到极点，它们在土里蜷成一团。古人说像绳子打结。",
            "今天准点下班，回家吃饭。",
            "「冬至大如年」。这一天的饭，和谁吃，比吃什么重要。",
            SeasonSceneSpec(weather = SeasonSceneSpec.Weather.Snow(false),
                water = SeasonSceneSpec.Water.Frozen,
                flora = SeasonSceneSpec.Flora.Bare, fauna = listOf(
                    SeasonSceneSpec.Fauna.WormsCurled
                ))),
        createPentad(
            21,
            1,
            "麋角解",
            "麋鹿蜕了角，和夏至的鹿正好相反。",
            "一年里第二个转折。夏至鹿蜕角，冬至麋蜕角。身体也在转：该放下的，趁这几天放下。",
            "麋，形大。鹿属阳，麋属阴。夏至一阴生，鹿感阴气而角解；冬至一阳生，麋感阳气而角解。",
            "《月令七十二候集解》",
            "麋是四不像，角朝后，古人认为属阴。冬至阳气初生，它就蜕角。和夏至「鹿角解」是一对。",
            "放下一件今年一直想放又没放下的事。",
            "麋角都蜕了。冬至是一年里第二个放下的日子。",
            SeasonSceneSpec(weather = SeasonSceneSpec.Weather.Snow(false),
                water = SeasonSceneSpec.Water.Frozen,
                flora = SeasonSceneSpec.Flora.Bare, props = listOf(
                    SeasonSceneSpec.Prop.Antler
                ), specialInverted = true)),
        createPentad(
            21,
            2,
            "水泉动",
            "冰层底下，泉水悄悄开始流。",
            "表面冻着，底下在动。这几天可以悄悄动起来：伸展、散步、做一点点新年的准备。",
            "水者天一之阳所生，阳生而动，今一阳初生故云耳。",
            "《月令七十二候集解》",
            "冬至末，地底的泉水开始流动。古人说水是阳气生的，阳气回来，水就动了。冰面还冻着，底下已经不一样了。",
            "今天在家做十分钟伸展。",
            "泉水在冰底下动。人也可以在屋里先动起来。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Stream,
                flora = SeasonSceneSpec.Flora.Bare
            )
        ),
        createPentad(22, 0, "雁北乡",
            "大雁感到了北方的暖意，开始往回飞。",
            "一年里最冷的半个月。但大雁已经在往北飞了——冷是真的，转折也是真的。穿够，等着。",
            "乡，向导之义。二阳之候，雁将避热而回。",
            "《月令七十二候集解》",
            "小寒时南方的雁开始往北飞。它们比人先知道：北方要暖了。虽然现在最冷。",
            "今天出门，穿上最暖的那一件。",
            "小寒是一年最冷。大雁往北是它们的事，人先穿暖。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Frozen,
                flora = SeasonSceneSpec.Flora.Bare, fauna = listOf(
                    SeasonSceneSpec.Fauna.GeeseNorth
                )
            )
        ),
        createPentad(
            22,
            1,
            "鹊始巢",
            "喜鹊开始衔枝搭窝，为春天做准备。",
            "虽然冷，但该准备年了。这几天适合列个清单：年货、要见的人、要收拾的屋子。",
            "鹊，喜鹊也。鹊巢之门每向太岁，冬至天元之始，至后二阳已得来年之节气，鹊遂可为巢，知所向也。",
            "《月令七十二候集解》",
            "喜鹊在小寒开始搭窝。古人说它知道来年的方向。最冷的时候开始筑巢，是为了春天。",
            "列一张过年要做的事的清单。",
            "喜鹊都开始搭窝了。年，也要从一张清单开始。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Frozen,
                flora = SeasonSceneSpec.Flora.Bare,
                fauna = listOf(SeasonSceneSpec.Fauna.Magpie),
                props = listOf(SeasonSceneSpec.Prop.Nest)
            )
        ),
        createPentad(22, 2, "雉始雊",
            "野鸡叫了，声音在冷空气里传得很远。",
            "冷到极点，声音反而传得远。这几天说话、做事都会「传得远」——好话多说几句。",
            "雉，文明之禽，阳鸟也。雊，雌雄之同鸣也，感于阳而后有声。",
            "《月令七十二候集解》",
            "雉是野鸡，雊是叫。小寒末野鸡开始叫，古人说是感到阳气了。冷到最深处，有了声音。",
            "今天当面夸一个人。",
            "野鸡的叫声在冷天传得最远。好话也是。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Frozen,
                flora = SeasonSceneSpec.Flora.Bare, fauna = listOf(
                    SeasonSceneSpec.Fauna.Pheasant
                )
            )
        ),
        createPentad(
            23,
            0,
            "鸡始乳",
            "母鸡开始孵蛋，窝里暖烘烘的。",
            "最后一个节气。年近了，人往家走。这几天适合照顾身边的人：做顿饭、打扫、陪一陪。",
            "乳，育也。马牛羊曰生，鸡曰乳。",
            "《月令七十二候集解》",
            "鸡在大寒开始孵小鸡。古人说家畜生崽叫「生」，鸡孵蛋叫「乳」。最冷的时候，新生命在窝里暖着。",
            "给家里人做一顿饭，或者陪着一起做。",
            "母鸡孵蛋是守着。大寒的暖，也是守出来的。",
            SeasonSceneSpec(
                weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Frozen,
                flora = SeasonSceneSpec.Flora.Bare, fauna = listOf(
                    SeasonSceneSpec.Fauna.Hens
                )
            )
        ),
        createPentad(
            23,
            1,
            "征鸟厉疾",
            "鹰隼在天上飞得又快又狠，要在冬天的最后抓紧捕食。",
            "年前最忙的几天。事多、人多、杂。做事利落一点，但别把自己绷断了。",
            "征鸟，鹰隼之属，杀气盛极，故猛烈迅疾而善于击也。",
            "《月令七十二候集解》",
            "征鸟是鹰隼一类猛禽。大寒时它们飞得最快最猛，因为冬天最后的食物最难找。",
            "今天把年前要办的事，按轻重排个顺序。",
            "鹰快是因为知道抓什么。人忙，也要知道先抓什么。",
            SeasonSceneSpec(weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Frozen,
                flora = SeasonSceneSpec.Flora.Bare, fauna = listOf(
                    SeasonSceneSpec.Fauna.Hawk
                )
            )
        ),
        createPentad(23, 2, "水泽腹坚",
            "湖面冻到了最厚，冰的中间最硬。再过几天，就是立春。",
            "一年最后一候。冰最厚的时候，离化也最近。这几天把这一年收好，然后等。",
            "阳气未达，东风未至，故水泽正结而坚。", "《月令七十二候集解》",
            "腹是中间。水泽腹坚，是说湖面的冰连中间都冻实了，一年里最厚。然后——东风就要来了。",
            "写一句话，给明年的自己。",
            "冰最厚，春最近。这一候之后，就是东风解冻。",
            SeasonSceneSpec(weather = SeasonSceneSpec.Weather.Clear,
                water = SeasonSceneSpec.Water.Frozen,
                flora = SeasonSceneSpec.Flora.Bare, specialInverted = true)),
    )

    /**
     * Passes its eleven arguments, in the same order, to the SeasonPentad constructor and returns
     * the new instance unchanged. No index or string is checked, so an out-of-range t or h, or an
     * empty string, is stored as given. Eight parameters are Strings and the entries pass them by
     * position. Swapping two of them, such as the quotation and its source line, still compiles,
     * and the wrong text silently ends up in the wrong field. Adding a parameter means updating
     * every call in the list above.
     */
    private fun createPentad(
        t: Int,
        h: Int,
        name: String,
        headline: String,
        plain: String,
        classic: String,
        source: String,
        note: String,
        doText: String,
        why: String,
        scene: SeasonSceneSpec
    ) = SeasonPentad(t, h, name, headline, plain, classic, source, note, doText, why, scene)

    /**
     * One guide per solar term, in SeasonAlmanac.termNames order, so an entry's index is its
     * termIndex. Only the essence line is filled; the other fields stay empty.
     */
    val guides: List<SeasonTermGuide> = listOf(
        SeasonTermGuide(0, "春从这一天算起，风先暖了，地还凉着。", emptyList(), "", "", "", ""),
        SeasonTermGuide(1, "雪少了，雨多了，空气里开始有湿气。", emptyList(), "", "", "", ""),
        SeasonTermGuide(2, "春雷一响，土里的虫子都醒了。", emptyList(), "", "", "", ""),
        SeasonTermGuide(3, "昼夜一样长，冷暖在这几天对半分。", emptyList(), "", "", "", ""),
        SeasonTermGuide(4, "天清地明，正是踏青、扫墓的时候。", emptyList(), "", "", "", ""),
        SeasonTermGuide(5, "雨水养着谷子，也是春天的最后一程。", emptyList(), "", "", "", ""),
        SeasonTermGuide(6, "夏天从这一天起，万物都长得快了。", emptyList(), "", "", "", ""),
        SeasonTermGuide(7, "麦粒渐满还没熟，日子也留一点余地。", emptyList(), "", "", "", ""),
        SeasonTermGuide(8, "有芒的麦子要收，有芒的稻子要种。", emptyList(), "", "", "", ""),
        SeasonTermGuide(9, "一年里白天最长的一天，暑气开始上来。", emptyList(), "", "", "", ""),
        SeasonTermGuide(10, "热起来了，但还不是最热的时候。", emptyList(), "", "", "", ""),
        SeasonTermGuide(11, "一年里最热的一段，湿也重，热也重。", emptyList(), "", "", "", ""),
        SeasonTermGuide(12, "秋天从这一天算起，暑热还没退尽。", emptyList(), "", "", "", ""),
        SeasonTermGuide(13, "暑气到这里停住，早晚开始有凉意。", emptyList(), "", "", "", ""),
        SeasonTermGuide(14, "夜里凉，草上结了白露。", emptyList(), "", "", "", ""),
        SeasonTermGuide(15, "昼夜又一样长，秋色走到一半。", emptyList(), "", "", "", ""),
        SeasonTermGuide(16, "露水更凉，快要凝成霜了。", emptyList(), "", "", "", ""),
        SeasonTermGuide(17, "天气渐冷，开始有霜。", emptyList(), "", "", "", ""),
        SeasonTermGuide(18, "冬天从这一天算起，万物收藏。", emptyList(), "", "", "", ""),
        SeasonTermGuide(19, "开始下雪，雪还不大。", emptyList(), "", "", "", ""),
        SeasonTermGuide(20, "雪下得大了，地面积起白。", emptyList(), "", "", "", ""),
        SeasonTermGuide(21, "白天最短的一天，阳气从这里回升。", emptyList(), "", "", "", ""),
        SeasonTermGuide(22, "冷起来了，还没到最冷。", emptyList(), "", "", "", ""),
        SeasonTermGuide(23, "一年里最冷的时候，再往后就是春天。", emptyList(), "", "", "", ""),
    )

    /**
     * A public, fully opaque ARGB color, fixed at 0xFF alpha. It is declared after both lists, so
     * it is assigned last during object initialization. Being a val on a singleton object, it is
     * created once and every caller reads the same value.
     */
    val sceneColor: Color = Color(0xFF6A9A55)
}
