/*
 * Renders the biography page for one profile, or an empty state that offers to create one when no
 * formal (non-preview) profile resolves. The profile shown is found by id: an in-page switch
 * target is used first, otherwise the passed profile, and the session's profile list is preferred
 * over the passed object. The view model is attached during composition, before any effect runs,
 * so it is attached before the first load. A Crossfade switches between the unrolling scroll
 * journey and the hall, driven by isUnrolling. A profile switch in the hall changes the resolved
 * id, which reloads the view model and closes the profile picker.
 */
package com.belnorel.app.feature.biography

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.easeInOut
import com.belnorel.app.feature.biography.ink.InkDeerLying
import com.belnorel.app.feature.biography.ui.BiographySymbols
import com.belnorel.app.feature.profile.deps.BiographySealButton
import com.belnorel.app.feature.today.BiographyChapter
import com.belnorel.app.shared.AppLightInteractionStore

/**
 * 传记页。
 *
 * [profile] = 本次点开进入的人（null = 无档案空态）。
 *
 * **进入动画**：新档未展过卷 → 先展卷再进大厅；已展过 → 直进大厅。
 */
@Composable
fun BiographyPageView(
    profile: HomeProfile?,
    onDismiss: () -> Unit,
    onCreateProfile: () -> Unit,
    modifier: Modifier = Modifier,
    /** 强制展卷。 */
    forceUnroll: Boolean = false,
    /** 指定章节（本页不读取）。 */
    chapter: BiographyChapter? = null,
    /** 传给大厅的链接。 */
    links: BiographyPageLinks = BiographyPageLinks(),
) {
    val session = LocalAppSession.current
    val userSession by session.userSession.collectAsState()
    val profiles by session.profiles.collectAsState()
    val scope = rememberCoroutineScope()
    // 预注册传记符号。
    remember { BiographySymbols.ensureRegistered() }
    val viewModel = remember { BiographyViewModel() }
    remember(viewModel) { viewModel.attach(AppLightInteractionStore.shared, scope) }
    // Starts unrolling only for a passed non-preview profile that is forced or not yet unrolled;
    // for example, a new profile with hasUnrolled false starts true, while a preview or null
    // profile starts false.
    var isUnrolling by remember {
        mutableStateOf(profile != null && !profile.isPreview && (forceUnroll || !BiographyViewModel.hasUnrolled(profile.id)))
    }
    // True means the entry mode was already settled from the passed profile; otherwise the
    // one-shot effect below settles it.
    var didDecideEntry by remember { mutableStateOf(profile != null && !profile.isPreview) }

    // 由大厅触发展卷时，展卷页返回回到大厅而非退出。
    var unrollFromHall by remember { mutableStateOf(false) }
    // 本页内换靶后正在查看的档案 id。
    var viewingProfileID by remember { mutableStateOf<String?>(null) }
    // 大厅档案夹是否展开。
    var isProfilePickerPresented by remember { mutableStateOf(false) }

    // 从档案夹建档：先收起档案夹再建档。
    fun requestQuickCreateProfile() {
        isProfilePickerPresented = false
        onCreateProfile()
    }

    // 当前实际正在阅读的正式档（换靶优先，否则入参 profile；预览档不计）。
    val formalProfile =
        (viewingProfileID ?: profile?.id)?.let { id ->
            profiles.firstOrNull { it.id == id }?.takeIf { !it.isPreview } ?: profile?.takeIf { it.id == id && !it.isPreview }
        }

    // 首进定式：已展过则直登大厅（不重演展卷）。
    LaunchedEffect(Unit) {
        // Runs once after first composition. It covers a passed preview profile whose id matches a
        // formal profile in the session list.
        if (!didDecideEntry && formalProfile != null) {
            didDecideEntry = true
            isUnrolling = forceUnroll || !BiographyViewModel.hasUnrolled(formalProfile.id)
        }
    }

    // 档案变化时加载（初进 + 换靶）。
    LaunchedEffect(formalProfile?.id) {
        // Keyed only on the id, so a later userSession change alone does not reload.
        formalProfile?.let { viewModel.load(it, userSession) }
    }

    // 档变（含换靶）：收起档案夹。
    var lastFormalID by remember { mutableStateOf(formalProfile?.id) }
    // lastFormalID starts at the first id, so the picker is not closed on entry, only when the id
    // later changes.
    LaunchedEffect(formalProfile?.id) {
        if (lastFormalID != formalProfile?.id) {
            lastFormalID = formalProfile?.id
            isProfilePickerPresented = false
        }
    }

    Box(
        modifier = modifier.fillMaxSize().background(BiographyStyle.paper),
        contentAlignment = Alignment.TopStart,
    ) {
        if (formalProfile != null) {
            val p = formalProfile
            Crossfade(
                targetState = isUnrolling,
                animationSpec = tween(600, easing = easeInOut),
                label = "biographyEntry",
            ) { unrolling ->
                if (unrolling) {
                    // The first lambda ends unrolling and shows the hall. The second returns to
                    // the hall when unrolling was opened from there, and otherwise leaves the
                    // page.
                    BiographyScrollJourneyView(
                        p,
                        viewModel,
                        {
                            unrollFromHall = false
                            isUnrolling = false
                        },
                        {
                            if (unrollFromHall) {
                                isUnrolling = false
                                unrollFromHall = false
                            } else {
                                onDismiss()
                            }
                        },
                    )
                } else {
                    // Keying on the id discards the hall's remembered state when the viewed
                    // profile changes.
                    key(p.id) {
                        // The selection callback adopts the item in the view model first, then
                        // sets viewingProfileID, which changes the resolved id and triggers reload
                        // and picker close.
                        BiographyHallView(
                            p,
                            viewModel,
                            onDismiss,
                            {
                                // Marks the hall as the origin, so back from the journey returns
                                // here instead of dismissing.
                                unrollFromHall = true
                                isUnrolling = true
                            },
                            linkActions = links,
                            profiles = null,
                            isProfilePickerPresented = isProfilePickerPresented,
                            onProfilePickerChange = { isProfilePickerPresented = it },
                            onSelectProfileForLedger = { item ->
                                viewModel.adopt(item) // 就地换靶
                                viewingProfileID = item.id
                            },
                            onCreateProfileFromLedger = ::requestQuickCreateProfile,
                        )
                    }
                }
            }
        } else {
            EmptyState(onDismiss, onCreateProfile)
        }
    }
}

@Composable
private fun EmptyState(
    onDismiss: () -> Unit,
    onCreateProfile: () -> Unit,
) {
    // Equal-weight spacers above and below keep the prompt and button centered, with the return
    // link below them.
    Column(
        Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding(),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.weight(1f))
        InkDeerLying(120f)
        Text("还没有可以写的人", style = TodayType.serif(20f, bold = true), color = BiographyStyle.ink)
        Text("留下生辰，元气替你画一卷。", style = TodayType.serif(14f), color = BiographyStyle.ink2)
        BiographySealButton(
            "建档",
            Modifier.padding(horizontal = 60.dp),
            "plus",
        ) {
            // The click is recorded before the create callback runs.
            Analytics.click("empty_state_create_profile")
            onCreateProfile()
        }
        Spacer(Modifier.weight(1f))
        // The return link has no ripple, and the inner 8dp padding sits inside the clickable,
        // which enlarges its tap area.
        Text(
            "返回",
            style = TodayType.serif(14f),
            color = BiographyStyle.ink2,
            modifier =
                Modifier.padding(bottom = 30.dp)
                    .clickable(remember { MutableInteractionSource() }, null, onClick = onDismiss)
                    .padding(8.dp),
        )
    }
}
