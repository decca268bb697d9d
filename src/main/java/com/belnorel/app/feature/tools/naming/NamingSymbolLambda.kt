/*
 * Wraps one fixed symbol draw call as a reusable four-argument function object.
 */
package com.belnorel.app.feature.tools.naming

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

private object NamingSymbolLambda : Function4<DrawScope, Float, Color, Float, Unit> {
        override fun invoke(scope: DrawScope, size: Float, color: Color, alpha: Float) {
            // Forwards size, color and alpha unchanged; only the symbol name is fixed.
            scope.drawNamingSymbol("bookmark.fill", size, color, alpha)
        }
    }
