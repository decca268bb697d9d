package com.belnorel.app.feature.tools.dreamjournal.art

import com.belnorel.app.feature.today.scene.InkCtx
import com.belnorel.app.ink.InkRGB

/**
 * Only wash takes one of these colours; pen and brush calls get none.
 */

// ── يومية الأحلام — عناصر اللقطة ─────────
// رموز بسيطة مرسومة بأدوات الرسم المشتركة: غسلة لونية وخطّ قلم وضربات فرشاة.

// ══════════════ العناصر المكانيّة (4) ══════════════
// مطبخ: قدر + مقبض + خيوط بخار
fun m_kitchen(c: InkCtx, t: DreamTone) { val cx = 42.0; val cy = 60.0
    // The wash goes before the pen in each pair, so the outline stays on top of the fill.
    wash(c,t, ellipse(P(cx,cy),31.0,24.0), 0.7,mStone); pen(c,t, ellipse(P(cx,cy),31.0,24.0),5.0)   // القدر
    pen(c,t, ellipse(P(cx,cy),20.0,14.0),2.8,0.5)                                                          // الحافة الداخلية
    // The handle starts at cx+28 = 70, just inside the pot's right edge at cx+31 = 73, so it joins
    // the body.
    brush(c,t, pts(cx+28.0 to cy-8.0,cx+42.0 to cy-20.0,cx+52.0 to cy-27.0),7.0,6.0,0.9,0.08)                // المقبض
    brush(c,t, pts(cx-14.0 to cy-32.0,cx-18.0 to cy-40.0,cx-12.0 to cy-48.0),2.4,3.4,0.55,0.3)               // خيوط من البخار
    brush(c,t, pts(cx+2.0 to cy-30.0,cx-2.0 to cy-40.0,cx+4.0 to cy-50.0),2.4,3.4,0.55,0.3)
    brush(c,t, pts(cx+16.0 to cy-32.0,cx+12.0 to cy-40.0,cx+18.0 to cy-46.0),2.4,3.4,0.55,0.3)
}

// باب: إطار + مصراع مفروج + مقبض + عتبة
fun m_door(c: InkCtx, t: DreamTone) {
    wash(c,t, rect(24.0,10.0,52.0,80.0,4.0), 0.45,mStone); pen(c,t, rect(24.0,10.0,52.0,80.0,4.0), 4.6)          // الإطار
    // The free edge spans 20 to 82 (62 units) against 12 to 88 (76 units) on the hinge side, so
    // the leaf reads as swung open.
    wash(c,t, poly(pts(26.0 to 12.0,54.0 to 20.0,54.0 to 82.0,26.0 to 88.0),true), 0.8,mBark)                     // المصراع مفروج بزاويةٍ للداخل
    pen(c,t, poly(pts(26.0 to 12.0,54.0 to 20.0,54.0 to 82.0,26.0 to 88.0),true), 4.4)
    dot(c,t, 48.0,52.0, 2.6)                                                                                      // المقبض
    brush(c,t, pts(60.0 to 90.0,76.0 to 90.0), 2.4,2.4,0.5,0.0)                                                   // عتبة
}

// نافذة: إطار + عارضتان متصالبتان + لمعتا ضوء
fun m_window(c: InkCtx, t: DreamTone) {
    wash(c,t, rect(14.0,14.0,72.0,72.0,4.0), 0.5,mSky); pen(c,t, rect(14.0,14.0,72.0,72.0,4.0), 5.0)            // تجويف ضوءٍ هادئ
    // The bars stop at 16 and 84, two units inside the frame's 14..86 edges.
    pen(c,t, poly(pts(50.0 to 16.0,50.0 to 84.0), false), 3.6,0.85)                                               // الشاخص الوسطي
    pen(c,t, poly(pts(16.0 to 50.0,84.0 to 50.0), false), 3.6,0.85)                                               // العارضة
    brush(c,t, pts(22.0 to 30.0,38.0 to 24.0), 2.0,3.0,0.4,0.2)                                                   // لمعة ضوءٍ في ربعٍ بعيد
    brush(c,t, pts(60.0 to 62.0,74.0 to 58.0), 2.0,3.0,0.4,0.2)
}

// سرير: لوح خلفيّ + فراش + وسادة + غطاء + قائمتان
fun m_bed(c: InkCtx, t: DreamTone) {
    wash(c,t, rect(10.0,28.0,8.0,56.0,2.0), 0.7,mBark); pen(c,t, rect(10.0,28.0,8.0,56.0,2.0), 4.0)              // الإطار الخلفيّ
    wash(c,t, rect(14.0,54.0,78.0,18.0,5.0), 0.65,mOchre); pen(c,t, rect(14.0,54.0,78.0,18.0,5.0), 4.6)            // الفراش
    wash(c,t, rect(22.0,42.0,24.0,13.0,6.0), 0.75,mWhite); pen(c,t, rect(22.0,42.0,24.0,13.0,6.0), 4.0)            // الوسادة
    pen(c,t, poly(pts(52.0 to 54.0,52.0 to 50.0,88.0 to 50.0), false), 3.6,0.8)                                   // طرف الغطاء
    // The legs start at y=72, the mattress bottom (54+18), and sit at its x ends 14 and 88.
    pen(c,t, poly(pts(14.0 to 72.0,14.0 to 86.0), false), 5.0)                                                    // قائمة
    pen(c,t, poly(pts(88.0 to 72.0,88.0 to 86.0), false), 5.0)                                                    // قائمة
}

// ══════════════ من يمثّل الحلم ══════════════
// شخص: رأسٌ هادئٌ فوق كتفٍ مدوَّر
fun m_person(c: InkCtx, t: DreamTone) { val cx = 50.0; val cy = 58.0
    wash(c,t, path { q -> q.move(P(cx-34.0,88.0)); q.addCurve(P(cx,cy),P(cx-34.0,66.0),P(cx-20.0,cy)); q.addCurve(P(cx+34.0,88.0),P(cx+20.0,cy),P(cx+34.0,66.0)); q.closeSubpath() }, 0.7,mStone)   // كتفان
    wash(c,t, ring(cx,34.0,17.0), 0.7,mStone)                                                                      // رأس
    pen(c,t, ring(cx,34.0,17.0), 5.0)
    // The shoulder outline comes after the head so it is not covered by the head's wash.
    pen(c,t, path { q -> q.move(P(cx-34.0,88.0)); q.addCurve(P(cx,cy),P(cx-34.0,66.0),P(cx-20.0,cy)); q.addCurve(P(cx+34.0,88.0),P(cx+20.0,cy),P(cx+34.0,66.0)); q.closeSubpath() }, 5.0)   // حدّ الكتفين
}

// أشخاص: شخصان متجاوِران، أحدهما خلف الآخر
fun m_persons(c: InkCtx, t: DreamTone) {
    // خلفيٌّ في الزاوية
    wash(c,t, ring(68.0,34.0,11.0), 0.5,mStone); pen(c,t, ring(68.0,34.0,11.0), 4.6,0.78)
    // This back figure's body path is left open and only outlined, never filled. The nearer
    // figure, drawn after it, covers the rest.
    pen(c,t, path { q -> q.move(P(54.0,60.0)); q.addCurve(P(70.0,57.0),P(60.0,58.0),P(66.0,57.0)); q.addCurve(P(90.0,84.0),P(82.0,57.0),P(90.0,68.0)); q.addLine(P(70.0,84.0)) }, 4.6,0.78)
    // الأقرب لليسار
    wash(c,t, path { q -> q.move(P(10.0,86.0)); q.addCurve(P(36.0,58.0),P(10.0,68.0),P(20.0,58.0)); q.addCurve(P(62.0,86.0),P(52.0,58.0),P(62.0,68.0)); q.closeSubpath() }, 0.65,mStone)
    wash(c,t, ring(36.0,36.0,13.0), 0.65,mStone); pen(c,t, ring(36.0,36.0,13.0), 5.0)
    pen(c,t, path { q -> q.move(P(10.0,86.0)); q.addCurve(P(36.0,58.0),P(10.0,68.0),P(20.0,58.0)); q.addCurve(P(62.0,86.0),P(52.0,58.0),P(62.0,68.0)); q.closeSubpath() }, 5.0)
}

// حكيم/كبير: شخص بعباءة يتّكئ على عصا
fun m_elder(c: InkCtx, t: DreamTone) {
    wash(c,t, ring(44.0,22.0,10.0), 0.7,mStone)                                                                     // رأس
    pen(c,t, ring(44.0,22.0,10.0), 4.6)
    wash(c,t, path { q -> q.move(P(38.0,34.0)); q.addCurve(P(28.0,88.0),P(30.0,46.0),P(30.0,66.0)); q.addLine(P(64.0,88.0)); q.addCurve(P(52.0,34.0),P(62.0,66.0),P(60.0,46.0)); q.addQuadCurve(P(38.0,34.0),P(45.0,31.0)); q.closeSubpath() }, 0.7,mOchre)   // طرحة/عباءة
    pen(c,t, path { q -> q.move(P(38.0,34.0)); q.addCurve(P(28.0,88.0),P(30.0,46.0),P(30.0,66.0)); q.addLine(P(64.0,88.0)); q.addCurve(P(52.0,34.0),P(62.0,66.0),P(60.0,46.0)); q.addQuadCurve(P(38.0,34.0),P(45.0,31.0)); q.closeSubpath() }, 4.8)
    // The arc is centred at x=66 with radius 6, so one end lands at x=72, where the staff below
    // starts.
    pen(c,t, poly(arcPts(66.0,50.0,6.0,6.0,180.0,360.0,10.0), false), 4.0)                                          // مقبض العصا
    brush(c,t, pts(72.0 to 50.0,73.0 to 70.0,74.0 to 90.0), 4.4,4.8,0.9,0.05)                                // العصا
    brush(c,t, pts(50.0 to 40.0,60.0 to 50.0), 4.4,3.6,0.8,0.1)                                                   // الذراع الممدودة إلى العصا
}
