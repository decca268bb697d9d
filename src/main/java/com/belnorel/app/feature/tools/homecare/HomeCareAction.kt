/*
 * Holds one home-care action's title, detail text, step texts and "enough" text, and derives
 * everything else from the title. The title is first turned into an id through a fixed table of
 * known titles. Duration text, the two summaries and the step labels are then looked up by that
 * id. Each derived value is a getter, so it is recomputed on every read and never cached.
 */
package com.belnorel.app.feature.tools.homecare

/**
 * As a data class, equals, hashCode and copy cover only these four constructor properties, so the
 * derived id and texts play no part in equality.
 */
data class HomeCareAction(
    val title: String,
    val detail: String,
    val steps: List<String>,
    val enoughText: String
) {
    /**
     * An exact title match gives a fixed id. Any other title is returned unchanged as the id, so
     * an unknown title falls through to the else branch of every lookup below. Rewording a title
     * here therefore silently drops its action to the generic duration, summaries and labels.
     */
    val id: String
        get() = when (title) {
            "停一停，只留正在做的事" -> "desk-one-thing"
            "把床面恢复到能休息的样子" -> "bedroom-reset-bed"
            "掀开被子，让床晾一会儿" -> "bedroom-air-bed"
            "给桌面留出一块空白" -> "desk-clear-surface"
            "把水槽和台面收净" -> "kitchen-clear-sink"
            "出门前看一眼门口" -> "entryway-morning-glance"
            "给常用洗漱物排个顺序" -> "bathroom-order-daily"
            "让茶几重新露出桌面" -> "living-clear-table"
            "把明天要用的东西放到一起" -> "desk-ready-tomorrow"
            "烧水的几分钟，擦一遍台面" -> "kitchen-kettle-wipe"
            "把沙发周围收出空处" -> "living-clear-sofa"
            "开窗换一口气" -> "living-air-change"
            "开窗通风，把潮气放出去" -> "bathroom-air-out"
            "睡前把进门处收顺一点" -> "entryway-night-reset"
            "整理冰箱里的一小格" -> "kitchen-fridge-shelf"
            "让床边安静一点" -> "bedroom-clear-path"
            "把洗漱区擦干收顺" -> "bathroom-dry-counter"
            "把门边只留常用的东西" -> "entryway-keep-daily"
            else -> title
        }
        
    /**
     * Only the listed ids get 2, 4 or 5 minutes. All other ids, including "kitchen-kettle-wipe"
     * and any unmapped title, get "约3分钟".
     */
    val durationText: String
        get() = when (id) {
            "bathroom-air-out", "desk-one-thing", "entryway-morning-glance" -> "约2分钟"
            "living-clear-table", "bedroom-clear-path", "bedroom-reset-bed", "living-clear-sofa" -> "约4分钟"
            "living-air-change", "kitchen-fridge-shelf", "kitchen-clear-sink" -> "约5分钟"
            else -> "约3分钟"
        }
        
    /**
     * This has one entry for each id produced by id; any other id gets the generic fallback line.
     * These keys must stay in step with the id table.
     */
    val enoughSummary: String
        get() = when (id) {
            "living-clear-table" -> "露出一块完整桌面就够了"
            "kitchen-kettle-wipe" -> "台面没有水迹和碎屑就够了"
            "bathroom-air-out" -> "卫浴能干着就够了"
            "bedroom-air-bed" -> "被子晾过、床铺平就够了"
            "bathroom-order-daily" -> "伸手能拿到常用物就够了"
            "bedroom-clear-path" -> "夜里起身不用绕开东西就够了"
            "desk-clear-surface" -> "能放下一本书或一台电脑就够了"
            "kitchen-fridge-shelf" -> "一小格看得清、拿得顺就够了"
            "living-air-change" -> "屋里的空气换过就够了"
            "desk-one-thing" -> "眼前只剩一件事就够了"
            "bedroom-reset-bed" -> "床面没有临时堆放物就够了"
            "entryway-night-reset" -> "能顺畅进出就够了"
            "living-clear-sofa" -> "坐下前不用挪东西就够了"
            "entryway-morning-glance" -> "出门不用找东西就够了"
            "bathroom-dry-counter" -> "台面不积水、脚下不被挡住就够了"
            "desk-ready-tomorrow" -> "下一次坐下能直接开始就够了"
            "entryway-keep-daily" -> "门能顺畅开合就够了"
            "kitchen-clear-sink" -> "水槽不积物，台面能继续使用就够了"
            else -> "做到顺手就够了"
        }
        
    /**
     * This follows the same id-to-text pattern as enoughSummary and has the same fallback for ids
     * it does not list.
     */
    val changeSummary: String
        get() = when (id) {
            "living-clear-table" -> "茶几重新露出了一块空面"
            "kitchen-kettle-wipe" -> "等水开的几分钟里，台面擦净了"
            "bathroom-air-out" -> "卫浴通过了风，地面干着"
            "bedroom-air-bed" -> "床晾过了一会儿，又铺回了平整的样子"
            "bathroom-order-daily" -> "常用洗漱物重新排得顺手"
            "bedroom-clear-path" -> "床边留出了一段从容的动线"
            "desk-clear-surface" -> "桌面留出了一块可用的空白"
            "kitchen-fridge-shelf" -> "冰箱里的一小格变得清楚好拿"
            "living-air-change" -> "客厅换过了一口气"
            "desk-one-thing" -> "桌上只留下了正在做的事"
            "bedroom-reset-bed" -> "床面恢复到了能休息的样子"
            "entryway-night-reset" -> "留出了一段顺畅进出的空路"
            "living-clear-sofa" -> "沙发周围重新松了下来"
            "entryway-morning-glance" -> "门口放好了今天要带的东西"
            "bathroom-dry-counter" -> "洗漱区变得干爽不挡路"
            "desk-ready-tomorrow" -> "明天要用的东西已经放到了一起"
            "entryway-keep-daily" -> "门边只留下了常用的东西"
            "kitchen-clear-sink" -> "水槽和台面重新清爽顺手"
            else -> "这处家变得更顺手了一点"
        }
        
    /**
     * Pairs each entry of steps, by position, with a short label and an icon name. The result
     * always has exactly steps.size items, and an empty steps list gives an empty list.
     */
    val stepPresentations: List<HomeCareStepPresentation>
        get() {
            // Every branch supplies exactly three labels, so steps after the third fall back to
            // the generic label.
            val actionLabels = when (id) {
                "living-clear-table" -> listOf("移走空杯包装", "归好遥控纸巾", "擦出一块空面")
                "kitchen-kettle-wipe" -> listOf("水壶放上去", "趁等水擦台面", "调料瓶归位")
                "bathroom-air-out" -> listOf("开窗或排风", "盆具挪到一边", "毛巾挂通风处")
                "bedroom-air-bed" -> listOf("被子翻到床尾", "开窗透气", "回来铺平")
                "bathroom-order-daily" -> listOf("常用物放前面", "重复物先收起", "擦出一块空面")
                "bedroom-clear-path" -> listOf("衣物归位", "收走床边杂物", "清开夜间动线")
                "desk-clear-surface" -> listOf("收走用完的", "归拢纸笔线材", "留出可用空白")
                "kitchen-fridge-shelf" -> listOf("只选一小格", "同类食材归拢", "清走过期包装")
                "living-air-change" -> listOf("开对流的窗", "趁风理靠垫", "关窗归位")
                "desk-one-thing" -> listOf("无关的挪到边上", "收走杯子纸张", "正前方留空")
                "bedroom-reset-bed" -> listOf("移走临时堆放", "铺平被褥", "备好明早物品")
                "entryway-night-reset" -> listOf("鞋包归位", "带走包装", "留出走路的空处")
                "living-clear-sofa" -> listOf("收回随手物", "带走别处的东西", "理顺靠垫和地面")
                "entryway-morning-glance" -> listOf("要带的放门边", "换下的鞋归位", "回头看一眼")
                "bathroom-dry-counter" -> listOf("擦去台面积水", "挂好毛巾", "清开脚下路线")
                "desk-ready-tomorrow" -> listOf("确认下一件事", "相关物放一起", "其余移回收纳")
                "entryway-keep-daily" -> listOf("留下常用物", "收起暂不用的", "确认开合与动线")
                "kitchen-clear-sink" -> listOf("处理餐具厨余", "擦净水迹碎屑", "器具归回顺手处")
                else -> listOf("先收一处", "归回顺手处", "做到够用为止")
            }
            // The three icon names are matched to step positions 0, 1 and 2 only.
            val icons = listOf("shippingbox", "arrow.triangle.2.circlepath", "checkmark.circle")
            // For example, with four steps the fourth gets the label "照看这一步" and the icon
            // "circle", because getOrNull returns null at index 3.
            return steps.mapIndexed { i, step ->
                HomeCareStepPresentation(
                    actionLabels.getOrNull(i) ?: "照看这一步",
                    step,
                    icons.getOrNull(i) ?: "circle"
                )
            }
        }
}
