/*
 * Keeps one shared vibrator reference that init sets and every feedback method reads. Each
 * feedback call reads that reference, checks for hardware, builds one VibrationEffect and calls
 * vibrate once. Calling init again replaces the stored vibrator.
 */
package com.belnorel.app.design

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

/**
 * Impact, selection and notification haptics through the system vibrator.
 * Uses predefined effects on API 29+ and short one-shot vibrations below that.
 * Does nothing until [init] has been called or when the device has no vibrator.
 */
object Haptics {
    enum class Impact { Light, Medium, Heavy, Soft, Rigid }
    enum class Notification { Success, Warning, Error }

    /**
     * Volatile so that a vibrator set by init on one thread is seen by feedback calls made on
     * another.
     */
    @Volatile
    private var vibrator: Vibrator? = null

    fun init(context: Context) {
        vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager)
                .defaultVibrator
        } else {
            @Suppress("DEPRECATION")
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
    }

    fun impact(style: Impact) {
        val v = vibrator ?: return
        if (!v.hasVibrator()) return
        val effect = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> when (style) {
                Impact.Light, Impact.Soft -> VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK)
                Impact.Medium -> VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK)
                Impact.Heavy, Impact.Rigid -> VibrationEffect.createPredefined(VibrationEffect.EFFECT_HEAVY_CLICK)
            }
            else -> when (style) {
                // Below API 29, each style becomes one pulse of a duration in ms and an amplitude
                // from 1 to 255. Soft shares Light's pulse and Rigid shares Heavy's.
                Impact.Light, Impact.Soft -> VibrationEffect.createOneShot(8, 60)
                Impact.Medium -> VibrationEffect.createOneShot(12, 120)
                Impact.Heavy, Impact.Rigid -> VibrationEffect.createOneShot(18, 200)
            }
        }
        v.vibrate(effect)
    }

    fun selection() {
        val v = vibrator ?: return
        if (!v.hasVibrator()) return
        val effect = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK)
        } else {
            VibrationEffect.createOneShot(6, 50)
        }
        v.vibrate(effect)
    }

    fun notification(type: Notification) {
        val v = vibrator ?: return
        if (!v.hasVibrator()) return
        val pattern = when (type) {
            // Timings alternate off and on in ms, starting with a 0 ms delay. Success buzzes 10
            // ms, pauses 60 ms, then buzzes 14 ms.
            Notification.Success -> longArrayOf(0, 10, 60, 14)
            Notification.Warning -> longArrayOf(0, 16, 80, 16)
            Notification.Error -> longArrayOf(0, 14, 50, 14, 50, 22)
        }
        // A repeat index of -1 plays the pattern only once.
        v.vibrate(VibrationEffect.createWaveform(pattern, -1))
    }
}
