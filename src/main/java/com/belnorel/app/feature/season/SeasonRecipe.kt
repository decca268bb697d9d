/*
 * Recipe card model built from a wellness payload entry; its asset name comes from the dish name
 * and its list position.
 */
package com.belnorel.app.feature.season

data class SeasonRecipe(
    val name: String,
    val solves: String,
    val brief: String,
    val assetName: String,
) {
    val id: String get() = name

    companion object {
        fun from(dto: SeasonWellnessPayload.Recipe, index: Int) = SeasonRecipe(
            name = dto.name,
            solves = dto.solves,
            brief = dto.brief,
            assetName = RecipeAssetCatalog.assetName(dto.name, index),
        )
    }

    // 按菜名和简介中的字与节气序号，把 solves 换成生活向的分类标签。
    fun lifestyleSafe(seasonIndex: Int): SeasonRecipe {
        val text = name + brief
        // Porridge or paste takes priority over soup; for example, index 8 with 汤 gives 清爽补水, and
        // index 20 with neither gives 清淡家常.
        val category = when {
            "粥" in text || "糊" in text -> "温和家常"
            "汤" in text || "羹" in text || "饮" in text ->
                if (seasonIndex in 6..11) "清爽补水" else "温热家常"
            else -> if (seasonIndex in 6..17) "应季清淡" else "清淡家常"
        }
        return copy(solves = category)
    }

}
