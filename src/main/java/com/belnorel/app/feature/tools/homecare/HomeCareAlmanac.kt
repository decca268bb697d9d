/*
 * Supplies the fixed Chinese text and the selection rules for a home-care feature: a heading and
 * plain-language line for each area and time band, three classical quotes per area, a location in
 * a shared picture, a default action index, and one task for each of the 24 solar terms. The quote
 * shown for a day is picked by hashing the day key and area id with stableHash, so the same day
 * and area get the same quote on every run and device. The object keeps no mutable state; its only
 * stored data is the read-only term task list, so calls can come in any order.
 */
package com.belnorel.app.feature.tools.homecare

object HomeCareAlmanac {

    /**
     * Holds exactly 24 entries in solar-term order, with the task whose note names 立春 at index 0
     * and the 大寒 sweep at index 23. termTask reduces any index modulo 24, so -1 gives (-1 % 24) +
     * 24 = 23, which is the sweep, and 25 gives 1. Removing an entry makes index 23 out of range,
     * and adding one leaves it unreachable.
     */
    private val termTasks: List<HomeCareTermTask> = listOf(
        HomeCareTermTask("把窗帘取下来洗一洗", "一个冬天的灰都在帘子上。立春换气，先从窗口开始，让春天的光进得来。"),
        HomeCareTermTask("看一遍门窗的缝，雨季前先补好", "雨水之后雨多起来。窗缝、门底的风挡，趁晴天看一遍，省得下雨天才发现。"),
        HomeCareTermTask("翻一翻久不动的柜底，收着的东西见见光", "虫醒了，柜底和床底也该透气。翻出来晒一晒，顺手把不要的带走。"),
        HomeCareTermTask("挑个晴天，把被褥晒一次", "春分昼夜一样长，太阳正好不烈。被子晒过，夜里睡着有太阳的味道。"),
        HomeCareTermTask("桌上换一枝新绿", "清明前后草木都新。一枝柳、一把野花，屋里就有了季节。"),
        HomeCareTermTask("厨房里把去年的茶换成今年的", "谷雨前后新茶下来。旧茶用掉或送人，茶罐洗净，装一点今年的春天。"),
        HomeCareTermTask("把冬衣彻底收起来，换上薄的", "立夏之后不会再冷。该收的收进柜子深处，衣柜一下子就松了。"),
        HomeCareTermTask("清点一遍厨房的调料瓶", "天潮了，调料容易结块。受潮的先用掉，空瓶带走，台面就清爽了。"),
        HomeCareTermTask("把风扇擦干净，准备过夏", "芒种一过就要热了。扇叶上一年的灰擦掉，第一阵风才是干净的。"),
        HomeCareTermTask("卧室换一套薄被或凉席", "夏至白天最长，夜里热起来。床上换轻一点的，睡得才踏实。"),
        HomeCareTermTask("给冰箱做一次彻底清理", "天热了东西坏得快。腾空、擦净、过期的带走，冰箱也要喘口气。"),
        HomeCareTermTask("把卫浴的角落和地漏刷一遍", "最热最潮的半个月，霉就从角落长出来。趁晴天刷一遍、开窗吹干。"),
        HomeCareTermTask("把家里的灯都擦一遍", "秋夜渐长，灯要亮一点。灯罩上的灰擦掉，屋里会亮出一层来。"),
        HomeCareTermTask("凉席洗净晾干，准备换季", "暑气要退了。凉席趁最后几个大太阳洗一洗，收起来等明年。"),
        HomeCareTermTask("翻出薄被，放到床边", "白露之后夜里凉了。被子先放到手边，哪天半夜醒来拉一下就好。"),
        HomeCareTermTask("晒一次秋冬的衣物被褥，收起夏衣", "秋分天高气爽，是一年里晒东西最好的时候。换季在这半个月做完，不慌。"),
        HomeCareTermTask("把门口的拖鞋换成暖的", "寒露脚先凉。进门第一步就暖，整个家都跟着暖。"),
        HomeCareTermTask("看一遍门窗缝，把风挡住", "《诗经》说「塞向墐户」：入冬前堵北窗、糊门缝。现在不用糊纸，看一遍密封条就好。"),
        HomeCareTermTask("厚被子拿出来晒一次，再换上", "立冬是冬天的门口。被子收了半年，晒过再盖，夜里是干爽的暖。"),
        HomeCareTermTask("厨房里腌一点菜，或存一点干货", "小雪腌菜是老规矩。不一定真腌，哪怕备一点干货，厨房就有了过冬的样子。"),
        HomeCareTermTask("卧室添一盏暖光的小灯", "夜最长的时候，床头一盏暖灯，起夜不用开大灯，也不惊到自己。"),
        HomeCareTermTask("把常用的茶具洗净摆好", "冬至开始数九，夜里喝茶的日子多。茶具洗净摆在顺手处，坐下就能泡。"),
        HomeCareTermTask("检查一遍暖气和热水", "一年最冷的日子来了。暖气放放气、热水试试温，把冬天过踏实。"),
        HomeCareTermTask("扫尘：年前把屋子里外打扫一遍", "大寒连着腊月，扫尘迎年。不必一天做完，这半个月里一处一处来。"),
    )

    // —— 每个地点每个时段：页眉一句 + 白话一句 ——

    fun heading(area: HomeCareArea, segment: HomeCareTimeSegment): HomeCareHeading = when (area) {
        // Only segment.band is read, so every segment in the same band gets the same heading.
        // These when expressions have no else branch, so a new area or band won't compile until a
        // branch is added here.
        HomeCareArea.Entryway -> when (segment.band) {
            HomeCareDayBand.Early -> HomeCareHeading(
                "门开着，日头先进了一步",
                "出门不用翻找，一天的第一步就是顺的。",
            )
            HomeCareDayBand.Day -> HomeCareHeading(
                "门里门外，只留一条走得顺的路",
                "进门处是家的第一口气。白天人少，顺手把门边清一清，回来时一脚就能踏实。",
            )
            HomeCareDayBand.Night -> HomeCareHeading(
                "灯亮着，门口等人回来",
                "明早一开门，就是一段干净的路。",
            )
        }
        HomeCareArea.LivingRoom -> when (segment.band) {
            HomeCareDayBand.Early -> HomeCareHeading(
                "窗一开，屋里换了口气",
                "早上先开窗一会儿。客厅的空气换过了，一天也跟着醒过来。",
            )
            HomeCareDayBand.Day -> HomeCareHeading(
                "午后的光，落在空出来的茶几上",
                "客厅是一家人共用的地方。留一块空面，谁坐下都不用先挪东西。",
            )
            HomeCareDayBand.Night -> HomeCareHeading(
                "灯下坐着，沙发四周松下来",
                "夜里收回原样，明天一进门，就是能坐的地方。",
            )
        }
        HomeCareArea.Bedroom -> when (segment.band) {
            HomeCareDayBand.Early -> HomeCareHeading(
                "被子掀开，让床也透一口气",
                "晾上几分钟再铺平，晚上躺回来更舒服。",
            )
            HomeCareDayBand.Day -> HomeCareHeading(
                "白天的卧室，只管安静",
                "人在外头，卧室只要床面没有堆放物，夜里回来就是能睡的样子。",
            )
            HomeCareDayBand.Night -> HomeCareHeading(
                "床边清出一步路，夜里起身不绊脚",
                "从床到门口一路空着，夜里起身，脚下不用想。",
            )
        }
        HomeCareArea.Kitchen -> when (segment.band) {
            HomeCareDayBand.Early -> HomeCareHeading(
                "灶台干净，一天从一碗热粥开始",
                "一天里第一口热的，从干净的台面边上开始。",
            )
            HomeCareDayBand.Day -> HomeCareHeading(
                "午后的厨房，水槽里不留东西",
                "台面一空，下一顿才好开始。",
            )
            HomeCareDayBand.Night -> HomeCareHeading(
                "一天的烟火，在水槽收净时散去",
                "明早推门进厨房，是一个干净的开始。",
            )
        }
        HomeCareArea.Bathroom -> when (segment.band) {
            HomeCareDayBand.Early -> HomeCareHeading(
                "晨起盥漱，台面擦干就好",
                "洗漱完顺手一擦，下一个人进来也清爽。",
            )
            HomeCareDayBand.Day -> HomeCareHeading(
                "白天通通风，让潮气走掉",
                "卫浴白天最容易被忘掉；让它干着，晚上用起来才舒服。",
            )
            HomeCareDayBand.Night -> HomeCareHeading(
                "洗完最后一把脸，把台面也擦干",
                "睡前只做一件事，卫浴就算收好了。",
            )
        }
        HomeCareArea.Desk -> when (segment.band) {
            HomeCareDayBand.Early -> HomeCareHeading(
                "桌面空着，一天的事才放得下",
                "正前方一空，今天的第一件事就有地方放。",
            )
            HomeCareDayBand.Day -> HomeCareHeading(
                "午后换口气，桌上只留正在做的事",
                "桌上少一样东西，脑子里就少一件事。",
            )
            HomeCareDayBand.Night -> HomeCareHeading(
                "收桌子，是给明天的交代",
                "明早坐下，不用找，直接开始。",
            )
        }
    }

    // —— 经典，每地点 3 条 ——

    fun classics(area: HomeCareArea): List<HomeCareClassic> = when (area) {
        // Every area has exactly three quotes in a fixed order. classic() indexes into this order,
        // so reordering or adding quotes changes which quote an existing day key shows.
        HomeCareArea.Entryway -> listOf(
            HomeCareClassic("置冠服，有定位；勿乱顿，致污秽。", "《弟子规》", "帽子衣服有固定的地方放，不要随手乱丢弄脏了。门口是最该有「定位」的地方：鞋、包、伞各有一处，回来顺手，出门不找。"),
            HomeCareClassic("门庭雅洁，室庐清靖。", "文震亨《长物志》", "门口干净整洁，屋里清爽明亮。明代人讲究居住，第一句就落在门口：家的第一眼，在门里门外那几步。"),
            HomeCareClassic("花径不曾缘客扫，蓬门今始为君开。", "杜甫《客至》", "小路没为客人扫过，柴门今天才为你打开。门口收拾顺了，不是为了客人，是为了回家的人。"),
        )
        HomeCareArea.LivingRoom -> listOf(
            HomeCareClassic("户庭无尘杂，虚室有余闲。", "陶渊明《归园田居》", "院子里没有尘土杂物，空着的屋子里才有闲适。客厅留一块空面，人坐下才松得开。"),
            HomeCareClassic("凿户牖以为室，当其无，有室之用。", "《老子》", "开了门窗才成一间屋，正因为中间是空的，屋子才有用。客厅的用处，恰恰在那些没有摆东西的地方。"),
            HomeCareClassic("开窗莫妙于借景。", "李渔《闲情偶寄》", "开窗最妙的是把外面的景借进来。早上开一扇窗，借进来的首先是一口新鲜空气。"),
        )
        HomeCareArea.Bedroom -> listOf(
            HomeCareClassic("倚南窗以寄傲，审容膝之易安。", "陶渊明《归去来兮辞》", "靠着南窗自得其乐，才知道容得下双膝的小屋也让人安心。卧室不用大，床边有一步路、床上没杂物就够了。"),
            HomeCareClassic("起居有常，不妄作劳。", "《黄帝内经》", "作息有规律，不过度劳累。卧室收顺一点，是让「有常」有个落脚的地方。"),
            HomeCareClassic("既昏便息，关锁门户，必亲自检点。", "《朱子家训》", "天黑了就休息，关好门窗，自己检查一遍。睡前在卧室走一圈，看一眼床边和门口，是古人每天的功课。"),
        )
        HomeCareArea.Kitchen -> listOf(
            HomeCareClassic("器具质而洁，瓦缶胜金玉。", "《朱子家训》", "器皿朴素但干净，瓦罐也胜过金玉。厨房的好，不在贵，在洁。"),
            HomeCareClassic("一粥一饭，当思来处不易。", "《朱子家训》", "一碗粥一口饭，都要想到来得不容易。灶台干净、水槽空着，是对一日三餐最朴素的敬意。"),
            HomeCareClassic("绿蚁新醅酒，红泥小火炉。", "白居易《问刘十九》", "新酿的酒，红泥的小炉子。厨房的烟火气，是家里最暖的一盏灯。"),
        )
        HomeCareArea.Bathroom -> listOf(
            HomeCareClassic("晨必盥，兼漱口；便溺回，辄净手。", "《弟子规》", "早上一定洗脸漱口，如厕回来就洗手。盥漱是每天最先做的事，洗漱的地方也该是最先干净的。"),
            HomeCareClassic("鸡初鸣，咸盥漱。", "《礼记·内则》", "鸡刚叫，大家都起来洗脸漱口。两千多年前的清晨，和今天的清晨没什么两样。"),
            HomeCareClassic("黎明即起，洒扫庭除，要内外整洁。", "《朱子家训》", "天亮就起，洒水扫地，里里外外都要整洁。卫浴擦干、通风，就是「内」的那一半。"),
        )
        HomeCareArea.Desk -> listOf(
            HomeCareClassic("房室清，墙壁净；几案洁，笔砚正。", "《弟子规》", "屋子清爽，墙壁干净；桌子整洁，笔砚摆正。桌面收干净，手上的事才摆得正。"),
            HomeCareClassic("净几明窗，一轴画，一囊琴，一瓯茶，一炉香。", "陈继儒《小窗幽记》", "干净的桌子、明亮的窗，一幅画、一张琴、一杯茶、一炉香。桌面好看的秘诀，是东西少。"),
            HomeCareClassic("一室之不治，何以天下家国为？", "刘蓉《习惯说》", "一间屋子都收拾不好，拿什么去做更大的事？说的是习惯：桌面上的一块空白，是从小处开始的秩序。"),
        )
    }

    /** 每天每地点固定一条。 */
    fun classic(area: HomeCareArea, dayKey: String): HomeCareClassic {
        val list = classics(area)
        // The hash is unsigned, so the remainder is never negative, and it is always smaller than
        // the list size, so toInt cannot overflow. For example, a hash whose remainder mod 3 is 1
        // picks the second quote. Any change to dayKey's format or to area.id changes every pick.
        // maxOf only keeps the divisor from being zero.
        val pick = (stableHash("$dayKey|${area.id}") % maxOf(list.size, 1).toULong()).toInt()
        return list[pick]
    }

    /**
     * 这个地点在「常驻画」上对应的位置，一句话描述。
     */
    fun inPicture(area: HomeCareArea): String = when (area) {
        HomeCareArea.Entryway -> "右边院墙上那扇月洞门，门边挂着一盏灯。"
        HomeCareArea.LivingRoom -> "正屋中间那两扇大门。"
        HomeCareArea.Bedroom -> "正屋右边那扇窗。"
        HomeCareArea.Kitchen -> "左边那间带烟囱的厢房。"
        HomeCareArea.Bathroom -> "正屋左边那扇小窗，窗下放着水缸。"
        HomeCareArea.Desk -> "正屋楼上那扇小窗，夜里灯最晚熄。"
    }

    /** 这个时辰下，这个地点默认选中的动作序号，不超过动作数。 */
    fun defaultActionIndex(area: HomeCareArea, segment: HomeCareTimeSegment): Int {
        // n is read first because the band choices below are fixed numbers that take no account of
        // how many actions an area really has.
        val n = area.actions.size
        // For an area with no actions, 0 is returned before any band is looked at.
        if (n <= 0) return 0
        // Raw preferred index for each area and band. The Kitchen, Bathroom and Desk branches
        // group some bands together, so those bands share an index.
        val pick = when (area) {
            HomeCareArea.Entryway -> when (segment.band) {
                HomeCareDayBand.Early -> 2
                HomeCareDayBand.Day -> 1
                HomeCareDayBand.Night -> 0
            }
            HomeCareArea.LivingRoom -> when (segment.band) {
                HomeCareDayBand.Early -> 2
                HomeCareDayBand.Day -> 1
                HomeCareDayBand.Night -> 0
            }
            HomeCareArea.Bedroom -> when (segment.band) {
                HomeCareDayBand.Early -> 2
                HomeCareDayBand.Day -> 1
                HomeCareDayBand.Night -> 0
            }
            HomeCareArea.Kitchen -> when (segment.band) {
                HomeCareDayBand.Early -> 2
                HomeCareDayBand.Day, HomeCareDayBand.Night -> 0
            }
            HomeCareArea.Bathroom -> when (segment.band) {
                HomeCareDayBand.Early, HomeCareDayBand.Night -> 0
                HomeCareDayBand.Day -> 2
            }
            HomeCareArea.Desk -> when (segment.band) {
                HomeCareDayBand.Early -> 0
                HomeCareDayBand.Day -> 2
                HomeCareDayBand.Night -> 1
            }
        }
        // Clamps the choice to the last real action. An area with two actions asked for Early gets
        // min(2, 1) = 1, and a single-action area always gets 0.
        return pick.coerceAtMost(n - 1)
    }

    /** 第几个节气要做的一件事；序号按 24 取模，负数也能落到表里。 */
    fun termTask(termIndex: Int): HomeCareTermTask = termTasks[((termIndex % 24) + 24) % 24]

    /** 64 位 FNV-1a 哈希，跨进程、跨设备结果一致。 */
    fun stableHash(text: String): ULong {
        // Standard 64-bit FNV-1a offset basis. Changing it changes every stored pick, because
        // classic() depends on these exact values.
        var hash = 0xcbf29ce484222325uL
        // Hashing the UTF-8 bytes keeps the result independent of the platform's default charset.
        // toUByte maps bytes 0x80 and above to 128–255 instead of sign-extending them, which
        // matters for the multi-byte Chinese characters a key may contain.
        text.toByteArray(Charsets.UTF_8).forEach { byte ->
            hash = hash xor byte.toUByte().toULong()
            // XOR comes before the multiply, which is what makes this FNV-1a rather than FNV-1.
            // ULong multiplication wraps modulo 2^64, and the algorithm relies on that wrap.
            hash *= 0x100000001b3uL
        }
        return hash
    }
}
