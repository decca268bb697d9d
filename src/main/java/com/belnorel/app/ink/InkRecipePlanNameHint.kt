/*
 * Judges a finished plan as braised only when its seal is the Plate seal and it holds one of four
 * listed ingredient keys.
 */
package com.belnorel.app.ink

/**
 * 按已算好的 [InkRecipePlan.seal] 与原料推断菜式。
 */
object InkRecipePlanNameHint {
    /**
     * 印字为“炒”且原料含板栗、栗子、豆豉或田螺时，视为红烧一类。
     */
    fun isBraised(plan: InkRecipePlan): Boolean {
        if (plan.seal != "\u7092") return false
        return plan.ingredients.any {
            it.key == "\u677f\u6817" || it.key == "\u6817\u5b50" ||
                it.key == "\u8c46\u8c49" || it.key == "\u7530\u87ba"
        }
    }
}
