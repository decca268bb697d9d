/*
 * Lists the scene's tree variants, each tied to an asset name, which asset returns unchanged.
 */
package com.belnorel.app.feature.today.scene

enum class TodaySceneTree(val rawValue: String) { Bud("today_scene_tree_bud"),
    Blossom("today_scene_tree_blossom"),
    LeafYoung("today_scene_tree_leaf_young"),
    Leaf("today_scene_tree_leaf"),
    Autumn("today_scene_tree_autumn"),
    Fruit("today_scene_tree_fruit"),
    /**
     * Snow uses the unsuffixed base name.
     */
    Snow("today_scene_tree"),
    Plum("today_scene_tree_plum");

    val asset: String get() = rawValue
}
