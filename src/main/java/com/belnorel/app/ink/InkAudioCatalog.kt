/*
 * Maps asset names to drawing routines that run with an InkPad as receiver, split into square
 * covers, flow scenes and oracle props. Callers can check a name with has, look it up in the
 * matching map, and get a flow's design height from flowDesignHeight. The maps are read-only and
 * built once, when the object is first used.
 */
package com.belnorel.app.ink

object InkAudioCatalog {
    /**
     * Checks keys only, in all three maps, so a name counts as known if any group holds it; no
     * routine is run here.
     */
    fun has(name: String): Boolean = name in squares || name in flows || name in props

    // Sound flows are drawn at a third of the standard design height.
    fun flowDesignHeight(name: String): Double =
        if (name.startsWith("mindful_sound_")) 200.0 / 3.0 else 200.0

    /**
     * Each value is a function reference with InkPad as receiver; mapOf keeps insertion order, and
     * a repeated key would let the later entry replace the earlier one.
     */
    val squares: Map<String, InkPad.() -> Unit> = mapOf(
        "wendao_cover_half_summer_v2" to InkAudioScenesA::halfSummer,
        "wendao_cover_minor_heat_v2" to InkAudioScenesA::minorHeat,
        "wendao_cover_self_cultivation_v2" to InkAudioScenesA::selfCultivation,
        "wendao_cover_family_ritual_v2" to InkAudioScenesA::familyRitual,
        "wendao_cover_kindness_v2" to InkAudioScenesA::kindness,
        "wendao_cover_daily_settlement_v2" to InkAudioScenesA::dailySettlement,
        "wendao_cover_release_attachment_v2" to InkAudioScenesA::releaseAttachment,
        "wendao_series_season_v2" to InkAudioScenesA::seriesSeason,
        "wendao_series_cultivation_v2" to InkAudioScenesA::seriesCultivation,
        "wendao_series_ritual_v2" to InkAudioScenesA::seriesRitual,
        "home_podcast_cover_featured_01" to InkAudioScenesB::podFeatured1,
        "home_podcast_cover_featured_02" to InkAudioScenesB::podFeatured2,
        "home_podcast_cover_featured_03" to InkAudioScenesB::podFeatured3,
        "home_podcast_cover_featured_04" to InkAudioScenesB::podFeatured4,
        "home_podcast_cover_featured_05" to InkAudioScenesB::podFeatured5,
        "home_podcast_cover_recommendation_01" to InkAudioScenesC::podRecommend1,
        "home_podcast_cover_recommendation_02" to InkAudioScenesC::podRecommend2,
        "home_podcast_cover_recommendation_03" to InkAudioScenesC::podRecommend3,
        "home_podcast_cover_recommendation_04" to InkAudioScenesC::podRecommend4,
        "home_podcast_cover_recommendation_05" to InkAudioScenesC::podRecommend5,
    )

    /**
     * Only the three mindful_sound_ entries here get the shorter height from flowDesignHeight.
     */
    val flows: Map<String, InkPad.() -> Unit> = mapOf(
        "mindful_ambient_wood" to InkAudioScenesD::ambientWood,
        "mindful_ambient_fire" to InkAudioScenesD::ambientFire,
        "mindful_ambient_earth" to InkAudioScenesD::ambientEarth,
        "mindful_ambient_metal" to InkAudioScenesD::ambientMetal,
        "mindful_ambient_water" to InkAudioScenesD::ambientWater,
        "mindful_ambient_field" to InkAudioScenesD::ambientField,
        "mindful_hero_rain" to InkAudioScenesD::heroRain,
        "mindful_sound_pine_wind" to InkAudioScenesD::soundPine,
        "mindful_sound_rain_eave" to InkAudioScenesD::soundEave,
        "mindful_sound_stream" to InkAudioScenesD::soundStream,
    )

    /**
     * Every prop routine comes from InkAudioScenesD, the same source as the flows.
     */
    val props: Map<String, InkPad.() -> Unit> = mapOf(
        "oracle_choice_tokens" to InkAudioScenesD::propChoiceTokens,
        "oracle_grail_convex" to InkAudioScenesD::propGrailConvex,
        "oracle_grail_flat" to InkAudioScenesD::propGrailFlat,
        "oracle_lot_pot" to InkAudioScenesD::propLotPot,
        "oracle_plum_dial" to InkAudioScenesD::propPlumDial,
        "oracle_six_coins" to InkAudioScenesD::propSixCoins,
    )
}
