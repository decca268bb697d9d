/*
 * A mutable pose record for one frame of the pet: its time, position, facing, walk, posture,
 * expression, tail, paw, gaze and blink values, and a sleeping flag. Every field is a var with a
 * default, so a no-argument instance starts with facing 1.0, tailAmp 0.25 and tailSpeed 2.0 and
 * all other fields at zero or false.
 */
package com.belnorel.app.feature.mindtrace.pet

data class MindTracePetFrame(
    var t: Double = 0.0,
    var x: Double = 0.0,
    var facing: Double = 1.0,
    var walkPhase: Double = 0.0,
    var amp: Double = 0.0,
    var sit: Double = 0.0,
    var lie: Double = 0.0,
    var happy: Double = 0.0,
    var mouth: Double = 0.0,
    var lift: Double = 0.0,
    var squash: Double = 0.0,
    var tailAmp: Double = 0.25,
    var tailSpeed: Double = 2.0,
    var pawUp: Double = 0.0,
    var pawPhase: Double = 0.0,
    var lookX: Double = 0.0,
    var lookY: Double = 0.0,
    var blink: Double = 0.0,
    var sleeping: Boolean = false,
    var wobble: Double = 0.0,
    var crack: Double = 0.0,
    var droop: Double = 0.0,
)
