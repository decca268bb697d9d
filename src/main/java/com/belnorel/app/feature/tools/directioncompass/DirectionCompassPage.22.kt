package com.belnorel.app.feature.tools.directioncompass

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

@Composable
fun rememberDirectionCompassViewModel(
): DirectionCompassViewModel {
    val context: Context = LocalContext.current
    // Remembered so recompositions share one platform.
    var platform: AndroidCompassPlatform = remember {
        AndroidCompassPlatform(context)
    }
    var launcher: ManagedActivityResultLauncher<String, Boolean> = rememberLauncherForActivityResult(contract = ActivityResultContracts.RequestPermission(), onResult = { granted: Boolean ->
        platform.onAuthorizationResult(granted)
    })
    // Lets the platform ask for location permission through this launcher while the screen is shown.
    DisposableEffect(platform, launcher) {
        platform.onRequestLocationAuthorization = {
            launcher.launch("android.permission.ACCESS_COARSE_LOCATION")
        }
        // Unhooks the launcher so the platform cannot launch it after the screen leaves
        // composition, then stops the platform.
        return@DisposableEffect onDispose {
            platform.onRequestLocationAuthorization = null
            platform.stopHeadingUpdates()
            platform.stopLocationUpdates()
            platform.stopAccelerometer()
        }
    }
    // Keyed to platform, so the model and its heading service are rebuilt only when the platform
    // instance changes.
    var model: DirectionCompassViewModel = remember(
        platform
    ) {
        DirectionCompassViewModel(headingService = CompassHeadingService(platform = platform))
    }
    return model
}
