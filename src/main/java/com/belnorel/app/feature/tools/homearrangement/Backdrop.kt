/*
 * Holds fixed backdrop parameters such as phase, fog, season and seed.
 */
package com.belnorel.app.feature.tools.homearrangement

internal class Backdrop(val phase: Double, val fog: Double, val frost: Double, val grass: Double, val season: Int, val seed: Int)
