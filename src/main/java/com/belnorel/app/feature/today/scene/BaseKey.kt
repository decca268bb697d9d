package com.belnorel.app.feature.today.scene

/** Signature d'une base : la base, l'indice du terme et le mode [compact]. */
internal data class BaseKey(val base: TodaySceneBase, val termIndex: Int, val compact: Boolean)
