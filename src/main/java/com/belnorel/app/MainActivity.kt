/*
 * Hosts the app's single activity: it sets up the splash screen, haptics, edge-to-edge system bars
 * and a reduced-motion flag, then builds the Compose tree. Inside setContent it layers providers:
 * pinned density and reduced motion, then the app core container and safe insets. Within them it
 * creates the root models on one composition-scoped coroutine scope. seasonModel and wenDaoModel
 * are built before the launch coordinator and shell controller that take them. The same instances
 * also go into RootView's tab slot lambdas, so every consumer shares one state.
 */
package com.belnorel.app

import android.graphics.Color
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.belnorel.app.core.ProvideAppCore
import com.belnorel.app.core.getAppContainer
import com.belnorel.app.design.Haptics
import com.belnorel.app.design.LocalReduceMotion
import com.belnorel.app.design.ProvideAppSafeInsets
import com.belnorel.app.design.forAppWindow
import com.belnorel.app.feature.podcast.PodcastMiniPlayerDestination
import com.belnorel.app.feature.podcast.PodcastPlayerController
import com.belnorel.app.feature.profile.HomeTimelineActivityViewModel
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.feature.today.wendao.WenDaoHomeModel
import com.belnorel.app.root.AnalyticsColdLaunchReporter
import com.belnorel.app.root.AppNavHost
import com.belnorel.app.root.AppRootContentPort
import com.belnorel.app.root.AppSessionRootPort
import com.belnorel.app.root.AppShellHooks
import com.belnorel.app.root.CoreLaunchTraceAdapter
import com.belnorel.app.root.LaunchCoordinator
import com.belnorel.app.root.LaunchIntroMemorySeenStore
import com.belnorel.app.root.RootProfileTab
import com.belnorel.app.root.RootSeasonTab
import com.belnorel.app.root.RootSecondaryPage
import com.belnorel.app.root.RootShellOverlay
import com.belnorel.app.root.RootTodayTab
import com.belnorel.app.root.RootView
import com.belnorel.app.root.SystemLaunchClock
import com.belnorel.app.shell.HomeShellController

class MainActivity : ComponentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    // Called before super.onCreate, as the AndroidX splash screen API requires.
    installSplashScreen()
    super.onCreate(savedInstanceState)
    // Runs before setContent, so Haptics is initialised before any composable in the tree is
    // composed.
    Haptics.init(applicationContext)
    // Both bars are transparent with the light style, which gives dark system icons over the app's
    // own background. Content draws behind the bars, which is why safe insets are provided further
    // down.
    enableEdgeToEdge(
      statusBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
      navigationBarStyle = SystemBarStyle.light(Color.TRANSPARENT, Color.TRANSPARENT),
    )
    // True only when the scale is exactly zero, as when animations are switched off. If the
    // setting is absent the default 1f gives false, and a scale of 0.5 also gives false. It is
    // read once here, so a change while the activity lives is not seen until onCreate runs again.
    val reduceMotion = Settings.Global.getFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f
    // Fetched outside setContent, so recompositions reuse this one container, which supplies the
    // session and the timeline repository below.
    val container = getAppContainer(this)
    setContent {
      val base = LocalDensity.current
      // Pin the density for the app window, recomputed only when the density or the
      // screen width changes.
      val configuration = LocalConfiguration.current
      // screenWidthDp is an Int; it is widened to Float for forAppWindow and also serves as a
      // remember key.
      val screenWidthDp = configuration.screenWidthDp.toFloat()
      val pinned = remember(base.density, screenWidthDp) { base.forAppWindow(screenWidthDp) }
      CompositionLocalProvider(
        LocalDensity provides pinned,
        // System accessibility seam for reduced motion, read from the animator duration
        // scale when the activity is created.
        LocalReduceMotion provides reduceMotion,
      ) {
        ProvideAppCore(container) {
          // Expose the system-bar safe insets to the whole tree.
          ProvideAppSafeInsets {
            // This scope is cancelled when this part of the composition leaves, which also ends
            // work launched through the models and ports that receive it.
            val scope = rememberCoroutineScope()
            // The root ViewModel graph, created once and hoisted to this host, outside
            // `AppNavHost`, so it survives navigation.
            val seasonModel = remember { SeasonViewModel() }
            val wenDaoModel = remember { WenDaoHomeModel(scope) }
            // The same instance is passed to the shell hooks, the profile tab and the shell
            // overlay.
            val activityModel = remember { HomeTimelineActivityViewModel(scope, container.homeTimelineRepository) }
            val coordinator = remember {
              // Combines fixed objects for the clock, intro memory, reporter and trace with two
              // ports built from the session.
              LaunchCoordinator(
                scope = scope,
                clock = SystemLaunchClock,
                session = AppSessionRootPort(container.appSession, scope),
                // This host owns the child ViewModels.
                content = AppRootContentPort(container.appSession, seasonModel, wenDaoModel),
                introMemory = LaunchIntroMemorySeenStore,
                reporter = AnalyticsColdLaunchReporter,
                trace = CoreLaunchTraceAdapter,
              )
            }
            // The one shared podcast player controller, handed to both the Today and the
            // Profile tab.
            val podcastPlayer = remember { PodcastPlayerController.shared(applicationContext) }
            // The single seam owning the cross-module root wiring, hosting every
            // ViewModel above.
            val shellController = remember {
              // Receives the same CoreLaunchTraceAdapter object as the coordinator, so launch and
              // shell events go to one trace.
              HomeShellController(scope, AppShellHooks(container.appSession, seasonModel, wenDaoModel, activityModel, podcastPlayer), CoreLaunchTraceAdapter)
            }
            AppNavHost {
            // The tab slot lambdas capture the remembered models, so switching tabs reuses one
            // seasonModel, wenDaoModel, activityModel and podcastPlayer. The other slots receive
            // only the arguments RootView passes in.
            RootView(
              coordinator = coordinator,
              shellController = shellController,
              secondaryPage = { destination, sc ->
                RootSecondaryPage(destination, sc, seasonModel)
              },
              settingsSidebar = { sc -> SettingsSidebarSlot(sc) },
              playerPage = { sc -> PodcastPlayerSlot(sc) },
              mindTraceTab = { visible, sc -> MindTraceTabSlot(visible, sc) },
              seasonTab = { guest, sc -> RootSeasonTab(seasonModel, guest, sc) },
              askTab = { visible, sc -> AskTabSlot(visible, sc) },
              todayTab = { onAskAi, myPlanOpen, sc -> RootTodayTab(wenDaoModel, onAskAi, myPlanOpen, sc, podcastPlayer) },
              profileTab = { sc -> RootProfileTab(wenDaoModel, activityModel, sc, podcastPlayer) },
              shellOverlay = { sc -> RootShellOverlay(sc, activityModel) },
              miniPlayer = { sc -> PodcastMiniPlayerDestination(sc) },
              moodComposeStage = { sc -> MoodComposeStageSlot(sc) },
              moodMemoir = { sc -> MoodMemoirSlot(sc) },
            )
            }
          }
        }
      }
    }
  }


}
