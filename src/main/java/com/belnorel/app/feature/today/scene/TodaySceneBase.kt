package com.belnorel.app.feature.today.scene

/**
 * The painted base of each of the eight scenes, named by its asset.
 */
enum class TodaySceneBase(val rawValue: String) {
    SpringEarly    ("today_scene_base_spring_early"),
    Spring         ("today_scene_base_spring"),
    SummerEarly    ("today_scene_base_summer_early"),
    Summer         ("today_scene_base_summer"),
    AutumnEarly    ("today_scene_base_autumn_early"),
    Autumn         ("today_scene_base_autumn"),
    /**
     * Winter maps to the plain base asset, the only name here without a season suffix.
     */
    Winter         ("today_scene_base"),
    WinterDeep     ("today_scene_base_winter_deep");

    /** The asset name; the same as [rawValue]. */
    val asset: String
        get() = rawValue
}
