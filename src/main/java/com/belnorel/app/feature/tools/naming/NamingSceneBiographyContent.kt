/*
 * Forwards every argument unchanged to NamingBiographyScene, so layout, sizing and deer pose
 * handling are all decided there.
 */
package com.belnorel.app.feature.tools.naming

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

@Composable
fun NamingSceneBiographyContent(model: NamingSceneModel, width: Dp, height: Dp, deerPose: NamingDeerPose, modifier: Modifier) {
    NamingBiographyScene(model, width, height, deerPose, modifier)
}
