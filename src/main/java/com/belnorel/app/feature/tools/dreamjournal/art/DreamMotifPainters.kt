package com.belnorel.app.feature.tools.dreamjournal.art

import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.ink.InkRGB

val mGreen = InkRGB("B9D3AE"); val mBlue = InkRGB("B3D0E2"); val mOchre = InkRGB("E9D09C")
val mRose = InkRGB("EDB5A3"); val mWarm = InkRGB("EBC98C"); val mMist = InkRGB("BCD0DB")
val mStone = InkRGB("D9D1C3"); val mRouge = InkRGB("C2453A"); val mBark = InkRGB("B89A78")
val mSky = InkRGB("C9DCE6"); val mJade = InkRGB("A9CDB8"); val mWhite = InkRGB("FBF8F0")

/**
 * Each kind dispatches to exactly one painter. A new kind needs its own branch here.
 */
fun drawMotif(c: InkCtx, k: DreamMotifKind, t: DreamTone) {
    when (k) {
        DreamMotifKind.house -> m_house(c, t); DreamMotifKind.stairs -> m_stairs(c, t); DreamMotifKind.elevator -> m_elevator(c, t)
        DreamMotifKind.school -> m_school(c, t); DreamMotifKind.hospital -> m_hospital(c, t); DreamMotifKind.kitchen -> m_kitchen(c, t)
        DreamMotifKind.door -> m_door(c, t); DreamMotifKind.window -> m_window(c, t); DreamMotifKind.bed -> m_bed(c, t)
        DreamMotifKind.person -> m_person(c, t); DreamMotifKind.persons -> m_persons(c, t); DreamMotifKind.elder -> m_elder(c, t)
        DreamMotifKind.child -> m_child(c, t); DreamMotifKind.stranger -> m_stranger(c, t); DreamMotifKind.walk -> m_walk(c, t)
        DreamMotifKind.run -> m_run(c, t); DreamMotifKind.smile -> m_smile(c, t); DreamMotifKind.fall -> m_fall(c, t)
        DreamMotifKind.snake -> m_snake(c, t); DreamMotifKind.fish -> m_fish(c, t); DreamMotifKind.bird -> m_bird(c, t)
        DreamMotifKind.cat -> m_cat(c, t); DreamMotifKind.dog -> m_dog(c, t); DreamMotifKind.hare -> m_hare(c, t)
        DreamMotifKind.tortoise -> m_tortoise(c, t); DreamMotifKind.paw -> m_paw(c, t); DreamMotifKind.insect -> m_insect(c, t)
        DreamMotifKind.butterfly -> m_butterfly(c, t); DreamMotifKind.tree -> m_tree(c, t); DreamMotifKind.leaf -> m_leaf(c, t)
        DreamMotifKind.flower -> m_flower(c, t); DreamMotifKind.mountain -> m_mountain(c, t); DreamMotifKind.moon -> m_moon(c, t)
        DreamMotifKind.sun -> m_sun(c, t); DreamMotifKind.star -> m_star(c, t); DreamMotifKind.rain -> m_rain(c, t)
        DreamMotifKind.snow -> m_snow(c, t); DreamMotifKind.wind -> m_wind(c, t); DreamMotifKind.thunder -> m_thunder(c, t)
        DreamMotifKind.cloud -> m_cloud(c, t); DreamMotifKind.fog -> m_fog(c, t); DreamMotifKind.cloudmoon -> m_cloudmoon(c, t)
        DreamMotifKind.sunhaze -> m_sunhaze(c, t); DreamMotifKind.waves -> m_waves(c, t); DreamMotifKind.blood -> m_blood(c, t)
        DreamMotifKind.tear -> m_tear(c, t); DreamMotifKind.boat -> m_boat(c, t); DreamMotifKind.car -> m_car(c, t)
        DreamMotifKind.plane -> m_plane(c, t); DreamMotifKind.train -> m_train(c, t); DreamMotifKind.bike -> m_bike(c, t)
        DreamMotifKind.road -> m_road(c, t); DreamMotifKind.key -> m_key(c, t); DreamMotifKind.book -> m_book(c, t)
        DreamMotifKind.bookclosed -> m_bookclosed(c, t); DreamMotifKind.phone -> m_phone(c, t); DreamMotifKind.clock -> m_clock(c, t)
        DreamMotifKind.mirror -> m_mirror(c, t); DreamMotifKind.blade -> m_blade(c, t); DreamMotifKind.coin -> m_coin(c, t)
        DreamMotifKind.lamp -> m_lamp(c, t); DreamMotifKind.flame -> m_flame(c, t); DreamMotifKind.box -> m_box(c, t)
        DreamMotifKind.gift -> m_gift(c, t); DreamMotifKind.doc -> m_doc(c, t); DreamMotifKind.cup -> m_cup(c, t)
        DreamMotifKind.scroll -> m_scroll(c, t); DreamMotifKind.abacus -> m_abacus(c, t); DreamMotifKind.sound -> m_sound(c, t)
        DreamMotifKind.tooth -> m_tooth(c, t); DreamMotifKind.eye -> m_eye(c, t); DreamMotifKind.hand -> m_hand(c, t)
        DreamMotifKind.heart -> m_heart(c, t); DreamMotifKind.sparkle -> m_sparkle(c, t); DreamMotifKind.tiger -> m_tiger(c, t)
        DreamMotifKind.dragon -> m_dragon(c, t); DreamMotifKind.phoenix -> m_phoenix(c, t); DreamMotifKind.horse -> m_horse(c, t)
        DreamMotifKind.mouse -> m_mouse(c, t); DreamMotifKind.spider -> m_spider(c, t); DreamMotifKind.spirit -> m_spirit(c, t)
        DreamMotifKind.coffin -> m_coffin(c, t); DreamMotifKind.bridge -> m_bridge(c, t); DreamMotifKind.well -> m_well(c, t)
        DreamMotifKind.temple -> m_temple(c, t); DreamMotifKind.quake -> m_quake(c, t); DreamMotifKind.hair -> m_hair(c, t)
    }
}

// ── PLACE ────────────────────────────────────────────────────────────────
fun m_house(c: InkCtx, t: DreamTone) {
    // Every shape in these painters stays inside 0..100 on both axes. The fill comes before the
    // pen so the outline lands on top.
    wash(c, t, rect(22.0, 50.0, 56.0, 36.0, 2.0), .6, mOchre)
    pen(c, t, rect(22.0, 50.0, 56.0, 36.0, 2.0), 4.6)
    wash(c, t, poly(pts(6.0 to 56.0, 50.0 to 20.0, 94.0 to 56.0), true), .7, mBark)
    // The two roof strokes mirror each other about x = 50, so their first two numbers swap.
    brush(c, t, pts(4.0 to 58.0, 28.0 to 46.0, 50.0 to 21.0), 6.4, 4.4, .9, .08)
    brush(c, t, pts(50.0 to 21.0, 72.0 to 46.0, 96.0 to 58.0), 4.4, 6.4, .9, .08)
    // The door's bottom (62 + 24 = 86) sits on the body's base (50 + 36 = 86). The knob at (53,
    // 75) stays inside the door's span of 43..57.
    pen(c, t, rect(43.0, 62.0, 14.0, 24.0, 7.0), 4.2); dot(c, t, 53.0, 75.0, 1.7)
    pen(c, t, rect(29.0, 58.0, 9.0, 9.0, 1.0), 3.2, .8); pen(c, t, rect(62.0, 58.0, 9.0, 9.0, 1.0), 3.2, .8)
}

fun m_stairs(c: InkCtx, t: DreamTone) {
    // Each step rises 14 and runs 18. The pen call below repeats this exact point list, so change
    // both together or the outline drifts off the fill.
    wash(c, t, poly(pts(12.0 to 86.0, 12.0 to 72.0, 30.0 to 72.0, 30.0 to 58.0, 48.0 to 58.0, 48.0 to 44.0, 66.0 to 44.0, 66.0 to 30.0, 86.0 to 30.0, 86.0 to 86.0), true), .65, mStone)
    pen(c, t, poly(pts(12.0 to 86.0, 12.0 to 72.0, 30.0 to 72.0, 30.0 to 58.0, 48.0 to 58.0, 48.0 to 44.0, 66.0 to 44.0, 66.0 to 30.0, 86.0 to 30.0, 86.0 to 86.0), true), 5.0)
    // Each highlight sits 6 below a tread (72→66, 58→52, 44→38). The top tread at y = 30 gets
    // none.
    brush(c, t, pts(14.0 to 66.0, 24.0 to 66.0), 2.4, 2.4, .5, 0.0); brush(c, t, pts(32.0 to 52.0, 42.0 to 52.0), 2.4, 2.4, .5, 0.0); brush(c, t, pts(50.0 to 38.0, 60.0 to 38.0), 2.4, 2.4, .5, 0.0)
}

fun m_elevator(c: InkCtx, t: DreamTone) {
    wash(c, t, rect(20.0, 12.0, 60.0, 76.0, 7.0), .55, mStone)
    pen(c, t, rect(20.0, 12.0, 60.0, 76.0, 7.0), 5.0)
    // The divider is inset 2 from the panel's top and bottom (12..88 becomes 14..86).
    pen(c, t, poly(pts(50.0 to 14.0, 50.0 to 86.0), false), 3.2, .7)
    brush(c, t, pts(35.0 to 66.0, 35.0 to 38.0), 4.6, 4.6, .9, .05) // up arrow shaft
    // The chevron's tip at y = 36 sits just beyond the shaft's end at y = 38. The down arrow
    // mirrors this at 62 and 64.
    pen(c, t, poly(pts(27.0 to 46.0, 35.0 to 36.0, 43.0 to 46.0), false), 4.2)   // chevron
    brush(c, t, pts(65.0 to 34.0, 65.0 to 62.0), 4.6, 4.6, .9, .05); pen(c, t, poly(pts(57.0 to 54.0, 65.0 to 64.0, 73.0 to 54.0), false), 4.2) // down arrow
}

fun m_school(c: InkCtx, t: DreamTone) {
    wash(c, t, poly(pts(10.0 to 36.0, 50.0 to 12.0, 90.0 to 36.0), true), .65, mOchre)
    pen(c, t, poly(pts(10.0 to 36.0, 50.0 to 12.0, 90.0 to 36.0), true), 4.6)
    pen(c, t, poly(pts(10.0 to 38.0, 90.0 to 38.0), false), 4.6)
    brush(c, t, pts(22.0 to 44.0, 22.0 to 74.0), 6.0, 6.6, .88, .08); brush(c, t, pts(40.0 to 44.0, 40.0 to 74.0), 6.0, 6.6, .88, .08)
    brush(c, t, pts(60.0 to 44.0, 60.0 to 74.0), 6.0, 6.6, .88, .08); brush(c, t, pts(78.0 to 44.0, 78.0 to 74.0), 6.0, 6.6, .88, .08)
    // This wash comes after the four columns, so it is painted over them.
    wash(c, t, rect(14.0, 42.0, 72.0, 34.0, 1.0), .4, mStone)
    brush(c, t, pts(8.0 to 80.0, 50.0 to 80.6, 92.0 to 80.0), 6.0, 6.0, .9, .04); brush(c, t, pts(16.0 to 90.0, 50.0 to 90.4, 84.0 to 90.0), 4.0, 4.0, .75, .04)
}

fun m_hospital(c: InkCtx, t: DreamTone) {
    wash(c, t, rect(12.0, 30.0, 76.0, 54.0, 9.0), .6, mStone)
    pen(c, t, rect(12.0, 30.0, 76.0, 54.0, 9.0), 5.0)
    // The path starts and ends on the body's top edge at y = 30 and is left open, so it reads as
    // one outline with the body.
    pen(c, t, path { q -> q.move(P(36.0, 30.0)); q.addLine(P(36.0, 20.0)); q.addQuadCurve(P(41.0, 15.0), P(36.0, 15.0)); q.addLine(P(59.0, 15.0)); q.addQuadCurve(P(64.0, 20.0), P(64.0, 15.0)); q.addLine(P(64.0, 30.0)) }, 4.4)
    // Both bars are centred on (50, 57), the body's centre: 44 + 12/2 = 34 + 32/2 = 50 and 41 +
    // 32/2 = 51 + 12/2 = 57.
    tint(c, t, rect(44.0, 41.0, 12.0, 32.0, 2.0), mRouge, .88); tint(c, t, rect(34.0, 51.0, 32.0, 12.0, 2.0), mRouge, .88)
}
