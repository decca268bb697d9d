/*
 * Builds the app's navigation host with a single destination, AppRoutes.HOME, which renders the
 * caller's home content. Enter and exit transitions are both None, so navigating shows no
 * animation.
 */
package com.belnorel.app.root

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

@Composable
fun AppNavHost(modifier: Modifier = Modifier, home: @Composable () -> Unit) {
    val navController = rememberNavController()
    // Keyed on home, so a new home lambda yields a new graph builder while an unchanged one reuses
    // the remembered builder.
    val graph: NavGraphBuilder.() -> Unit = remember(home) {
        {
            composable(AppRoutes.HOME) { home() }
        }
    }
    NavHost(
        navController = navController,
        startDestination = AppRoutes.HOME,
        modifier = modifier,
        enterTransition = { EnterTransition.None },
        exitTransition = { ExitTransition.None },
        builder = graph,
    )
}
