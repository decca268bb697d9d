/*
 * Describes one ink-wash scene as plain data: a weather, a water surface, a kind of vegetation, a
 * list of animals and a list of props, each with a default. Most choices are singleton cases of
 * sealed classes or enums. Only Snow, Ice and Blossom carry a parameter, so a renderer has to
 * unpack those three. Equality and copy come from the data class, so two specs with the same
 * fields compare equal.
 */
package com.belnorel.app.feature.season

import androidx.compose.ui.graphics.Color

/**
 * 一幅水墨场景的配方：天气、水面、草木、动物与摆件。七十二候各有一份；其余画面用默认值。
 *
 * [specialInverted]：特例标记（如麋角解、日主为丙）——白天不画太阳，岸上画卧鹿。
 */
data class SeasonSceneSpec(
    val weather: Weather = Weather.Clear,
    val specialInverted: Boolean = false,
    val water: Water = Water.Pond,
    val flora: Flora = Flora.Lush,
    val fauna: List<Fauna> = emptyList(),
    val props: List<Prop> = emptyList(),
) {
    /**
     * Both flags only mirror specialInverted, so the two effects always switch on and off
     * together; giving either its own rule means giving it its own field.
     */
    val hidesDaySun: Boolean get() = specialInverted
    val deerLying: Boolean get() = specialInverted

    /**
     * Snow is the only weather with a value; its heavy flag tells Snow(true) apart from
     * Snow(false) in equality checks and when-branches.
     */
    sealed class Weather {
        data object Clear : Weather()
        data object Wind : Weather()
        data object Drizzle : Weather()
        data object Rain : Weather()
        data object Thunder : Weather()
        data object Fog : Weather()
        data object Heat : Weather()
        data object Overcast : Weather()
        data object Dew : Weather()
        data object Rainbow : Weather()
        data class Snow(val heavy: Boolean) : Weather()
    }

    sealed class Water {
        /**
         * Ice carries a thickness as a Double, while Frozen is a separate case with no value, so
         * code that draws water must handle both.
         */
        data class Ice(val thickness: Double) : Water()
        data object Pond : Water()
        data object Frozen : Water()
        data object Stream : Water()
        data object Dry : Water()
        data object Duckweed : Water()
        data object None : Water()
    }

    sealed class Flora {
        data class Blossom(val color: Color) : Flora()
        data object Bare : Flora()
        data object Sprout : Flora()
        data object Lush : Flora()
        data object Grass : Flora()
        data object Herbs : Flora()
        data object Mulberry : Flora()
        data object Reeds : Flora()
        data object Rice : Flora()
        data object Wheat : Flora()
        data object Vine : Flora()
        data object SnowSprout : Flora()
        data object Yellowing : Flora()
        data object YellowLeaves : Flora()
        data object FallenLeaves : Flora()
        data object Chrysanthemum : Flora()
        data object DryPatches : Flora()
        data object FrostGround : Flora()
    }

    /**
     * Several entries come in pairs (Cicadas/CicadasSmall, GeeseNorth/GeeseSouth,
     * Swallows/SwallowsLeaving, Worms/WormsCurled), and each entry is matched on its own.
     */
    enum class Fauna {
        Cicadas, CicadasSmall, Crickets, Doves, Fireflies, Fish, FishUnderIce, Frogs, GeeseNorth, GeeseSouth,
        Hawk, Hens, Hoopoe, Magpie, Mantis, Oriole, Otter, Pheasant, Quail, Shrike, Sparrows, Swallows,
        SwallowsLeaving, Worms, WormsCurled,
    }

    enum class Prop { Antler, Berries, Burrow, Clams, Nest, Wall }
}
