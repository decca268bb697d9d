/*
 * Resolves recipe asset names to a dish name and an optional seed number.
 */
package com.belnorel.app.ink

import com.belnorel.app.feature.season.RecipeAssetCatalog

/** 食录资源名 → (菜名, 序号) 解析。 */
object InkRecipeAssets {

    private val dishPresets: Map<String, Pair<String, Int>> = mapOf(
        "season_recipe_dish_1" to ("莲藕排骨汤" to 1),
        "season_recipe_dish_2" to ("银耳莲子羹" to 2),
        "season_recipe_dish_3" to ("赤豆杏仁粥" to 3),
    )

    /**
     * For a preset asset a non-blank recipeName replaces the preset dish name but the preset seed
     * is kept; other season_recipe_ names are looked up in the catalog with a null seed, and
     * everything else gives null.
     */
    fun resolve(assetName: String, recipeName: String?): Pair<String, Int?>? {
        val name = recipeName?.trim().orEmpty()
        dishPresets[assetName]?.let { (d, seed) ->
            return (name.ifEmpty { d }) to seed
        }
        if (!assetName.startsWith("season_recipe_")) return null
        return RecipeAssetCatalog.recipeName(assetName)?.let { it to null }
    }
}
