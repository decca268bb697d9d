/*
 * Describes one poetry scene as plain data: a season, an optional phase override, one weather,
 * water and flora choice, sets of props and fauna, two layout flags and a free-text picture note.
 */
package com.belnorel.app.feature.tools.poetry

import com.belnorel.app.feature.biography.ink.BiographySceneModel

data class PoetrySceneSpec(
    val season: BiographySceneModel.Season,
    val phaseOverride: Double?,
    val weather: Weather,
    val water: Water,
    val flora: Flora,
    val props: Set<Prop>,
    val fauna: Set<Fauna>,
    val deerLying: Boolean,
    val layeredHills: Boolean,
    val pictureNote: String,
) {
    enum class Weather { Clear, Rain, Snow, Wind, Fog, Frost, Overcast }
    enum class Water { None, River, Lake, Stream }
    enum class Flora { Seasonal, Bare, Willow, Plum, Blossom, Lotus, Maple, Chrysanthemum, Bamboo, Pine }
    enum class Prop { Boat, Lamp, Pavilion, Bridge, Wall }
    enum class Fauna { Geese, Crows, Birds, Fish, Butterflies, Fireflies, Cicada }
}
