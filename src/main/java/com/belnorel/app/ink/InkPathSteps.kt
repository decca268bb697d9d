/*
 * Path helpers that accept InkPoint coordinates, narrowing them to floats for moveTo, lineTo and
 * quadTo.
 */
@file:JvmName("InkCoversAudioScenesAKt")

package com.belnorel.app.ink

import android.graphics.Path

fun Path.mv(p: InkPoint) = moveTo(p.x.toFloat(), p.y.toFloat())

fun Path.ln(p: InkPoint) = lineTo(p.x.toFloat(), p.y.toFloat())

/**
 * Endpoint comes before the control point, the reverse of quadTo's own argument order.
 */
fun Path.qd(to: InkPoint, ctrl: InkPoint) =
    quadTo(ctrl.x.toFloat(), ctrl.y.toFloat(), to.x.toFloat(), to.y.toFloat())
