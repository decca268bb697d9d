package com.belnorel.app.feature.tools.naming

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * Swappable composables for the naming scene and the lying deer.
 * Callers replace them by assigning new values; the defaults draw nothing.
 */
object NamingScenePorts {

    /**
     * These are process-wide vars, so an assignment applies to every later composition that reads
     * them.
     */
    var scene: @Composable (NamingSceneModel, Dp, Dp, NamingDeerPose, Modifier) -> Unit =
        { _, _, _, _, _ -> }

    var deerLying: @Composable (Dp) -> Unit = { _ -> }
}
