package com.belnorel.app.feature.tools.directioncompass

// 把 targetName(viewModel, code) 包成函数对象，交给 CompassHomeSheet 查目标名称。
internal class TargetNameFunction(
    private val viewModel: DirectionCompassViewModel,
) : (String) -> String {
    /**
     * Delegates every lookup to targetName and keeps no names of its own.
     */
    override fun invoke(code: String): String = targetName(viewModel, code)
}
