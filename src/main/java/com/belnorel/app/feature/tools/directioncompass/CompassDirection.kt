/*
 * Holds one of eight compass sectors, each with a center bearing, a half span and descriptive
 * text, plus a companion that keeps the fixed eight-entry catalog and checks whether a supplied
 * list matches its geometry. Centers step by 45° from 0 to 315 and every half span is 22.5°, so
 * neighbouring sectors meet at the midpoints; for example, NE covers 22.5° to 67.5°. Validation
 * compares only code, center and span, so a list with edited names, notes or checklists still
 * passes.
 */
package com.belnorel.app.feature.tools.directioncompass

import kotlinx.serialization.Serializable
import kotlin.math.abs

/**
 * kotlinx.serialization can encode and decode this class, and isValidCatalog can then check a
 * decoded list's codes and angles.
 */
@Serializable
data class CompassDirection(
    val code: String,
    val name: String,
    val trigram: String,
    val element: String,
    val centerDegrees: Double,
    val halfSpanDegrees: Double,
    val mountainNames: List<String>,
    val traditionalNote: String,
    val practicalChecklist: List<String>
) {
    /**
     * The id is computed from code and has no backing field, so kotlinx.serialization does not
     * write it out and it always equals code. Entries with the same code share an id.
     */
    val id: String
        get() = code

    /**
     * The companion holds the reference catalog and the check that compares a supplied list
     * against it.
     */
    companion object {
        /**
         * The catalog lists eight entries clockwise from N. Because N is centered at 0.0, its span
         * runs from 337.5° through 360° to 22.5°, across the wrap point.
         */
        val builtInCatalog: List<CompassDirection> = listOf(
            CompassDirection(
                code = "N",
                name = "正北",
                trigram = "坎",
                element = "水",
                centerDegrees = 0.0,
                halfSpanDegrees = 22.5,
                mountainNames = listOf("壬", "子", "癸"),
                traditionalNote = "当前手机顶边指向正北。传统方位中对应坎卦与水；现实使用时，可顺手记录背阴、冷风、潮湿和冬季体感。",
                practicalChecklist = listOf(
                    "观察北向空间的自然光时段",
                    "记录冷风和潮湿出现的位置",
                    "检查窗边与入口的通风情况"
                )
            ),
            CompassDirection(
                code = "NE",
                name = "东北",
                trigram = "艮",
                element = "土",
                centerDegrees = 45.0,
                halfSpanDegrees = 22.5,
                mountainNames = listOf("丑", "艮", "寅"),
                traditionalNote = "当前手机顶边指向东北。传统方位中对应艮卦与土；现实使用时，可重点观察晨间光线、墙角和储物动线。",
                practicalChecklist = listOf(
                    "记录清晨光线进入的时间",
                    "检查墙角与储物区是否通畅",
                    "留意门口和过道的使用动线"
                )
            ),
            CompassDirection(
                code = "E",
                name = "正东",
                trigram = "震",
                element = "木",
                centerDegrees = 90.0,
                halfSpanDegrees = 22.5,
                mountainNames = listOf("甲", "卯", "乙"),
                traditionalNote = "当前手机顶边指向正东。传统方位中对应震卦与木；现实使用时，可重点观察上午采光、开窗通风和常用活动区。",
                practicalChecklist = listOf(
                    "记录上午日照持续时间",
                    "观察开窗后的空气流动",
                    "留意书桌与活动区的眩光"
                )
            ),
            CompassDirection(
                code = "SE",
                name = "东南",
                trigram = "巽",
                element = "木",
                centerDegrees = 135.0,
                halfSpanDegrees = 22.5,
                mountainNames = listOf("辰", "巽", "巳"),
                traditionalNote = "当前手机顶边指向东南。传统方位中对应巽卦与木；现实使用时，可重点记录风向、上午至中午的光线和外部遮挡。",
                practicalChecklist = listOf(
                    "观察空气流动是否顺畅",
                    "记录上午至中午的采光变化",
                    "检查阳台与窗外是否有遮挡"
                )
            ),
            CompassDirection(
                code = "S",
                name = "正南",
                trigram = "离",
                element = "火",
                centerDegrees = 180.0,
                halfSpanDegrees = 22.5,
                mountainNames = listOf("丙", "午", "丁"),
                traditionalNote = "当前手机顶边指向正南。传统方位中对应离卦与火；现实使用时，可重点记录午间光热、季节遮阳和主要活动区通风。",
                practicalChecklist = listOf(
                    "记录中午前后的光热变化",
                    "按季节检查遮阳需求",
                    "观察主要活动区的通风"
                )
            ),
            CompassDirection(
                code = "SW",
                name = "西南",
                trigram = "坤",
                element = "土",
                centerDegrees = 225.0,
                halfSpanDegrees = 22.5,
                mountainNames = listOf("未", "坤", "申"),
                traditionalNote = "当前手机顶边指向西南。传统方位中对应坤卦与土；现实使用时，可重点观察午后采光、公共空间和家务动线。",
                practicalChecklist = listOf(
                    "记录午后到傍晚的采光",
                    "观察餐桌与公共空间的动线",
                    "留意储物和家务区域是否顺手"
                )
            ),
            CompassDirection(
                code = "W",
                name = "正西",
                trigram = "兑",
                element = "金",
                centerDegrees = 270.0,
                halfSpanDegrees = 22.5,
                mountainNames = listOf("庚", "酉", "辛"),
                traditionalNote = "当前手机顶边指向正西。传统方位中对应兑卦与金；现实使用时，可重点记录西晒、傍晚眩光和季节性遮阳。",
                practicalChecklist = listOf(
                    "记录西晒开始和结束的时间",
                    "观察傍晚眩光影响的位置",
                    "检查遮阳与开窗通风是否冲突"
                )
            ),
            CompassDirection(
                code = "NW",
                name = "西北",
                trigram = "乾",
                element = "金",
                centerDegrees = 315.0,
                halfSpanDegrees = 22.5,
                mountainNames = listOf("戌", "乾", "亥"),
                traditionalNote = "当前手机顶边指向西北。传统方位中对应乾卦与金；现实使用时，可重点观察傍晚风向、入口冷风和工作休息区边界。",
                practicalChecklist = listOf(
                    "记录傍晚风向与体感",
                    "留意入口和窗边的冷风",
                    "检查工作区与休息区是否互相干扰"
                )
            )
        )

        // A valid catalog has eight distinct codes, each matching a built-in direction's center and a 22.5° half span.
        fun isValidCatalog(values: List<CompassDirection>): Boolean {
            // The size and distinct-code checks run before any per-entry lookup, so seven entries,
            // or eight entries with one repeated code, fail here. Combined with the per-entry code
            // match below, this makes each built-in code appear exactly once.
            if (values.size != 8 || values.map { it.code }.toSet().size != 8) {
                // Returning early skips the per-entry comparison, which could not succeed for a
                // list with the wrong count or repeated codes.
                return false
            }
            // Each entry needs a built-in reference with the same code whose center is within
            // 0.001 of its own by CompassAngle.distance. Its half span must also be within 0.001
            // of 22.5. For example, an NE entry centered at 45.0005 passes, while one centered at
            // 45.01 fails. Names, trigram, element, mountainNames and text are never compared.
            return values.all { direction ->
                builtInCatalog.any { reference ->
                    reference.code == direction.code &&
                        CompassAngle.distance(reference.centerDegrees, direction.centerDegrees) < 0.001 &&
                        abs(direction.halfSpanDegrees - 22.5) < 0.001
                }
            }
        }
    }
}
