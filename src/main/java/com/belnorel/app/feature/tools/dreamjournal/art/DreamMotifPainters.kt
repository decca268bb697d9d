/*
 * Draws dream-journal motifs as fixed sequences of calls on ink primitives such as wash, pen,
 * brush, tint, solid, dot and washStroke. drawMotif picks the painter for a motif kind and passes
 * it the InkCtx and DreamTone it received, unchanged. No painter reads c or t itself or keeps
 * state between calls; the only shared data are the top-level colour values. Inside a painter, the
 * order of calls decides which strokes are issued over which. Coordinates lie on a grid of about 0
 * to 100 on each axis, with a few points just outside it, such as the phoenix crest at y −2.2.
 */
package com.belnorel.app.feature.tools.dreamjournal.art

import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.ink.InkRGB

/**
 * Shared palette: each value is an InkRGB built once from a fixed string when these top-level
 * values are initialised, and painters pass them in as arguments instead of making colours per
 * call. Editing one string recolours every motif that names that value.
 */
val mGreen = InkRGB("B9D3AE"); val mBlue = InkRGB("B3D0E2"); val mOchre = InkRGB("E9D09C")
val mRose = InkRGB("EDB5A3"); val mWarm = InkRGB("EBC98C"); val mMist = InkRGB("BCD0DB")
/**
 * mRouge is passed to tint throughout the painters, for small accents such as noses, tongues,
 * beaks, bows and lampions, rather than to wash.
 */
val mStone = InkRGB("D9D1C3"); val mRouge = InkRGB("C2453A"); val mBark = InkRGB("B89A78")
/**
 * mWhite fills pale surfaces such as pillows, pages, muzzles and the eye's white, and it is also
 * the tint on the coin's hole and the box's band and label.
 */
val mSky = InkRGB("C9DCE6"); val mJade = InkRGB("A9CDB8"); val mWhite = InkRGB("FBF8F0")

/**
 * Routes a motif kind to its painter: each branch calls the m_ function of the same name with c
 * and t exactly as received, and nothing is drawn before or after it, so that painter alone
 * decides the picture. A new kind needs both a painter and a branch here.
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
    // The wall box x 22–78, y 50–86 is washed, then penned with the same rect arguments. The roof
    // triangle spans x 6–94 with its apex at (50, 20), so it overhangs the wall by 16 on each
    // side, and its base at y 56 overlaps the wall's top 6 units.
    wash(c, t, rect(22.0, 50.0, 56.0, 36.0, 2.0), .6, mOchre)
    pen(c, t, rect(22.0, 50.0, 56.0, 36.0, 2.0), 4.6)
    wash(c, t, poly(pts(6.0 to 56.0, 50.0 to 20.0, 94.0 to 56.0), true), .7, mBark)
    // The roof edge is two brush strokes that meet at the apex (50, 21). Their w0/w1 run 6.4→4.4
    // on the left and 4.4→6.4 on the right, mirrored, so both eaves end on 6.4 and the join has
    // 4.4 on both sides. Their ends at x 4 and 96 reach 2 past the washed triangle.
    brush(c, t, pts(4.0 to 58.0, 28.0 to 46.0, 50.0 to 21.0), 6.4, 4.4, .9, .08)
    brush(c, t, pts(50.0 to 21.0, 72.0 to 46.0, 96.0 to 58.0), 4.4, 6.4, .9, .08)
    // The door box x 43–57 is centred on x = 50. The knob dot at (53, 75) sits right of centre,
    // about halfway down the 24-unit door.
    pen(c, t, rect(43.0, 62.0, 14.0, 24.0, 7.0), 4.2); dot(c, t, 53.0, 75.0, 1.7)
    // The two 9×9 windows at x 29–38 and 62–71 sit 12 either side of x = 50 and 5 from the door.
    // Their extra .8 is pen's a argument, which the wall and door calls leave at its default.
    pen(c, t, rect(29.0, 58.0, 9.0, 9.0, 1.0), 3.2, .8); pen(c, t, rect(62.0, 58.0, 9.0, 9.0, 1.0), 3.2, .8)
}

/**
 * Builds the staircase as one closed ten-point outline. From (12, 86) it climbs four rises of 14
 * (86→72→58→44→30) over treads 18 wide (the top one 20, from 66 to 86), then drops straight down x
 * = 86 to the floor. The same point list is typed twice, for wash and for pen, so both copies must
 * change together.
 */
fun m_stairs(c: InkCtx, t: DreamTone) {
    wash(c, t, poly(pts(12.0 to 86.0, 12.0 to 72.0, 30.0 to 72.0, 30.0 to 58.0, 48.0 to 58.0, 48.0 to 44.0, 66.0 to 44.0, 66.0 to 30.0, 86.0 to 30.0, 86.0 to 86.0), true), .65, mStone)
    pen(c, t, poly(pts(12.0 to 86.0, 12.0 to 72.0, 30.0 to 72.0, 30.0 to 58.0, 48.0 to 58.0, 48.0 to 44.0, 66.0 to 44.0, 66.0 to 30.0, 86.0 to 30.0, 86.0 to 86.0), true), 5.0)
    // Each highlight sits 6 below a tread (72→78, 58→64, 44→50). The top tread at y = 30 gets
    // none.
    brush(c, t, pts(14.0 to 78.0, 24.0 to 78.0), 2.4, 2.4, .5, 0.0); brush(c, t, pts(32.0 to 64.0, 42.0 to 64.0), 2.4, 2.4, .5, 0.0); brush(c, t, pts(50.0 to 50.0, 60.0 to 50.0), 2.4, 2.4, .5, 0.0)
}

/**
 * The cabin box x 20–80, y 12–88 is washed and then penned. The seam at x = 50 runs 14→86, two
 * units inside the top and bottom edges, and splits the cabin into two leaves 30 wide each.
 */
fun m_elevator(c: InkCtx, t: DreamTone) {
    wash(c, t, rect(20.0, 12.0, 60.0, 76.0, 7.0), .55, mStone)
    pen(c, t, rect(20.0, 12.0, 60.0, 76.0, 7.0), 5.0)
    pen(c, t, poly(pts(50.0 to 14.0, 50.0 to 86.0), false), 3.2, .7)
    brush(c, t, pts(35.0 to 66.0, 35.0 to 38.0), 4.6, 4.6, .9, .05) // up arrow shaft
    pen(c, t, poly(pts(27.0 to 46.0, 35.0 to 36.0, 43.0 to 46.0), false), 4.2)   // chevron
    // The down arrow mirrors the up arrow. Its shaft runs 34→62 at x = 65, and its chevron point
    // at y 64 sits 2 past the shaft end, just as the up chevron's point at 36 sits 2 beyond its
    // shaft end at 38. The two arrows sit 15 either side of the seam.
    brush(c, t, pts(65.0 to 34.0, 65.0 to 62.0), 4.6, 4.6, .9, .05); pen(c, t, poly(pts(57.0 to 54.0, 65.0 to 64.0, 73.0 to 54.0), false), 4.2) // down arrow
}

/**
 * The pediment triangle (10, 36)–(50, 12)–(90, 36) is washed and penned with the same points. A
 * separate straight pen line at y 38 runs two units below the triangle's base.
 */
fun m_school(c: InkCtx, t: DreamTone) {
    wash(c, t, poly(pts(10.0 to 36.0, 50.0 to 12.0, 90.0 to 36.0), true), .65, mOchre)
    pen(c, t, poly(pts(10.0 to 36.0, 50.0 to 12.0, 90.0 to 36.0), true), 4.6)
    pen(c, t, poly(pts(10.0 to 38.0, 90.0 to 38.0), false), 4.6)
    // Four columns at x 22, 40, 60 and 78 (gaps 18, 20, 18, symmetric about x = 50) run y 44→74,
    // each with w0/w1 6.0→6.6 and identical al and swell.
    brush(c, t, pts(22.0 to 44.0, 22.0 to 74.0), 6.0, 6.6, .88, .08); brush(c, t, pts(40.0 to 44.0, 40.0 to 74.0), 6.0, 6.6, .88, .08)
    brush(c, t, pts(60.0 to 44.0, 60.0 to 74.0), 6.0, 6.6, .88, .08); brush(c, t, pts(78.0 to 44.0, 78.0 to 74.0), 6.0, 6.6, .88, .08)
    // This stone wash over x 14–86, y 42–76 is issued after the four column strokes. Moving it
    // ahead of them changes which of these calls is laid down last over the colonnade.
    wash(c, t, rect(14.0, 42.0, 72.0, 34.0, 1.0), .4, mStone)
    // Two step lines: the upper spans x 8–92 at y 80 and the lower x 16–84 at y 90. Each has a
    // middle point sagging 0.6 or 0.4, and the lower one uses smaller w values and .75 instead of
    // .9.
    brush(c, t, pts(8.0 to 80.0, 50.0 to 80.6, 92.0 to 80.0), 6.0, 6.0, .9, .04); brush(c, t, pts(16.0 to 90.0, 50.0 to 90.4, 84.0 to 90.0), 4.0, 4.0, .75, .04)
}

/**
 * The body box x 12–88, y 30–84 is washed and penned. The open pen path that follows rises from
 * (36, 30) to a flat top at y 15 between x 41 and 59 and comes back down to (64, 30): a raised
 * block on the roof that is penned but not washed.
 */
fun m_hospital(c: InkCtx, t: DreamTone) {
    wash(c, t, rect(12.0, 30.0, 76.0, 54.0, 9.0), .6, mStone)
    pen(c, t, rect(12.0, 30.0, 76.0, 54.0, 9.0), 5.0)
    // In each addQuadCurve of this path the second point is the block's corner, (36, 15) or (64,
    // 15), and the first point lies 5 units along the next side, so both top corners are rounded
    // over 5 units.
    pen(c, t, path { q -> q.move(P(36.0, 30.0)); q.addLine(P(36.0, 20.0)); q.addQuadCurve(P(41.0, 15.0), P(36.0, 15.0)); q.addLine(P(59.0, 15.0)); q.addQuadCurve(P(64.0, 20.0), P(64.0, 15.0)); q.addLine(P(64.0, 30.0)) }, 4.4)
    // The cross is two overlapping tinted bars, 12×32 upright and 32×12 across, both centred on
    // (50, 57), so the 12×12 middle square receives both tints.
    tint(c, t, rect(44.0, 41.0, 12.0, 32.0, 2.0), mRouge, .88); tint(c, t, rect(34.0, 51.0, 32.0, 12.0, 2.0), mRouge, .88)
}


// ── يومية الأحلام — عناصر اللقطة ─────────
// رموز بسيطة مرسومة بأدوات الرسم المشتركة: غسلة لونية وخطّ قلم وضربات فرشاة.

// ══════════════ العناصر المكانيّة (4) ══════════════
// مطبخ: قدر + مقبض + خيوط بخار
fun m_kitchen(c: InkCtx, t: DreamTone) { val cx = 42.0; val cy = 60.0
    // Every coordinate is an offset from cx = 42, cy = 60, so changing those two moves pot, handle
    // and steam together. For example, the handle ends at (42 + 52, 60 − 27) = (94, 33), and the
    // middle steam strand tops out at 60 − 50 = 10.
    wash(c,t, ellipse(P(cx,cy),31.0,24.0), 0.7,mStone); pen(c,t, ellipse(P(cx,cy),31.0,24.0),5.0)   // القدر
    // The 20×14 rim ellipse leaves margins of 11 and 10 inside the 31×24 pot; its .5 is pen's a
    // argument.
    pen(c,t, ellipse(P(cx,cy),20.0,14.0),2.8,0.5)                                                          // الحافة الداخلية
    brush(c,t, pts(cx+28.0 to cy-8.0,cx+42.0 to cy-20.0,cx+52.0 to cy-27.0),7.0,6.0,0.9,0.08)                // المقبض
    // The three strands start at x 28, 44 and 58, and each bends one way and then back through its
    // middle point. Their w0/w1 and swell are the same; only the heights differ, with tops at y
    // 12, 10 and 14.
    brush(c,t, pts(cx-14.0 to cy-32.0,cx-18.0 to cy-40.0,cx-12.0 to cy-48.0),2.4,3.4,0.55,0.3)               // خيوط من البخار
    brush(c,t, pts(cx+2.0 to cy-30.0,cx-2.0 to cy-40.0,cx+4.0 to cy-50.0),2.4,3.4,0.55,0.3)
    brush(c,t, pts(cx+16.0 to cy-32.0,cx+12.0 to cy-40.0,cx+18.0 to cy-46.0),2.4,3.4,0.55,0.3)
}

// باب: إطار + مصراع مفروج + مقبض + عتبة
fun m_door(c: InkCtx, t: DreamTone) {
    // The frame box x 24–76, y 10–90 is washed lightly (.45) and penned. The leaf then hangs from
    // the hinge edge at x 26 (y 12–88) to a free edge at x 54 that is shorter, y 20–82, 62 tall
    // against 76.
    wash(c,t, rect(24.0,10.0,52.0,80.0,4.0), 0.45,mStone); pen(c,t, rect(24.0,10.0,52.0,80.0,4.0), 4.6)          // الإطار
    wash(c,t, poly(pts(26.0 to 12.0,54.0 to 20.0,54.0 to 82.0,26.0 to 88.0),true), 0.8,mBark)                     // المصراع مفروج بزاويةٍ للداخل
    pen(c,t, poly(pts(26.0 to 12.0,54.0 to 20.0,54.0 to 82.0,26.0 to 88.0),true), 4.4)
    // The knob at (48, 52) lies inside the leaf, 6 in from its free edge at x 54.
    dot(c,t, 48.0,52.0, 2.6)                                                                                      // المقبض
    // The threshold stroke x 60–76 at y 90 lies on the frame's bottom edge, in the part of the
    // frame that the leaf does not cover.
    brush(c,t, pts(60.0 to 90.0,76.0 to 90.0), 2.4,2.4,0.5,0.0)                                                   // عتبة
}

// نافذة: إطار + عارضتان متصالبتان + لمعتا ضوء
fun m_window(c: InkCtx, t: DreamTone) {
    // The frame box x 14–86, y 14–86 is centred on (50, 50). The two bars that follow cross at
    // that point, and each stops 2 inside the frame (16→84).
    wash(c,t, rect(14.0,14.0,72.0,72.0,4.0), 0.5,mSky); pen(c,t, rect(14.0,14.0,72.0,72.0,4.0), 5.0)            // تجويف ضوءٍ هادئ
    pen(c,t, poly(pts(50.0 to 16.0,50.0 to 84.0), false), 3.6,0.85)                                               // الشاخص الوسطي
    pen(c,t, poly(pts(16.0 to 50.0,84.0 to 50.0), false), 3.6,0.85)                                               // العارضة
    // The two glints sit in opposite panes, upper left and lower right, both rising to the right
    // with the same w values, al .4 and swell .2.
    brush(c,t, pts(22.0 to 30.0,38.0 to 24.0), 2.0,3.0,0.4,0.2)                                                   // لمعة ضوءٍ في ربعٍ بعيد
    brush(c,t, pts(60.0 to 62.0,74.0 to 58.0), 2.0,3.0,0.4,0.2)
}

// سرير: لوح خلفيّ + فراش + وسادة + غطاء + قائمتان
fun m_bed(c: InkCtx, t: DreamTone) {
    // The bed is built from the back forward. The headboard is x 10–18, y 28–84; the mattress, x
    // 14–92, y 54–72, overlaps it by 4; the pillow, x 22–46, y 42–55, reaches 1 into the mattress
    // top. Each part is washed, then penned with the same rect arguments.
    wash(c,t, rect(10.0,28.0,8.0,56.0,2.0), 0.7,mBark); pen(c,t, rect(10.0,28.0,8.0,56.0,2.0), 4.0)              // الإطار الخلفيّ
    wash(c,t, rect(14.0,54.0,78.0,18.0,5.0), 0.65,mOchre); pen(c,t, rect(14.0,54.0,78.0,18.0,5.0), 4.6)            // الفراش
    wash(c,t, rect(22.0,42.0,24.0,13.0,6.0), 0.75,mWhite); pen(c,t, rect(22.0,42.0,24.0,13.0,6.0), 4.0)            // الوسادة
    // The cover edge is an open three-point line that steps up from the mattress top at x 52 to y
    // 50 and runs flat to x 88, four short of the mattress end.
    pen(c,t, poly(pts(52.0 to 54.0,52.0 to 50.0,88.0 to 50.0), false), 3.6,0.8)                                   // طرف الغطاء
    // The legs run from the mattress bottom at y 72 down to y 86, at x 14 and 88.
    pen(c,t, poly(pts(14.0 to 72.0,14.0 to 86.0), false), 5.0)                                                    // قائمة
    pen(c,t, poly(pts(88.0 to 72.0,88.0 to 86.0), false), 5.0)                                                    // قائمة
}

// ══════════════ من يمثّل الحلم ══════════════
// شخص: رأسٌ هادئٌ فوق كتفٍ مدوَّر
fun m_person(c: InkCtx, t: DreamTone) { val cx = 50.0; val cy = 58.0
    // The shoulders are one closed path from (cx − 34, 88) up through (cx, cy) and down to (cx +
    // 34, 88), two cubic curves whose control points mirror about cx = 50. With cy = 58, the
    // shoulder top sits 7 below the bottom of the head circle (34 + 17 = 51). The path is typed
    // again for the pen call and must stay identical.
    wash(c,t, path { q -> q.move(P(cx-34.0,88.0)); q.addCurve(P(cx,cy),P(cx-34.0,66.0),P(cx-20.0,cy)); q.addCurve(P(cx+34.0,88.0),P(cx+20.0,cy),P(cx+34.0,66.0)); q.closeSubpath() }, 0.7,mStone)   // كتفان
    wash(c,t, ring(cx,34.0,17.0), 0.7,mStone)                                                                      // رأس
    // The calls go shoulder wash, head wash, head pen, shoulder pen, so the shoulder pen line is
    // issued last of all.
    pen(c,t, ring(cx,34.0,17.0), 5.0)
    pen(c,t, path { q -> q.move(P(cx-34.0,88.0)); q.addCurve(P(cx,cy),P(cx-34.0,66.0),P(cx-20.0,cy)); q.addCurve(P(cx+34.0,88.0),P(cx+20.0,cy),P(cx+34.0,66.0)); q.closeSubpath() }, 5.0)   // حدّ الكتفين
}

// أشخاص: شخصان متجاوِران، أحدهما خلف الآخر
fun m_persons(c: InkCtx, t: DreamTone) {
    // خلفيٌّ في الزاوية
    wash(c,t, ring(68.0,34.0,11.0), 0.5,mStone); pen(c,t, ring(68.0,34.0,11.0), 4.6,0.78)
    // The rear figure's shoulder path is open and penned only. It climbs from (54, 60) to (70,
    // 57), curves down to (90, 84) and ends with a straight line to (70, 84). Its head and
    // shoulders pass pen's a = 0.78, which the front figure's calls omit.
    pen(c,t, path { q -> q.move(P(54.0,60.0)); q.addCurve(P(70.0,57.0),P(60.0,58.0),P(66.0,57.0)); q.addCurve(P(90.0,84.0),P(82.0,57.0),P(90.0,68.0)); q.addLine(P(70.0,84.0)) }, 4.6,0.78)
    // الأقرب لليسار
    wash(c,t, path { q -> q.move(P(10.0,86.0)); q.addCurve(P(36.0,58.0),P(10.0,68.0),P(20.0,58.0)); q.addCurve(P(62.0,86.0),P(52.0,58.0),P(62.0,68.0)); q.closeSubpath() }, 0.65,mStone)
    // The front figure is drawn second and larger, with head radius 13 against 11 and shoulders x
    // 10–62. Its shoulder path is closed, washed, and then penned as the final call.
    wash(c,t, ring(36.0,36.0,13.0), 0.65,mStone); pen(c,t, ring(36.0,36.0,13.0), 5.0)
    pen(c,t, path { q -> q.move(P(10.0,86.0)); q.addCurve(P(36.0,58.0),P(10.0,68.0),P(20.0,58.0)); q.addCurve(P(62.0,86.0),P(52.0,58.0),P(62.0,68.0)); q.closeSubpath() }, 5.0)
}

// حكيم/كبير: شخص بعباءة يتّكئ على عصا
fun m_elder(c: InkCtx, t: DreamTone) {
    // The head circle, r 10 at (44, 22), reaches down to y 32, two above where the cloak path
    // starts at (38, 34).
    wash(c,t, ring(44.0,22.0,10.0), 0.7,mStone)                                                                     // رأس
    pen(c,t, ring(44.0,22.0,10.0), 4.6)
    // The cloak path runs from (38, 34) down the left curve to (28, 88), across to (64, 88), up
    // the right curve to (52, 34), and back to the start through a shallow quad whose second point
    // (45, 31) lifts the neckline. It is typed again for the pen call, and both copies must match.
    wash(c,t, path { q -> q.move(P(38.0,34.0)); q.addCurve(P(28.0,88.0),P(30.0,46.0),P(30.0,66.0)); q.addLine(P(64.0,88.0)); q.addCurve(P(52.0,34.0),P(62.0,66.0),P(60.0,46.0)); q.addQuadCurve(P(38.0,34.0),P(45.0,31.0)); q.closeSubpath() }, 0.7,mOchre)   // طرحة/عباءة
    pen(c,t, path { q -> q.move(P(38.0,34.0)); q.addCurve(P(28.0,88.0),P(30.0,46.0),P(30.0,66.0)); q.addLine(P(64.0,88.0)); q.addCurve(P(52.0,34.0),P(62.0,66.0),P(60.0,46.0)); q.addQuadCurve(P(38.0,34.0),P(45.0,31.0)); q.closeSubpath() }, 4.8)
    // The handle arc is centred at (66, 50) with radius 6 and angle arguments 180→360. The stick
    // starts at x 72 = 66 + 6, at the arc's end, so handle and stick meet.
    pen(c,t, poly(arcPts(66.0,50.0,6.0,6.0,180.0,360.0,10.0), false), 4.0)                                          // مقبض العصا
    brush(c,t, pts(72.0 to 50.0,73.0 to 70.0,74.0 to 90.0), 4.4,4.8,0.9,0.05)                                // العصا
    // The arm runs from (50, 40), inside the cloak, to (60, 50), which is the handle centre 66
    // minus its radius 6, with w0/w1 4.4→3.6.
    brush(c,t, pts(50.0 to 40.0,60.0 to 50.0), 4.4,3.6,0.8,0.1)                                                   // الذراع الممدودة إلى العصا
}

/** A coiling snake — a smooth S-curve with an oval head. */
fun m_snake(c: InkCtx, t: DreamTone) {
    // the body, drawn as one smooth curve and given a wash
    val body = pts(
        12.0 to 84.0, 28.0 to 68.0, 56.0 to 74.0,
        76.0 to 58.0, 60.0 to 42.0, 36.0 to 40.0,
        42.0 to 22.0, 64.0 to 18.0,
    )
    // One point list, body, feeds both this washStroke (through curve) and the spine brush, so
    // editing it moves both together. The brush's w0/w1 run 2.0→10.5, from the tail end at (12,
    // 84) to the head end at (64, 18).
    washStroke(c, t, curve(body, false), 12.0, 0.6)
    // a brush line down the spine
    brush(c, t, body, 2.0, 10.5, 0.92, 0.06)
    // head: a jade-washed oval at the tail's end
    val head = ellipse(P(70.0, 17.0), 9.0, 7.0, -0.21)
    // The head oval at (70, 17), 9×7 and turned by −0.21, overlaps the last body point (64, 18);
    // it is washed in jade and then given solid with 0.92 and 1.4.
    wash(c, t, head, 0.6, mJade)
    solid(c, t, head, 0.92, 1.4)
    // The eye dot sits at (72, 14.5), up and to the right of the head centre, and takes a fourth
    // argument, 0.2.
    dot(c, t, 72.0, 14.5, 1.5, 0.2)
    // a tongue of rouge
    val tongue = poly(pts(78.0 to 17.0, 89.0 to 13.0, 86.0 to 17.0, 90.0 to 20.0, 78.0 to 19.0), true)
    // The tongue polygon starts at x 78, one unit inside the head's right end (70 + 9 = 79). It
    // forks to tips at (89, 13) and (90, 20) around a notch at (86, 17).
    tint(c, t, tongue, mRouge, 0.9)
    // a few scales
    dot(c, t, 70.0, 49.0, 2.0, 0.5)
    dot(c, t, 52.0, 70.0, 2.0, 0.5)
}

/** A fish — a wash body, fins, and an eye. */
fun m_fish(c: InkCtx, t: DreamTone) {
    // The body is a closed lens between (12, 50) and (70, 50): two quad curves whose second points
    // (38, 22) and (38, 78) mirror about y = 50, so the body is the same above and below its
    // centre line.
    val body = path { p ->
        p.move(P(12.0, 50.0))
        p.addQuadCurve(P(70.0, 50.0), P(38.0, 22.0))
        p.addQuadCurve(P(12.0, 50.0), P(38.0, 78.0))
        p.closeSubpath()
    }
    wash(c, t, body, 0.75, mWarm)
    pen(c, t, body, 4.8)
    // tail fin
    val tail = poly(pts(68.0 to 50.0, 90.0 to 30.0, 84.0 to 50.0, 90.0 to 70.0), true)
    // The tail starts at x 68, two inside the body's right tip at 70, and fans to tips at (90, 30)
    // and (90, 70) around a notch at (84, 50).
    wash(c, t, tail, 0.7, mRose)
    pen(c, t, tail, 4.4)
    // This rouge spot, r 4.5 at (46, 42), lies in the body's upper half and is tinted after the
    // tail is penned.
    tint(c, t, ring(46.0, 42.0, 4.5), mRouge, 0.8)
    // eye
    dot(c, t, 26.0, 47.0, 2.6)
    // The gill is an open arc centred at (34, 50) with radii 10 and 16 and angles −50→50, penned
    // lightly (a .65) just right of the eye at x 26.
    pen(c, t, poly(arcPts(34.0, 50.0, 10.0, 16.0, -50.0, 50.0, 8.0), false), 3.0, 0.65)
    // The fin stroke hangs below the centre line, from (46, 56) down to (54, 66) and back up to
    // (60, 60).
    brush(c, t, pts(46.0 to 56.0, 54.0 to 66.0, 60.0 to 60.0), 3.2, 2.0, 0.7, 0.1)
}

/** A bird — a round body, a head, and a wing stroke. */
fun m_bird(c: InkCtx, t: DreamTone) {
    // ground line
    brush(c, t, pts(14.0 to 86.0, 46.0 to 86.6, 88.0 to 84.0), 2.6, 4.0, 0.8, 0.3)
    // body
    val body = ellipse(P(52.0, 54.0), 26.0, 17.0, -0.31)
    // The body ellipse at (52, 54), 26×17 and turned −0.31, is washed, given solid with 0.12 and
    // 0.0, and then penned, in that order.
    wash(c, t, body, 0.75, mStone)
    solid(c, t, body, 0.12, 0.0)
    pen(c, t, body, 4.6)
    // head
    wash(c, t, ring(30.0, 38.0, 11.0), 0.7, mStone)
    pen(c, t, ring(30.0, 38.0, 11.0), 4.6)
    // beak
    val beak = poly(pts(20.0 to 36.0, 9.0 to 40.0, 20.0 to 44.0), true)
    // The beak triangle points left to (9, 40) from a base at x 20, one inside the head's left
    // edge (30 − 11 = 19). It is tinted and then penned thin.
    tint(c, t, beak, mRouge, 0.8)
    pen(c, t, beak, 2.4, 0.8)
    // eye
    dot(c, t, 27.0, 36.0, 2.0)
    // The wing is an open curve across the body, rising from (38, 52) to (54, 44) and falling to
    // (70, 54), penned at a .8.
    pen(c, t, curve(pts(38.0 to 52.0, 54.0 to 44.0, 70.0 to 54.0), false), 3.6, 0.8)
    // tail
    brush(c, t, pts(70.0 to 58.0, 82.0 to 68.0, 94.0 to 74.0), 5.6, 2.4, 0.85, 0.1)
    // legs
    brush(c, t, pts(46.0 to 70.0, 46.0 to 82.0), 3.0, 3.0, 0.85, 0.0)
    // The legs stop at y 82, four short of the ground stroke at y 86 that was drawn first. The
    // right leg starts 2 higher (68 against 70).
    brush(c, t, pts(58.0 to 68.0, 58.0 to 82.0), 3.0, 3.0, 0.85, 0.0)
}

/** A cat — pointed ears, a round wash head, whiskers. */
fun m_cat(c: InkCtx, t: DreamTone) {
    // head
    val body = path { p ->
        p.move(P(16.0, 42.0))
        // The head outline starts at the left cheek (16, 42) and climbs straight to the left ear
        // tip (20, 10). It returns to (42, 26), crosses the crown by a quad with second point (50,
        // 24) to (58, 26), rises to the right ear tip (80, 10), and comes down to (84, 42).
        p.addLine(P(20.0, 10.0))
        p.addLine(P(42.0, 26.0))
        p.addQuadCurve(P(58.0, 26.0), P(50.0, 24.0))
        p.addLine(P(80.0, 10.0))
        p.addLine(P(84.0, 42.0))
        // The chin is two quads that meet at (50, 82). Their second points (88, 78) and (12, 78)
        // mirror about x = 50, as every other point of this path does, so the face is the same on
        // both sides.
        p.addQuadCurve(P(50.0, 82.0), P(88.0, 78.0))
        p.addQuadCurve(P(16.0, 42.0), P(12.0, 78.0))
        p.closeSubpath()
    }
    // The head path is built once into body and used for both wash and pen, so a single edit
    // updates both.
    wash(c, t, body, 0.75, mWarm)
    pen(c, t, body, 4.8)
    // ears
    val earL = poly(pts(24.0 to 22.0, 36.0 to 30.0, 26.0 to 38.0), true)
    // Each inner ear is a small triangle washed rose with an extra 1.0 argument and is not penned.
    // earL and earR mirror about x = 50 (24↔76, 36↔64, 26↔74).
    wash(c, t, earL, 0.7, mRose, 1.0)
    val earR = poly(pts(76.0 to 22.0, 64.0 to 30.0, 74.0 to 38.0), true)
    wash(c, t, earR, 0.7, mRose, 1.0)
    // eyes
    dot(c, t, 36.0, 50.0, 3.4)
    // The eyes at x 36 and 64 sit 14 either side of the nose centre at x 50.
    dot(c, t, 64.0, 50.0, 3.4)
    // nose
    val nose = poly(pts(46.0 to 60.0, 54.0 to 60.0, 50.0 to 65.0), true)
    // The nose triangle's lower tip (50, 65) is where both mouth curves begin, so nose and mouth
    // join.
    tint(c, t, nose, mRouge, 0.88)
    // mouth
    val mouth = curve(pts(50.0 to 65.0, 50.0 to 70.0, 44.0 to 72.0), false)
    pen(c, t, mouth, 2.6, 0.85)
    // The right half of the mouth repeats the left curve's first two points and mirrors only its
    // end, turning (44, 72) into (56, 72).
    pen(c, t, curve(pts(50.0 to 65.0, 50.0 to 70.0, 56.0 to 72.0), false), 2.6, 0.85)
    // whiskers
    brush(c, t, pts(8.0 to 60.0, 24.0 to 62.0), 1.6, 2.4, 0.6, 0.1)
    // The whiskers come in mirrored pairs: the left ones run x 8→24 and the right ones 92→76, at y
    // 60→62 and 70→68, each starting from its outer end.
    brush(c, t, pts(8.0 to 70.0, 24.0 to 68.0), 1.6, 2.4, 0.6, 0.1)
    brush(c, t, pts(92.0 to 60.0, 76.0 to 62.0), 1.6, 2.4, 0.6, 0.1)
    brush(c, t, pts(92.0 to 70.0, 76.0 to 68.0), 1.6, 2.4, 0.6, 0.1)
}

// Motif painters for the dream journal, built from the shared primitives in DreamMotifPrimitives.

/** The dog — bark-coloured head and ears, white muzzle. */
fun m_dog(c: InkCtx, t: DreamTone) {
    // cx is used only by the nose and mouth lines below. The head and muzzle centres are written
    // as literal 50.0, so changing cx alone shifts just those lines.
    val cx = 50.0
    // head feeds the wash, but the pen call builds the same ellipse again, so its centre and radii
    // have to be edited in both places.
    val head = ellipse(P(50.0, 48.0), 24.0, 28.0)
    wash(c, t, head, 0.7, mBark); pen(c, t, ellipse(P(50.0, 48.0), 24.0, 28.0), 4.8)
    // ears
    wash(c, t, path { q ->
        q.move(P(30.0, 26.0)); q.addQuadCurve(P(10.0, 58.0), P(8.0, 26.0)); q.addQuadCurve(P(30.0, 48.0), P(24.0, 68.0)); q.closeSubpath()
    }, 0.85, mBark)
    // Each ear is the same closed path passed twice: once to wash in bark and once to solid with
    // 0.5 and 2.4. The right ear that follows mirrors this one about x = 50 (30↔70, 10↔90, 8↔92,
    // 24↔76).
    solid(c, t, path { q ->
        q.move(P(30.0, 26.0)); q.addQuadCurve(P(10.0, 58.0), P(8.0, 26.0)); q.addQuadCurve(P(30.0, 48.0), P(24.0, 68.0)); q.closeSubpath()
    }, 0.5, 2.4)
    wash(c, t, path { q ->
        q.move(P(70.0, 26.0)); q.addQuadCurve(P(90.0, 58.0), P(92.0, 26.0)); q.addQuadCurve(P(70.0, 48.0), P(76.0, 68.0)); q.closeSubpath()
    }, 0.85, mBark)
    solid(c, t, path { q ->
        q.move(P(70.0, 26.0)); q.addQuadCurve(P(90.0, 58.0), P(92.0, 26.0)); q.addQuadCurve(P(70.0, 48.0), P(76.0, 68.0)); q.closeSubpath()
    }, 0.5, 2.4)
    // white muzzle
    wash(c, t, ellipse(P(50.0, 64.0), 15.0, 12.0), 0.9, mWhite)
    // The muzzle pen uses the same 15×12 ellipse at (50, 64) as the white wash, with a .8.
    pen(c, t, ellipse(P(50.0, 64.0), 15.0, 12.0), 3.8, 0.8)
    // eyes + nose + smile
    solid(c, t, ellipse(P(50.0, 58.0), 6.0, 4.4), 0.92, 1.0)
    // The nose is the solid ellipse at (50, 58). Just under it, a short line drops from y 62 to
    // 68, where both mouth curves start and spread 12 to either side (38 and 62).
    pen(c, t, poly(pts(cx to 62.0, cx to 68.0), false), 2.6, 0.8)
    pen(c, t, curve(pts(cx to 68.0, 44.0 to 73.0, 38.0 to 70.0), false), 2.6, 0.8)
    pen(c, t, curve(pts(cx to 68.0, 56.0 to 73.0, 62.0 to 70.0), false), 2.6, 0.8)
    // The tongue is a closed quad from (47, 72) to (55, 72) whose second point (50, 86) pulls it
    // below the muzzle's bottom at 76; it is tinted rouge.
    tint(c, t, path { q -> q.move(P(47.0, 72.0)); q.addQuadCurve(P(55.0, 72.0), P(50.0, 86.0)); q.closeSubpath() }, mRouge, 0.8)
    // The eyes are the last call, at (38, 42) and (62, 42), mirrored about x = 50.
    dot(c, t, 38.0, 42.0, 3.0); dot(c, t, 62.0, 42.0, 3.0)
}

/** The hare — stone ears lined with rose, stone head. */
fun m_hare(c: InkCtx, t: DreamTone) {
    // ears (tilted ovals, rose inside)
    val earL = ellipse(P(40.0, 24.0), 7.0, 20.0, -0.14)
    // The ears mirror about x = 51, the head's centre, rather than 50: 40 and 62 for the ears and
    // 40.6 and 61.4 for the linings, with turns of −0.14 and 0.14. earL feeds only the wash; the
    // pen builds the ellipse again.
    wash(c, t, earL, 0.8, mStone); pen(c, t, ellipse(P(40.0, 24.0), 7.0, 20.0, -0.14), 4.2)
    wash(c, t, ellipse(P(62.0, 24.0), 7.0, 20.0, 0.14), 0.8, mStone); pen(c, t, ellipse(P(62.0, 24.0), 7.0, 20.0, 0.14), 4.2)
    // The linings are 2.8×13 against the ear's 7×20, shifted 0.6 toward the middle and 1 down,
    // which keeps them inside each ear.
    tint(c, t, ellipse(P(40.6, 25.0), 2.8, 13.0, -0.14), mRose, 0.7)
    tint(c, t, ellipse(P(61.4, 25.0), 2.8, 13.0, 0.14), mRose, 0.7)
    // head
    wash(c, t, ellipse(P(51.0, 64.0), 25.0, 21.0), 0.75, mStone); pen(c, t, ellipse(P(51.0, 64.0), 25.0, 21.0), 4.8)
    // The eyes at x 40 and 62 sit 11 either side of x = 51.
    dot(c, t, 40.0, 60.0, 3.0); dot(c, t, 62.0, 60.0, 3.0)
    // nose and mouth
    tint(c, t, poly(pts(47.0 to 68.0, 55.0 to 68.0, 51.0 to 73.0), true), mRouge, 0.9)
    // Both mouth curves start at the nose's lower tip (51, 73) and part to x 46 and 56, five to
    // either side.
    pen(c, t, curve(pts(51.0 to 73.0, 51.0 to 77.0, 46.0 to 79.0), false), 2.4, 0.8)
    pen(c, t, curve(pts(51.0 to 73.0, 51.0 to 77.0, 56.0 to 79.0), false), 2.4, 0.8)
    // whiskers
    brush(c, t, pts(18.0 to 70.0, 32.0 to 70.0), 1.6, 2.4, 0.55, 0.1)
    // The whiskers are single mirrored strokes, 18→32 and 84→70 at y 70, starting outside the
    // head's sides at 26 and 76.
    brush(c, t, pts(84.0 to 70.0, 70.0 to 70.0), 1.6, 2.4, 0.55, 0.1)
}

/** The tortoise — jade shell, head, legs and tail. */
fun m_tortoise(c: InkCtx, t: DreamTone) {
    // The shell is a closed dome from (16, 68) over (50, 26) to (84, 68). The second points of its
    // quads, (14, 26) and (86, 26), sit at the top corners, which squares off the dome. The same
    // path is typed again for the pen call.
    val shell = path { q ->
        q.move(P(16.0, 68.0)); q.addQuadCurve(P(50.0, 26.0), P(14.0, 26.0)); q.addQuadCurve(P(84.0, 68.0), P(86.0, 26.0)); q.closeSubpath()
    }
    wash(c, t, shell, 0.8, mJade)
    pen(c, t, path { q ->
        q.move(P(16.0, 68.0)); q.addQuadCurve(P(50.0, 26.0), P(14.0, 26.0)); q.addQuadCurve(P(84.0, 68.0), P(86.0, 26.0)); q.closeSubpath()
    }, 4.8)
    // The plate lines trace a hexagon with corners (38, 34), (62, 34), (68, 52), (58, 66), (42,
    // 66) and (32, 52). They are drawn as five open polylines: the two side zig-zags and three
    // cross lines at y 34, 52 and 66.
    pen(c, t, poly(pts(38.0 to 34.0, 32.0 to 52.0, 42.0 to 66.0), false), 3.0, 0.7)
    pen(c, t, poly(pts(62.0 to 34.0, 68.0 to 52.0, 58.0 to 66.0), false), 3.0, 0.7)
    pen(c, t, poly(pts(38.0 to 34.0, 62.0 to 34.0), false), 3.0, 0.7)
    pen(c, t, poly(pts(32.0 to 52.0, 68.0 to 52.0), false), 3.0, 0.7)
    pen(c, t, poly(pts(42.0 to 66.0, 58.0 to 66.0), false), 3.0, 0.7)
    // head + eye
    wash(c, t, ellipse(P(92.0, 58.0), 7.0, 6.0), 0.7, mJade)
    // The head oval at (92, 58), 7×6, reaches x 99. It is washed, then given solid, then an eye
    // dot with 0.2 goes up and right at (94, 56).
    solid(c, t, ellipse(P(92.0, 58.0), 7.0, 6.0), 0.85, 1.4); dot(c, t, 94.0, 56.0, 1.3, 0.2)
    // legs
    wash(c, t, rect(26.0, 68.0, 12.0, 14.0, 4.0), 0.7, mJade); solid(c, t, rect(26.0, 68.0, 12.0, 14.0, 4.0), 0.85, 1.4)
    // The legs are 12×14 boxes at x 26 and 66, hanging from the shell base at y 68. Each is washed
    // and then given solid with the same 0.85 and 1.4 as the head.
    wash(c, t, rect(66.0, 68.0, 12.0, 14.0, 4.0), 0.7, mJade); solid(c, t, rect(66.0, 68.0, 12.0, 14.0, 4.0), 0.85, 1.4)
    // tail
    brush(c, t, pts(14.0 to 70.0, 6.0 to 76.0), 4.0, 1.6, 0.85, 0.05)
    // ground line beneath
    brush(c, t, pts(10.0 to 86.0, 50.0 to 86.6, 92.0 to 86.0), 2.2, 3.6, 0.6, 0.3)
}

/** A paw print — stone pad and four toes. */
fun m_paw(c: InkCtx, t: DreamTone) {
    // The pad is a closed three-quad shape from (30, 78) up to (50, 52), down to (70, 78) and back
    // through a quad with second point (50, 88), all mirrored about x = 50. pad feeds the wash,
    // and solid gets a freshly built copy that must match it.
    val pad = path { q ->
        q.move(P(30.0, 78.0)); q.addQuadCurve(P(50.0, 52.0), P(26.0, 56.0)); q.addQuadCurve(P(70.0, 78.0), P(74.0, 56.0))
        q.addQuadCurve(P(30.0, 78.0), P(50.0, 88.0)); q.closeSubpath()
    }
    wash(c, t, pad, 0.8, mStone)
    solid(c, t, path { q ->
        q.move(P(30.0, 78.0)); q.addQuadCurve(P(50.0, 52.0), P(26.0, 56.0)); q.addQuadCurve(P(70.0, 78.0), P(74.0, 56.0))
        q.addQuadCurve(P(30.0, 78.0), P(50.0, 88.0)); q.closeSubpath()
    }, 0.78, 1.4)
    // The four toes mirror about x = 50. The outer toes at (24, 48) and (76, 48) are 7×10 and
    // turned ∓0.38; the inner ones at (39, 28) and (61, 28) are 7×11 and turned ∓0.14, so the turn
    // grows with distance from the middle. Each toe is washed, then given solid with 0.78 and 1.4.
    wash(c, t, ellipse(P(24.0, 48.0), 7.0, 10.0, -0.38), 0.8, mStone); solid(c, t, ellipse(P(24.0, 48.0), 7.0, 10.0, -0.38), 0.78, 1.4)
    wash(c, t, ellipse(P(39.0, 28.0), 7.0, 11.0, -0.14), 0.8, mStone); solid(c, t, ellipse(P(39.0, 28.0), 7.0, 11.0, -0.14), 0.78, 1.4)
    wash(c, t, ellipse(P(61.0, 28.0), 7.0, 11.0, 0.14), 0.8, mStone); solid(c, t, ellipse(P(61.0, 28.0), 7.0, 11.0, 0.14), 0.78, 1.4)
    wash(c, t, ellipse(P(76.0, 48.0), 7.0, 10.0, 0.38), 0.8, mStone); solid(c, t, ellipse(P(76.0, 48.0), 7.0, 10.0, 0.38), 0.78, 1.4)
}

/**
 * The abdomen ellipse, 16×24 at (50, 62), spans y 38–86. The head circle, r 9 at (50, 32), spans
 * 23–41 and so overlaps the abdomen top by 3. The centre line runs 40→86 down the body.
 */
fun m_insect(c: InkCtx, t: DreamTone) {
    wash(c, t, ellipse(P(50.0, 62.0), 16.0, 24.0), 0.75, mGreen); pen(c, t, ellipse(P(50.0, 62.0), 16.0, 24.0), 4.6)
    pen(c, t, poly(pts(50.0 to 40.0, 50.0 to 86.0), false), 2.8, 0.65)
    wash(c, t, ring(50.0, 32.0, 9.0), 0.7, mStone); pen(c, t, ring(50.0, 32.0, 9.0), 4.4)
    // The antennae mirror about x = 50; each leaves the head at y 24 and curls out to y 8.
    brush(c, t, pts(46.0 to 24.0, 38.0 to 12.0, 28.0 to 8.0), 2.6, 1.6, 0.85, 0.1)
    brush(c, t, pts(54.0 to 24.0, 62.0 to 12.0, 72.0 to 8.0), 2.6, 1.6, 0.85, 0.1)
    // There are six legs, three per side, leaving the body at x 35 and 65 at y 50, 62 and 74. Each
    // right leg is the left one mirrored about x = 50 (22.9↔77.1, 20.7↔79.3, 13↔87, 9↔91).
    brush(c, t, pts(35.0 to 50.0, 22.9 to 43.6, 13.0 to 44.0), 3.0, 2.0, 0.85, 0.1)
    brush(c, t, pts(35.0 to 62.0, 20.7 to 58.0, 9.0 to 62.0), 3.0, 2.0, 0.85, 0.1)
    brush(c, t, pts(35.0 to 74.0, 22.9 to 73.2, 13.0 to 82.0), 3.0, 2.0, 0.85, 0.1)
    brush(c, t, pts(65.0 to 50.0, 77.1 to 43.6, 87.0 to 44.0), 3.0, 2.0, 0.85, 0.1)
    brush(c, t, pts(65.0 to 62.0, 79.3 to 58.0, 91.0 to 62.0), 3.0, 2.0, 0.85, 0.1)
    brush(c, t, pts(65.0 to 74.0, 77.1 to 73.2, 87.0 to 82.0), 3.0, 2.0, 0.85, 0.1)
}

/**
 * Builds four wings, each a closed path of two cubic curves typed twice, once for wash and once
 * for pen with the same points. The upper wings run from the body at x 47 or 53 out to (10, 38) or
 * (90, 38). Each right wing mirrors the left one about x = 50 (47↔53, 34↔66, 6↔94).
 */
fun m_butterfly(c: InkCtx, t: DreamTone) {
    wash(c, t, path { q -> q.move(P(47.0, 48.0)); q.addCurve(P(10.0, 38.0), P(34.0, 8.0), P(6.0, 14.0)); q.addCurve(P(47.0, 50.0), P(12.0, 52.0), P(34.0, 54.0)); q.closeSubpath() }, 0.8, mRose)
    pen(c, t, path { q -> q.move(P(47.0, 48.0)); q.addCurve(P(10.0, 38.0), P(34.0, 8.0), P(6.0, 14.0)); q.addCurve(P(47.0, 50.0), P(12.0, 52.0), P(34.0, 54.0)); q.closeSubpath() }, 4.2)
    wash(c, t, path { q -> q.move(P(53.0, 48.0)); q.addCurve(P(90.0, 38.0), P(66.0, 8.0), P(94.0, 14.0)); q.addCurve(P(53.0, 50.0), P(88.0, 52.0), P(66.0, 54.0)); q.closeSubpath() }, 0.8, mRose)
    pen(c, t, path { q -> q.move(P(53.0, 48.0)); q.addCurve(P(90.0, 38.0), P(66.0, 8.0), P(94.0, 14.0)); q.addCurve(P(53.0, 50.0), P(88.0, 52.0), P(66.0, 54.0)); q.closeSubpath() }, 4.2)
    // The lower wings start at y 52, reach down to (26, 80) or (74, 80), and are washed in mWarm,
    // while the upper wings use mRose.
    wash(c, t, path { q -> q.move(P(47.0, 52.0)); q.addCurve(P(26.0, 80.0), P(30.0, 52.0), P(18.0, 66.0)); q.addCurve(P(47.0, 56.0), P(36.0, 92.0), P(46.0, 72.0)); q.closeSubpath() }, 0.8, mWarm)
    pen(c, t, path { q -> q.move(P(47.0, 52.0)); q.addCurve(P(26.0, 80.0), P(30.0, 52.0), P(18.0, 66.0)); q.addCurve(P(47.0, 56.0), P(36.0, 92.0), P(46.0, 72.0)); q.closeSubpath() }, 4.2)
    wash(c, t, path { q -> q.move(P(53.0, 52.0)); q.addCurve(P(74.0, 80.0), P(70.0, 52.0), P(82.0, 66.0)); q.addCurve(P(53.0, 56.0), P(64.0, 92.0), P(54.0, 72.0)); q.closeSubpath() }, 0.8, mWarm)
    pen(c, t, path { q -> q.move(P(53.0, 52.0)); q.addCurve(P(74.0, 80.0), P(70.0, 52.0), P(82.0, 66.0)); q.addCurve(P(53.0, 56.0), P(64.0, 92.0), P(54.0, 72.0)); q.closeSubpath() }, 4.2)
    // The wing spots at (22, 34) and (78, 34), r 5, lie inside the upper wings and mirror about x
    // = 50.
    tint(c, t, ring(22.0, 34.0, 5.0), mRouge, 0.55); tint(c, t, ring(78.0, 34.0, 5.0), mRouge, 0.55)
    // The body stroke runs down x = 50 from 30 to 76, over the wings' inner edges at 47 and 53.
    // The antennae leave its top at x 49 and 51 and fan out to x 34 and 66.
    brush(c, t, pts(50.0 to 30.0, 50.0 to 56.0, 50.0 to 76.0), 5.0, 3.0, 0.92, 0.15)
    brush(c, t, pts(49.0 to 30.0, 42.0 to 16.0, 34.0 to 12.0), 2.4, 1.4, 0.85, 0.1)
    brush(c, t, pts(51.0 to 30.0, 58.0 to 16.0, 66.0 to 12.0), 2.4, 1.4, 0.85, 0.1)
}

/**
 * The trunk is brushed from the ground at y 92 up to 58 with w0/w1 9.0→6.0. Two branches leave it
 * at y 70 and 66, heading toward the left and right crown circles.
 */
fun m_tree(c: InkCtx, t: DreamTone) {
    brush(c, t, pts(50.0 to 92.0, 49.0 to 76.0, 50.0 to 58.0), 9.0, 6.0, 0.9, 0.1)
    brush(c, t, pts(50.0 to 70.0, 38.0 to 60.0, 30.0 to 52.0), 4.0, 2.4, 0.85, 0.05)
    brush(c, t, pts(50.0 to 66.0, 62.0 to 56.0, 70.0 to 48.0), 4.0, 2.4, 0.85, 0.05)
    // The three crown circles, (30, 44) r 18, (70, 42) r 19 and (50, 26) r 19, are all washed
    // before any of them is penned.
    wash(c, t, ring(30.0, 44.0, 18.0), 0.85, mGreen); wash(c, t, ring(70.0, 42.0, 19.0), 0.85, mGreen); wash(c, t, ring(50.0, 26.0, 19.0), 0.85, mGreen)
    // Each crown circle is penned only along part of its rim, using arcPts with the same centre
    // and radius and 14 as the last argument. The angle pairs 105→300, 240→440 and 200→340 span
    // 195, 200 and 140, and the second pair runs past 360.
    pen(c, t, poly(arcPts(30.0, 44.0, 18.0, 18.0, 105.0, 300.0, 14.0), false), 4.4)
    pen(c, t, poly(arcPts(70.0, 42.0, 19.0, 19.0, 240.0, 440.0, 14.0), false), 4.4)
    pen(c, t, poly(arcPts(50.0, 26.0, 19.0, 19.0, 200.0, 340.0, 14.0), false), 4.4)
    // The ground stroke at y 90 spans x 24–78, two above the trunk's base at 92, with its middle
    // point 0.6 lower.
    brush(c, t, pts(24.0 to 90.0, 50.0 to 90.6, 78.0 to 90.0), 3.0, 4.4, 0.8, 0.3)
}

/**
 * The blade is one closed path from the stem end (20, 84) to the tip (86, 14) and back, made of
 * two cubic curves. It is typed again for the pen call with the same points.
 */
fun m_leaf(c: InkCtx, t: DreamTone) {
    wash(c, t, path { q -> q.move(P(20.0, 84.0)); q.addCurve(P(86.0, 14.0), P(12.0, 40.0), P(44.0, 14.0)); q.addCurve(P(20.0, 84.0), P(88.0, 56.0), P(60.0, 88.0)); q.closeSubpath() }, 0.85, mGreen)
    pen(c, t, path { q -> q.move(P(20.0, 84.0)); q.addCurve(P(86.0, 14.0), P(12.0, 40.0), P(44.0, 14.0)); q.addCurve(P(20.0, 84.0), P(88.0, 56.0), P(60.0, 88.0)); q.closeSubpath() }, 4.8)
    // The midrib starts at (18, 86), just outside the blade's base, and runs toward the tip,
    // stopping at (76, 24), short of (86, 14). The three veins that follow are short straight pen
    // lines at a .6.
    brush(c, t, pts(18.0 to 86.0, 46.0 to 54.0, 76.0 to 24.0), 4.0, 2.2, 0.85, 0.05)
    pen(c, t, poly(pts(40.0 to 60.0, 40.0 to 44.0), false), 2.4, 0.6)
    pen(c, t, poly(pts(52.0 to 48.0, 68.0 to 48.0), false), 2.4, 0.6)
    pen(c, t, poly(pts(34.0 to 70.0, 52.0 to 70.0), false), 2.4, 0.6)
}

// This file holds one part of the motif painters: the sun haze, waves, blood, tear and boat
// motifs, each drawn with washes, brushes and pen strokes on the ink context.

fun m_sunhaze(c: InkCtx, t: DreamTone) {
    // Un halo clair qui s'évanouit, majorité d'espace vide.
    val halo = listOf(30.0 to 62.0, 30.25 to 58.87, 30.98 to 55.82, 32.18 to 52.92, 33.82 to 50.24,
        35.86 to 47.86, 38.24 to 45.82, 40.92 to 44.18, 43.82 to 42.98, 46.87 to 42.25,
        50.0 to 42.0, 53.13 to 42.25, 56.18 to 42.98, 59.08 to 44.18, 61.76 to 45.82,
        64.14 to 47.86, 66.18 to 50.24, 67.82 to 52.92, 69.02 to 55.82, 69.75 to 58.87,
        70.0 to 62.0)
    // halo is a half circle of radius 20 around (50, 62): 21 points 9 degrees apart, from (30, 62)
    // over the top (50, 42) to (70, 62). For example, (40.92, 44.18) is 9.08 left and 17.82 up,
    // and √(82.4 + 317.6) = 20. The wash closes the shape by appending (30, 62) again.
    wash(c, t, poly(pts(*halo.toTypedArray(), 30.0 to 62.0), true), 0.9, mWarm)
    // The rim brush uses the same points without the closing one, so only the arc is stroked, not
    // the chord along the horizon.
    brush(c, t, pts(*halo.toTypedArray()), 5.2, 5.2, 0.9, 0.12)
    // Rayons très légers, espacés.
    brush(c, t, pts(23.69 to 52.42, 14.29 to 49.0), 4.6, 3.2, 0.82, 0.0)
    // All five rays span radius 28→38 from the halo centre (50, 62), at 20, 55, 90, 125 and 160
    // degrees. For example, (23.69, 52.42) lies 26.31 left and 9.58 up, and √(692.2 + 91.8) = 28;
    // the middle ray is (50, 34)→(50, 24).
    brush(c, t, pts(33.94 to 39.06, 28.2 to 30.87), 4.6, 3.2, 0.82, 0.0)
    brush(c, t, pts(50.0 to 34.0, 50.0 to 24.0), 4.6, 3.2, 0.82, 0.0)
    brush(c, t, pts(66.06 to 39.06, 71.8 to 30.87), 4.6, 3.2, 0.82, 0.0)
    brush(c, t, pts(76.31 to 52.42, 85.71 to 49.0), 4.6, 3.2, 0.82, 0.0)
    // Horizon des terres.
    brush(c, t, pts(8.0 to 66.0, 50.0 to 67.0, 92.0 to 66.0), 3.2, 5.2, 0.9, 0.3)
    // There are two horizon strokes: x 8–92 at y 66, four below the halo's base, and x 26–74 at y
    // 80, narrower and lighter (.7).
    brush(c, t, pts(26.0 to 80.0, 50.0 to 80.5, 74.0 to 80.0), 2.2, 4.4, 0.7, 0.3)
}

/**
 * Draws three wave lines from the listed pairs: first is the baseline y, and second is passed to
 * brush as al (0.9, 1.0, 0.8). Each line has seven points 14.5 apart from x 6 to 93, alternating
 * between the baseline and 12 above it; for baseline 60, the y values are 60, 48, 60, 48, 60, 48,
 * 60.
 */
fun m_waves(c: InkCtx, t: DreamTone) {
    for (hb in listOf(40.0 to 0.9, 60.0 to 1.0, 80.0 to 0.8)) {
        val p = pts(6.0 to hb.first, 20.5 to (hb.first - 12.0), 35.0 to hb.first,
            49.5 to (hb.first - 12.0), 64.0 to hb.first, 78.5 to (hb.first - 12.0),
            93.0 to hb.first)
        brush(c, t, p, 2.4, 5.6, hb.second, 0.25)
    }
}

/**
 * Builds the drop as one closed path of four cubic curves: from the tip (50, 8) down the left side
 * to (18, 64), round the bottom at (50, 92), up the right side to (82, 64) and back. The first and
 * last curves each place one control point on the tip itself, and the side control points mirror
 * about x = 50.
 */
fun m_blood(c: InkCtx, t: DreamTone) {
    val d = path { q ->
        q.move(P(50.0, 8.0))
        q.addCurve(P(18.0, 64.0), P(50.0, 8.0), P(18.0, 46.0))
        q.addCurve(P(50.0, 92.0), P(18.0, 82.0), P(32.0, 92.0))
        q.addCurve(P(82.0, 64.0), P(68.0, 92.0), P(82.0, 82.0))
        q.addCurve(P(50.0, 8.0), P(82.0, 46.0), P(50.0, 8.0))
        q.closeSubpath()
    }
    wash(c, t, d, 0.9, mRose)
    // A light rouge tint (0.28) goes over the rose wash, and the pen comes last.
    tint(c, t, d, mRouge, 0.28)
    pen(c, t, d, 4.8)
    // The highlight curves along the lower left inside the drop, from (34, 62) to (42, 78),
    // lightly at al 0.5.
    brush(c, t, pts(34.0 to 62.0, 36.0 to 72.0, 42.0 to 78.0), 3.0, 2.0, 0.5, 0.1)
}

/**
 * Uses the same four-curve drop construction as m_blood at a smaller size: the tip is at (50, 14),
 * the sides at x 26 and 74, and the bottom at (50, 80).
 */
fun m_tear(c: InkCtx, t: DreamTone) {
    // goutte : pleine, cernée d'un trait, avec un reflet et son ombre.
    val d = path { q ->
        q.move(P(50.0, 14.0))
        q.addCurve(P(26.0, 58.0), P(50.0, 14.0), P(26.0, 44.0))
        q.addCurve(P(50.0, 80.0), P(26.0, 72.0), P(36.0, 80.0))
        q.addCurve(P(74.0, 58.0), P(64.0, 80.0), P(74.0, 72.0))
        q.addCurve(P(50.0, 14.0), P(74.0, 44.0), P(50.0, 14.0))
        q.closeSubpath()
    }
    wash(c, t, d, 0.9, mBlue)
    pen(c, t, d, 4.8)
    brush(c, t, pts(38.0 to 56.0, 40.0 to 66.0, 46.0 to 71.0), 3.0, 2.0, 0.5, 0.1)
    // The shadow ellipse at (50, 88), 24×5, lies 8 below the drop's bottom and is penned lightly
    // (a .5).
    pen(c, t, ellipse(P(50.0, 88.0), 24.0, 5.0), 3.0, 0.5)
}

fun m_boat(c: InkCtx, t: DreamTone) {
    // The hull path runs along the deck from (12, 68) to (88, 68). It curves down to (62, 86)
    // round the corner (78, 86), runs along the keel to (36, 86), and curves back up to the start
    // round the corner (22, 86).
    val hull = path { q ->
        q.move(P(12.0, 68.0)); q.addLine(P(88.0, 68.0))
        q.addQuadCurve(P(62.0, 86.0), P(78.0, 86.0))
        q.addLine(P(36.0, 86.0))
        q.addQuadCurve(P(12.0, 68.0), P(22.0, 86.0))
        q.closeSubpath()
    }
    wash(c, t, hull, 0.9, mBark)
    pen(c, t, hull, 4.8)
    // voilure : une voile crème, une ocre, et le mât.
    val s1 = poly(pts(47.0 to 12.0, 47.0 to 62.0, 20.0 to 62.0), true)
    // s1 feeds the wash, but the pen call builds the same triangle again, so both must change
    // together; s2 below works the same way.
    wash(c, t, s1, 0.95, mWhite); pen(c, t, poly(pts(47.0 to 12.0, 47.0 to 62.0, 20.0 to 62.0), true), 4.2)
    // The two sails sit on either side of the mast: s1 spans x 20–47 and s2 x 54–82, leaving a
    // 7-wide gap around the mast stroke at x 50. s2 rises only to y 24, against 12 for s1.
    val s2 = poly(pts(54.0 to 24.0, 54.0 to 62.0, 82.0 to 62.0), true)
    wash(c, t, s2, 0.9, mOchre); pen(c, t, poly(pts(54.0 to 24.0, 54.0 to 62.0, 82.0 to 62.0), true), 4.2)
    // The mast runs from y 6, above both sails, down to 68, the deck line.
    brush(c, t, pts(50.0 to 6.0, 50.0 to 36.0, 50.0 to 68.0), 4.0, 4.0, 0.9, 0.05)
    // The water line has five points alternating between y 94 and 90 across x 4–96, below the keel
    // at 86.
    brush(c, t, pts(4.0 to 94.0, 30.0 to 90.0, 54.0 to 94.0, 80.0 to 90.0, 96.0 to 93.0), 2.0, 4.0, 0.6, 0.3)
}

/* ── the ink palette ──────────────────────── */

private val roseInk = InkRGB("EDB5A3")
/**
 * These private colours use the same strings as mMist, mStone, mSky and mWhite, and roseInk uses
 * the same string as mRose. The car, plane, train, bike and road painters read these names, so
 * changing a public m value does not reach those painters.
 */
private val mistInk = InkRGB("BCD0DB")
private val stoneInk = InkRGB("D9D1C3")
private val skyInk = InkRGB("C9DCE6")
private val whiteInk = InkRGB("FBF8F0")

/** Car. */
fun m_car(c: InkCtx, t: DreamTone) {
    // The car body is one closed path. It starts at the rear end x 6, runs along a bonnet line at
    // y 44–46, rises to a cabin roof at y 22 between x 46 and 64 with rounded corners, and ends at
    // the front, x 94. It is typed again for the pen call with the same points.
    wash(c, t, path { q ->
        q.move(P(6.0, 68.0)); q.addLine(P(6.0, 54.0)); q.addQuadCurve(P(14.0, 46.0), P(6.0, 47.0)); q.addLine(P(28.0, 44.0))
        q.addLine(P(38.0, 26.0)); q.addQuadCurve(P(46.0, 22.0), P(41.0, 22.0)); q.addLine(P(64.0, 22.0)); q.addQuadCurve(P(74.0, 28.0), P(70.0, 22.0))
        q.addLine(P(84.0, 46.0)); q.addQuadCurve(P(94.0, 58.0), P(94.0, 48.0)); q.addLine(P(94.0, 68.0)); q.closeSubpath()
    }, 0.90, roseInk)
    pen(c, t, path { q ->
        q.move(P(6.0, 68.0)); q.addLine(P(6.0, 54.0)); q.addQuadCurve(P(14.0, 46.0), P(6.0, 47.0)); q.addLine(P(28.0, 44.0))
        q.addLine(P(38.0, 26.0)); q.addQuadCurve(P(46.0, 22.0), P(41.0, 22.0)); q.addLine(P(64.0, 22.0)); q.addQuadCurve(P(74.0, 28.0), P(70.0, 22.0))
        q.addLine(P(84.0, 46.0)); q.addQuadCurve(P(94.0, 58.0), P(94.0, 48.0)); q.addLine(P(94.0, 68.0)); q.closeSubpath()
    }, 4.8)
    // Two window quads split the cabin at x 50–56, leaving a pillar 6 wide: the rear window spans
    // x 36–50 and the front one x 56–72, both from y 30 down to the waist at y 44.
    wash(c, t, poly(pts(36.0 to 44.0, 43.0 to 30.0, 50.0 to 30.0, 50.0 to 44.0), true), 0.90, skyInk)
    pen(c, t, poly(pts(36.0 to 44.0, 43.0 to 30.0, 50.0 to 30.0, 50.0 to 44.0), true), 3.2, 0.8)
    wash(c, t, poly(pts(56.0 to 30.0, 64.0 to 30.0, 72.0 to 44.0, 56.0 to 44.0), true), 0.90, skyInk)
    pen(c, t, poly(pts(56.0 to 30.0, 64.0 to 30.0, 72.0 to 44.0, 56.0 to 44.0), true), 3.2, 0.8)
    // Each wheel is a ring r 11 that is washed, then given solid, then tinted with a small hub
    // ring r 4.6. The wheel centres at (27, 70) and (73, 70) mirror about x = 50 and sit 2 below
    // the body's base at 68, so each wheel overlaps the body.
    wash(c, t, ring(27.0, 70.0, 11.0), 0.95, stoneInk)
    solid(c, t, ring(27.0, 70.0, 11.0), 0.85, 1.4)
    tint(c, t, ring(27.0, 70.0, 4.6), stoneInk, 0.9)
    wash(c, t, ring(73.0, 70.0, 11.0), 0.95, stoneInk)
    solid(c, t, ring(73.0, 70.0, 11.0), 0.85, 1.4)
    tint(c, t, ring(73.0, 70.0, 4.6), stoneInk, 0.9)
}

/** Airplane. */
fun m_plane(c: InkCtx, t: DreamTone) {
    // The main wing is a six-point polygon across the fuselage, and its points are not round
    // numbers. The fuselage drawn later is an ellipse at (50, 50), 7.5×40, turned −0.61.
    wash(c, t, poly(pts(40.82 to 36.89, 92.93 to 34.59, 97.51 to 41.15, 54.59 to 56.55, 25.43 to 91.62, 20.84 to 85.07), true), 0.90, mistInk)
    pen(c, t, poly(pts(40.82 to 36.89, 92.93 to 34.59, 97.51 to 41.15, 54.59 to 56.55, 25.43 to 91.62, 20.84 to 85.07), true), 4.4)
    // The tail plane is a second, smaller six-point polygon lower down the fuselage, penned at 4.0
    // against the wing's 4.4.
    wash(c, t, poly(pts(64.91 to 71.30, 87.69 to 72.44, 90.56 to 76.54, 71.80 to 81.13, 61.07 to 97.19, 58.20 to 93.09), true), 0.90, mistInk)
    pen(c, t, poly(pts(64.91 to 71.30, 87.69 to 72.44, 90.56 to 76.54, 71.80 to 81.13, 61.07 to 97.19, 58.20 to 93.09), true), 4.0)
    // The fuselage is washed and penned after both wings, so its calls come last over the wing
    // roots.
    wash(c, t, ellipse(P(50.0, 50.0), 7.5, 40.0, -0.61), 0.95, whiteInk)
    pen(c, t, ellipse(P(50.0, 50.0), 7.5, 40.0, -0.61), 4.6)
    // A short highlight stroke on the upper-left part of the fuselage, from (31.65, 23.79) to
    // (38.53, 33.62), lightly at al 0.5.
    brush(c, t, pts(31.65 to 23.79, 38.53 to 33.62), 2.4, 2.4, 0.5, 0.0)
}

/** Train. */
fun m_train(c: InkCtx, t: DreamTone) {
    // The body box spans x 20–80, y 10–78 with r 12. The windscreen box, x 28–72, y 20–46, sits 8
    // in from each side and is split by a pen line at x 50.
    wash(c, t, rect(20.0, 10.0, 60.0, 68.0, 12.0), 0.90, mistInk)
    pen(c, t, rect(20.0, 10.0, 60.0, 68.0, 12.0), 5.0)
    wash(c, t, rect(28.0, 20.0, 44.0, 26.0, 5.0), 0.95, skyInk)
    pen(c, t, rect(28.0, 20.0, 44.0, 26.0, 5.0), 3.6, 0.85)
    pen(c, t, poly(pts(50.0 to 20.0, 50.0 to 46.0), false), 3.0, 0.7)
    // The headlights at x 32 and 68 mirror about x = 50 at y 62; the bumper line between them runs
    // x 40–60 at y 56.
    dot(c, t, 32.0, 62.0, 4.4); dot(c, t, 68.0, 62.0, 4.4)
    pen(c, t, poly(pts(40.0 to 56.0, 60.0 to 56.0), false), 3.4, 0.8)
    // The two supports splay outward from the body base, from x 26 to 20 on the left and from 74
    // to 80 on the right, over y 82→94, crossing the rails at y 84 and 90.
    brush(c, t, pts(26.0 to 82.0, 20.0 to 94.0), 3.6, 3.6, 0.9, 0.0)
    brush(c, t, pts(74.0 to 82.0, 80.0 to 94.0), 3.6, 3.6, 0.9, 0.0)
    // There are two rails: the lower one spans x 10–90 at y 90, and the upper one is narrower, x
    // 20–80 at y 84, lighter (.6) and thinner.
    brush(c, t, pts(10.0 to 90.0, 90.0 to 90.0), 3.0, 3.0, 0.8, 0.0)
    brush(c, t, pts(20.0 to 84.0, 80.0 to 84.0), 2.4, 2.4, 0.6, 0.0)
}

/** Bicycle. */
fun m_bike(c: InkCtx, t: DreamTone) {
    // Each wheel is a ring r 17, washed at .5 and penned, with a hub dot; the wheels at x 24 and
    // 76 mirror about x = 50.
    wash(c, t, ring(24.0, 64.0, 17.0), 0.50, stoneInk); pen(c, t, ring(24.0, 64.0, 17.0), 4.6); dot(c, t, 24.0, 64.0, 2.6)
    wash(c, t, ring(76.0, 64.0, 17.0), 0.50, stoneInk); pen(c, t, ring(76.0, 64.0, 17.0), 4.6); dot(c, t, 76.0, 64.0, 2.6)
    // The frame is three open polylines over the same joints: rear hub (24, 64), seat joint (40,
    // 38), head joint (66, 40), crank (47, 64) and front hub (76, 64). This first line runs from
    // the rear hub over the seat and head joints to the front hub.
    pen(c, t, poly(pts(24.0 to 64.0, 40.0 to 38.0, 66.0 to 40.0, 76.0 to 64.0), false), 4.4)
    // The down tubes form a V from the seat joint (40, 38) down to the crank (47, 64) and back up
    // to the head joint (66, 40).
    pen(c, t, poly(pts(40.0 to 38.0, 47.0 to 64.0, 66.0 to 40.0), false), 4.4)
    pen(c, t, poly(pts(47.0 to 64.0, 24.0 to 64.0), false), 3.6, 0.8)
    // The saddle is a flat stroke at y 33, x 32–46, five above the seat joint. The handlebar bends
    // from (60, 30) to (74, 38), and the stem line joins it from the head joint (66, 40) to (68,
    // 30).
    brush(c, t, pts(32.0 to 33.0, 46.0 to 33.0), 4.0, 4.0, 0.9, 0.0)
    brush(c, t, pts(60.0 to 30.0, 72.0 to 32.0, 74.0 to 38.0), 4.0, 4.0, 0.9, 0.0)
    pen(c, t, poly(pts(66.0 to 40.0, 68.0 to 30.0), false), 3.4, 0.9)
}

/** Road. */
fun m_road(c: InkCtx, t: DreamTone) {
    // The road is a trapezoid from its narrow far end (x 40–60 at y 22) to its wide near edge (x
    // 4–96 at y 92). Only its two sides are penned, as separate open lines.
    wash(c, t, poly(pts(40.0 to 22.0, 60.0 to 22.0, 96.0 to 92.0, 4.0 to 92.0), true), 0.85, stoneInk)
    pen(c, t, poly(pts(40.0 to 22.0, 4.0 to 92.0), false), 4.6)
    pen(c, t, poly(pts(60.0 to 22.0, 96.0 to 92.0), false), 4.6)
    // The centre dashes grow toward the viewer: lengths 8, 12 and 18, with w0/w1 of 2.4→3.0,
    // 3.2→4.0 and 4.4→5.6, and gaps of 8 and 10 between them.
    brush(c, t, pts(50.0 to 28.0, 50.0 to 36.0), 2.4, 3.0, 0.85, 0.0)
    brush(c, t, pts(50.0 to 44.0, 50.0 to 56.0), 3.2, 4.0, 0.85, 0.0)
    brush(c, t, pts(50.0 to 66.0, 50.0 to 84.0), 4.4, 5.6, 0.85, 0.0)
    // The horizon at y 22 runs x 6–94 through the road's far end, with its two middle points 0.6
    // lower.
    brush(c, t, pts(6.0 to 22.0, 40.0 to 22.6, 62.0 to 22.6, 94.0 to 22.0), 2.2, 3.6, 0.6, 0.3)
}

// ── palette ──────────────────────────────────────────────────────────────────

fun m_key(c: InkCtx, t: DreamTone) {
    // anillo del llavero + tallo diagonal + paletón + muescas
    wash(c, t, ring(30.0, 30.0, 17.0), 0.9, mWarm); pen(c, t, ring(30.0, 30.0, 17.0), 5.0)
    // The inner ring, r 7, shares the bow's centre (30, 30) and is penned lighter (a 0.8), leaving
    // a band of 10 between it and the r 17 rim.
    pen(c, t, ring(30.0, 30.0, 7.0), 3.6, a = 0.8)
    // The shaft starts at (42, 42), where the 45-degree line from the centre meets the rim (30 +
    // 17 × 0.707 ≈ 42), and runs to (88, 88).
    brush(c, t, pts(42.0 to 42.0, 64.0 to 64.0, 88.0 to 88.0), 7.0, 6.0, 0.92, 0.05)
    // Each bit stroke goes 8 right and 8 up from a point beside the shaft, at right angles to its
    // 45-degree line.
    brush(c, t, pts(66.0 to 70.0, 74.0 to 62.0), 5.0, 4.0, 0.9, 0.0)
    brush(c, t, pts(76.0 to 80.0, 84.0 to 72.0), 5.0, 4.0, 0.9, 0.0)
}

/**
 * Builds two open pages mirrored about x = 50 (48↔52, 8↔92, 30↔70). Each page path starts at the
 * spine, curves up to its outer top corner, drops straight down the outer edge, and curves back to
 * the spine at y 82. Each page is typed twice, once for wash and once for pen.
 */
fun m_book(c: InkCtx, t: DreamTone) {
    // dos páginas abiertas; el lomo oscuro
    val l = path { q ->
        q.move(P(48.0, 28.0)); q.addQuadCurve(P(8.0, 22.0), P(30.0, 16.0)); q.addLine(P(8.0, 76.0))
        q.addQuadCurve(P(48.0, 82.0), P(30.0, 70.0)); q.closeSubpath()
    }
    wash(c, t, l, 0.9, mWhite)
    pen(c, t, path { q ->
        q.move(P(48.0, 28.0)); q.addQuadCurve(P(8.0, 22.0), P(30.0, 16.0)); q.addLine(P(8.0, 76.0))
        q.addQuadCurve(P(48.0, 82.0), P(30.0, 70.0)); q.closeSubpath()
    }, 4.6)
    wash(c, t, path { q ->
        q.move(P(52.0, 28.0)); q.addQuadCurve(P(92.0, 22.0), P(70.0, 16.0)); q.addLine(P(92.0, 76.0))
        q.addQuadCurve(P(52.0, 82.0), P(70.0, 70.0)); q.closeSubpath()
    }, 0.9, mWhite)
    pen(c, t, path { q ->
        q.move(P(52.0, 28.0)); q.addQuadCurve(P(92.0, 22.0), P(70.0, 16.0)); q.addLine(P(92.0, 76.0))
        q.addQuadCurve(P(52.0, 82.0), P(70.0, 70.0)); q.closeSubpath()
    }, 4.6)
    // The spine stroke runs down x = 50 from 28 to 82, between the pages' spine edges at 48 and
    // 52.
    brush(c, t, pts(50.0 to 28.0, 50.0 to 56.0, 50.0 to 82.0), 4.4, 4.4, 0.9, 0.05)
    // texto (renglones)
    brush(c, t, pts(16.0 to 34.0, 30.0 to 36.0, 42.0 to 40.0), 2.8, 2.8, 0.55, 0.1)
    // The text lines come in mirrored pairs at y 34, 44 and 54, each dropping 6 toward the spine.
    brush(c, t, pts(84.0 to 34.0, 70.0 to 36.0, 58.0 to 40.0), 2.8, 2.8, 0.55, 0.1)
    brush(c, t, pts(16.0 to 44.0, 30.0 to 46.0, 42.0 to 50.0), 2.8, 2.8, 0.55, 0.1)
    brush(c, t, pts(84.0 to 44.0, 70.0 to 46.0, 58.0 to 50.0), 2.8, 2.8, 0.55, 0.1)
    brush(c, t, pts(16.0 to 54.0, 30.0 to 56.0, 42.0 to 60.0), 2.8, 2.8, 0.55, 0.1)
    brush(c, t, pts(84.0 to 54.0, 70.0 to 56.0, 58.0 to 60.0), 2.8, 2.8, 0.55, 0.1)
    // marcapáginas
    brush(c, t, pts(6.0 to 88.0, 50.0 to 88.6, 94.0 to 88.0), 2.4, 4.4, 0.6, 0.3)
}

/**
 * The cover box spans x 22–80, y 10–90 and is washed and penned. The spine strip shares its left
 * edge, is 12 wide with r 4 instead of 5, and the label box, x 44–72, y 28–44, sits to the right
 * of the spine.
 */
fun m_bookclosed(c: InkCtx, t: DreamTone) {
    // tapa en cartón, lomo ocre, marcapáginas
    wash(c, t, rect(22.0, 10.0, 58.0, 80.0, 5.0), 0.9, mBark)
    pen(c, t, rect(22.0, 10.0, 58.0, 80.0, 5.0), 5.0)
    wash(c, t, rect(22.0, 10.0, 12.0, 80.0, 4.0), 0.95, mOchre); pen(c, t, rect(22.0, 10.0, 12.0, 80.0, 4.0), 3.6, a = 0.8)
    wash(c, t, rect(44.0, 28.0, 28.0, 16.0, 2.0), 0.95, mWhite); pen(c, t, rect(44.0, 28.0, 28.0, 16.0, 2.0), 3.0, a = 0.8)
    // A single title stroke at y 72, x 46–68, lies below the label.
    brush(c, t, pts(46.0 to 72.0, 68.0 to 72.0), 2.6, 2.6, 0.6, 0.1)
}

/**
 * The handset box spans x 26–74, y 6–94 with r 10. The screen box, x 32–68, y 18–74, sits 6 in
 * from each side and leaves the band below it for the button at (50, 84).
 */
fun m_phone(c: InkCtx, t: DreamTone) {
    wash(c, t, rect(26.0, 6.0, 48.0, 88.0, 10.0), 0.8, mStone); pen(c, t, rect(26.0, 6.0, 48.0, 88.0, 10.0), 5.0)
    wash(c, t, rect(32.0, 18.0, 36.0, 56.0, 3.0), 0.95, mSky); pen(c, t, rect(32.0, 18.0, 36.0, 56.0, 3.0), 2.8, a = 0.7)
    dot(c, t, 50.0, 84.0, 3.2, 0.85)                               // botón de inicio
    brush(c, t, pts(43.0 to 12.0, 57.0 to 12.0), 2.4, 2.4, 0.7, 0.0)  // altavoz
    // The notification spot at (60, 26) lies in the screen's upper right. The two screen lines
    // below both start at x 38 and end at 56 and 50.
    tint(c, t, ring(60.0, 26.0, 4.4), mRouge, 0.9)                 // notificación
    // renglones cortos en la pantalla
    brush(c, t, pts(38.0 to 36.0, 56.0 to 36.0), 3.0, 3.0, 0.45, 0.1)
    brush(c, t, pts(38.0 to 46.0, 50.0 to 46.0), 3.0, 3.0, 0.45, 0.1)
}

/**
 * The bells are two short strokes mirrored about x = 50, going from (28, 14) and (72, 14) outward
 * to (22, 8) and (78, 8).
 */
fun m_clock(c: InkCtx, t: DreamTone) {
    // campanillas (dos trazos cortos arriba)
    brush(c, t, pts(28.0 to 14.0, 22.0 to 8.0), 3.0, 3.0, 0.8, 0.0)
    brush(c, t, pts(72.0 to 14.0, 78.0 to 8.0), 3.0, 3.0, 0.8, 0.0)
    // The face is a ring r 34 at (50, 54), spanning y 20–88. The four hour dots sit 26 from the
    // centre, at (50, 28), (76, 54), (50, 80) and (24, 54).
    wash(c, t, ring(50.0, 54.0, 34.0), 0.9, mWhite); pen(c, t, ring(50.0, 54.0, 34.0), 5.0)
    dot(c, t, 50.0, 28.0, 2.4, 0.85); dot(c, t, 76.0, 54.0, 2.4, 0.85); dot(c, t, 50.0, 80.0, 2.4, 0.85); dot(c, t, 24.0, 54.0, 2.4, 0.85)
    // Both hands start at the centre (50, 54). The one marked m reaches up to y 34, a length of
    // 20, and the one marked h reaches (66, 60), about 17; the centre dot is drawn last, over
    // both.
    brush(c, t, pts(50.0 to 54.0, 50.0 to 38.0, 50.0 to 34.0), 4.4, 3.0, 0.9, 0.05)   // m
    brush(c, t, pts(50.0 to 54.0, 60.0 to 58.0, 66.0 to 60.0), 4.4, 3.0, 0.9, 0.05)   // h
    dot(c, t, 50.0, 54.0, 3.4)
    // patas
    brush(c, t, pts(22.0 to 86.0, 28.0 to 90.0), 3.0, 3.0, 0.8, 0.0)
    // The feet start at y 86, inside the face's bottom edge (54 + 34 = 88), and splay out to y 90,
    // mirrored about x = 50.
    brush(c, t, pts(78.0 to 86.0, 72.0 to 90.0), 3.0, 3.0, 0.8, 0.0)
}

/**
 * The glass ellipse at (50, 40), 30×34, spans y 6–74. The inner line uses the same centre with
 * both radii 6 smaller and is penned at a 0.5.
 */
fun m_mirror(c: InkCtx, t: DreamTone) {
    wash(c, t, ellipse(P(50.0, 40.0), 30.0, 34.0), 0.95, mSky)
    pen(c, t, ellipse(P(50.0, 40.0), 30.0, 34.0), 5.4)
    pen(c, t, ellipse(P(50.0, 40.0), 24.0, 28.0), 2.4, a = 0.5)
    // Two white glints sit on the upper left of the glass, tinted .9 and .8; each is a thin closed
    // four-point slab slanting up to the right.
    tint(c, t, poly(pts(30.0 to 30.0, 40.0 to 22.0, 42.0 to 26.0, 32.0 to 34.0), closed = true), mWhite, 0.9)
    tint(c, t, poly(pts(28.0 to 42.0, 34.0 to 36.0, 35.0 to 38.0, 29.0 to 45.0), closed = true), mWhite, 0.8)
    // The handle runs from y 74, the bottom of the glass, to 84. The base curve spans x 30–70,
    // with its middle at y 86, above its ends at 90.
    brush(c, t, pts(50.0 to 74.0, 50.0 to 84.0), 5.0, 5.0, 0.9, 0.0)
    brush(c, t, pts(30.0 to 90.0, 50.0 to 86.0, 70.0 to 90.0), 4.0, 4.0, 0.9, 0.2)
}

/**
 * The blade polygon has seven points that are not round numbers, running from the tip near (21.68,
 * 13.75) to the base near (65.96, 47.68) and (43.89, 64.92). The same list is typed twice, for
 * wash and pen.
 */
fun m_blade(c: InkCtx, t: DreamTone) {
    wash(c, t, poly(pts(21.68 to 13.75, 36.6 to 19.86, 52.86 to 32.54, 65.96 to 47.68, 43.89 to 64.92, 32.37 to 48.55, 23.99 to 29.71), true), 0.95, mStone)
    pen(c, t, poly(pts(21.68 to 13.75, 36.6 to 19.86, 52.86 to 32.54, 65.96 to 47.68, 43.89 to 64.92, 32.37 to 48.55, 23.99 to 29.71), true), 4.8)
    // The edge highlight runs inside the blade from near its base toward the tip, lightly at al
    // 0.45.
    brush(c, t, pts(49.31 to 55.61, 37.44 to 42.05, 29.17 to 28.21), 2.6, 1.6, 0.45, 0.2)
    // The guard is a four-point bar from (36.01, 71.08) to (78.76, 47.83), washed ochre and
    // penned. The grip brush then starts on it at (59.85, 62.61), and its three points are evenly
    // spaced, 8.62 right and 11.03 down per step.
    wash(c, t, poly(pts(36.01 to 71.08, 73.84 to 41.53, 78.76 to 47.83, 40.94 to 77.38), true), 0.95, mOchre)
    pen(c, t, poly(pts(36.01 to 71.08, 73.84 to 41.53, 78.76 to 47.83, 40.94 to 77.38), true), 4.4)
    brush(c, t, pts(59.85 to 62.61, 68.47 to 73.64, 77.09 to 84.67), 10.0, 9.0, 0.92, 0.05)
}

/**
 * The coin is a ring r 38 at (50, 50), an inner ring r 31 penned lightly, and a square hole 26
 * wide (x and y 37–63) centred on the same point.
 */
fun m_coin(c: InkCtx, t: DreamTone) {
    wash(c, t, ring(50.0, 50.0, 38.0), 0.95, mOchre)
    pen(c, t, ring(50.0, 50.0, 38.0), 5.0)
    pen(c, t, ring(50.0, 50.0, 31.0), 2.6, 0.5)
    // The hole is washed with 1.0 and an extra 0.5, then tinted white at .95, then penned, so the
    // tint falls between the wash and the pen call.
    wash(c, t, rect(37.0, 37.0, 26.0, 26.0, 2.0), 1.0, mWhite, 0.5)
    tint(c, t, rect(37.0, 37.0, 26.0, 26.0, 2.0), mWhite, 0.95)
    pen(c, t, rect(37.0, 37.0, 26.0, 26.0, 2.0), 4.2)
    // There are four ticks, one per side, each 14 long on a line through the centre. Each starts
    // 14 from the edge, 2 inside the outer rim at 50 − 38 = 12, and stops 9 short of the hole.
    brush(c, t, pts(50.0 to 14.0, 50.0 to 28.0), 3.0, 3.0, 0.55, 0.0)
    brush(c, t, pts(50.0 to 72.0, 50.0 to 86.0), 3.0, 3.0, 0.55, 0.0)
    brush(c, t, pts(14.0 to 50.0, 28.0 to 50.0), 3.0, 3.0, 0.55, 0.0)
    brush(c, t, pts(72.0 to 50.0, 86.0 to 50.0), 3.0, 3.0, 0.55, 0.0)
}

/**
 * The lantern body is an ellipse at (50, 54), 28×31, spanning y 23–85. It gets a rose wash, then a
 * rouge tint at .3, then the pen.
 */
fun m_lamp(c: InkCtx, t: DreamTone) {
    wash(c, t, ellipse(P(50.0, 54.0), 28.0, 31.0), 0.95, mRose)
    tint(c, t, ellipse(P(50.0, 54.0), 28.0, 31.0), mRouge, 0.3)
    pen(c, t, ellipse(P(50.0, 54.0), 28.0, 31.0), 4.8)
    // The rib ellipse shares the body's centre and height but is only 12 wide. Together with the
    // waist line at y 54 across x 22–78, it divides the body into panels.
    pen(c, t, ellipse(P(50.0, 54.0), 12.0, 31.0), 2.8, 0.6)
    pen(c, t, poly(pts(22.0 to 54.0, 78.0 to 54.0), false), 2.4, 0.4)
    // The caps are bark boxes that overlap the body's ends: the top one spans y 18–27 over the
    // body top at 23, and the bottom one spans y 82–90 over the bottom at 85. Each is washed and
    // then given solid.
    wash(c, t, rect(36.0, 18.0, 28.0, 9.0, 2.0), 0.95, mBark)
    solid(c, t, rect(36.0, 18.0, 28.0, 9.0, 2.0), 0.85, 1.4)
    wash(c, t, rect(38.0, 82.0, 24.0, 8.0, 2.0), 0.95, mBark)
    solid(c, t, rect(38.0, 82.0, 24.0, 8.0, 2.0), 0.85, 1.4)
    // A cord rises from the top cap (y 18) to y 6, and a tassel hangs from the bottom cap (y 90)
    // to 98, with w1 5.0 against w0 3.0.
    brush(c, t, pts(50.0 to 6.0, 50.0 to 12.0, 50.0 to 18.0), 3.0, 3.0, 0.9, 0.0)
    brush(c, t, pts(50.0 to 90.0, 50.0 to 94.0, 50.0 to 98.0), 3.0, 5.0, 0.9, 0.0)
}

/**
 * The outer flame is one closed path of six cubic curves. It runs from the tip (50, 6) round the
 * right bulge (80, 62), the base (50, 94) and the left bulge (20, 62), then in through (36, 26)
 * and (48, 38) before rising back to the tip. The same six curves appear three times, for wash,
 * for flame (used only by tint) and for pen, and all three copies must match.
 */
fun m_flame(c: InkCtx, t: DreamTone) {
    wash(c, t, path { q ->
            q.move(P(50.0, 6.0))
            q.addCurve(P(80.0, 62.0), P(54.0, 24.0), P(80.0, 34.0))
            q.addCurve(P(50.0, 94.0), P(80.0, 82.0), P(66.0, 94.0))
            q.addCurve(P(20.0, 62.0), P(34.0, 94.0), P(20.0, 82.0))
            q.addCurve(P(36.0, 26.0), P(20.0, 46.0), P(30.0, 38.0))
            q.addCurve(P(48.0, 38.0), P(40.0, 36.0), P(44.0, 40.0))
            q.addCurve(P(50.0, 6.0), P(52.0, 28.0), P(48.0, 16.0))
            q.closeSubpath()
        }, 0.9, mWarm)
    val flame = path { q ->
        q.move(P(50.0, 6.0))
        q.addCurve(P(80.0, 62.0), P(54.0, 24.0), P(80.0, 34.0))
        q.addCurve(P(50.0, 94.0), P(80.0, 82.0), P(66.0, 94.0))
        q.addCurve(P(20.0, 62.0), P(34.0, 94.0), P(20.0, 82.0))
        q.addCurve(P(36.0, 26.0), P(20.0, 46.0), P(30.0, 38.0))
        q.addCurve(P(48.0, 38.0), P(40.0, 36.0), P(44.0, 40.0))
        q.addCurve(P(50.0, 6.0), P(52.0, 28.0), P(48.0, 16.0))
        q.closeSubpath()
    }
    // The rose tint at .35 is issued between the warm wash and the pen line.
    tint(c, t, flame, mRose, 0.35)
    pen(c, t, path { q ->
            q.move(P(50.0, 6.0))
            q.addCurve(P(80.0, 62.0), P(54.0, 24.0), P(80.0, 34.0))
            q.addCurve(P(50.0, 94.0), P(80.0, 82.0), P(66.0, 94.0))
            q.addCurve(P(20.0, 62.0), P(34.0, 94.0), P(20.0, 82.0))
            q.addCurve(P(36.0, 26.0), P(20.0, 46.0), P(30.0, 38.0))
            q.addCurve(P(48.0, 38.0), P(40.0, 36.0), P(44.0, 40.0))
            q.addCurve(P(50.0, 6.0), P(52.0, 28.0), P(48.0, 16.0))
            q.closeSubpath()
        }, 4.8)
    // The inner core is a second closed path of four cubic curves, from (50, 50) down to (50, 90)
    // and 32 wide (x 34–66). It also appears three times: for a wash with an extra 1.0, for a
    // rouge tint at .45, and for a light pen (2.6, a .6).
    wash(c, t, path { q ->
            q.move(P(50.0, 50.0))
            q.addCurve(P(66.0, 76.0), P(52.0, 60.0), P(66.0, 64.0))
            q.addCurve(P(50.0, 90.0), P(66.0, 86.0), P(58.0, 90.0))
            q.addCurve(P(34.0, 76.0), P(42.0, 90.0), P(34.0, 86.0))
            q.addCurve(P(50.0, 50.0), P(34.0, 66.0), P(48.0, 60.0))
            q.closeSubpath()
        }, 0.95, mRose, 1.0)
    tint(c, t, path { q ->
            q.move(P(50.0, 50.0))
            q.addCurve(P(66.0, 76.0), P(52.0, 60.0), P(66.0, 64.0))
            q.addCurve(P(50.0, 90.0), P(66.0, 86.0), P(58.0, 90.0))
            q.addCurve(P(34.0, 76.0), P(42.0, 90.0), P(34.0, 86.0))
            q.addCurve(P(50.0, 50.0), P(34.0, 66.0), P(48.0, 60.0))
            q.closeSubpath()
        }, mRouge, 0.45)
    pen(c, t, path { q ->
            q.move(P(50.0, 50.0))
            q.addCurve(P(66.0, 76.0), P(52.0, 60.0), P(66.0, 64.0))
            q.addCurve(P(50.0, 90.0), P(66.0, 86.0), P(58.0, 90.0))
            q.addCurve(P(34.0, 76.0), P(42.0, 90.0), P(34.0, 86.0))
            q.addCurve(P(50.0, 50.0), P(34.0, 66.0), P(48.0, 60.0))
            q.closeSubpath()
        }, 2.6, 0.6)
}

/**
 * The box body spans x 14–86, y 34–88 and is washed and penned. The lid then spans x 10–90, y
 * 22–38, overhanging the body by 4 on each side and overlapping its top by 4.
 */
fun m_box(c: InkCtx, t: DreamTone) {
    wash(c, t, rect(14.0, 34.0, 72.0, 54.0, 3.0), 0.9, mOchre)
    pen(c, t, rect(14.0, 34.0, 72.0, 54.0, 3.0), 4.8)
    wash(c, t, rect(10.0, 22.0, 80.0, 16.0, 3.0), 0.95, mBark)
    pen(c, t, rect(10.0, 22.0, 80.0, 16.0, 3.0), 4.8)
    // The white band, x 43–57, runs the full height from the lid top (22) to the box bottom (88)
    // and is tinted .55 over both parts. Its two side lines are penned only over the body, y
    // 38→88.
    tint(c, t, rect(43.0, 22.0, 14.0, 66.0, 0.0), mWhite, 0.55)
    pen(c, t, poly(pts(43.0 to 38.0, 43.0 to 88.0), false), 2.6, 0.6)
    pen(c, t, poly(pts(57.0 to 38.0, 57.0 to 88.0), false), 2.6, 0.6)
    // The label, x 62–80, y 58–72, is washed with 1.0 and an extra 0.5, then tinted white at .95,
    // then penned: the same three steps the coin's hole uses.
    wash(c, t, rect(62.0, 58.0, 18.0, 14.0, 1.0), 1.0, mWhite, 0.5)
    tint(c, t, rect(62.0, 58.0, 18.0, 14.0, 1.0), mWhite, 0.95)
    pen(c, t, rect(62.0, 58.0, 18.0, 14.0, 1.0), 2.8, 0.8)
}

// Ink colours used by the motif painters.

/** gift — rose ribbon box with a rouge bow. */
fun m_gift(c: InkCtx, t: DreamTone) {
    // box
    wash(c, t, rect(16.0, 46.0, 68.0, 42.0, 3.0), 0.9, mRose)
    // The box spans x 16–84, y 46–88, and the lid spans x 11–89, y 34–48, both in rose. The lid
    // overhangs by 5 on each side and overlaps the box top by 2.
    pen(c, t, rect(16.0, 46.0, 68.0, 42.0, 3.0), 4.8)
    // lid
    wash(c, t, rect(11.0, 34.0, 78.0, 14.0, 3.0), 0.95, mRose)
    pen(c, t, rect(11.0, 34.0, 78.0, 14.0, 3.0), 4.8)
    // rouge ribbon (vertical on box, on lid, through knot)
    tint(c, t, rect(44.0, 34.0, 12.0, 54.0, 0.0), mRouge, 0.75)
    // The ribbon's side lines at x 44 and 56 match the edges of the tinted band and are penned
    // only from the lid bottom (48) down.
    pen(c, t, poly(pts(44.0 to 48.0, 44.0 to 88.0), false), 2.6, 0.5)
    pen(c, t, poly(pts(56.0 to 48.0, 56.0 to 88.0), false), 2.6, 0.5)
    // bow
    wash(c, t, ellipse(P(37.0, 24.0), 13.0, 8.5, -0.38), 0.95, mRose)
    // The bow loops mirror about x = 50: centres at x 37 and 63, y 24, size 13×8.5, turned −0.38
    // and 0.38. Each loop is washed rose, tinted rouge at .4, then penned, and the knot dot at
    // (50, 30) is the last call.
    tint(c, t, ellipse(P(37.0, 24.0), 13.0, 8.5, -0.38), mRouge, 0.40)
    pen(c, t, ellipse(P(37.0, 24.0), 13.0, 8.5, -0.38), 4.0)
    wash(c, t, ellipse(P(63.0, 24.0), 13.0, 8.5, 0.38), 0.95, mRose)
    tint(c, t, ellipse(P(63.0, 24.0), 13.0, 8.5, 0.38), mRouge, 0.40)
    pen(c, t, ellipse(P(63.0, 24.0), 13.0, 8.5, 0.38), 4.0)
    dot(c, t, 50.0, 30.0, 4.6)
}

/** parchment document / scroll of bright paper, with ink lines. */
fun m_doc(c: InkCtx, t: DreamTone) {
    // The sheet outline runs from (22, 8) to (60, 8), cuts the corner diagonally to (80, 28), goes
    // down to (80, 92) and back along the bottom. It is typed twice, for wash and pen.
    wash(c, t, path { q ->
        q.move(P(22.0, 8.0)); q.addLine(P(60.0, 8.0)); q.addLine(P(80.0, 28.0)); q.addLine(P(80.0, 92.0)); q.addLine(P(22.0, 92.0)); q.closeSubpath()
    }, 0.95, mWhite)
    pen(c, t, path { q ->
        q.move(P(22.0, 8.0)); q.addLine(P(60.0, 8.0)); q.addLine(P(80.0, 28.0)); q.addLine(P(80.0, 92.0)); q.addLine(P(22.0, 92.0)); q.closeSubpath()
    }, 4.8)
    // folded corner
    pen(c, t, poly(pts(60.0 to 8.0, 60.0 to 28.0, 80.0 to 28.0), false), 4.0)
    // script lines
    brush(c, t, pts(32.0 to 46.0, 49.0 to 46.4, 66.0 to 46.0), 3.2, 3.2, 0.62, 0.1)
    // The script lines sit 12 apart (y 46, 58, 70, 82) and run x 32–66, each with its middle point
    // 0.4 lower; the last line is half as long and ends at x 50.
    brush(c, t, pts(32.0 to 58.0, 49.0 to 58.4, 66.0 to 58.0), 3.2, 3.2, 0.62, 0.1)
    brush(c, t, pts(32.0 to 70.0, 49.0 to 70.4, 66.0 to 70.0), 3.2, 3.2, 0.62, 0.1)
    brush(c, t, pts(32.0 to 82.0, 41.0 to 82.4, 50.0 to 82.0), 3.2, 3.2, 0.62, 0.1)
}

/** clay teacup on a small stand with a jade wash in the cup. */
fun m_cup(c: InkCtx, t: DreamTone) {
    // cup body
    wash(c, t, path { q ->
        q.move(P(16.0, 42.0)); q.addLine(P(80.0, 42.0)); q.addQuadCurve(P(48.0, 82.0), P(80.0, 82.0)); q.addQuadCurve(P(16.0, 42.0), P(16.0, 82.0)); q.closeSubpath()
    }, 0.95, mWhite)
    // The cup path runs along the rim at y 42 from x 16 to 80. Two quads whose second points are
    // the lower corners (80, 82) and (16, 82) then meet at the base (48, 82). The path is typed
    // twice, for wash and pen.
    pen(c, t, path { q ->
        q.move(P(16.0, 42.0)); q.addLine(P(80.0, 42.0)); q.addQuadCurve(P(48.0, 82.0), P(80.0, 82.0)); q.addQuadCurve(P(16.0, 42.0), P(16.0, 82.0)); q.closeSubpath()
    }, 4.8)
    // tea surface + jade
    wash(c, t, ellipse(P(48.0, 42.0), 31.0, 5.0), 0.90, mJade)
    // The tea ellipse at (48, 42) is centred on the rim's midpoint, (16 + 80) / 2 = 48, with a
    // half-width of 31, one less than the rim's 32.
    pen(c, t, ellipse(P(48.0, 42.0), 31.0, 5.0), 3.2, 0.8)
    // handle
    pen(c, t, poly(arcPts(80.0, 54.0, 11.0, 11.0, -90.0, 90.0, 14.0), false), 4.6)
    // saucer
    wash(c, t, ellipse(P(48.0, 88.0), 36.0, 6.0), 0.90, mStone)
    // The saucer at (48, 88), 36×6, shares the cup's centre x and spans x 12–84, wider than the
    // cup on both sides.
    pen(c, t, ellipse(P(48.0, 88.0), 36.0, 6.0), 4.0)
    // steam
    brush(c, t, pts(34.0 to 30.0, 28.0 to 20.0, 36.0 to 10.0), 2.4, 3.6, 0.55, 0.3)
    // The steam strands start at x 34, 52 and 66 above the tea surface and rise to y 10–16; the
    // third is shorter and lighter.
    brush(c, t, pts(52.0 to 30.0, 46.0 to 20.0, 54.0 to 10.0), 2.4, 3.6, 0.55, 0.3)
    brush(c, t, pts(66.0 to 32.0, 62.0 to 24.0, 68.0 to 16.0), 2.2, 3.2, 0.5, 0.3)
}

/** rolled scroll — pale paper, wooden rollers. */
fun m_scroll(c: InkCtx, t: DreamTone) {
    // The sheet spans x 18–82, y 26–74 and is flanked exactly by the two rollers, x 10–18 and x
    // 82–90. Each roller runs 8 past the sheet at both top and bottom (y 18–82).
    wash(c, t, rect(18.0, 26.0, 64.0, 48.0, 1.0), 0.95, mWhite)
    pen(c, t, rect(18.0, 26.0, 64.0, 48.0, 1.0), 4.4)
    wash(c, t, rect(10.0, 18.0, 8.0, 64.0, 4.0), 0.95, mBark); pen(c, t, rect(10.0, 18.0, 8.0, 64.0, 4.0), 4.0)
    wash(c, t, rect(82.0, 18.0, 8.0, 64.0, 4.0), 0.95, mBark); pen(c, t, rect(82.0, 18.0, 8.0, 64.0, 4.0), 4.0)
    // a few script marks
    brush(c, t, pts(22.0 to 62.0, 40.0 to 42.0, 50.0 to 54.0, 62.0 to 36.0, 78.0 to 62.0), 2.6, 4.4, 0.80, 0.1)
    // The mist wash reuses the five points of the script brush above, closed into a polygon; brush
    // and wash stay aligned only while both point lists match.
    wash(c, t, poly(pts(22.0 to 62.0, 40.0 to 42.0, 50.0 to 54.0, 62.0 to 36.0, 78.0 to 62.0), true), 0.6, mMist)
    // A rouge seal sits at (70, 40), r 5, and a base stroke runs across the sheet at y 66.
    tint(c, t, ring(70.0, 40.0, 5.0), mRouge, 0.75)
    brush(c, t, pts(22.0 to 66.0, 50.0 to 67.0, 78.0 to 66.0), 2.0, 4.0, 0.55, 0.3)
}

/** El Ábaco — a frame with a crossbar, five rods and warm beads. */
fun m_abacus(c: InkCtx, t: DreamTone) {
    // The frame spans x 14–86, y 14–86, washed bark at .8 and penned. The crossbar at y 38 splits
    // it into a small upper deck and a larger lower one.
    wash(c, t, rect(14.0, 14.0, 72.0, 72.0, r=4.0), a = 0.80, col = mBark)
    pen(c, t, rect(14.0, 14.0, 72.0, 72.0, r=4.0), w = 5.0)
    pen(c, t, poly(pts(14.0 to 38.0, 86.0 to 38.0), closed = false), w = 3.6, a = 0.9)
    // Five rods stand at x 26, 38, 50, 62 and 74, 12 apart and centred on x = 50. Each runs from y
    // 16 to 84, two inside the frame's top and bottom, with identical brush settings.
    brush(
        c, t,
        pts(
            26.0 to 16.0,
            26.0 to 50.0,
            26.0 to 84.0,
        ), w0 = 2.2, w1 = 2.2, al = 0.8, swell = 0.0,
    )
    brush(
        c, t,
        pts(
            38.0 to 16.0,
            38.0 to 50.0,
            38.0 to 84.0,
        ), w0 = 2.2, w1 = 2.2, al = 0.8, swell = 0.0,
    )
    brush(
        c, t,
        pts(
            50.0 to 16.0,
            50.0 to 50.0,
            50.0 to 84.0,
        ), w0 = 2.2, w1 = 2.2, al = 0.8, swell = 0.0,
    )
    brush(
        c, t,
        pts(
            62.0 to 16.0,
            62.0 to 50.0,
            62.0 to 84.0,
        ), w0 = 2.2, w1 = 2.2, al = 0.8, swell = 0.0,
    )
    brush(
        c, t,
        pts(
            74.0 to 16.0,
            74.0 to 50.0,
            74.0 to 84.0,
        ), w0 = 2.2, w1 = 2.2, al = 0.8, swell = 0.0,
    )
    // There are fifteen beads, three per rod: one above the crossbar (y 28–32) and two below it.
    // Every bead is 6.5×4.6, washed ochre at .95, then given solid with a 0.8 and edge 1.2.
    wash(c, t, ellipse(P(26.0, 30.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(26.0, 30.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(38.0, 30.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(38.0, 30.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(50.0, 32.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(50.0, 32.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(62.0, 28.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(62.0, 28.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(74.0, 30.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(74.0, 30.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    // The lower beads go rod by rod: x 26 at y 52 and 72, 38 at 46 and 70, 50 at 54 and 74, 62 at
    // 50 and 68, and 74 at 58 and 76.
    wash(c, t, ellipse(P(26.0, 52.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(26.0, 52.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(26.0, 72.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(26.0, 72.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(38.0, 46.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(38.0, 46.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(38.0, 70.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(38.0, 70.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(50.0, 54.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(50.0, 54.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(50.0, 74.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(50.0, 74.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(62.0, 50.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(62.0, 50.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(62.0, 68.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(62.0, 68.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(74.0, 58.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(74.0, 58.0), 6.5, 4.6), a = 0.8, edge = 1.2)
    wash(c, t, ellipse(P(74.0, 76.0), 6.5, 4.6), a = 0.95, col = mOchre)
    solid(c, t, ellipse(P(74.0, 76.0), 6.5, 4.6), a = 0.8, edge = 1.2)
}

/** El Sonido — eight equaliser bars. */
fun m_sound(c: InkCtx, t: DreamTone) {
    // Eight bars stand 11.2 apart from x 11 to 89.4. Each is a vertical brush through its midpoint
    // at y 50, symmetric about it, with half-lengths 7, 15, 26, 18, 32, 14, 23 and 10, so the
    // fifth bar, y 18–82, is the tallest.
    brush(
        c, t,
        pts(
            11.0 to 43.0,
            11.0 to 50.0,
            11.0 to 57.0,
        ), w0 = 5.4, w1 = 5.4, al = 0.88, swell = 0.1,
    )
    brush(
        c, t,
        pts(
            22.2 to 35.0,
            22.2 to 50.0,
            22.2 to 65.0,
        ), w0 = 5.4, w1 = 5.4, al = 0.88, swell = 0.1,
    )
    brush(
        c, t,
        pts(
            33.4 to 24.0,
            33.4 to 50.0,
            33.4 to 76.0,
        ), w0 = 5.4, w1 = 5.4, al = 0.88, swell = 0.1,
    )
    brush(
        c, t,
        pts(
            44.6 to 32.0,
            44.6 to 50.0,
            44.6 to 68.0,
        ), w0 = 5.4, w1 = 5.4, al = 0.88, swell = 0.1,
    )
    brush(
        c, t,
        pts(
            55.8 to 18.0,
            55.8 to 50.0,
            55.8 to 82.0,
        ), w0 = 5.4, w1 = 5.4, al = 0.88, swell = 0.1,
    )
    brush(
        c, t,
        pts(
            67.0 to 36.0,
            67.0 to 50.0,
            67.0 to 64.0,
        ), w0 = 5.4, w1 = 5.4, al = 0.88, swell = 0.1,
    )
    brush(
        c, t,
        pts(
            78.2 to 27.0,
            78.2 to 50.0,
            78.2 to 73.0,
        ), w0 = 5.4, w1 = 5.4, al = 0.88, swell = 0.1,
    )
    brush(
        c, t,
        pts(
            89.4 to 40.0,
            89.4 to 50.0,
            89.4 to 60.0,
        ), w0 = 5.4, w1 = 5.4, al = 0.88, swell = 0.1,
    )
}

/** El Diente — an ivory tooth with a glint. */
fun m_tooth(c: InkCtx, t: DreamTone) {
    // white fill
    wash(c, t, path { q -> q.move(P(24.0, 30.0)); q.addQuadCurve(P(44.0, 18.0), P(24.0, 12.0)); q.addQuadCurve(P(56.0, 18.0), P(50.0, 20.0)); q.addQuadCurve(P(76.0, 30.0), P(76.0, 12.0)); q.addQuadCurve(P(68.0, 58.0), P(76.0, 48.0)); q.addQuadCurve(P(58.0, 90.0), P(66.0, 88.0)); q.addQuadCurve(P(50.0, 72.0), P(52.0, 90.0)); q.addQuadCurve(P(42.0, 90.0), P(48.0, 90.0)); q.addQuadCurve(P(32.0, 58.0), P(34.0, 88.0)); q.addQuadCurve(P(24.0, 30.0), P(24.0, 48.0)); q.closeSubpath() }, a = 0.95, col = mWhite)
    // contour
    pen(c, t, path { q -> q.move(P(24.0, 30.0)); q.addQuadCurve(P(44.0, 18.0), P(24.0, 12.0)); q.addQuadCurve(P(56.0, 18.0), P(50.0, 20.0)); q.addQuadCurve(P(76.0, 30.0), P(76.0, 12.0)); q.addQuadCurve(P(68.0, 58.0), P(76.0, 48.0)); q.addQuadCurve(P(58.0, 90.0), P(66.0, 88.0)); q.addQuadCurve(P(50.0, 72.0), P(52.0, 90.0)); q.addQuadCurve(P(42.0, 90.0), P(48.0, 90.0)); q.addQuadCurve(P(32.0, 58.0), P(34.0, 88.0)); q.addQuadCurve(P(24.0, 30.0), P(24.0, 48.0)); q.closeSubpath() }, w = 4.8)
    // glint
    brush(c, t, pts(34.0 to 28.0, 36.0 to 38.0), w0 = 3.0, w1 = 2.0, al = 0.4, swell = 0.1)
}

// Palette d'encre partagée par les motifs du journal.

//region -------------- Dream motifs --------------

/**
 * Dragon chinois de profil : corps sinueux au lavis repassé au pinceau, crête, écailles,
 * tête, barbe, cornes, et une perle teintée en rouge.
 */
fun m_dragon(c: InkCtx, t: DreamTone) {
    // corps sinueux ondulé
    washStroke(
        c, t, curve(pts(6.0 to 90.0, 22.0 to 72.0, 12.0 to 50.0, 32.0 to 40.0, 48.0 to 52.0, 60.0 to 40.0, 66.0 to 28.0), false),
        14.0, 0.75,
    )
    // trait du corps au pinceau
    brush(
        c, t, pts(6.0 to 90.0, 22.0 to 72.0, 12.0 to 50.0, 32.0 to 40.0, 48.0 to 52.0, 60.0 to 40.0, 66.0 to 28.0),
        4.0, 11.0, 0.9, 0.12,
    )
    // queue
    brush(c, t, pts(26.0 to 64.0, 18.0 to 56.0), 2.6, 1.4, 0.55, 0.1)
    // barbelures de crête (courtes)
    brush(c, t, pts(14.0 to 58.0, 7.0 to 55.0), 3.2, 1.2, 0.85, 0.1)
    // The crest barbs are spread along the body from near its lower bend to near the head, each a
    // short stroke pulled up and out with w0/w1 3.2→1.2.
    brush(c, t, pts(18.0 to 44.0, 14.0 to 37.0), 3.2, 1.2, 0.85, 0.1)
    brush(c, t, pts(36.0 to 36.0, 34.0 to 28.0), 3.2, 1.2, 0.85, 0.1)
    brush(c, t, pts(52.0 to 44.0, 54.0 to 36.0), 3.2, 1.2, 0.85, 0.1)
    brush(c, t, pts(62.0 to 34.0, 66.0 to 27.0), 3.2, 1.2, 0.85, 0.1)
    // écailles — arcs
    pen(c, t, poly(arcPts(22.0, 66.0, 3.6, 3.6, 20.0, 160.0, 8.0), false), 1.8, 0.45)
    // The scales are four arcs of radius 3.6 with angles 20→160, placed along the body at (22,
    // 66), (16, 54), (28, 44) and (44, 48), and penned lightly (1.8, .45).
    pen(c, t, poly(arcPts(16.0, 54.0, 3.6, 3.6, 20.0, 160.0, 8.0), false), 1.8, 0.45)
    pen(c, t, poly(arcPts(28.0, 44.0, 3.6, 3.6, 20.0, 160.0, 8.0), false), 1.8, 0.45)
    pen(c, t, poly(arcPts(44.0, 48.0, 3.6, 3.6, 20.0, 160.0, 8.0), false), 1.8, 0.45)
    // oreille — goutte passée au lavis
    wash(c, t, path { q -> q.move(P(58.0, 28.0)); q.addQuadCurve(P(76.0, 14.0), P(62.0, 14.0)); q.addQuadCurve(P(90.0, 24.0), P(88.0, 14.0)); q.addLine(P(84.0, 30.0)); q.addQuadCurve(P(76.0, 38.0), P(88.0, 38.0)); q.addQuadCurve(P(58.0, 28.0), P(64.0, 38.0)); q.closeSubpath() }, 0.85, mJade)
    // The head shape runs from the neck at (58, 28) up to (76, 14), across to (90, 24), back to
    // (84, 30), and under the jaw through (76, 38). It is typed again for the pen call with the
    // same points.
    pen(c, t, path { q -> q.move(P(58.0, 28.0)); q.addQuadCurve(P(76.0, 14.0), P(62.0, 14.0)); q.addQuadCurve(P(90.0, 24.0), P(88.0, 14.0)); q.addLine(P(84.0, 30.0)); q.addQuadCurve(P(76.0, 38.0), P(88.0, 38.0)); q.addQuadCurve(P(58.0, 28.0), P(64.0, 38.0)); q.closeSubpath() }, 4.6)
    // barbe
    brush(c, t, pts(66.0 to 14.0, 60.0 to 6.0, 52.0 to 7.0), 3.0, 1.6, 0.9, 0.1)
    // The beard strokes leave the head top at (66, 14) and (73, 13) and curl up and to the left,
    // to y 7 and 1.5.
    brush(c, t, pts(73.0 to 13.0, 73.0 to 4.0, 65.0 to 1.5), 3.0, 1.6, 0.9, 0.1)
    // The eye dot at (74, 22) sits inside the head shape.
    dot(c, t, 74.0, 22.0, 2.2)
    // cornes
    brush(c, t, pts(82.0 to 36.0, 76.0 to 47.0, 82.0 to 55.0), 2.0, 1.2, 0.7, 0.2)
    // The two horn strokes leave the lower edge of the head, at (82, 36) and (66, 37).
    brush(c, t, pts(66.0 to 37.0, 56.0 to 42.0, 58.0 to 32.0), 2.0, 1.2, 0.7, 0.2)
    // perle & joue
    tint(c, t, ring(89.0, 52.0, 6.0), mRouge, 0.88)
    // The pearl at (89, 52), r 6, is tinted rouge and then penned lightly (2.4, .7).
    pen(c, t, ring(89.0, 52.0, 6.0), 2.4, 0.7)
}

/** Phoenix en vol, queue en plumes colorées rose/jade/ochre. */
fun m_phoenix(c: InkCtx, t: DreamTone) {
    // queue au lavis
    wash(c, t, path { q -> q.move(P(44.0, 64.0)); q.addQuadCurve(P(8.0, 88.0), P(21.56, 69.34)); q.addQuadCurve(P(44.0, 64.0), P(30.44, 82.66)); q.closeSubpath() }, 0.85, mRose)
    // Each tail feather is a lens from its base to its tip: two quads whose second points sit on
    // either side of the base-to-tip midpoint, square to that line. For this rose feather, the
    // base is (44, 64), the tip (8, 88) and the midpoint (26, 76); its side points are the
    // midpoint ∓ (4.44, 6.66), 8 units off the axis.
    pen(c, t, path { q -> q.move(P(44.0, 64.0)); q.addQuadCurve(P(8.0, 88.0), P(21.56, 69.34)); q.addQuadCurve(P(44.0, 64.0), P(30.44, 82.66)); q.closeSubpath() }, 3.4, 0.85)
    // The quill brush joins each feather's base and tip.
    brush(c, t, pts(44.0 to 64.0, 8.0 to 88.0), 2.0, 1.0, 0.5, 0.0)
    // plume jade
    wash(c, t, path { q -> q.move(P(46.0, 66.0)); q.addQuadCurve(P(22.0, 96.0), P(27.75, 76.0)); q.addQuadCurve(P(46.0, 66.0), P(40.25, 86.0)); q.closeSubpath() }, 0.85, mJade)
    // The jade feather uses the same construction: base (46, 66), tip (22, 96), midpoint (34, 81),
    // side points ∓ (6.25, 5), again 8 off the axis.
    pen(c, t, path { q -> q.move(P(46.0, 66.0)); q.addQuadCurve(P(22.0, 96.0), P(27.75, 76.0)); q.addQuadCurve(P(46.0, 66.0), P(40.25, 86.0)); q.closeSubpath() }, 3.4, 0.85)
    brush(c, t, pts(46.0 to 66.0, 22.0 to 96.0), 2.0, 1.0, 0.5, 0.0)
    // plume ochre
    wash(c, t, path { q -> q.move(P(50.0, 68.0)); q.addQuadCurve(P(46.0, 98.0), P(41.06, 82.07)); q.addQuadCurve(P(50.0, 68.0), P(54.94, 83.93)); q.closeSubpath() }, 0.85, mOchre)
    // The ochre feather's side points lie 7 off its axis: base (50, 68), tip (46, 98), midpoint
    // (48, 83), offsets ∓ (6.94, 0.93).
    pen(c, t, path { q -> q.move(P(50.0, 68.0)); q.addQuadCurve(P(46.0, 98.0), P(41.06, 82.07)); q.addQuadCurve(P(50.0, 68.0), P(54.94, 83.93)); q.closeSubpath() }, 3.4, 0.85)
    brush(c, t, pts(50.0 to 68.0, 46.0 to 98.0), 2.0, 1.0, 0.5, 0.0)
    // corps
    wash(c, t, ellipse(P(56.0, 52.0), 15.0, 22.0, -0.24), 0.8, mOchre)
    // The body ellipse at (56, 52), 15×22 and turned −0.24, is washed and penned after the three
    // feathers, over their bases.
    pen(c, t, ellipse(P(56.0, 52.0), 15.0, 22.0, -0.24), 4.6)
    // aile — croissant rose (forme, courbes quadratiques)
    wash(c, t, path { q -> q.move(P(52.0, 40.0)); q.addQuadCurve(P(86.0, 66.0), P(76.0, 44.0)); q.addQuadCurve(P(48.0, 58.0), P(66.0, 66.0)); q.closeSubpath() }, 0.8, mRose)
    // The wing is a crescent from (52, 40) to (86, 66) and back to (48, 58), made of two quads
    // with second points (76, 44) and (66, 66). The open pen curve that follows crosses it.
    pen(c, t, path { q -> q.move(P(52.0, 40.0)); q.addQuadCurve(P(86.0, 66.0), P(76.0, 44.0)); q.addQuadCurve(P(48.0, 58.0), P(66.0, 66.0)); q.closeSubpath() }, 3.8, 0.85)
    // trait de vol
    pen(c, t, curve(pts(54.0 to 52.0, 68.0 to 54.0, 76.0 to 62.0), false), 2.2, 0.6)
    // tête — disque stone, aigrette de plumes en brush variable
    wash(c, t, ring(62.0, 24.0, 9.5), 0.75, mStone)
    // The head circle, r 9.5 at (62, 24), spans y 14.5–33.5.
    pen(c, t, ring(62.0, 24.0, 9.5), 4.4)
    // Three crest feathers fan up from y 16, just inside the head top. The middle one reaches y
    // −2.2, above the range the other points use.
    brush(c, t, pts(59.9 to 16.0, 55.0 to 8.0, 53.6 to 3.0), 3.0, 1.2, 0.85, 0.1)
    brush(c, t, pts(61.4 to 16.0, 60.0 to 4.8, 59.6 to -2.2), 3.0, 1.2, 0.85, 0.1)
    brush(c, t, pts(63.2 to 16.0, 66.0 to 8.0, 66.8 to 3.0), 3.0, 1.2, 0.85, 0.1)
    // bec
    tint(c, t, poly(pts(71.0 to 23.0, 82.0 to 27.0, 71.0 to 30.0), true), mRouge, 0.82)
    // œil
    dot(c, t, 65.0, 22.0, 2.0)
    // pattes
    brush(c, t, pts(54.0 to 72.0, 52.0 to 82.0), 2.6, 2.6, 0.8, 0.0)
    // The legs hang from the lower body, at y 70–72, down to y 80–82, splayed slightly apart.
    brush(c, t, pts(60.0 to 70.0, 62.0 to 80.0), 2.6, 2.6, 0.8, 0.0)
}

//endregion

/** Ink wash colours. */
private val ROSE = InkRGB("EDB5A3")
/**
 * These private colours use the same strings as mRose (ROSE), mStone (STONE), mRouge (RED) and
 * mBark (BARK). m_horse, m_mouse and m_spider read these names, so editing only the public m
 * values leaves those three painters unchanged.
 */
private val STONE = InkRGB("D9D1C3")
private val RED = InkRGB("C2453A")
private val BARK = InkRGB("B89A78")

fun m_horse(c: InkCtx, t: DreamTone) {
    // The horse is one closed path for head and neck. It goes from (38, 92) up the throat, round
    // the muzzle through two quads (second points (26, 78) and (12, 62)), up the face to the ear
    // point (38, 12), back along the crest to (50, 26), down a curving neck to (78, 52), and
    // straight to (82, 92).
    val body = path { q ->
        q.move(P(38.0, 92.0)); q.addLine(P(34.0, 72.0))
        q.addQuadCurve(P(20.0, 72.0), P(26.0, 78.0)); q.addQuadCurve(P(20.0, 50.0), P(12.0, 62.0))
        q.addLine(P(34.0, 34.0))
        q.addLine(P(38.0, 12.0)); q.addLine(P(50.0, 26.0))
        q.addQuadCurve(P(78.0, 52.0), P(70.0, 32.0))
        q.addLine(P(82.0, 92.0))
        q.closeSubpath()
    }
    wash(c, t, body, 0.80, BARK)
    // The pen call builds the body path again with the same points rather than reusing body, so an
    // edit to one copy must go to the other.
    pen(c, t, path { q ->
        q.move(P(38.0, 92.0)); q.addLine(P(34.0, 72.0))
        q.addQuadCurve(P(20.0, 72.0), P(26.0, 78.0)); q.addQuadCurve(P(20.0, 50.0), P(12.0, 62.0))
        q.addLine(P(34.0, 34.0))
        q.addLine(P(38.0, 12.0)); q.addLine(P(50.0, 26.0))
        q.addQuadCurve(P(78.0, 52.0), P(70.0, 32.0))
        q.addLine(P(82.0, 92.0))
        q.closeSubpath()
    }, 4.8)
    // mane
    brush(c, t, pts(50.0 to 22.0, 62.0 to 34.0, 72.0 to 52.0, 76.0 to 74.0),
        7.0, 3.0, 0.90, 0.2)
    // The second mane stroke runs inside the first, with smaller w values and al .8.
    brush(c, t, pts(46.0 to 28.0, 54.0 to 40.0, 60.0 to 58.0),
        4.0, 2.0, 0.80, 0.2)
    // The eye is at (37, 46), and the nostril at (19, 62) lies near the muzzle end.
    dot(c, t, 37.0, 46.0, 2.8)
    dot(c, t, 19.0, 62.0, 2.0)
    // A faint cheek line runs from (30, 56) to (42, 70) at al 0.45.
    brush(c, t, pts(30.0 to 56.0, 42.0 to 70.0), 1.8,
        1.8, 0.45, 0.0)
    // forelock
    pen(c, t, path { q -> q.move(P(38.0, 12.0)); q.addLine(P(40.0, 24.0)) }, 3.0, 0.70)
    // a single red accent
    tint(c, t, poly(
        pts(26.0 to 58.0, 40.0 to 64.0, 39.0 to 68.0, 24.0 to 62.0), true,
    ), RED, 0.72)
    // The ear triangle (44, 26), (52, 10), (58, 32) stands above the crest; it is washed bark and
    // penned lighter (3.6, .8).
    wash(c, t, poly(pts(44.0 to 26.0, 52.0 to 10.0, 58.0 to 32.0), true), 0.80, BARK)
    pen(c, t, poly(pts(44.0 to 26.0, 52.0 to 10.0, 58.0 to 32.0), true), 3.6, 0.80)
}

/**
 * The tail is drawn first, curling from (70, 70) at the body's rear round to (88, 36), with w0/w1
 * 2.4→1.2.
 */
fun m_mouse(c: InkCtx, t: DreamTone) {
    brush(c, t, pts(70.0 to 70.0, 84.0 to 64.0, 94.0 to 50.0, 88.0 to 36.0),
        2.4, 1.2, 0.80, 0.1)
    // The body ellipse at (56, 66), 26×18 and turned −0.14, feeds the wash; the pen builds the
    // same ellipse again.
    val body = ellipse(P(56.0, 66.0), 26.0, 18.0, -0.14)
    wash(c, t, body, 0.80, STONE)
    pen(c, t, ellipse(P(56.0, 66.0), 26.0, 18.0, -0.14), 4.6)
    // ear
    wash(c, t, ring(44.0, 44.0, 11.0), 0.85, ROSE)
    // The ear ring, r 11 at (44, 44), is issued before the head, so the head's wash comes after
    // it.
    pen(c, t, ring(44.0, 44.0, 11.0), 4.2)
    // head (filled, outlined)
    wash(c, t, path { q ->
        q.move(P(30.0, 46.0))
        // The head path goes from (30, 46) to (54, 56), round the cheek to (36, 76), straight to
        // the nose tip (10, 66), and back up through a quad with second point (14, 50). It is
        // typed twice, for wash and pen.
        q.addQuadCurve(P(54.0, 56.0), P(46.0, 44.0))
        q.addQuadCurve(P(36.0, 76.0), P(54.0, 72.0))
        q.addLine(P(10.0, 66.0))
        q.addQuadCurve(P(30.0, 46.0), P(14.0, 50.0))
        q.closeSubpath()
    }, 0.80, STONE)
    pen(c, t, path { q ->
        q.move(P(30.0, 46.0))
        q.addQuadCurve(P(54.0, 56.0), P(46.0, 44.0))
        q.addQuadCurve(P(36.0, 76.0), P(54.0, 72.0))
        q.addLine(P(10.0, 66.0))
        q.addQuadCurve(P(30.0, 46.0), P(14.0, 50.0))
        q.closeSubpath()
    }, 4.6)
    dot(c, t, 28.0, 58.0, 2.4)
    tint(c, t, ring(10.0, 66.0, 3.0), RED, 0.85) // the one accent: the nose
    // The whiskers leave the nose at (14, 70) and (14, 66) and fan out left to x 2, one down to y
    // 74 and one up to 62.
    brush(c, t, pts(14.0 to 70.0, 2.0 to 74.0), 1.8, 1.0,
        0.55, 0.0)
    brush(c, t, pts(14.0 to 66.0, 2.0 to 62.0), 1.8, 1.0,
        0.55, 0.0)
    // feet
    brush(c, t, pts(46.0 to 82.0, 46.0 to 90.0), 3.0, 3.0,
        0.80, 0.0)
    // The feet run from y 82 to 90; the right foot slants 4 to the right.
    brush(c, t, pts(68.0 to 82.0, 72.0 to 90.0), 3.0, 3.0,
        0.80, 0.0)
}

fun m_spider(c: InkCtx, t: DreamTone) {
    // silk thread from above
    val thread = poly(pts(50.0 to 2.0, 50.0 to 40.0), false)
    // The silk thread runs from y 2 to 40, ending inside the head ring (r 8 at y 42, top at 34).
    pen(c, t, thread, 1.8, 0.60)
    // abdomen (large, low) then cephalothorax
    val abdomen = ellipse(P(50.0, 62.0), 14.0, 17.0)
    // abdomen feeds the wash, and the pen builds the same 14×17 ellipse at (50, 62) again,
    // spanning y 45–79; a light centre line then runs 48→74 inside it.
    wash(c, t, abdomen, 0.80, STONE)
    pen(c, t, ellipse(P(50.0, 62.0), 14.0, 17.0), 4.6)
    pen(c, t, poly(pts(50.0 to 48.0, 50.0 to 74.0), false), 2.4, 0.50)
    // The head ring at (50, 42), r 8, spans y 34–50 and overlaps the abdomen top at 45.
    wash(c, t, ring(50.0, 42.0, 8.0), 0.75, STONE)
    pen(c, t, ring(50.0, 42.0, 8.0), 4.4)
    // eight legs: the left four, then the right four
    brush(c, t, pts(42.0 to 40.0, 26.0 to 22.0, 16.0 to 26.0), 3.0, 1.6, 0.85, 0.10)
    // The right legs mirror the left ones about x = 50: each left x value a becomes 100 − a
    // (42↔58, 26↔74, 16↔84), with the same y values.
    brush(c, t, pts(41.0 to 44.0, 20.0 to 38.0, 8.0 to 46.0), 3.0, 1.6, 0.85, 0.10)
    brush(c, t, pts(40.0 to 50.0, 18.0 to 58.0, 10.0 to 72.0), 3.0, 1.6, 0.85, 0.10)
    brush(c, t, pts(42.0 to 56.0, 26.0 to 74.0, 22.0 to 90.0), 3.0, 1.6, 0.85, 0.10)
    brush(c, t, pts(58.0 to 40.0, 74.0 to 22.0, 84.0 to 26.0), 3.0, 1.6, 0.85, 0.10)
    brush(c, t, pts(59.0 to 44.0, 80.0 to 38.0, 92.0 to 46.0), 3.0, 1.6, 0.85, 0.10)
    brush(c, t, pts(60.0 to 50.0, 82.0 to 58.0, 90.0 to 72.0), 3.0, 1.6, 0.85, 0.10)
    brush(c, t, pts(58.0 to 56.0, 74.0 to 74.0, 78.0 to 90.0), 3.0, 1.6, 0.85, 0.10)
    // two small red eyes
    tint(c, t, ring(47.0, 41.0, 1.6), RED, 0.80)
    // The eyes at (47, 41) and (53, 41) sit 3 either side of the head centre, one unit above it.
    tint(c, t, ring(53.0, 41.0, 1.6), RED, 0.80)
}

/** شبح */
fun m_spirit(c: InkCtx, t: DreamTone) {
    // The ghost body is one closed path. It rises up the left side from (22, 90) to 46, crosses a
    // cubic dome to (78, 46) whose control points at y 12 set the dome's height, and comes down
    // the right side. Four hem quads then alternate their second points between above and below y
    // 90 (78, 102, 78, 96).
    val body =
        path { q ->
            q.move(P(22.0, 90.0)); q.addLine(P(22.0, 46.0)); q.addCurve(P(78.0, 46.0), P(22.0, 12.0), P(78.0, 12.0)); q.addLine(P(78.0, 90.0))
            q.addQuadCurve(P(62.0, 90.0), P(70.0, 78.0)); q.addQuadCurve(P(46.0, 90.0), P(54.0, 102.0)); q.addQuadCurve(P(30.0, 90.0), P(38.0, 78.0)); q.addQuadCurve(P(22.0, 90.0), P(26.0, 96.0)); q.closeSubpath()
        }
    wash(c, t, body, 0.9, mMist)
    // The order is mist wash, then solid with 0.1 and 0.0, then pen.
    solid(c, t, body, 0.1, 0.0)
    pen(c, t, body, 4.8)
    // A white wash at (40, 44) with an extra 1.0 comes before the two solid eyes at (40, 46) and
    // (60, 46), each 5.5×8, and the mouth at (50, 66), 5×7.
    wash(c, t, ellipse(P(40.0, 44.0), 7.0, 9.0), 0.9, mWhite, 1.0)
    solid(c, t, ellipse(P(40.0, 46.0), 5.5, 8.0), 0.88, 0.0)
    solid(c, t, ellipse(P(60.0, 46.0), 5.5, 8.0), 0.88, 0.0)
    solid(c, t, ellipse(P(50.0, 66.0), 5.0, 7.0), 0.80, 0.0)
    // ذراعان باهتان
    brush(c, t, pts(12.0 to 56.0, 22.0 to 60.0), 2.4, 2.4, 0.5, 0.0)
    // The two faint arms stick out 10 from the sides at x 22 and 78, mirrored about x = 50.
    brush(c, t, pts(78.0 to 60.0, 88.0 to 56.0), 2.4, 2.4, 0.5, 0.0)
}

/** نعش */
fun m_coffin(c: InkCtx, t: DreamTone) {
    // outline is a six-point list reused for both wash and pen: a narrow head (x 38–62 at y 8),
    // wide shoulders at y 32 (x 20–80) and a foot 28 wide at y 92.
    val outline =
        pts(38.0 to 8.0, 62.0 to 8.0, 80.0 to 32.0, 64.0 to 92.0, 36.0 to 92.0, 20.0 to 32.0)
    wash(c, t, poly(outline, true), 0.85, mBark)
    pen(c, t, poly(outline, true), 5.0)
    // The inner panel is the outline inset, with shoulders at x 32–68 against 20–80 and head and
    // foot at 42–58; it is penned lightly at .55.
    pen(c, t, poly(pts(42.0 to 20.0, 58.0 to 20.0, 68.0 to 36.0, 58.0 to 78.0, 42.0 to 78.0, 32.0 to 36.0), true), 2.6, 0.55)
    // The lid line spans x 24–76 at y 34, two below the shoulder corners.
    brush(c, t, pts(24.0 to 34.0, 76.0 to 34.0), 2.4, 2.4, 0.45, 0.0)
    // وردة من حلقات
    tint(c, t, ring(50.0, 52.0, 7.0), mWhite, 0.85)
    // Six petals of r 3.4 sit 6.4 from the rose centre (50, 52), every 60 degrees. For example,
    // (53.2, 57.54) is 3.2 right and 5.54 down, and √(10.24 + 30.69) ≈ 6.4; the ring continues
    // round to (53.2, 46.46). The rouge centre, r 2.6, is tinted last.
    tint(c, t, ring(56.4, 52.0, 3.4), mWhite, 0.8)
    tint(c, t, ring(53.2, 57.54, 3.4), mWhite, 0.8)
    tint(c, t, ring(46.8, 57.54, 3.4), mWhite, 0.8)
    tint(c, t, ring(43.6, 52.0, 3.4), mWhite, 0.8)
    tint(c, t, ring(46.8, 46.46, 3.4), mWhite, 0.8)
    tint(c, t, ring(53.2, 46.46, 3.4), mWhite, 0.8)
    tint(c, t, ring(50.0, 52.0, 2.6), mRouge, 0.8)
    // خط الأرض
    brush(c, t, pts(8.0 to 94.0, 50.0 to 94.6, 92.0 to 94.0), 2.4, 3.4, 0.6, 0.3)
}

/** جسر */
fun m_bridge(c: InkCtx, t: DreamTone) {
    // The deck shape runs from (6, 54) over a quad whose second point (50, 22) lifts it, to (94,
    // 54), down to (94, 74) and back along y 74. The brush over it passes through (50, 32)
    // instead.
    wash(c, t, path { q -> q.move(P(6.0, 54.0)); q.addQuadCurve(P(94.0, 54.0), P(50.0, 22.0)); q.addLine(P(94.0, 74.0)); q.addLine(P(6.0, 74.0)); q.closeSubpath() }, 0.85, mStone)
    brush(c, t, pts(6.0 to 54.0, 50.0 to 32.0, 94.0 to 54.0), 5.0, 5.0, 0.9, 0.1)
    // The two ends and the base line are three separate open pen lines, at x 6, at x 94 and at y
    // 74.
    pen(c, t, poly(pts(6.0 to 54.0, 6.0 to 74.0), false), 4.6)
    pen(c, t, poly(pts(94.0 to 54.0, 94.0 to 74.0), false), 4.6)
    pen(c, t, poly(pts(6.0 to 74.0, 94.0 to 74.0), false), 4.6)
    // The arch opening is the same arcPts call (centre (50, 74), radii 22 and 24, angles 180→360,
    // 28) used twice: closed for the sky wash with an extra 1.0, and open for the pen, so no pen
    // line crosses its base.
    wash(c, t, poly(arcPts(50.0, 74.0, 22.0, 24.0, 180.0, 360.0, 28.0), true), 0.90, mSky, 1.0)
    pen(c, t, poly(arcPts(50.0, 74.0, 22.0, 24.0, 180.0, 360.0, 28.0), false), 4.6)
    // خطوط قصيرة عمودية على الجسر
    brush(c, t, pts(24.0 to 51.28, 24.0 to 59.28), 3.0, 3.0, 0.7, 0.0)
    // The rail posts are each 8 long and mirror about x = 50 (24↔76, 38↔62). The outer pair starts
    // lower, at y 51.28 against 47.36, following the deck as it falls toward its ends.
    brush(c, t, pts(38.0 to 47.36, 38.0 to 55.36), 3.0, 3.0, 0.7, 0.0)
    brush(c, t, pts(62.0 to 47.36, 62.0 to 55.36), 3.0, 3.0, 0.7, 0.0)
    brush(c, t, pts(76.0 to 51.28, 76.0 to 59.28), 3.0, 3.0, 0.7, 0.0)
    // خطوط متموّجة تحت الجسر
    brush(c, t, pts(6.0 to 86.0, 22.0 to 83.0, 40.0 to 87.0, 60.0 to 83.0, 78.0 to 87.0, 94.0 to 84.0), 3.0, 3.0, 0.6, 0.2)
    // The water lines under the arch: the first zig-zags between y 83 and 87 across x 6–94, and
    // this second, fainter one runs between y 92 and 95.
    brush(c, t, pts(18.0 to 94.0, 36.0 to 92.0, 56.0 to 95.0, 82.0 to 92.0), 2.0, 2.0, 0.4, 0.2)
}

/** بئر */
fun m_well(c: InkCtx, t: DreamTone) {
    // The two posts at x 26 and 74 run from y 70 up to 26, under the roof.
    brush(c, t, pts(26.0 to 70.0, 26.0 to 26.0), 5.6, 5.6, 0.9, 0.05)
    brush(c, t, pts(74.0 to 70.0, 74.0 to 26.0), 5.6, 5.6, 0.9, 0.05)
    // roof feeds the wash, while the pen call spells out the same three points again: eaves at
    // (14, 28) and (86, 28), ridge at (50, 8).
    val roof = pts(14.0 to 28.0, 50.0 to 8.0, 86.0 to 28.0)
    wash(c, t, poly(roof, true), 0.8, mBark)
    pen(c, t, poly(pts(14.0 to 28.0, 50.0 to 8.0, 86.0 to 28.0), true), 4.6)
    // The rope hangs from y 20, under the ridge, down to y 52, the top of the bucket.
    pen(c, t, poly(pts(50.0 to 20.0, 50.0 to 52.0), false), 2.0, 0.7)
    // bucket is 14 wide at the top (x 43–57) and 10 at the bottom (x 45–55), spanning y 52–64. It
    // feeds the wash, and the pen repeats its points.
    val bucket = pts(43.0 to 52.0, 57.0 to 52.0, 55.0 to 64.0, 45.0 to 64.0)
    wash(c, t, poly(bucket, true), 0.85, mBark)
    pen(c, t, poly(pts(43.0 to 52.0, 57.0 to 52.0, 55.0 to 64.0, 45.0 to 64.0), true), 3.6)
    // The rim ellipse at (50, 76), 34×13, spans x 16–84 and y 63–89. The opening, at (50, 77) and
    // 24×8, sits one unit lower inside it.
    wash(c, t, ellipse(P(50.0, 76.0), 34.0, 13.0), 0.85, mStone)
    pen(c, t, ellipse(P(50.0, 76.0), 34.0, 13.0), 5.0)
    solid(c, t, ellipse(P(50.0, 77.0), 24.0, 8.0), 0.82, 0.0)
    // Two short grass strokes sit just outside the rim's lower sides.
    brush(c, t, pts(18.0 to 86.0, 22.0 to 92.0), 2.6, 2.6, 0.5, 0.0)
    brush(c, t, pts(78.0 to 92.0, 84.0 to 86.0), 2.6, 2.6, 0.5, 0.0)
}

// ── motif colours ───

// ── m_temple · A terraced temple: three tiers and a lampion ────
fun m_temple(c: InkCtx, t: DreamTone) {
    // cx = 50 is used only by the finial and by the middle point of the ground line. The tiers use
    // literal coordinates, so changing cx does not move them.
    val cx = 50.0
    // the finial — a short upright stroke above the top roof
    brush(c, t, pts(cx to 4.0, cx to 16.0), 2.6, 1.6, 0.9, 0.10)
    // tier 1 — the top roof and its storey
    wash(c, t, path { q ->
        q.move(P(30.0, 32.0)); q.addQuadCurve(P(42.0, 20.0), P(36.0, 31.0)); q.addLine(P(58.0, 20.0))
        // Each roof is a closed path from its left eave up a quad to a straight ridge and down a
        // right quad. The tiers repeat this pattern 26 lower each time: roof bases at y 32, 58 and
        // 84, ridges at 20, 46 and 72, each tier 8 wider per side (x 30–70, 22–78, 14–86). Each
        // roof path is typed twice, for wash and then pen.
        q.addQuadCurve(P(70.0, 32.0), P(64.0, 31.0)); q.closeSubpath()
    }, 0.85, mBark)
    pen(c, t, path { q ->
        q.move(P(30.0, 32.0)); q.addQuadCurve(P(42.0, 20.0), P(36.0, 31.0)); q.addLine(P(58.0, 20.0))
        q.addQuadCurve(P(70.0, 32.0), P(64.0, 31.0)); q.closeSubpath()
    }, 4.2)
    // The storey boxes sit at y 28, 54 and 80, again 26 apart, with widths 20, 32 and 48. Each top
    // lies 4 above its roof's eave line, so the roof overlaps it.
    wash(c, t, rect(40.0, 28.0, 20.0, 14.0, 1.0), 0.70, mOchre)
    pen(c, t, rect(40.0, 28.0, 20.0, 14.0, 1.0), 3.2, 0.8)
    // tier 2 — the middle storey
    wash(c, t, path { q ->
        q.move(P(22.0, 58.0)); q.addQuadCurve(P(34.0, 46.0), P(28.0, 57.0)); q.addLine(P(66.0, 46.0))
        q.addQuadCurve(P(78.0, 58.0), P(72.0, 57.0)); q.closeSubpath()
    }, 0.85, mBark)
    pen(c, t, path { q ->
        q.move(P(22.0, 58.0)); q.addQuadCurve(P(34.0, 46.0), P(28.0, 57.0)); q.addLine(P(66.0, 46.0))
        q.addQuadCurve(P(78.0, 58.0), P(72.0, 57.0)); q.closeSubpath()
    }, 4.2)
    wash(c, t, rect(34.0, 54.0, 32.0, 14.0, 1.0), 0.70, mOchre)
    pen(c, t, rect(34.0, 54.0, 32.0, 14.0, 1.0), 3.2, 0.8)
    // tier 3 — the base, the widest
    wash(c, t, path { q ->
        q.move(P(14.0, 84.0)); q.addQuadCurve(P(26.0, 72.0), P(20.0, 83.0)); q.addLine(P(74.0, 72.0))
        q.addQuadCurve(P(86.0, 84.0), P(80.0, 83.0)); q.closeSubpath()
    }, 0.85, mBark)
    pen(c, t, path { q ->
        q.move(P(14.0, 84.0)); q.addQuadCurve(P(26.0, 72.0), P(20.0, 83.0)); q.addLine(P(74.0, 72.0))
        q.addQuadCurve(P(86.0, 84.0), P(80.0, 83.0)); q.closeSubpath()
    }, 4.2)
    wash(c, t, rect(26.0, 80.0, 48.0, 12.0, 1.0), 0.70, mOchre)
    // The base storey spans x 26–74, y 80–92, and holds the lampion box, x 45–55, y 82–92, which
    // is tinted rouge next.
    pen(c, t, rect(26.0, 80.0, 48.0, 12.0, 1.0), 3.2, 0.8)
    // one lampion, the only warm thing
    tint(c, t, rect(45.0, 82.0, 10.0, 10.0, 4.0), mRouge, 0.82)
    // the ground line below the base
    brush(c, t, pts(10.0 to 96.0, cx to 96.6, 90.0 to 96.0), 2.4, 3.2, 0.7, 0.30)
}

// ── m_quake · Two split slabs of ground, falling stones and dust ───
fun m_quake(c: InkCtx, t: DreamTone) {
    // the left slab
    wash(c, t, poly(pts(4.0 to 52.0, 44.0 to 52.0, 40.0 to 64.0,
        48.0 to 76.0, 42.0 to 94.0, 4.0 to 94.0), true), 0.80, mStone)
    // The left slab has a jagged right edge, (44, 52)→(40, 64)→(48, 76)→(42, 94). It is typed
    // twice, for wash and pen.
    pen(c, t, poly(pts(4.0 to 52.0, 44.0 to 52.0, 40.0 to 64.0,
        48.0 to 76.0, 42.0 to 94.0, 4.0 to 94.0), true), 4.8)
    // the right slab, notched along its split edge
    wash(c, t, poly(pts(56.0 to 58.0, 96.0 to 58.0, 96.0 to 94.0, 54.0 to 94.0,
        60.0 to 80.0, 52.0 to 68.0), true), 0.80, mBark)
    // The right slab's left edge copies the left slab's break 12 to the right: (44, 52)↔(56, 58),
    // (40, 64)↔(52, 68), (48, 76)↔(60, 80), (42, 94)↔(54, 94), with the upper corners 4–6 lower.
    // Its top at y 58 sits 6 below the left slab's 52.
    pen(c, t, poly(pts(56.0 to 58.0, 96.0 to 58.0, 96.0 to 94.0, 54.0 to 94.0,
        60.0 to 80.0, 52.0 to 68.0), true), 4.8)
    // three falling stones, and motion strokes at either side
    solid(c, t, ring(46.0, 30.0, 4.0), 0.85, 1.0)
    // The falling stones shrink as they rise: r 4 at y 30, 3.2 at y 20 and 2.8 at y 14, each given
    // solid with 0.85 and 1.0.
    solid(c, t, ring(58.0, 20.0, 3.2), 0.85, 1.0)
    solid(c, t, ring(38.0, 14.0, 2.8), 0.85, 1.0)
    // The motion strokes are bracket-shaped and mirrored about x = 50, bulging out to x 8 and x
    // 92; the right one sits 6 lower.
    brush(c, t, pts(14.0 to 40.0, 8.0 to 34.0, 14.0 to 28.0), 2.6, 2.6, 0.65, 0.20)
    brush(c, t, pts(86.0 to 46.0, 92.0 to 40.0, 86.0 to 34.0), 2.6, 2.6, 0.65, 0.20)
    // a faint dust stroke
    brush(c, t, pts(24.0 to 30.0, 18.0 to 24.0, 24.0 to 18.0), 2.0, 2.0, 0.45, 0.20)
}

// ── m_hair · Long strands of hair tied with a red bow
fun m_hair(c: InkCtx, t: DreamTone) {
    // the mass of hair behind
    wash(c, t, path { q ->
        q.move(P(40.0, 14.0)); q.addCurve(P(28.0, 94.0), P(10.0, 38.0), P(22.0, 70.0))
        // The hair mass is a closed path from the crown (40, 14) down to (28, 94), across to (74,
        // 94) and back up to (60, 14), using two cubics with control points out at x 10 and 90. It
        // is washed lightly at .55.
        q.addLine(P(74.0, 94.0)); q.addCurve(P(60.0, 14.0), P(80.0, 70.0), P(90.0, 38.0)); q.closeSubpath()
    }, 0.55, mBark)
    // five strands, three long and two short
    brush(c, t, pts(50.0 to 14.0, 36.0 to 34.0, 46.0 to 56.0, 34.0 to 76.0, 38.0 to 94.0), 5.0, 3.0, 0.9, 0.15)
    // The three long strands share the start (50, 14), end at y 94 and weave left and right. The
    // two short ones that follow start 2 to either side, at x 48 and 52, stop at y 78 and 80, and
    // use smaller w values.
    brush(c, t, pts(50.0 to 14.0, 50.0 to 38.0, 60.0 to 58.0, 52.0 to 76.0, 56.0 to 94.0), 5.0, 3.0, 0.9, 0.15)
    brush(c, t, pts(50.0 to 14.0, 64.0 to 34.0, 56.0 to 54.0, 68.0 to 74.0, 66.0 to 94.0), 5.0, 3.0, 0.9, 0.15)
    brush(c, t, pts(48.0 to 14.0, 26.0 to 36.0, 34.0 to 58.0, 24.0 to 78.0), 3.4, 1.6, 0.7, 0.15)
    brush(c, t, pts(52.0 to 14.0, 74.0 to 36.0, 68.0 to 60.0, 78.0 to 80.0), 3.4, 1.6, 0.7, 0.15)
    // the red bow — two loops and a knot
    tint(c, t, path { q ->
        q.move(P(50.0, 12.0)); q.addQuadCurve(P(34.0, 12.0), P(36.0, 2.0)); q.addQuadCurve(P(50.0, 14.0), P(36.0, 22.0)); q.closeSubpath()
    }, mRouge, 0.85)
    // The right loop mirrors the left one about x = 50 (34↔66, 36↔64). The knot ring at (50, 14)
    // is tinted last, over both loops.
    tint(c, t, path { q ->
        q.move(P(50.0, 12.0)); q.addQuadCurve(P(66.0, 12.0), P(64.0, 2.0)); q.addQuadCurve(P(50.0, 14.0), P(64.0, 22.0)); q.closeSubpath()
    }, mRouge, 0.85)
    tint(c, t, ring(50.0, 14.0, 3.4), mRouge, 0.90)
}

// Painters that draw the dream motifs.

// the child — a round face, two eyes, two strokes at the top of the head
// and a skirt
fun m_child(c: InkCtx, t: DreamTone) {
    // face: wash + outline
    wash(c, t, ring(50.0, 32.0, 17.0), 0.7, mStone)
    // The face ring, r 17 at (50, 32), spans y 15–49. The skirt path rises to y 56, so face and
    // skirt stay 7 apart.
    pen(c, t, ring(50.0, 32.0, 17.0), 5.0)
    // two eyes and two strokes at the top of the head
    dot(c, t, 44.0, 33.0, 1.8)
    // The eyes sit at x 44 and 57, 6 left and 7 right of the centre, both at y 33.
    dot(c, t, 57.0, 33.0, 1.8)
    // The two hair strokes mirror about x = 50 (32↔68, 26↔74, 33↔67), each starting at y 20 on the
    // face's upper part.
    brush(c, t, pts(32.0 to 20.0, 26.0 to 12.0, 33.0 to 8.0), 3.2, 2.2, 0.8, 0.1)
    brush(c, t, pts(68.0 to 20.0, 74.0 to 12.0, 67.0 to 8.0), 3.2, 2.2, 0.8, 0.1)
    // a closed skirt shape
    val skirt = path { q ->
        q.move(P(30.0, 88.0)); q.addCurve(P(50.0, 56.0), P(30.0, 66.0), P(38.0, 56.0))
        // The skirt is a closed shape of two cubics from (30, 88) up to (50, 56) and down to (70,
        // 88), with control points mirrored about x = 50. skirt feeds both the wash and the pen.
        q.addCurve(P(70.0, 88.0), P(62.0, 56.0), P(70.0, 66.0)); q.closeSubpath()
    }
    wash(c, t, skirt, 0.7, mRose)
    pen(c, t, skirt, 4.8)
}

// a stranger’s head in a mist wash — shape-only, no features
fun m_stranger(c: InkCtx, t: DreamTone) {
    // shaw is the head circle, r 17 at (50, 34), washed at .35 with an extra 3.0: the same
    // settings the shawl wash below uses.
    val shaw = ring(50.0, 34.0, 17.0)
    wash(c, t, shaw, 0.35, mMist, 3.0)
    val h = arcPts(50.0, 34.0, 17.0, 17.0, 0.0, 70.0, 10.0)
    // The head outline is four arcs of 70 on the same circle, starting 95 apart (0→70, 95→165,
    // 190→260, 285→355). That leaves four gaps of 25, since 4 × 70 + 4 × 25 = 360.
    pen(c, t, poly(h, false), 4.4, 0.6)
    pen(c, t, poly(arcPts(50.0, 34.0, 17.0, 17.0, 95.0, 165.0, 10.0), false), 4.4, 0.6)
    pen(c, t, poly(arcPts(50.0, 34.0, 17.0, 17.0, 190.0, 260.0, 10.0), false), 4.4, 0.6)
    pen(c, t, poly(arcPts(50.0, 34.0, 17.0, 17.0, 285.0, 355.0, 10.0), false), 4.4, 0.6)
    // shawl drape (no features)
    wash(c, t, path { q -> q.move(P(16.0, 88.0)); q.addCurve(P(50.0, 58.0), P(16.0, 66.0), P(30.0, 58.0)); q.addCurve(P(84.0, 88.0), P(70.0, 58.0), P(84.0, 66.0)); q.closeSubpath() }, 0.35, mMist, 3.0)
    // The shawl pen path has the same two curves as the wash just before it but no closeSubpath,
    // so the line from (84, 88) back to (16, 88) is not penned.
    pen(c, t, path { q -> q.move(P(16.0, 88.0)); q.addCurve(P(50.0, 58.0), P(16.0, 66.0), P(30.0, 58.0)); q.addCurve(P(84.0, 88.0), P(70.0, 58.0), P(84.0, 66.0)) }, 4.4, 0.55)
    // A faint base stroke runs at y 90, two below the shawl's ends.
    brush(c, t, pts(22.0 to 90.0, 50.0 to 90.4, 78.0 to 90.0), 3.0, 3.0, 0.4, 0.2)
}

// walk — a figure mid-step with short motion lines behind it
fun m_walk(c: InkCtx, t: DreamTone) {
    // The head is a stone ring r 9 at (60, 18) that is washed, then covered by a dot r 8 one unit
    // higher with 0.92.
    wash(c, t, ring(60.0, 18.0, 9.0), 0.7, mStone)
    dot(c, t, 60.0, 17.0, 8.0, 0.92)
    // body feeds washStroke, and the brush repeats its three points, so both must change together.
    // The torso leans 7 left over 30 down, from (58, 30) to (51, 60).
    val body = curve(pts(58.0 to 30.0, 54.0 to 46.0, 51.0 to 60.0), false)
    washStroke(c, t, body, 14.0, 0.5)
    brush(c, t, pts(58.0 to 30.0, 54.0 to 46.0, 51.0 to 60.0), 9.5, 8.0, 0.92, 0.12)
    // The arms leave the shoulder near (56, 35), one forward to (78, 45) and one back to (38, 41).
    // The legs leave the hip at (51, 60), one forward to (58, 89) and one back to (30, 83).
    brush(c, t, pts(57.0 to 35.0, 67.0 to 47.0, 78.0 to 45.0), 5.6, 4.4, 0.88, 0.1)
    brush(c, t, pts(55.0 to 35.0, 45.0 to 45.0, 38.0 to 41.0), 5.6, 4.4, 0.88, 0.1)
    brush(c, t, pts(51.0 to 60.0, 61.0 to 73.0, 58.0 to 89.0), 7.6, 5.6, 0.9, 0.1)
    brush(c, t, pts(51.0 to 60.0, 43.0 to 75.0, 30.0 to 83.0), 7.6, 5.6, 0.9, 0.1)
    // Three motion lines sit behind the figure at y 30, 48 and 66, all ending by x 30. Their w0/w1
    // rise from 1.8 to 4.2 (the last to 4.0) toward the figure side.
    brush(c, t, pts(8.0 to 30.0, 18.0 to 30.3, 30.0 to 30.0), 1.8, 4.2, 0.6, 0.2)
    brush(c, t, pts(4.0 to 48.0, 14.0 to 48.3, 26.0 to 48.0), 1.8, 4.2, 0.6, 0.2)
    brush(c, t, pts(10.0 to 66.0, 18.0 to 66.3, 28.0 to 66.0), 1.8, 4.0, 0.6, 0.2)
}

// run — a leaning figure in a wide stride with short motion lines behind it
fun m_run(c: InkCtx, t: DreamTone) {
    // Same layout as m_walk, moved 6 to the right (head at x 66) and with a stronger lean: the
    // torso goes 18 left over 28 down, (62, 30)→(44, 58), against the walk's 7 over 30.
    wash(c, t, ring(66.0, 18.0, 9.0), 0.7, mStone)
    dot(c, t, 66.0, 17.0, 8.0, 0.92)
    val body = curve(pts(62.0 to 30.0, 52.0 to 46.0, 44.0 to 58.0), false)
    washStroke(c, t, body, 14.0, 0.5)
    brush(c, t, pts(62.0 to 30.0, 52.0 to 46.0, 44.0 to 58.0), 9.5, 8.0, 0.92, 0.12)
    // The arms swing wider than in m_walk, forward to (82, 34) and back to (36, 46), and the legs
    // stretch to (68, 78) and (20, 74).
    brush(c, t, pts(60.0 to 34.0, 72.0 to 40.0, 82.0 to 34.0), 5.6, 4.4, 0.88, 0.1)
    brush(c, t, pts(56.0 to 38.0, 44.0 to 38.0, 36.0 to 46.0), 5.6, 4.4, 0.88, 0.1)
    brush(c, t, pts(44.0 to 58.0, 58.0 to 64.0, 68.0 to 78.0), 7.6, 5.6, 0.9, 0.1)
    brush(c, t, pts(44.0 to 58.0, 36.0 to 72.0, 20.0 to 74.0), 7.6, 5.6, 0.9, 0.1)
    // The motion lines sit 4 higher than m_walk's (y 26, 44, 62) and start 2 further left, with
    // the same widths.
    brush(c, t, pts(6.0 to 26.0, 16.0 to 26.3, 28.0 to 26.0), 1.8, 4.2, 0.6, 0.2)
    brush(c, t, pts(2.0 to 44.0, 12.0 to 44.3, 24.0 to 44.0), 1.8, 4.2, 0.6, 0.2)
    brush(c, t, pts(8.0 to 62.0, 16.0 to 62.3, 26.0 to 62.0), 1.8, 4.0, 0.6, 0.2)
}

// smile — a round face with two eyes and a wide smile
fun m_smile(c: InkCtx, t: DreamTone) {
    // The face is a ring r 36 at (50, 50), with eyes 13 either side at y 42. The smile is a
    // five-point brush from (30, 58) down to (50, 74) and back up to (70, 58), mirrored about x =
    // 50, with swell 0.3.
    wash(c, t, ring(50.0, 50.0, 36.0), 0.7, mWarm)
    pen(c, t, ring(50.0, 50.0, 36.0), 5.0)
    dot(c, t, 37.0, 42.0, 3.4)
    dot(c, t, 63.0, 42.0, 3.4)
    brush(c, t, pts(30.0 to 58.0, 40.0 to 72.0, 50.0 to 74.0, 60.0 to 72.0, 70.0 to 58.0), 3.4, 3.4, 0.9, 0.3)
}

// fall — a downward arrow with speed lines on both sides above a ground line
fun m_fall(c: InkCtx, t: DreamTone) {
    // The arrow shaft runs down x = 50 to y 70, and the chevron's point is at (50, 76), 6 lower,
    // with arms to (32, 56) and (68, 56).
    brush(c, t, pts(50.0 to 12.0, 50.0 to 52.0, 50.0 to 70.0), 9.0, 9.0, 0.92, 0.1)
    pen(c, t, poly(pts(32.0 to 56.0, 50.0 to 76.0, 68.0 to 56.0), false), 6.4)
    // The two speed lines mirror each other in x (24 and 76), but the right one sits 6 higher: y
    // 18–50 against 24–52.
    brush(c, t, pts(24.0 to 24.0, 24.0 to 40.0, 24.0 to 52.0), 1.8, 3.6, 0.55, 0.2)
    brush(c, t, pts(76.0 to 18.0, 76.0 to 36.0, 76.0 to 50.0), 1.8, 3.6, 0.55, 0.2)
    // The ground line spans x 14–86 at y 86, 10 below the arrow point.
    brush(c, t, pts(14.0 to 86.0, 50.0 to 86.6, 86.0 to 86.0), 3.0, 5.0, 0.85, 0.3)
}

// Wash colours used by the motif painters.

fun m_flower(c: InkCtx, t: DreamTone) {
    // The stem brush runs from y 66, inside the lower petals, down to 94. The leaf is a closed
    // pair of cubics from (52, 82) out to (84, 82) and back, tinted green rather than washed.
    brush(c, t, pts(50.0 to 66.0, 52.0 to 80.0, 50.0 to 94.0), 4.6, 4.0, 0.88, 0.1)
    tint(c, t, path { q ->
        q.move(P(52.0, 82.0))
        q.addCurve(P(84.0, 82.0), P(66.0, 74.0), P(78.0, 76.0))
        q.addCurve(P(52.0, 84.0), P(74.0, 90.0), P(62.0, 90.0))
        q.closeSubpath()
    }, mGreen, 0.85)
    // Five petals around the centre, each washed and then outlined.
    wash(c, t, ellipse(P(50.0, 21.0), 11.5, 15.0), 0.9, mRose)
    // Each petal centre lies 19 from the flower centre (50, 40), at 72-degree steps starting
    // straight up. For example, (68.07, 34.13) is 18.07 right and 5.87 up, and √(326.5 + 34.5) =
    // 19. The last ellipse argument grows by about 1.26 per petal (1.26, 2.51, 3.77, 5.03), which
    // is 2π/5, so each petal turns with its position.
    pen(c, t, ellipse(P(50.0, 21.0), 11.5, 15.0), 3.4, 0.85)
    wash(c, t, ellipse(P(68.07, 34.13), 11.5, 15.0, 1.26), 0.9, mRose)
    pen(c, t, ellipse(P(68.07, 34.13), 11.5, 15.0, 1.26), 3.4, 0.85)
    wash(c, t, ellipse(P(61.17, 55.37), 11.5, 15.0, 2.51), 0.9, mRose)
    pen(c, t, ellipse(P(61.17, 55.37), 11.5, 15.0, 2.51), 3.4, 0.85)
    wash(c, t, ellipse(P(38.83, 55.37), 11.5, 15.0, 3.77), 0.9, mRose)
    pen(c, t, ellipse(P(38.83, 55.37), 11.5, 15.0, 3.77), 3.4, 0.85)
    wash(c, t, ellipse(P(31.93, 34.13), 11.5, 15.0, 5.03), 0.9, mRose)
    pen(c, t, ellipse(P(31.93, 34.13), 11.5, 15.0, 5.03), 3.4, 0.85)
    // The centre is a warm tint r 8 at (50, 40), a dot r 3, and five dots r 1.3 at radius 7,
    // placed at the petal angles turned 36 degrees. For example, (50, 47) is straight down, and
    // (54.11, 34.34) is 4.11 right and 5.66 up, with √(16.9 + 32.0) = 7.
    tint(c, t, ring(50.0, 40.0, 8.0), mWarm, 0.95)
    dot(c, t, 50.0, 40.0, 3.0, 0.8)
    dot(c, t, 54.11, 34.34, 1.3, 0.7)
    dot(c, t, 56.66, 42.16, 1.3, 0.7)
    dot(c, t, 50.0, 47.0, 1.3, 0.7)
    dot(c, t, 43.34, 42.16, 1.3, 0.7)
    dot(c, t, 45.89, 34.34, 1.3, 0.7)
}

fun m_mountain(c: InkCtx, t: DreamTone) {
    // The back peak (28, 82)–(60, 24)–(94, 82) is washed in mist, and only its right flank is
    // penned, lightly (.7). The front peak is drawn after it.
    wash(c, t, poly(pts(28.0 to 82.0, 60.0 to 24.0, 94.0 to 82.0), true), 0.7, mMist)
    pen(c, t, poly(pts(60.0 to 24.0, 94.0 to 82.0), false), 4.2, 0.7)
    // The front peak path runs from (6, 82) up to the summit (34, 38), round a quad with second
    // point (40, 48) to a shoulder at (46, 46), and down to (70, 82). It is typed twice, for wash
    // and pen.
    wash(c, t, path { q ->
        q.move(P(6.0, 82.0))
        q.addLine(P(34.0, 38.0))
        q.addQuadCurve(P(46.0, 46.0), P(40.0, 48.0))
        q.addLine(P(70.0, 82.0))
        q.closeSubpath()
    }, 0.9, mOchre)
    pen(c, t, path { q ->
        q.move(P(6.0, 82.0))
        q.addLine(P(34.0, 38.0))
        q.addQuadCurve(P(46.0, 46.0), P(40.0, 48.0))
        q.addLine(P(70.0, 82.0))
        q.closeSubpath()
    }, 4.8)
    // This light open line goes from the summit (34, 38) through (28, 50), (34, 56) and (40, 50)
    // to the shoulder (46, 46), marking out a cap below the summit.
    pen(c, t, poly(pts(34.0 to 38.0, 28.0 to 50.0, 34.0 to 56.0, 40.0 to 50.0, 46.0 to 46.0), false), 3.0, 0.6)
    brush(c, t, pts(8.0 to 88.0, 50.0 to 88.6, 92.0 to 88.0), 2.4, 4.4, 0.8, 0.3)
}

fun m_moon(c: InkCtx, t: DreamTone) {
    // Both crescent calls pass the same two centres and radii, (40, 56) r 33 and (60, 42) r 28;
    // the second centre is 20 right and 14 up from the first. Keep the two calls identical when
    // editing.
    wash(c, t, crescent(P(40.0, 56.0), 33.0, P(60.0, 42.0), 28.0), 0.8, mWarm)
    pen(c, t, crescent(P(40.0, 56.0), 33.0, P(60.0, 42.0), 28.0), 4.8)
    // The large star4 at (78, 26) is given solid first and washed warm afterwards; the small one
    // at (88, 54) gets solid only.
    solid(c, t, star4(78.0, 26.0, 12.0, 0.16), 0.88, 1.6)
    solid(c, t, star4(88.0, 54.0, 6.0, 0.16), 0.85, 1.4)
    wash(c, t, star4(78.0, 26.0, 12.0, 0.16), 0.7, mWarm)
}

fun m_sun(c: InkCtx, t: DreamTone) {
    // The disc is a ring r 16 at (50, 50), and the eight rays all run from radius 27 to 40. For
    // example, (77, 50)→(90, 50) is straight right, and at 45 degrees (69.09, 69.09)→(78.28,
    // 78.28), since 27 × 0.7071 = 19.09 and 40 × 0.7071 = 28.28. That leaves an 11-unit gap
    // between disc and rays.
    wash(c, t, ring(50.0, 50.0, 16.0), 0.9, mWarm)
    pen(c, t, ring(50.0, 50.0, 16.0), 5.2)
    // Eight rays around the disc.
    brush(c, t, pts(77.0 to 50.0, 90.0 to 50.0), 5.0, 3.4, 0.86, 0.0)
    brush(c, t, pts(69.09 to 69.09, 78.28 to 78.28), 5.0, 3.4, 0.86, 0.0)
    brush(c, t, pts(50.0 to 77.0, 50.0 to 90.0), 5.0, 3.4, 0.86, 0.0)
    brush(c, t, pts(30.91 to 69.09, 21.72 to 78.28), 5.0, 3.4, 0.86, 0.0)
    brush(c, t, pts(23.0 to 50.0, 10.0 to 50.0), 5.0, 3.4, 0.86, 0.0)
    brush(c, t, pts(30.91 to 30.91, 21.72 to 21.72), 5.0, 3.4, 0.86, 0.0)
    brush(c, t, pts(50.0 to 23.0, 50.0 to 10.0), 5.0, 3.4, 0.86, 0.0)
    brush(c, t, pts(69.09 to 30.91, 78.28 to 21.72), 5.0, 3.4, 0.86, 0.0)
}

fun m_star(c: InkCtx, t: DreamTone) {
    wash(c, t, poly(pts(50.0 to 18.0, 59.11 to 41.46, 84.24 to 42.88, 64.74 to 58.79, 71.16 to 83.12, 50.0 to 69.5, 28.84 to 83.12, 35.26 to 58.79, 15.76 to 42.88, 40.89 to 41.46), true), 0.9, mWarm)
    pen(c, t, poly(pts(50.0 to 18.0, 59.11 to 41.46, 84.24 to 42.88, 64.74 to 58.79, 71.16 to 83.12, 50.0 to 69.5, 28.84 to 83.12, 35.26 to 58.79, 15.76 to 42.88, 40.89 to 41.46), true), 4.8)
    solid(c, t, star4(82.0, 16.0, 7.0, 0.16), 0.8, 1.2)
    dot(c, t, 16.0, 20.0, 2.6, 0.7)
    dot(c, t, 88.0, 74.0, 2.2, 0.6)
}

fun m_rain(c: InkCtx, t: DreamTone) {
    wash(c, t, path { q ->
        q.move(P(24.0, 60.0))
        q.addCurve(P(26.0, 36.0), P(6.0, 60.0), P(6.0, 36.0))
        q.addCurve(P(66.0, 30.0), P(26.0, 14.0), P(58.0, 10.0))
        q.addCurve(P(76.0, 60.0), P(88.0, 24.0), P(96.0, 58.0))
        q.closeSubpath()
    }, 0.85, mMist)
    pen(c, t, path { q ->
        q.move(P(24.0, 60.0))
        q.addCurve(P(26.0, 36.0), P(6.0, 60.0), P(6.0, 36.0))
        q.addCurve(P(66.0, 30.0), P(26.0, 14.0), P(58.0, 10.0))
        q.addCurve(P(76.0, 60.0), P(88.0, 24.0), P(96.0, 58.0))
        q.closeSubpath()
    }, 4.8)
    // Rain streaks below the cloud.
    brush(c, t, pts(32.0 to 62.0, 28.0 to 74.0, 25.0 to 82.0), 4.2, 1.8, 0.85, 0.05)
    brush(c, t, pts(50.0 to 62.0, 46.0 to 74.0, 43.0 to 82.0), 4.2, 1.8, 0.85, 0.05)
    brush(c, t, pts(68.0 to 62.0, 64.0 to 74.0, 61.0 to 82.0), 4.2, 1.8, 0.85, 0.05)
    brush(c, t, pts(56.0 to 76.0, 53.0 to 84.0, 51.0 to 90.0), 3.6, 1.6, 0.75, 0.05)
    brush(c, t, pts(74.0 to 66.0, 71.0 to 76.0, 69.0 to 84.0), 3.6, 1.6, 0.75, 0.05)
}

// ---------- Sky / Weather ----------

// Snow — star of six branches + a small ice dot.
fun m_snow(c: InkCtx, t: DreamTone) {
    // soft pale sky-glow wash
    wash(c, t, ring(50.0, 50.0, 16.0), 0.5, mSky)

    // six arms, each followed by its pair of spurs
    brush(c, t, pts(50.0 to 50.0, 50.0 to 12.0), 5.0, 4.0, 0.88, 0.0)
    brush(c, t, pts(50.0 to 26.0, 41.83 to 18.64), 3.6, 2.4, 0.82, 0.0)
    brush(c, t, pts(50.0 to 26.0, 58.17 to 18.64), 3.6, 2.4, 0.82, 0.0)

    brush(c, t, pts(50.0 to 50.0, 82.91 to 31.0), 5.0, 4.0, 0.88, 0.0)
    brush(c, t, pts(70.78 to 38.0, 73.07 to 27.24), 3.6, 2.4, 0.82, 0.0)
    brush(c, t, pts(70.78 to 38.0, 81.25 to 41.4), 3.6, 2.4, 0.82, 0.0)

    brush(c, t, pts(50.0 to 50.0, 82.91 to 69.0), 5.0, 4.0, 0.88, 0.0)
    brush(c, t, pts(70.78 to 62.0, 81.25 to 58.6), 3.6, 2.4, 0.82, 0.0)
    brush(c, t, pts(70.78 to 62.0, 73.07 to 72.76), 3.6, 2.4, 0.82, 0.0)

    brush(c, t, pts(50.0 to 50.0, 50.0 to 88.0), 5.0, 4.0, 0.88, 0.0)
    brush(c, t, pts(50.0 to 74.0, 58.17 to 81.36), 3.6, 2.4, 0.82, 0.0)
    brush(c, t, pts(50.0 to 74.0, 41.83 to 81.36), 3.6, 2.4, 0.82, 0.0)

    brush(c, t, pts(50.0 to 50.0, 17.09 to 69.0), 5.0, 4.0, 0.88, 0.0)
    brush(c, t, pts(29.22 to 62.0, 26.93 to 72.76), 3.6, 2.4, 0.82, 0.0)
    brush(c, t, pts(29.22 to 62.0, 18.75 to 58.6), 3.6, 2.4, 0.82, 0.0)

    brush(c, t, pts(50.0 to 50.0, 17.09 to 31.0), 5.0, 4.0, 0.88, 0.0)
    brush(c, t, pts(29.22 to 38.0, 18.75 to 41.4), 3.6, 2.4, 0.82, 0.0)
    brush(c, t, pts(29.22 to 38.0, 26.93 to 27.24), 3.6, 2.4, 0.82, 0.0)

    dot(c, t, 50.0, 50.0, 4.6)
}

// Wind — three drifting poly-lines with swept ends.
fun m_wind(c: InkCtx, t: DreamTone) {
    // line 1 (top), swept end
    brush(c, t, pts(8.0 to 34.0, 34.0 to 30.0, 60.0 to 31.0, 74.0 to 30.0), 2.0, 5.4, 0.9, 0.2)
    pen(c, t, poly(arcPts(74.0, 40.0, 10.0, 10.0, -90.0, 150.0, 18.0), false), 4.6)
    // line 2 (middle)
    brush(c, t, pts(14.0 to 54.0, 44.0 to 52.0, 72.0 to 53.0, 86.0 to 52.0), 2.0, 5.4, 0.9, 0.2)
    pen(c, t, poly(arcPts(86.0, 62.0, 9.0, 9.0, -90.0, 170.0, 18.0), false), 4.4)
    // line 3 (lower, shorter)
    brush(c, t, pts(24.0 to 74.0, 46.0 to 73.0, 62.0 to 74.0), 2.0, 5.0, 0.85, 0.2)
    pen(c, t, poly(arcPts(62.0, 66.0, 8.0, 8.0, 90.0, -150.0, 18.0), false), 4.2)
}

// Thunder — a bold zigzag bolt, warm fill.
fun m_thunder(c: InkCtx, t: DreamTone) {
    val bolt = pts(
        56.0 to 6.0, 22.0 to 54.0, 44.0 to 54.0,
        34.0 to 94.0, 80.0 to 40.0, 56.0 to 40.0, 72.0 to 6.0,
    )
    wash(c, t, poly(bolt, true), 0.95, mWarm)
    pen(c, t, poly(pts(
        56.0 to 6.0, 22.0 to 54.0, 44.0 to 54.0,
        34.0 to 94.0, 80.0 to 40.0, 56.0 to 40.0, 72.0 to 6.0,
    ), true), 4.8)
    // small flash lines
    brush(c, t, pts(14.0 to 20.0, 22.0 to 28.0), 3.2, 2.0, 0.6, 0.0)
    brush(c, t, pts(86.0 to 70.0, 92.0 to 80.0), 3.2, 2.0, 0.6, 0.0)
}

// Cloud — a bumpy cloud path filled and inked.
fun m_cloud(c: InkCtx, t: DreamTone) {
    fun cloudPath() = path { q ->
        q.move(P(24.0, 72.0))
        q.addCurve(P(26.0, 48.0), P(6.0, 72.0), P(6.0, 48.0))
        q.addCurve(P(66.0, 42.0), P(26.0, 26.0), P(58.0, 22.0))
        q.addCurve(P(76.0, 72.0), P(88.0, 36.0), P(96.0, 70.0))
        q.closeSubpath()
    }
    wash(c, t, cloudPath(), 0.85, mMist)
    pen(c, t, cloudPath(), 4.8)
    // a faint underline (the flat base)
    brush(c, t, pts(18.0 to 82.0, 50.0 to 82.6, 84.0 to 82.0), 2.6, 4.4, 0.6, 0.3)
}

// Fog — a soft fog bank with two drifting bands beneath.
fun m_fog(c: InkCtx, t: DreamTone) {
    fun bank() = path { q ->
        q.move(P(26.0, 58.0))
        q.addCurve(P(27.0, 40.0), P(10.0, 58.0), P(10.0, 40.0))
        q.addCurve(P(56.0, 32.0), P(28.0, 24.0), P(48.0, 18.0))
        q.addCurve(P(76.0, 58.0), P(76.0, 24.0), P(94.0, 52.0))
        q.closeSubpath()
    }
    wash(c, t, bank(), 0.75, mMist)
    pen(c, t, bank(), 4.8)
    brush(c, t, pts(14.0 to 72.0, 44.0 to 73.0, 84.0 to 71.0), 2.6, 4.6, 0.8, 0.3)
    brush(c, t, pts(26.0 to 84.0, 54.0 to 84.0, 74.0 to 83.0), 2.4, 4.2, 0.55, 0.3)
}

// Cloud with moon — a cloud with a warm crescent behind.
fun m_cloudmoon(c: InkCtx, t: DreamTone) {
    // crescent behind
    val moon = crescent(P(62.0, 34.0), 24.0, P(72.0, 26.0), 20.0)
    wash(c, t, moon, 0.85, mWarm)
    pen(c, t, crescent(P(62.0, 34.0), 24.0, P(72.0, 26.0), 20.0), 4.4)
    // cloud in front
    val cloud = path { q ->
        q.move(P(22.08, 84.24))
        q.addCurve(P(23.92, 62.16), P(5.52, 84.24), P(5.52, 62.16))
        q.addCurve(P(60.72, 56.64), P(23.92, 41.92), P(53.36, 38.24))
        q.addCurve(P(69.92, 84.24), P(80.96, 51.12), P(88.32, 82.4))
        q.closeSubpath()
    }
    wash(c, t, cloud, 0.9, mMist)
    pen(c, t, path { q ->
        q.move(P(22.08, 84.24))
        q.addCurve(P(23.92, 62.16), P(5.52, 84.24), P(5.52, 62.16))
        q.addCurve(P(60.72, 56.64), P(23.92, 41.92), P(53.36, 38.24))
        q.addCurve(P(69.92, 84.24), P(80.96, 51.12), P(88.32, 82.4))
        q.closeSubpath()
    }, 4.8)
}

/**
 * Eye 👁️ — an open eye: an almond outline, an iris ring, a pupil dot,
 * a catchlight and three lash strokes springing outward.
 */
fun m_eye(c: InkCtx, t: DreamTone) {
    val eyeShape = path { q ->
        q.move(P(6.0, 50.0))
        q.addQuadCurve(P(94.0, 50.0), P(50.0, 8.0))
        q.addQuadCurve(P(6.0, 50.0), P(50.0, 92.0))
        q.closeSubpath()
    }
    wash(c, t, eyeShape, 0.95, mWhite)
    pen(c, t, path { q ->
        q.move(P(6.0, 50.0))
        q.addQuadCurve(P(94.0, 50.0), P(50.0, 8.0))
        q.addQuadCurve(P(6.0, 50.0), P(50.0, 92.0))
        q.closeSubpath()
    }, w = 4.8)
    wash(c, t, ring(50.0, 50.0, 17.0), 0.95, mBark)
    pen(c, t, ring(50.0, 50.0, 17.0), w = 3.6, a = 0.85)
    dot(c, t, 50.0, 50.0, 8.4, 0.92)
    tint(c, t, ring(45.0, 44.0, 3.4), mWhite, 0.9)
    brush(c, t, pts(26.0 to 28.0, 22.0 to 20.0), 2.6, 1.8, 0.7, swell = 0.0)
    brush(c, t, pts(50.0 to 20.0, 50.0 to 10.0), 2.6, 1.8, 0.7, swell = 0.0)
    brush(c, t, pts(74.0 to 28.0, 78.0 to 20.0), 2.6, 1.8, 0.7, swell = 0.0)
}

/**
 * Hand — an open palm with thumb and four fingers, and a brush crease
 * across the palm.
 */
fun m_hand(c: InkCtx, t: DreamTone) {
    val handShape = path { q ->
        q.move(P(32.0, 92.0))
        q.addLine(P(32.0, 76.0))
        q.addQuadCurve(P(20.0, 54.0), P(30.0, 62.0))
        q.addQuadCurve(P(14.0, 40.0), P(10.0, 46.0))
        q.addQuadCurve(P(26.0, 44.0), P(20.0, 36.0))
        q.addLine(P(32.0, 54.0))
        q.addLine(P(32.0, 26.0))
        q.addQuadCurve(P(38.0, 20.0), P(32.0, 20.0))
        q.addQuadCurve(P(44.0, 26.0), P(44.0, 20.0))
        q.addLine(P(44.0, 46.0))
        q.addLine(P(46.0, 46.0))
        q.addLine(P(46.0, 16.0))
        q.addQuadCurve(P(52.0, 10.0), P(46.0, 10.0))
        q.addQuadCurve(P(58.0, 16.0), P(58.0, 10.0))
        q.addLine(P(58.0, 46.0))
        q.addLine(P(60.0, 46.0))
        q.addLine(P(60.0, 22.0))
        q.addQuadCurve(P(65.0, 16.0), P(60.0, 16.0))
        q.addQuadCurve(P(70.0, 22.0), P(70.0, 16.0))
        q.addLine(P(70.0, 48.0))
        q.addLine(P(72.0, 48.0))
        q.addLine(P(72.0, 34.0))
        q.addQuadCurve(P(77.0, 28.0), P(72.0, 28.0))
        q.addQuadCurve(P(82.0, 34.0), P(82.0, 28.0))
        q.addLine(P(82.0, 64.0))
        q.addQuadCurve(P(72.0, 92.0), P(82.0, 80.0))
        q.closeSubpath()
    }
    wash(c, t, handShape, 0.95, mStone)
    pen(c, t, path { q ->
        q.move(P(32.0, 92.0))
        q.addLine(P(32.0, 76.0))
        q.addQuadCurve(P(20.0, 54.0), P(30.0, 62.0))
        q.addQuadCurve(P(14.0, 40.0), P(10.0, 46.0))
        q.addQuadCurve(P(26.0, 44.0), P(20.0, 36.0))
        q.addLine(P(32.0, 54.0))
        q.addLine(P(32.0, 26.0))
        q.addQuadCurve(P(38.0, 20.0), P(32.0, 20.0))
        q.addQuadCurve(P(44.0, 26.0), P(44.0, 20.0))
        q.addLine(P(44.0, 46.0))
        q.addLine(P(46.0, 46.0))
        q.addLine(P(46.0, 16.0))
        q.addQuadCurve(P(52.0, 10.0), P(46.0, 10.0))
        q.addQuadCurve(P(58.0, 16.0), P(58.0, 10.0))
        q.addLine(P(58.0, 46.0))
        q.addLine(P(60.0, 46.0))
        q.addLine(P(60.0, 22.0))
        q.addQuadCurve(P(65.0, 16.0), P(60.0, 16.0))
        q.addQuadCurve(P(70.0, 22.0), P(70.0, 16.0))
        q.addLine(P(70.0, 48.0))
        q.addLine(P(72.0, 48.0))
        q.addLine(P(72.0, 34.0))
        q.addQuadCurve(P(77.0, 28.0), P(72.0, 28.0))
        q.addQuadCurve(P(82.0, 34.0), P(82.0, 28.0))
        q.addLine(P(82.0, 64.0))
        q.addQuadCurve(P(72.0, 92.0), P(82.0, 80.0))
        q.closeSubpath()
    }, w = 4.6)
    brush(c, t, pts(40.0 to 66.0, 52.0 to 70.0, 66.0 to 66.0), 2.4, 2.4, 0.45, swell = 0.2)
}

/**
 * Heart ❤️ — a filled heart with a brush scallop on its left flank.
 */
fun m_heart(c: InkCtx, t: DreamTone) {
    wash(c, t, heartPath(50.0, 57.0, 1.0), 0.85, mRose)
    pen(c, t, heartPath(50.0, 57.0, 1.0), w = 5.4)
    brush(c, t, pts(24.0 to 40.0, 28.0 to 34.0, 35.0 to 32.0), 1.8, 2.8, 0.35, swell = 0.1)
}

/**
 * Sparkle ✨ — a large 4-point star with two smaller ones beside it.
 */
fun m_sparkle(c: InkCtx, t: DreamTone) {
    wash(c, t, star4(42.0, 60.0, 31.0, 0.14), 0.85, mWarm)
    solid(c, t, star4(42.0, 60.0, 31.0, 0.14), 0.9, 2.0)
    wash(c, t, star4(76.0, 27.0, 15.0, 0.14), 0.9, mWarm)
    solid(c, t, star4(76.0, 27.0, 15.0, 0.14), 0.9, 1.8)
    solid(c, t, star4(22.0, 23.0, 8.0, 0.14), 0.88, 1.6)
}

/**
 * Tiger 🐯 — a face: ears, head, stripes, muzzle, nose, mouth and whiskers,
 * with brush stripes repeated on both cheeks.
 */
fun m_tiger(c: InkCtx, t: DreamTone) {
    val leftEar = ring(24.0, 26.0, 10.0)
    wash(c, t, leftEar, 0.75, mWarm)
    pen(c, t, ring(24.0, 26.0, 10.0), w = 4.4)
    wash(c, t, ring(24.0, 27.0, 4.4), 0.8, mRose, 1.0)
    wash(c, t, ring(76.0, 26.0, 10.0), 0.75, mWarm)
    pen(c, t, ring(76.0, 26.0, 10.0), w = 4.4)
    wash(c, t, ring(76.0, 27.0, 4.4), 0.8, mRose, 1.0)
    wash(c, t, ellipse(P(50.0, 56.0), 35.0, 31.0), 0.8, mWarm)
    pen(c, t, ellipse(P(50.0, 56.0), 35.0, 31.0), w = 5.0)
    brush(c, t, pts(40.0 to 28.0, 60.0 to 28.0), 4.0, 4.0, 0.9, swell = 0.1)
    brush(c, t, pts(43.0 to 35.0, 57.0 to 35.0), 3.6, 3.6, 0.9, swell = 0.1)
    brush(c, t, pts(50.0 to 24.0, 50.0 to 42.0), 3.6, 3.6, 0.9, swell = 0.05)
    brush(c, t, pts(17.0 to 50.0, 26.0 to 53.0), 4.0, 2.0, 0.85, swell = 0.1)
    brush(c, t, pts(17.0 to 62.0, 26.0 to 61.0), 4.0, 2.0, 0.85, swell = 0.1)
    brush(c, t, pts(83.0 to 50.0, 74.0 to 53.0), 4.0, 2.0, 0.85, swell = 0.1)
    brush(c, t, pts(83.0 to 62.0, 74.0 to 61.0), 4.0, 2.0, 0.85, swell = 0.1)
    wash(c, t, ellipse(P(50.0, 72.0), 16.0, 11.0), 0.9, mWhite, 1.0)
    pen(c, t, ellipse(P(50.0, 72.0), 16.0, 11.0), w = 3.4, a = 0.7)
    dot(c, t, 36.0, 50.0, 3.4)
    dot(c, t, 64.0, 50.0, 3.4)
    tint(c, t, poly(pts(44.0 to 63.0, 56.0 to 63.0, 50.0 to 70.0), closed = true), mRouge, 0.82)
    pen(c, t, path { q ->
        q.move(P(50.0, 70.0))
        q.addLine(P(50.0, 76.0))
    }, w = 3.0, a = 0.8)
    pen(c, t, path { q ->
        q.move(P(40.0, 78.0))
        q.addQuadCurve(P(50.0, 76.0), P(45.0, 82.0))
        q.addQuadCurve(P(60.0, 78.0), P(55.0, 82.0))
    }, w = 3.0, a = 0.8)
    brush(c, t, pts(22.0 to 68.0, 8.0 to 64.0), 2.0, 1.2, 0.5, swell = 0.0)
    brush(c, t, pts(78.0 to 68.0, 92.0 to 64.0), 2.0, 1.2, 0.5, swell = 0.0)
}
