package com.belnorel.app.feature.today.scene

/**
 * The five rare events that can play in the scene.
 */
enum class TodaySceneEvent { Lightning, Rainbow, Swallows, GeeseSouth, GeeseNorth }
