/*
 * Describes a target the phone's top edge is aimed at during a compass reading, and holds a fixed
 * catalog of eight built-in targets. The same catalog is the reference that isValidCatalog checks
 * a supplied list against. A list passes only if it has exactly the catalog's codes and every
 * entry has content.
 */
package com.belnorel.app.feature.tools.directioncompass

import kotlinx.serialization.Serializable

/**
 * Only the constructor properties are serialized; id has no backing field, so it is not part of
 * the encoded form.
 */
@Serializable
data class CompassMeasurementTarget(
    val code: String,
    val name: String,
    val axis: String,
    val instruction: String,
    val observationHints: List<String>
) {
    /**
     * Always returns code, so code must stay unique for ids to be unique.
     */
    val id: String
        get() = code

    companion object {
        /**
         * Holds eight entries with distinct codes; their text is user-facing Chinese. Adding,
         * removing or renaming a code changes what isValidCatalog accepts.
         */
        val builtInCatalog = listOf(
            CompassMeasurementTarget(
                code = "free",
                name = "随手测向",
                axis = "top",
                instruction = "将手机平放，让顶边对准想确认的方向；不需要先选择房间或物体。",
                observationHints = listOf("先记下测量位置", "缓慢转动后等待稳定", "在附近位置再测一次作对照")
            ),
            CompassMeasurementTarget(
                code = "house",
                name = "房屋朝向",
                axis = "outward",
                instruction = "先选定主要采光面或主要入口作为基准，再让手机顶边朝向室外。",
                observationHints = listOf("注明采用的房屋基准", "远离大块金属后复测", "保留不同位置的读数")
            ),
            CompassMeasurementTarget(
                code = "entrance",
                name = "大门门向",
                axis = "outward",
                instruction = "站在门内，保持手机水平，让手机顶边朝向门外。",
                observationHints = listOf("记录入口动线", "观察通风方向", "留意门外建筑和遮挡")
            ),
            CompassMeasurementTarget(
                code = "window",
                name = "窗户朝向",
                axis = "outward",
                instruction = "站在室内靠近窗前，保持手机水平，让手机顶边朝向窗外。",
                observationHints = listOf("记录采光时段", "观察开窗风向", "留意窗外遮挡")
            ),
            CompassMeasurementTarget(
                code = "desk",
                name = "书桌朝向",
                axis = "facing",
                instruction = "坐在常用位置，保持手机水平，让手机顶边朝向面前。",
                observationHints = listOf("记录自然光来源", "观察座位前后的动线", "留意屏幕和纸面的反光")
            ),
            CompassMeasurementTarget(
                code = "bed",
                name = "床头方向",
                axis = "head",
                instruction = "站在床尾，保持手机水平，让手机顶边指向床头。",
                observationHints = listOf("注明记录的是床头方向", "观察床侧通行空间", "留意门窗与床的位置关系")
            ),
            CompassMeasurementTarget(
                code = "stove",
                name = "灶台方向",
                axis = "front",
                instruction = "站在常用操作位，保持手机水平，让手机顶边朝向灶台正面。",
                observationHints = listOf("注明操作位基准", "检查通风和排烟", "保持周边清洁通畅")
            ),
            CompassMeasurementTarget(
                code = "balcony",
                name = "阳台朝向",
                axis = "outward",
                instruction = "站在室内面向阳台外侧，保持手机水平，让手机顶边朝向室外。",
                observationHints = listOf("记录日照时段", "观察晾晒与通风", "留意栏杆和外部遮挡")
            )
        )

        /**
         * Returns false for an empty list, because its size of 0 is not 8.
         */
        fun isValidCatalog(values: List<CompassMeasurementTarget>): Boolean {
            val expectedIds = builtInCatalog.map { it.code }.toSet()
            // The size check and the set check together reject duplicates. For example, eight
            // entries with "free" twice and "balcony" missing give a set of 7 codes, which fails.
            // Hint lists must be non-empty, but the individual hint strings are not checked.
            return values.size == builtInCatalog.size &&
                values.map { it.code }.toSet() == expectedIds &&
                values.all { it.name.isNotEmpty() && it.axis.isNotEmpty() && it.instruction.isNotEmpty() && it.observationHints.isNotEmpty() }
        }
    }
}
