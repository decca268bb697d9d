/*
 * Three load outcomes for a house archive: loading, loaded or failed.
 */
package com.belnorel.app.feature.tools.directioncompass

enum class CompassHouseArchiveState { Loading, Loaded, Failed }
