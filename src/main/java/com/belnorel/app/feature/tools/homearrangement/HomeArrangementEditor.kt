package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsScreen
import com.belnorel.app.core.analytics.TrackScreen
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.appScreenHeightDp
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.plainClickable
import com.belnorel.app.ink.InkIcon
import com.belnorel.app.ink.InkIconKind
import com.belnorel.app.shared.AppPresentationStyle
import com.belnorel.app.shared.rememberAppKeyboardDismiss

// Trims spaces, tabs and line breaks; null when nothing is left.
private fun String.nonEmptyTrimmed(): String? =
    trim { it == ' ' || it == '\n' || it == '\t' || it == '\r' }.ifEmpty { null }

// Editor sheet for the home arrangement (owns the formPanel state).
@Composable
fun HomeArrangementEditor(
    viewModel: HomeArrangementViewModel,
    profiles: List<HomeProfile>,
    modifier: Modifier = Modifier,
) {
    var formPanel by remember { mutableStateOf<HomeArrangementFormPanel?>(null) }
    var showMore by remember { mutableStateOf(false) }
    // Last panel shown, kept so the panel can finish its exit animation after formPanel clears.
    var lastPanel by remember { mutableStateOf<HomeArrangementFormPanel?>(null) }
    val dismissKeyboard = rememberAppKeyboardDismiss()
    // Reconcile draft-member profile links whenever the profile ids change.
    val profileIds = profiles.map { it.id }
    // Restarts each time formPanel changes. Opening a panel hides the keyboard, while closing one
    // (null) leaves it as it is.
    LaunchedEffect(formPanel) {
        if (formPanel != null) dismissKeyboard()
    }
    // Keyed on the id list, so it runs again only when the ids or their order change. Profiles
    // whose other fields change but whose ids stay the same do not trigger it.
    LaunchedEffect(profileIds) {
        viewModel.reconcileDraftProfileLinks(profileIds.toSet())
    }
    TrackScreen(AnalyticsScreen.homeArrangementEditor)

    val screenHeight = appScreenHeightDp()
    val draft = viewModel.draft

    Box(
        modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // Backdrop tap cancels editing unless a save is in progress.
        Box(
            Modifier
                .fillMaxSize()
                .background(AppPresentationStyle.backdrop)
                .plainClickable {
                    Analytics.click("home_arrangement_editor_cancel_editing")
                    // The click is logged before this guard, so a backdrop tap is recorded even
                    // while a save is running. In that case it neither dismisses the keyboard nor
                    // cancels.
                    if (viewModel.isSaving()) return@plainClickable
                    dismissKeyboard()
                    viewModel.cancelEditing()
                }
        )

        // Only the top corners are rounded, because the sheet sits flush against the bottom of the
        // screen.
        val editorShape = ContinuousRoundedRectShape(28.dp, 28.dp, 0.dp, 0.dp)
        // Capped at 88% of the screen height (an 800dp screen gives at most 704dp). The empty
        // plainClickable at the end of the chain absorbs taps on the sheet, so they never reach
        // the backdrop's cancel handler behind it.
        Column(
            Modifier
                .fillMaxWidth()
                .heightIn(max = (screenHeight * 0.88f).dp)
                .iosShadow(
                    hex("2B2A52", 0.14f),
                    radius = 18.dp,
                    y = (-4).dp,
                    shape = editorShape,
                )
                .background(BiographyStyle.paper, editorShape)
                .navigationBarsPadding()
                .plainClickable { },
        ) {
            // The header receives the saving flag so it can reflect an in-progress save. Its own
            // cancel callback has no saving guard here, unlike the backdrop's.
            EditorHeader(
                saving = viewModel.isSaving(),
                onCancel = {
                    Analytics.click("editor_header_cancel_editing")
                    dismissKeyboard()
                    viewModel.cancelEditing()
                },
            )

            // weight with fill = false lets this scrolling column shrink to what is left under the
            // height cap. The header and the action row then stay visible, and only the middle
            // scrolls.
            Column(
                Modifier
                    .weight(1f, fill = false)
                    .verticalScroll(rememberScrollState())
                    .padding(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
            ) {
                // 建成与大修年份
                Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    SectionHead(
                        InkIconKind.Almanac,
                        "建成年份",
                        "补上建成或大修年份，宅图下会多一个「运」，点开有解释。",
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Year values stay as raw text in the draft. Digits are not checked here,
                        // and KeyboardType.Number only chooses the keyboard.
                        HomeArrangementTextField(
                            "建造年份",
                            "如 2019",
                            draft.builtYearText,
                            { v -> updateDraft(viewModel) { it.copy(builtYearText = v) } },
                            Modifier.weight(1f),
                            KeyboardType.Number,
                        )
                        HomeArrangementTextField(
                            "最近大修",
                            "如 2024",
                            draft.lastRenovationYearText,
                            { v -> updateDraft(viewModel) { it.copy(lastRenovationYearText = v) } },
                            Modifier.weight(1f),
                            KeyboardType.Number,
                        )
                    }
                }

                // 住在这里的人
                Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    SectionHead(InkIconKind.Family, "住在这里的人")
                    ResidentSelector(viewModel, profiles)
                }

                // 更多分区（可折叠）
                MoreSection(
                    viewModel = viewModel,
                    profiles = profiles,
                    expanded = showMore,
                    onToggle = {
                        Analytics.click("more_section_is_more_expanded_toggle")
                        showMore = !showMore
                    },
                    onPanelChange = { formPanel = it },
                    onDraftChange = { transform -> updateDraft(viewModel, transform) },
                    onLayoutChange = { key, transform -> updateLayoutItem(viewModel, key, transform) },
                )
            }

            // The keyboard is dismissed before saving, so the field loses focus and its blur
            // commit runs.
            EditorActions(
                isSaving = viewModel.isSaving(),
                onSave = {
                    Analytics.click("editor_actions_save_draft")
                    dismissKeyboard()
                    viewModel.saveDraft()
                },
            )
        }

        // Runs during composition and copies only non-null values, so lastPanel keeps the most
        // recent panel after formPanel goes back to null. That gives the sliding panel below
        // content to draw while its exit animation plays.
        if (formPanel != null) lastPanel = formPanel

        // 子面板（叠加在编辑器上方的浮层）。The dim overlay follows formPanel directly,
        // while the panel itself falls back to lastPanel so it can slide out after
        // formPanel clears.
        Box(
            Modifier.fillMaxSize().zIndex(5f),
            contentAlignment = Alignment.BottomCenter,
        ) {
            // Dim layer and panel share one visibility flag. The dim layer only fades, and it
            // needs no fallback content because its content does not depend on which panel is
            // open.
            AnimatedVisibility(
                visible = formPanel != null,
                enter = fadeIn(tween(200, easing = easeOut)),
                exit = fadeOut(tween(200, easing = easeOut)),
            ) {
                // Tapping the dim area clears formPanel. This closes the panel with its exit
                // animation but leaves the draft as it is.
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(AppPresentationStyle.backdropSoft)
                        .plainClickable { Analytics.click("form_panel_overlay_active_panel"); formPanel = null }
                )
            }
            // The lambda { it } offsets by the panel's full height, so the panel starts and ends
            // fully below the bottom edge.
            AnimatedVisibility(
                visible = formPanel != null,
                // Slides in from the bottom with a fade; slides down and fades on exit.
                enter = slideInVertically(tween(200, easing = easeOut)) { it } + fadeIn(tween(200, easing = easeOut)),
                exit = slideOutVertically(tween(200, easing = easeOut)) { it } + fadeOut(tween(200, easing = easeOut)),
            ) {
                // formPanel wins over lastPanel while the panel is open; after dismiss
                // lastPanel lingers only to ride out the exit animation.
                (formPanel ?: lastPanel)?.let { panel ->
                    FormPanel(
                        panel = panel,
                        draft = draft,
                        onDraftChange = { transform -> updateDraft(viewModel, transform) },
                        onLayoutChange = { key, transform -> updateLayoutItem(viewModel, key, transform) },
                        onClose = { formPanel = null },
                    )
                }
            }
        }
    }
}

// ───────────────────────── Section header ─────────────────────────

@Composable
private fun SectionHead(
    icon: InkIconKind,
    title: String,
    description: String? = null,
    modifier: Modifier = Modifier,
) {
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        InkIcon(icon, 17.dp, BiographyStyle.inkSecondary)
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(title, style = HomeArrangementFont.sectionTitle, color = BiographyStyle.inkPrimary)
            // The description line is optional, so a head with no description shows only its
            // title.
            if (description != null)
                Text(description, fontSize = 12.sp, color = BiographyStyle.inkSecondary)
        }
    }
}

// ───────────────────────── Input fields ─────────────────────────

/** Labelled input field; pending edits are committed when focus leaves the field. */
@Composable
private fun HomeArrangementTextField(
    label: String,
    placeholder: String,
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    keyboardType: KeyboardType = KeyboardType.Text,
    singleLine: Boolean = true,
) {
    // Tracks focus so only a real blur (not the initial composition) commits.
    var isFocused by remember { mutableStateOf(false) }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        HomeArrangementLabel(label)
        HomeArrangementHostField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth().onFocusChanged {
                // Commits only on a transition from focused to unfocused. An unfocused event on a
                // field that was never focused, such as the first focus callback, is ignored.
                if (it.isFocused) {
                    isFocused = true
                } else if (isFocused) {
                    isFocused = false
                    // Pending edits are committed on blur, not on every keystroke.
                    HomeArrangementLensCommitCoordinator.commitEditingLenses()
                }
            },
            keyboardType = keyboardType,
            singleLine = singleLine,
            placeholder = placeholder,
        )
    }
}

@Composable
private fun HomeArrangementLabel(text: String) {
    Text(text, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.5.sp, color = BiographyStyle.inkSecondary)
}
