/*
 * Turns a symbol-name string into a DreamMotifKind through a single exact-match lookup, so the
 * drawing side works with a closed set of motif kinds instead of free text. A call to kind always
 * returns a kind, with sparkle used whenever no key matches, so callers never need a null check.
 */
package com.belnorel.app.feature.tools.dreamjournal.art

// تعيين اسم رمز SF Symbol إلى نوع الزخرفة؛ غير المُعيَّن يعود إلى sparkle.
object DreamMotifCatalog {

    /**
     * Matching is whole-string and case-sensitive with no trimming, so "Moon" or " moon" fall
     * through to sparkle. Keys that share a prefix do not clash: "drop.fill" gives blood while
     * plain "drop" gives tear, and "cloud", "cloud.rain", "cloud.fog" and "cloud.moon" each map to
     * a different kind. Several keys differ from their kind's name, for example "lizard" gives
     * snake, "ladybug" gives butterfly, "mouth" gives tooth and "map" gives scroll. Since
     * "sparkles" also returns sparkle, the result cannot tell an unknown name from that key. A new
     * DreamMotifKind is never returned until it gets its own branch here.
     */
    fun kind(symbol: String): DreamMotifKind = when (symbol) {
        "house" -> DreamMotifKind.house
        "stairs" -> DreamMotifKind.stairs
        "arrow.up.arrow.down.square" -> DreamMotifKind.elevator
        "building.columns" -> DreamMotifKind.school
        "cross.case" -> DreamMotifKind.hospital
        "frying.pan" -> DreamMotifKind.kitchen
        "door.left.hand.open" -> DreamMotifKind.door
        "window.vertical.open" -> DreamMotifKind.window
        "bed.double" -> DreamMotifKind.bed
        "person" -> DreamMotifKind.person
        "person.2" -> DreamMotifKind.persons
        "figure.stand" -> DreamMotifKind.elder
        "figure.child" -> DreamMotifKind.child
        "person.fill.questionmark" -> DreamMotifKind.stranger
        "figure.walk" -> DreamMotifKind.walk
        "figure.run" -> DreamMotifKind.run
        "face.smiling" -> DreamMotifKind.smile
        "arrow.down" -> DreamMotifKind.fall
        "lizard" -> DreamMotifKind.snake
        "fish" -> DreamMotifKind.fish
        "bird" -> DreamMotifKind.bird
        "cat" -> DreamMotifKind.cat
        "dog" -> DreamMotifKind.dog
        "hare" -> DreamMotifKind.hare
        "tortoise" -> DreamMotifKind.tortoise
        "pawprint" -> DreamMotifKind.paw
        "ant" -> DreamMotifKind.insect
        "ladybug" -> DreamMotifKind.butterfly
        "tree" -> DreamMotifKind.tree
        "leaf" -> DreamMotifKind.leaf
        "camera.macro" -> DreamMotifKind.flower
        "mountain.2" -> DreamMotifKind.mountain
        "moon" -> DreamMotifKind.moon
        "sun.max" -> DreamMotifKind.sun
        "star" -> DreamMotifKind.star
        "cloud.rain" -> DreamMotifKind.rain
        "snowflake" -> DreamMotifKind.snow
        "wind" -> DreamMotifKind.wind
        "bolt" -> DreamMotifKind.thunder
        "cloud" -> DreamMotifKind.cloud
        "cloud.fog" -> DreamMotifKind.fog
        "cloud.moon" -> DreamMotifKind.cloudmoon
        "sun.haze" -> DreamMotifKind.sunhaze
        "water.waves" -> DreamMotifKind.waves
        "drop.fill" -> DreamMotifKind.blood
        "drop" -> DreamMotifKind.tear
        "sailboat" -> DreamMotifKind.boat
        "car" -> DreamMotifKind.car
        "airplane" -> DreamMotifKind.plane
        "tram" -> DreamMotifKind.train
        "bicycle" -> DreamMotifKind.bike
        "road.lanes" -> DreamMotifKind.road
        "key" -> DreamMotifKind.key
        "book" -> DreamMotifKind.book
        "book.closed" -> DreamMotifKind.bookclosed
        "iphone" -> DreamMotifKind.phone
        "clock" -> DreamMotifKind.clock
        "rectangle.portrait" -> DreamMotifKind.mirror
        "scissors" -> DreamMotifKind.blade
        "banknote" -> DreamMotifKind.coin
        "lightbulb" -> DreamMotifKind.lamp
        "flame" -> DreamMotifKind.flame
        "shippingbox" -> DreamMotifKind.box
        "gift" -> DreamMotifKind.gift
        "doc.text" -> DreamMotifKind.doc
        "cup.and.saucer" -> DreamMotifKind.cup
        "map" -> DreamMotifKind.scroll
        "textformat.123" -> DreamMotifKind.abacus
        "waveform" -> DreamMotifKind.sound
        "mouth" -> DreamMotifKind.tooth
        "eye" -> DreamMotifKind.eye
        "hand.raised" -> DreamMotifKind.hand
        "heart" -> DreamMotifKind.heart
        "sparkles" -> DreamMotifKind.sparkle
        "ink.tiger" -> DreamMotifKind.tiger
        "ink.dragon" -> DreamMotifKind.dragon
        "ink.phoenix" -> DreamMotifKind.phoenix
        "ink.horse" -> DreamMotifKind.horse
        "ink.mouse" -> DreamMotifKind.mouse
        "ink.spider" -> DreamMotifKind.spider
        "ink.spirit" -> DreamMotifKind.spirit
        "ink.coffin" -> DreamMotifKind.coffin
        "ink.bridge" -> DreamMotifKind.bridge
        "ink.well" -> DreamMotifKind.well
        "ink.temple" -> DreamMotifKind.temple
        "ink.quake" -> DreamMotifKind.quake
        "ink.hair" -> DreamMotifKind.hair
        else -> DreamMotifKind.sparkle
    }
}
