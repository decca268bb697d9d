/*
 * Describes six household areas for a home-care tool, each with a stable string key, a Chinese
 * display title, a line-art asset name and three suggested tidying actions. Every property is
 * computed by an exhaustive `when` over the constant. Nothing is stored per constant except the
 * raw string, so there is no shared mutable state and no call order to respect. Callers only pick
 * a constant and read whatever property they need.
 */
package com.belnorel.app.feature.tools.homecare

/**
 * The constructor parameter is the only per-constant data. The strings are lower camel case, for
 * example LivingRoom gives "livingRoom", so they do not simply equal the constant names.
 */
enum class HomeCareArea(val rawValue: String) {
    Entryway("entryway"),
    LivingRoom("livingRoom"),
    Bedroom("bedroom"),
    Kitchen("kitchen"),
    Bathroom("bathroom"),
    Desk("desk");

    /**
     * Alias for rawValue, so `id` and `rawValue` always agree. Renaming a raw string changes the
     * identifier every caller sees through either property.
     */
    val id: String get() = rawValue

    /**
     * Each `when` in this enum lists all six constants and has no `else` branch. Adding a constant
     * therefore fails compilation here and in the getters below until every one of them gets a
     * branch.
     */
    val title: String
        get() = when (this) {
            Entryway -> "进门处"
            LivingRoom -> "客厅"
            Bedroom -> "卧室"
            Kitchen -> "厨房"
            Bathroom -> "卫浴"
            Desk -> "桌面"
        }

    /**
     * Asset names do not follow the raw values exactly. LivingRoom maps to
     * "home_care_living_lineart", not "home_care_livingRoom_lineart", so each name must be checked
     * against the bundled resource names rather than built from `id`.
     */
    val assetName: String
        get() = when (this) {
            Entryway -> "home_care_entryway_lineart"
            LivingRoom -> "home_care_living_lineart"
            Bedroom -> "home_care_bedroom_lineart"
            Kitchen -> "home_care_kitchen_lineart"
            Bathroom -> "home_care_bathroom_lineart"
            Desk -> "home_care_desk_lineart"
        }

    /**
     * The getter runs on every access, so each read builds a new list of new HomeCareAction
     * objects. Cache the result if it is read often, for example per list row. Every area returns
     * exactly three actions, and each action has exactly three steps. `enoughText` gives the point
     * at which the user may stop, usually ending with "就够了".
     */
    val actions: List<HomeCareAction>
        get() = when (this) {
            // The entryway actions cover putting shoes and bags away before bed, keeping only
            // everyday items by the door, and gathering keys, umbrella and bag in one spot before
            // leaving.
            Entryway -> listOf(
                HomeCareAction(
                    title = "睡前把进门处收顺一点",
                    detail = "鞋包归位，带走包装，留出一段走路的空处。",
                    steps = listOf(
                        "把今天穿过的鞋与随手放下的包归回固定位置",
                        "带走快递包装、纸袋和不再需要的零散物",
                        "清出一段进出时不会被绊住的走路空处",
                    ),
                    enoughText = "能顺畅进出就够了，不必把整处都收完。",
                ),
                HomeCareAction(
                    title = "把门边只留常用的东西",
                    detail = "收起暂时不用的伞、袋子和外出用品，让入口安静一点。",
                    steps = listOf(
                        "留下最近会用的一把伞和一只常用包",
                        "其余物品先收进柜内或固定收纳处",
                        "确认门扇、门锁和走动路线没有被挡住",
                    ),
                    enoughText = "门能顺畅开合，常用物伸手可取就够了。",
                ),
                HomeCareAction(
                    title = "出门前看一眼门口",
                    detail = "钥匙、伞和今天要带的东西放到门边一处，出门不用找。",
                    steps = listOf(
                        "把今天要带的钥匙、伞和包放到门边同一处",
                        "换下的鞋归回鞋位，不留在路中间",
                        "回头看一眼，门口没有要绊脚的东西",
                    ),
                    enoughText = "出门不用找东西就够了。",
                ),
            )
            // The living room actions clear space around the sofa, uncover the coffee table
            // surface, and air the room through two opposite windows for about ten minutes.
            LivingRoom -> listOf(
                HomeCareAction(
                    title = "把沙发周围收出空处",
                    detail = "收走随手物，理顺靠垫，让共同空间重新松下来。",
                    steps = listOf(
                        "把杯子、纸巾和遥控器放回固定位置",
                        "把不属于客厅的物品先集中带走",
                        "理顺靠垫，并清开沙发前的一段地面",
                    ),
                    enoughText = "坐下时不需要先挪东西，就已经足够。",
                ),
                HomeCareAction(
                    title = "让茶几重新露出桌面",
                    detail = "只留下正在使用的东西，其余物品先各自归位。",
                    steps = listOf(
                        "移走空杯、包装和已经看完的纸张",
                        "把遥控器与纸巾归到一个固定角落",
                        "擦净一块可以随手放杯子的空面",
                    ),
                    enoughText = "露出一块完整桌面就够了。",
                ),
                HomeCareAction(
                    title = "开窗换一口气",
                    detail = "开两扇对流的窗，趁风把靠垫拍一拍，十分钟后关上。",
                    steps = listOf(
                        "打开客厅能对流的两扇窗",
                        "趁通风把靠垫拍一拍、理顺，杯子归位",
                        "十分钟左右关窗，把遥控器放回固定处",
                    ),
                    enoughText = "屋里的空气换过就够了。",
                ),
            )
            // The bedroom actions clear the route from bed to door, take temporary piles off the
            // bed surface, and leave the quilt turned back to air before making the bed.
            Bedroom -> listOf(
                HomeCareAction(
                    title = "让床边安静一点",
                    detail = "收好衣物，清开床边，给夜里留一段从容的动线。",
                    steps = listOf(
                        "把床边散落的衣物集中归位",
                        "收走空杯、包装和不用的充电线",
                        "确认从床到门口的路线没有杂物",
                    ),
                    enoughText = "夜里起身不用绕开东西就够了。",
                ),
                HomeCareAction(
                    title = "把床面恢复到能休息的样子",
                    detail = "铺平被褥，移走临时堆放物，让床重新只承担休息。",
                    steps = listOf(
                        "把书、衣物和电子设备移出床面",
                        "铺平被褥并整理枕头",
                        "把明早需要的物品放到床外固定位置",
                    ),
                    enoughText = "床面没有临时堆放物就够了。",
                ),
                HomeCareAction(
                    title = "掀开被子，让床晾一会儿",
                    detail = "起床后先别铺床，把被子翻开透一会儿气，再回来铺平。",
                    steps = listOf(
                        "起床后把被子翻到床尾，露出床单",
                        "打开窗，让床面透一会儿气",
                        "出门前或十分钟后回来，把被子铺平",
                    ),
                    enoughText = "被子晾过、床铺平就够了。",
                ),
            )
            // The kitchen actions empty the sink and wipe the counter, sort a single fridge shelf
            // or drawer without widening the scope, and wipe surfaces while the kettle boils.
            Kitchen -> listOf(
                HomeCareAction(
                    title = "把水槽和台面收净",
                    detail = "清走厨余，擦净台面，把常用器具放回顺手的位置。",
                    steps = listOf(
                        "处理水槽里的餐具和厨余",
                        "擦掉台面上明显的水迹与碎屑",
                        "把常用器具放回固定、顺手的位置",
                    ),
                    enoughText = "水槽不积物，台面能继续使用就够了。",
                ),
                HomeCareAction(
                    title = "整理冰箱里的一小格",
                    detail = "只看一层或一个抽屉，归拢同类食材，带走过期包装。",
                    steps = listOf(
                        "只选一层或一个抽屉，不扩大范围",
                        "把同类食材放到一起并擦掉明显污渍",
                        "清走确认过期或已经空掉的包装",
                    ),
                    enoughText = "一小格看得清、拿得顺就够了。",
                ),
                HomeCareAction(
                    title = "烧水的几分钟，擦一遍台面",
                    detail = "水壶放上去，等水开的时间正好把台面和灶台边擦净。",
                    steps = listOf(
                        "把水壶放上去烧着",
                        "趁等水的几分钟擦净台面与灶台边",
                        "把用完的调料瓶和杯子归位",
                    ),
                    enoughText = "台面没有水迹和碎屑就够了。",
                ),
            )
            // The bathroom actions dry the washbasin area, order the daily toiletries, and
            // ventilate with window or fan while moving floor items aside so the room dries.
            Bathroom -> listOf(
                HomeCareAction(
                    title = "把洗漱区擦干收顺",
                    detail = "擦去台面积水，挂好毛巾，让地面保持清爽不挡路。",
                    steps = listOf(
                        "擦去洗手台边缘和台面的明显积水",
                        "把毛巾挂回通风、不拖地的位置",
                        "移开挡住走动路线的盆具与杂物",
                    ),
                    enoughText = "台面不积水、脚下不被挡住就够了。",
                ),
                HomeCareAction(
                    title = "给常用洗漱物排个顺序",
                    detail = "留下每天会用的几件，其余先收到柜内或侧边。",
                    steps = listOf(
                        "把每天使用的洗漱物放在最顺手的位置",
                        "合并重复用品，暂不用的先收起",
                        "擦净空出来的一小块台面",
                    ),
                    enoughText = "早晚伸手能拿到常用物就够了。",
                ),
                HomeCareAction(
                    title = "开窗通风，把潮气放出去",
                    detail = "白天开一会儿窗或排风，把地上的东西挪开，让卫浴干着。",
                    steps = listOf(
                        "打开卫浴的窗或排风",
                        "把地上的盆具和拖把挪到一边",
                        "毛巾挂到能吹到风的地方",
                    ),
                    enoughText = "卫浴能干着就够了。",
                ),
            )
            // The desk actions keep a clear working patch, group what the next session needs, and
            // pause to move everything unrelated to the current task to the desk edge.
            Desk -> listOf(
                HomeCareAction(
                    title = "给桌面留出一块空白",
                    detail = "归拢纸笔和充电线，只留下接下来真正会用的东西。",
                    steps = listOf(
                        "收起已经用完的纸张、杯子和包装",
                        "把纸笔与充电线分别归拢到固定位置",
                        "在正前方留出一块可以立即使用的空面",
                    ),
                    enoughText = "能放下一本书或一台电脑就够了。",
                ),
                HomeCareAction(
                    title = "把明天要用的东西放到一起",
                    detail = "只整理下一次要用的物品，减少重新寻找和临时堆放。",
                    steps = listOf(
                        "确认下一次坐下最先要做的一件事",
                        "把相关纸笔、书本或设备放到同一区域",
                        "其余物品移到桌面边缘或原有收纳处",
                    ),
                    enoughText = "下一次坐下能直接开始就够了。",
                ),
                HomeCareAction(
                    title = "停一停，只留正在做的事",
                    detail = "手头停一停，把和这件事无关的东西挪到桌边，再接着做。",
                    steps = listOf(
                        "把与手头这件事无关的东西挪到桌边",
                        "收走空杯和看完的纸张",
                        "正前方只留下正在做的这一件",
                    ),
                    enoughText = "眼前只剩一件事就够了。",
                ),
            )
        }
}
