/*
 * Turns a dish name into a drawing plan made of a vessel, a liquid body, a glaze, a liquid colour,
 * a steam flag and one seal character. make hashes the name into a seed and takes the vessel and
 * body from the first keyword rule that matches. A preset then replaces them. After that the glaze
 * comes from seed bits, each extracted ingredient tints the liquid, and the seal is derived from
 * the final vessel and body.
 */
package com.belnorel.app.ink

import kotlin.math.min

data class InkRecipePlan(
    val vessel: Vessel,
    val glaze: Glaze,
    val body: Body,
    val ingredients: List<InkRecipeIngredient>,
    val liquid: InkRGB,
    val steam: Boolean,
    val seal: String,
    val seed: ULong,
) {
    enum class Vessel {
        Bowl, Zhong, Casserole, Teacup, Glass, Jar, Plate, Dish,
        Steamer, Basin, RiceBowl, CakeDisc, CakeBlock, Dumpling
    }

    enum class Glaze { White, BlueBand, Celadon, Stoneware, Black, Clay }

    enum class Body { Soup, MilkySoup, Porridge, Thick, Gruel, Tea, Drink, Paste, None }

    companion object {
        /**
         * The when branches are tried in order and the first match wins. So 鸡汤饭 becomes a RiceBowl
         * with body None, because 饭 is checked before 汤. A name containing both 蒸 and 汤 skips the
         * Steamer branch and falls through to the soup branch.
         */
        fun make(name: String, preset: Int? = null): InkRecipePlan {
            val seed = InkRecipeRNG.hash(name)
            val meat = listOf("鸭", "鸡", "鸽", "羊", "排骨", "猪", "鱼", "鲤", "瘦肉", "海参")
            // soup is true when any meat keyword appears anywhere in the name. It turns Soup into
            // MilkySoup and is the only way the stew and soup branches reach a Casserole or a
            // Zhong.
            val soup = meat.any { name.contains(it) }
            val h = (seed % 7u).toInt()
            var vessel: Vessel
            var body = Body.None
            fun has(s: String) = name.contains(s)
            when {
                has("泡脚") -> vessel = Vessel.Basin
                has("膏") && !has("羹") -> { vessel = Vessel.Jar; body = Body.Paste }
                name.endsWith("茶") -> { vessel = Vessel.Teacup; body = Body.Tea }
                has("饮") || name.endsWith("水")
                    || name.endsWith("汁") || has("豆浆") -> { vessel = Vessel.Glass; body = Body.Drink }
                has("粥") -> { vessel = Vessel.Bowl; body = Body.Porridge }
                has("糊") -> { vessel = Vessel.Bowl; body = Body.Thick }
                has("羹") -> { vessel = Vessel.Bowl; body = Body.Gruel }
                has("饭") -> vessel = Vessel.RiceBowl
                has("饺") -> vessel = Vessel.Dumpling
                has("饼") -> vessel = Vessel.CakeDisc
                has("糕") -> vessel = Vessel.CakeBlock
                has("蒸") && !has("汤") -> vessel = Vessel.Steamer
                has("煲") || has("煨") -> { vessel = Vessel.Casserole; body = if (soup) Body.MilkySoup else Body.Soup }
                has("炖") -> {
                    // h is in 0..6, so a meat stew gets a Casserole only for h = 0, 3 or 6, which
                    // is 3 of the 7 values; every other stew uses a Zhong.
                    vessel = if (soup && h % 3 == 0) Vessel.Casserole else Vessel.Zhong
                    body = if (soup) Body.MilkySoup else Body.Soup
                }
                has("汤") || has("煮") -> {
                    body = if (soup) Body.MilkySoup else Body.Soup
                    // For example, 鸡汤 with h = 4 gives index 4 % 3 = 1, which is a Casserole. A
                    // meatless soup or boiled dish is always a Bowl.
                    vessel = if (soup) listOf(Vessel.Bowl, Vessel.Casserole, Vessel.Zhong)[h % 3] else Vessel.Bowl
                }
                has("拌") -> vessel = Vessel.Dish
                has("炒") || has("烧") -> vessel = Vessel.Plate
                else -> vessel = Vessel.Dish
            }

            // A preset form overrides the automatic vessel and body; ingredients are still extracted from the name.
            if (preset != null) {
                vessel = Vessel.Bowl
                // Any preset other than 1 or 2 yields Porridge. Because the vessel is now always
                // Bowl, sealChar later turns this body into 汤, 羹 or 粥.
                body = when (preset) {
                    1 -> if (soup) Body.MilkySoup else Body.Soup
                    2 -> Body.Gruel
                    else -> Body.Porridge
                }
            }

            // Casserole and Basin have fixed glazes. Other vessels index a six-entry list where
            // White and BlueBand fill two slots each. For example, (seed shr 5) % 6 = 4 gives
            // Stoneware.
            var glaze: Glaze = when (vessel) {
                Vessel.Casserole -> Glaze.Clay
                Vessel.Basin -> Glaze.Stoneware
                else -> listOf(Glaze.White, Glaze.BlueBand, Glaze.Celadon, Glaze.White, Glaze.Stoneware, Glaze.BlueBand)[
                    ((seed shr 5) % 6u).toInt()
                ]
            }
            // A Teacup never keeps Stoneware; that draw is replaced by Celadon, while every other
            // teacup glaze stays as drawn.
            if (vessel == Vessel.Teacup && glaze == Glaze.Stoneware) {
                glaze = Glaze.Celadon
            }
            // This runs after the teacup rule, so a preset glaze (1 Black, 2 White, otherwise
            // Stoneware) is final.
            if (preset != null) {
                glaze = when (preset) {
                    1 -> Glaze.Black
                    2 -> Glaze.White
                    else -> Glaze.Stoneware
                }
            }

            val ingredients = InkRecipeIngredient.extract(name)
            var liquid = when (body) {
                Body.Soup -> InkRGB("EEDFB4")
                Body.MilkySoup -> InkRGB("F2EADA")
                Body.Porridge -> InkRGB("F2E8D2")
                Body.Thick -> InkRGB("D2BE9C")
                Body.Gruel -> InkRGB("EEE1C0")
                Body.Tea -> InkRGB("E8D69C")
                Body.Drink -> InkRGB("EDE1B2")
                Body.Paste -> InkRGB("D9A648")
                // Body.None starts from the same colour string as Soup.
                Body.None -> InkRGB("EEDFB4")
            }
            for (ing in ingredients) {
                if (ing.tint > 0) {
                    // Each ingredient with positive tint blends into the running colour in list
                    // order. Its weight is tint × 0.55 capped at 0.62: tint 0.5 gives 0.275, and
                    // any tint above about 1.13 gives 0.62. A tint of zero or below leaves the
                    // colour unchanged.
                    liquid = liquid.mix(ing.color, min(ing.tint * 0.55, 0.62))
                }
            }

            // Jars, cold dishes and cake blocks do not steam; a drink steams unless its name
            // mentions juice, mint, water chestnut or sugarcane.
            val steam = when (vessel) {
                Vessel.Jar, Vessel.Dish, Vessel.CakeBlock -> false
                Vessel.Glass -> !has("汁") && !has("薄荷") && !has("荸荠") && !has("甘蔗")
                else -> true
            }

            return InkRecipePlan(
                vessel = vessel,
                glaze = glaze,
                body = body,
                ingredients = ingredients,
                liquid = liquid,
                steam = steam,
                seal = sealChar(vessel, body, name),
                seed = seed,
            )
        }

        /**
         * Maps the final vessel to one character. Only Dish reads the name and only Bowl reads the
         * body, so a preset plan always takes its seal from its body.
         */
        private fun sealChar(vessel: Vessel, body: Body, name: String): String = when (vessel) {
            Vessel.Glass -> "饮"
            Vessel.Basin -> "足"
            Vessel.Jar -> "膏"
            Vessel.Teacup -> "茶"
            Vessel.Steamer -> "蒸"
            Vessel.Casserole -> "煲"
            Vessel.CakeDisc -> "饼"
            Vessel.CakeBlock -> "糕"
            Vessel.Plate -> "炒"
            Vessel.RiceBowl -> "饭"
            Vessel.Dumpling -> "饺"
            Vessel.Zhong -> "炖"
            Vessel.Dish -> if (name.contains("拌")) "拌" else "鲜"
            Vessel.Bowl -> when (body) {
                Body.Porridge -> "粥"
                Body.Thick -> "糊"
                Body.Gruel -> "羹"
                else -> "汤"
            }
        }
    }
}
