/*
 * Lists the kinds of light interaction, giving each one string that serves as both its raw value
 * and its serialized name, and marks six of them as done actions.
 */
package com.belnorel.app.shared

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class AppLightInteractionKind(val rawValue: String) {
    @SerialName("profileFeedback") ProfileFeedback("profileFeedback"),
    @SerialName("todayAction") TodayAction("todayAction"),
    @SerialName("namingFavorite") NamingFavorite("namingFavorite"),
    @SerialName("dreamMood") DreamMood("dreamMood"),
    @SerialName("oracleAction") OracleAction("oracleAction"),
    @SerialName("seasonLifestyle") SeasonLifestyle("seasonLifestyle"),
    @SerialName("scheduleFavorite") ScheduleFavorite("scheduleFavorite"),
    @SerialName("almanacBookmark") AlmanacBookmark("almanacBookmark"),
    @SerialName("compassRecord") CompassRecord("compassRecord"),
    @SerialName("homeCare") HomeCare("homeCare"),
    @SerialName("homeCareDaily") HomeCareDaily("homeCareDaily"),
    @SerialName("biographyMark") BiographyMark("biographyMark"),
    @SerialName("biographyNote") BiographyNote("biographyNote"),
    @SerialName("biographyChoice") BiographyChoice("biographyChoice"),
    @SerialName("relationshipAction") RelationshipAction("relationshipAction"),
    @SerialName("mindfulSit") MindfulSit("mindfulSit"),
    @SerialName("yangzhaiAction") YangzhaiAction("yangzhaiAction"),
    @SerialName("moodNote") MoodNote("moodNote"),
    @SerialName("poemLine") PoemLine("poemLine"),
    @SerialName("todayOneThing") TodayOneThing("todayOneThing"),
    @SerialName("relationshipPair") RelationshipPair("relationshipPair");

    /**
     * True for exactly the six kinds below. Every other kind gives false, including the three
     * biography kinds, both favorites and the mood note. A newly added constant falls into else
     * and gives false until it is listed here.
     */
    val isDoneAction: Boolean
        get() = when (this) {
            TodayAction,
            SeasonLifestyle,
            HomeCareDaily,
            YangzhaiAction,
            RelationshipAction,
            OracleAction -> true
            else -> false
        }
}
