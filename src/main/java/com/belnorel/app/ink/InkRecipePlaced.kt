/*
 * Holds one placed piece: position, ingredient, angle and drawn size.
 */
package com.belnorel.app.ink

data class InkRecipePlaced(val p: InkPoint, val g: InkRecipeIngredient, val ang: Double, val size: Double)
