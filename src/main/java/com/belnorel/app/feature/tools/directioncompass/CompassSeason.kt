/*
 * Enumerates the four seasons, from Spring through Winter.
 */
package com.belnorel.app.feature.tools.directioncompass

enum class CompassSeason { Spring, Summer, Autumn, Winter }
