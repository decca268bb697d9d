/*
 * Renders a bottom-sheet editor for the home arrangement draft held by HomeArrangementViewModel,
 * with build years, residents, compass readings and a collapsible archive section. Every edit is a
 * lambda that passes a transform to updateDraft or updateLayoutItem, which write a new draft back
 * to viewModel.draft; the composables then recompose from that draft. Pickers open when
 * MoreSection sets formPanel in HomeArrangementEditor, FormPanel draws them in an overlay above
 * the sheet, and a pick or an overlay tap clears formPanel again. Saving and cancelling go to the
 * view model, and isSaving gates the backdrop, the close button and the save button.
 */
package com.belnorel.app.feature.tools.homearrangement

import com.belnorel.app.feature.tools.ToolLocationData
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsScreen
import com.belnorel.app.core.analytics.TrackScreen
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.AppTypography
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousCapsuleShape
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.appScreenHeightDp
import com.belnorel.app.design.easeOut
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.mindtrace.ui.MtText
import com.belnorel.app.feature.season.support.BiographyGentle
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkIcon
import com.belnorel.app.ink.InkIconKind
import com.belnorel.app.ink.InkIconTile
import com.belnorel.app.ink.InkSymbol
import com.belnorel.app.shared.AppFormToggle
import com.belnorel.app.shared.AppLocationSelectionPanel
import com.belnorel.app.shared.AppOptionSelectionPanel
import com.belnorel.app.shared.AppPresentationStyle
import com.belnorel.app.shared.rememberAppKeyboardDismiss
import kotlin.math.max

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
    // Null means no picker overlay; MoreSection's onOpenPanel sets it, and an overlay tap, a pick
    // or a cancel clears it.
    var formPanel by remember { mutableStateOf<HomeArrangementFormPanel?>(null) }
    // Starts collapsed each time the editor enters composition, because it is held only by
    // remember.
    var showMore by remember { mutableStateOf(false) }
    // Last panel shown, kept so the panel can finish its exit animation after formPanel clears.
    var lastPanel by remember { mutableStateOf<HomeArrangementFormPanel?>(null) }
    // Called before save and cancel, and whenever a picker opens, so no field keeps the keyboard
    // up under an overlay.
    val dismissKeyboard = rememberAppKeyboardDismiss()
    // Reconcile draft-member profile links whenever the profile ids change.
    val profileIds = profiles.map { it.id }
    // Runs on every change of formPanel, including the change back to null, but the guard
    // dismisses the keyboard only when a panel opens.
    LaunchedEffect(formPanel) {
        if (formPanel != null) dismissKeyboard()
    }
    // The key is a List, compared by equality, so a new profiles list with the same ids in the
    // same order does not relaunch the effect; a reordering does relaunch it, though the set
    // passed is the same.
    LaunchedEffect(profileIds) {
        viewModel.reconcileDraftProfileLinks(profileIds.toSet())
    }
    TrackScreen(AnalyticsScreen.homeArrangementEditor)

    // Caps the sheet at 88% of the screen height; with an 800dp screen the sheet is at most 704dp
    // tall.
    val screenHeight = appScreenHeightDp()
    // A snapshot taken at composition; FormPanel reads its current selections from it, while
    // writes go through updateDraft, which reads the live viewModel.draft.
    val draft = viewModel.draft

    // Children stack in declaration order: the backdrop, then the sheet, then the zIndex 5 picker
    // overlay on top of both.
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
                    // The click is logged before the isSaving check, so a tap during a save is
                    // still recorded but otherwise ignored.
                    Analytics.click("home_arrangement_editor_cancel_editing")
                    if (viewModel.isSaving) return@plainClickable
                    dismissKeyboard()
                    viewModel.cancelEditing()
                }
        )

        // Only the top corners are rounded because the sheet sits flush on the bottom edge.
        val editorShape = ContinuousRoundedRectShape(28.dp, 28.dp, 0.dp, 0.dp)
        // The empty plainClickable at the end of this chain takes taps on the sheet itself, so
        // they do not fall through to the backdrop behind it and cancel editing.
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
            // The close button is disabled through modalWorking while a save is running; unlike
            // the backdrop, it cannot fire at all during a save.
            EditorHeader(
                modalWorking = viewModel.isSaving,
                close = {
                    Analytics.click("editor_header_cancel_editing")
                    dismissKeyboard()
                    viewModel.cancelEditing()
                },
            )

            // weight(1f, fill = false) lets the scrolling body shrink to its content but never
            // grow past the space left by the header and actions, so those two stay visible while
            // the body scrolls.
            Column(
                Modifier
                    .weight(1f, fill = false)
                    .verticalScroll(rememberScrollState())
                    .padding(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
            ) {
                // 建成与大修年份
                Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    // The payoff line tells the user that filling in a year adds an extra reading
                    // under the home map.
                    SectionHead(
                        InkIconKind.Almanac,
                        "建成年份",
                        "补上建成或大修年份，宅图下会多一个「运」，点开有解释。",
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Both year fields store raw text in the draft on every keystroke; nothing
                        // here parses or range-checks the years.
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
                    // Edits residentProfileIds; LayoutEditor later offers only these residents as
                    // space users.
                    ResidentSelector(viewModel, profiles)
                }

                // 方位罗盘存下的宅向、门向读数：点一条即采用
                if (viewModel.compassMeasurements.isNotEmpty()) {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // The whole section is composed only when at least one compass measurement
                        // exists.
                        SectionHead(InkIconKind.Compass, "罗盘读数", "点一条，采用为宅向或门向。")
                        viewModel.compassMeasurements.forEach { record ->
                            val target = if (record.targetCode == "entrance") "门向" else "宅向"
                            // A targetCode of "entrance" is labelled as the door direction, and
                            // any other code as the house direction; the heading is shown to one
                            // decimal with its resolved direction title, and a tap hands the
                            // record to applyCompassMeasurement.
                            MtText(
                                "$target ${formatOneDecimal(record.heading)}° · ${HomeDirection.resolve(record.heading).title}",
                                TodayType.serif(14f),
                                BiographyStyle.ink2,
                                Modifier.fillMaxWidth().plainClickable { viewModel.applyCompassMeasurement(record) }.padding(vertical = 6.dp),
                            )
                        }
                    }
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
                    onOpenPanel = { formPanel = it },
                    updateDraft = { transform -> updateDraft(viewModel, transform) },
                    updateLayoutItem = { key, transform -> updateLayoutItem(viewModel, key, transform) },
                )
            }

            // Sits outside the scrolling column, so the save button stays pinned at the bottom of
            // the sheet.
            EditorActions(
                isSaving = viewModel.isSaving,
                onSave = {
                    Analytics.click("editor_actions_save_draft")
                    dismissKeyboard()
                    viewModel.saveDraft()
                },
            )
        }

        // Written during composition and only with non-null values, so lastPanel keeps the most
        // recent picker after formPanel clears; for example, open Location and tap the overlay:
        // formPanel becomes null but the Location panel keeps rendering while it slides out.
        if (formPanel != null) lastPanel = formPanel

        // 子面板（叠加在编辑器上方的浮层）。The dim overlay follows formPanel directly,
        // while the panel itself falls back to lastPanel so it can slide out after
        // formPanel clears.
        Box(
            Modifier.fillMaxSize().zIndex(5f),
            contentAlignment = Alignment.BottomCenter,
        ) {
            // The dim layer fades over 200ms, and tapping it clears formPanel without applying any
            // pick.
            AnimatedVisibility(
                visible = formPanel != null,
                enter = fadeIn(tween(200, easing = easeOut)),
                exit = fadeOut(tween(200, easing = easeOut)),
            ) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(AppPresentationStyle.backdropSoft)
                        .plainClickable { Analytics.click("form_panel_overlay_active_panel"); formPanel = null }
                )
            }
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
                        updateDraft = { transform -> updateDraft(viewModel, transform) },
                        updateLayoutItem = { key, transform -> updateLayoutItem(viewModel, key, transform) },
                        onPicked = { formPanel = null },
                    )
                }
            }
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
    // onValueChange already writes each keystroke to the draft; the blur branch below only adds a
    // separate commit step.
    Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        HomeArrangementLabel(label)
        HomeArrangementHostField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth().onFocusChanged {
                // onFocusChanged also reports an unfocused state when the field first attaches;
                // the isFocused flag turns that into a no-op, so only a focused-to-unfocused
                // transition commits.
                if (it.isFocused) {
                    isFocused = true
                } else if (isFocused) {
                    isFocused = false
                    // commitEditingLenses takes no argument, so what gets committed is decided by
                    // the coordinator and not by this field's value.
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
    // Small semibold caption shown above each input field.
    Text(text, fontSize = 11.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.5.sp, color = BiographyStyle.inkSecondary)
}

/**
 * Reads model.draft when called rather than the composition snapshot, so two edits in quick
 * succession each build on the other's result instead of overwriting it.
 */
internal fun updateDraft(
    model: HomeArrangementViewModel,
    transform: (HomeArrangementDraft) -> HomeArrangementDraft,
) {
    model.draft = transform(model.draft)
}

internal fun updateLayoutItem(
    model: HomeArrangementViewModel,
    itemId: String,
    transform: (HomeLayoutItemDraft) -> HomeLayoutItemDraft,
) {
    // Looks up the item by id; if several items shared an id, only the first would be edited.
    val index = model.draft.layoutItems.indexOfFirst { it.id == itemId }
    // An id that is no longer present, for example an item removed while its picker was open,
    // makes the update a silent no-op.
    if (index < 0) return
    // Copies the list, replaces one element and assigns a new draft, so the view model sees a new
    // draft value instead of an in-place change.
    val next = model.draft.layoutItems.toMutableList()
    next[index] = transform(next[index])
    model.draft = model.draft.copy(layoutItems = next)
}

@Composable
private fun EditorHeader(
    modalWorking: Boolean,
    close: () -> Unit,
) {
    // Title block on the left, taking the remaining width, with the close button on the right and
    // top-aligned with it.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, end = 20.dp, top = 18.dp, bottom = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(5.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            MtText("补全这座宅", TodayType.serif(22f, bold = true), color = BiographyStyle.ink)
            // A subtitle telling the user to fill in only what they can confirm, wrapped in
            // BiographyGentle.
            BiographyGentle { HomeGentleText("只落到你能确认的地方；不懂的留待以后。") }
        }
        // Adds 8dp on top of the Row's 12dp spacing between the title block and the close button.
        Spacer(Modifier.width(8.dp))
        // 44dp touch target around a 36dp close dot; disabled while the modal is working.
        Box(
            modifier =
                Modifier
                    .size(44.dp)
                    .semantics { contentDescription = ChineseScript.display("关闭") }
                    .plainClickable(enabled = !modalWorking, onClick = close),
            contentAlignment = Alignment.Center,
        ) {
            // Visible 36dp dot, centred inside the larger 44dp touch box.
            Box(
                modifier =
                    Modifier
                        .size(36.dp)
                        .background(BiographyStyle.paperDeep, CircleShape)
                        .border(0.6.dp, BiographyStyle.hair, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                InkGlyph(
                    kind = InkGlyphKind.Close,
                    size = 12.dp,
                    color = BiographyStyle.ink2,
                )
            }
        }
    }
}

// Hairline divider followed by the save button; the button is dimmed and disabled while saving.
@Composable
private fun EditorActions(isSaving: Boolean, onSave: () -> Unit) {
    // The hairline and the button stack vertically as a fixed footer under the scrolling body.
    Column {
        Box(
            Modifier
                .fillMaxWidth()
                .height(0.6.dp)
                .background(BiographyStyle.Hair)
        )
        // One isSaving flag drives the title, the 0.6 alpha and isEnabled together, so a second
        // save cannot start while the first is running.
        HomeSealButton(
            title = if (isSaving) "正在保存" else "保存",
            modifier = Modifier
                .alpha(if (isSaving) 0.6f else 1f)
                .padding(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 26.dp),
            symbol = HomeSymbol.Checkmark,
            isEnabled = !isSaving,
            onClick = onSave,
        )
    }
}

// Icon tile, title with an optional subtitle, and an optional trailing slot.
@Composable
private fun SectionHead(
    kind: InkIconKind,
    title: String,
    payoff: String? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    // Top alignment keeps the 40dp icon tile level with the first line of a multi-line title
    // block.
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        InkIconTile(kind, tileSize = 40.dp)
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            // Title typeset at 17pt bold serif.
            MtText(title, TodayType.serif(17f, true), BiographyStyle.Ink)
            // Only a null payoff hides the subtitle; an empty string still composes an empty text.
            if (payoff != null) {
                BiographyGentle {
                    MtText(
                        payoff,
                        TodayType.serif(12.5f),
                        BiographyStyle.ink3,
                        lineSpacing = 2f,
                    )
                }
            }
        }
        // Any trailing content sits after the weighted title column, at the far right of the row.
        trailing?.invoke()
    }
}

@Composable
private fun MoreSection(
    viewModel: HomeArrangementViewModel,
    profiles: List<HomeProfile>,
    expanded: Boolean,
    onToggle: () -> Unit,
    onOpenPanel: (HomeArrangementFormPanel) -> Unit,
    updateDraft: ((HomeArrangementDraft) -> HomeArrangementDraft) -> Unit,
    updateLayoutItem: (String, (HomeLayoutItemDraft) -> HomeLayoutItemDraft) -> Unit,
) {
    // Rotates the chevron between 0 and 180 degrees over 220ms, the same duration as the body's
    // expand and collapse.
    val chevronAngle = animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        animationSpec = tween(220, easing = easeOut),
        label = "moreChevron",
    )
    Column {
        Box(Modifier.fillMaxWidth().height(0.6.dp).background(BiographyStyle.hair))
        // The whole header row is the tap target for toggling, not just the chevron.
        Row(
            Modifier.fillMaxWidth().plainClickable(onClick = onToggle).padding(vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                MtText("更多存档资料", TodayType.serif(16f, true), BiographyStyle.ink)
                // Kept to one line; minScale 0.8 lets the text shrink to fit before it is cut off.
                MtText("名称、类型、城市、楼层、面积、使用情况", TodayType.serif(12.5f), BiographyStyle.ink3, maxLines = 1, minScale = 0.8f)
            }
            HomeSymbolIcon(HomeSymbol.ChevronDown, iconSize = 11.dp, color = BiographyStyle.ink3, modifier = Modifier.rotate(chevronAngle.value), weight = HomeSymbolWeight.Semibold)
        }
        // The section body, including its text fields, is composed only while it is expanded or
        // animating out.
        AnimatedVisibility(
            visible = expanded,
            enter = fadeIn(tween(220, easing = easeOut)) + expandVertically(tween(220, easing = easeOut)),
            exit = fadeOut(tween(220, easing = easeOut)) + shrinkVertically(tween(220, easing = easeOut)),
        ) {
            Column(Modifier.padding(top = 4.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) {
                ArchiveFields(viewModel, onOpenPanel, updateDraft)
                SpacesSection(viewModel, profiles, onOpenPanel, updateLayoutItem)
                val primary = viewModel.draft.primary
                // Caches the toggle handler, recreating it only when the updateDraft instance
                // passed in changes.
                val onPrimaryChange = remember(updateDraft) { { value: Boolean -> updateDraft { draft -> draft.copy(primary = value) } } }
                // Writes only draft.primary; nothing in this file clears the primary flag on any
                // other home.
                AppFormToggle(
                    title = "设为主宅",
                    subtitle = "首页和后续空间参考优先使用；账号内只保留一份主宅",
                    checked = primary,
                    onCheckedChange = onPrimaryChange,
                    checkedColor = AppTheme.interactionAccent,
                )
            }
        }
    }
}

// Archive form fields: name, residence type, location, floors, area and resident count.
@Composable
private fun ArchiveFields(
    model: HomeArrangementViewModel,
    showPanel: (HomeArrangementFormPanel) -> Unit,
    update: ((HomeArrangementDraft) -> HomeArrangementDraft) -> Unit
) {
    // Snapshot of the draft, used for the field values and the location label.
    val draft = model.draft
    // Trims province and city, drops parts that end up empty and joins the rest with " · "; for
    // example, province "浙江 " with an empty city gives "浙江", and two blanks give "", so
    // SelectionRow shows its placeholder.
    val location = listOfNotNull(draft.provinceName.nonEmptyTrimmed(), draft.cityName.nonEmptyTrimmed())
        .joinToString(" · ")
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // The name is stored as typed; trimming happens only where it is displayed.
        HomeArrangementTextField(
            label = "宅档名称",
            placeholder = "如：清宁居、父母家",
            value = draft.name,
            onValueChange = { update { current -> current.copy(name = it) } }
        )
        Column {
            // Opens the residence-type picker; the row itself never edits the draft.
            SelectionRow("住宅类型", draft.residenceType.title, "请选择") { showPanel(HomeArrangementFormPanel.ResidenceType) }
            Box(Modifier.fillMaxWidth().height(0.6.dp).background(BiographyStyle.hair))
            // Opens the location picker, whose confirm writes province and city together.
            SelectionRow("所在城市", location, "不选也行") { showPanel(HomeArrangementFormPanel.Location) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // Floor fields keep raw text; nothing here checks that the floor is within the total
            // floor count.
            HomeArrangementTextField("所在楼层", "8", draft.floorNumberText, { update { current -> current.copy(floorNumberText = it) } }, Modifier.weight(1f), keyboardType = KeyboardType.Number)
            HomeArrangementTextField("总楼层", "18", draft.totalFloorsText, { update { current -> current.copy(totalFloorsText = it) } }, Modifier.weight(1f), keyboardType = KeyboardType.Number)
        }
        // The Decimal keyboard allows input such as 96.5; the value is stored as text.
        HomeArrangementTextField("房屋面积 ㎡", "如 96.5", draft.areaM2Text, { update { current -> current.copy(areaM2Text = it) } }, keyboardType = KeyboardType.Decimal)
        // The hint appears only when the current plan has geometry with an area summary that
        // carries a recommended area, shown with the summary's source title to one decimal.
        model.currentPlan?.geometry?.areaSummary?.let { area ->
            area.recommendedAreaM2?.let {
                MtText(
                    "${area.sourceTitle} ${it.formatOneDecimal()} ㎡；区域合计不等同于含公摊的产权建筑面积。",
                    TodayType.serif(12f),
                    BiographyStyle.ink3
                )
            }
        }
        // Resident count is stored as text, apart from the linked resident profiles.
        HomeArrangementTextField("常住人数", "如 2", draft.residentCountText, { update { current -> current.copy(residentCountText = it) } }, keyboardType = KeyboardType.Number)
    }
}

@Composable
private fun SelectionRow(
    title: String,
    value: String,
    placeholder: String,
    required: Boolean = false,
    onClick: () -> Unit
) {
    // The whole row is the tap target and opens the picker through onClick.
    Row(
        modifier = Modifier.fillMaxWidth().plainClickable(onClick = onClick).padding(vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A fixed 64dp title column keeps the values of stacked rows aligned.
        MtText(title, TodayType.serif(13f), BiographyStyle.ink3, modifier = Modifier.width(64.dp))
        // Only an empty value shows the placeholder, in the muted colour; a whitespace-only value
        // is shown as is, in the normal ink colour.
        MtText(
            value.ifEmpty { placeholder },
            TodayType.serif(16f),
            if (value.isEmpty()) BiographyStyle.ink3 else BiographyStyle.ink,
            modifier = Modifier.weight(1f),
            maxLines = 1
        )
        // Vermilion badge shown only when required is true.
        if (required) MtText("必填", TodayType.serif(11f, bold = true), BiographyStyle.vermilion)
        InkGlyph(InkGlyphKind.Forward, iconSize = 10.dp, color = BiographyStyle.ink3)
    }
}

// Spaces panel: a header with an "add desk" button, quick-add chips while no layout item
// exists yet, and one editor per layout item.
@Composable
private fun SpacesSection(
    vm: HomeArrangementViewModel,
    hooks: List<HomeProfile>,
    onFormPanel: (HomeArrangementFormPanel) -> Unit,
    onUpdateItem: (String, (HomeLayoutItemDraft) -> HomeLayoutItemDraft) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // The trailing capsule always adds a desk item, whatever items already exist.
        SectionHead(InkIconKind.Objects, "使用情况") {
            Row(
                modifier = Modifier
                    .height(32.dp)
                    .background(BiographyStyle.paperDeep, ContinuousCapsuleShape(32.dp))
                    .border(0.6.dp, BiographyStyle.hair, ContinuousCapsuleShape(32.dp))
                    .pressable {
                        Analytics.click("spaces_section_add_layout_item_desk")
                        vm.addLayoutItem(HomeLayoutKind.desk)
                    }
                    .padding(horizontal = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                InkSymbol("plus", size = 13.dp, weight = FontWeight.Bold, color = BiographyStyle.ink2)
                MtText("补一处", style = TodayType.serif(13f, bold = true), color = BiographyStyle.ink2)
            }
        }

        // Quick-add chips show only while the list is empty, so they disappear as soon as the
        // first item is added.
        if (vm.draft.layoutItems.isEmpty()) {
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Five fixed kinds are offered in this order; each tap appends one item of that
                // kind.
                listOf(HomeLayoutKind.bed, HomeLayoutKind.stove, HomeLayoutKind.desk, HomeLayoutKind.diningTable, HomeLayoutKind.storage).forEach { kind ->
                    Box(
                        modifier = Modifier
                            .height(34.dp)
                            .background(BiographyStyle.paperDeep, ContinuousCapsuleShape(34.dp))
                            .border(0.6.dp, BiographyStyle.hair, ContinuousCapsuleShape(34.dp))
                            .pressable {
                                Analytics.click("spaces_section_add_layout_item")
                                vm.addLayoutItem(kind)
                            }
                            .padding(horizontal = 14.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        MtText(kind.title, style = TodayType.serif(14f, bold = true), color = BiographyStyle.ink2, maxLines = 1)
                    }
                }
            }
        }

        // One editor card per layout item, in draft list order.
        vm.draft.layoutItems.forEach { item ->
            LayoutEditor(vm, hooks, item, onFormPanel, onUpdateItem)
        }
    }
}

// Resident selector of the home arrangement editor. It lays out the profiles in rows
// that fit the width, marks the linked ones, and lists any linked ids whose profiles
// are no longer available, each with a remove action.
@Composable
private fun ResidentSelector(viewModel: HomeArrangementViewModel, profiles: List<HomeProfile>) {
    Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
        // With no profiles loaded, only the placeholder shows, and the list of unavailable linked
        // ids is skipped too, since it sits in the else branch.
        if (profiles.isEmpty()) {
            MtText("人物档案加载后可在此关联", TodayType.serif(13f), BiographyStyle.ink3)
        } else {
            BoxWithConstraints(Modifier.fillMaxWidth()) {
                val spacing = 8.dp
                // Columns = floor((width + 8) / (92 + 8)), at least 1; a 360dp width gives 368 /
                // 100 = 3.68, so 3 columns, and an 80dp width gives 0, raised to 1.
                val columns = max(1, ((maxWidth + spacing) / (92.dp + spacing)).toInt())
                // Splits the width left after the gaps evenly; for 360dp and 3 columns that is
                // (360 − 16) / 3 ≈ 114.7dp per chip.
                val itemWidth = (maxWidth - spacing * (columns - 1)) / columns
                Column(verticalArrangement = Arrangement.spacedBy(spacing)) {
                    // chunked leaves a shorter last row, whose chips keep the same width and stay
                    // left-aligned.
                    profiles.chunked(columns).forEach { rowProfiles ->
                        Row(horizontalArrangement = Arrangement.spacedBy(spacing)) {
                            rowProfiles.forEach { profile ->
                                val selected = profile.id in viewModel.draft.residentProfileIds
                                Row(
                                    Modifier.width(itemWidth).heightIn(min = 40.dp)
                                        .background(
                                            if (selected) BiographyStyle.vermilion.opacity(0.94) else BiographyStyle.paperDeep,
                                            ContinuousCapsuleShape(40.dp)
                                        )
                                        .then(if (selected) Modifier else Modifier.border(0.6.dp, BiographyStyle.hair, ContinuousCapsuleShape(40.dp)))
                                        .pressable {
                                            Analytics.click("resident_selector_toggle_resident_profile")
                                            // The same call adds or removes the id, depending on
                                            // whether it is currently linked.
                                            viewModel.toggleResidentProfile(profile.id)
                                        }
                                        .padding(horizontal = 10.dp),
                                    horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    val textColor = if (selected) hex("FFF3E6") else BiographyStyle.ink2
                                    if (selected) HomeSymbolIcon(HomeSymbol.Checkmark, 10.dp, textColor, weight = HomeSymbolWeight.Bold)
                                    MtText(profile.name, TodayType.serif(14f, bold = true), textColor, maxLines = 1)
                                }
                            }
                        }
                    }
                }
            }
            // Linked ids that match no loaded profile, sorted so their rows keep a stable order
            // between recompositions.
            val missingIds = viewModel.draft.residentProfileIds
                .filter { id -> profiles.none { it.id == id } }
                .sorted()
            if (missingIds.isNotEmpty()) {
                Column(
                    Modifier.fillMaxWidth()
                        .background(HomeArrangementPalette.ochre.opacity(0.07), ContinuousRoundedRectShape(11.dp))
                        .padding(10.dp),
                    verticalArrangement = Arrangement.spacedBy(7.dp)
                ) {
                    // Warning text asking the user to remove these links before saving the home
                    // record.
                    MtText("以下关联人物已不可用，移除后即可继续保存宅档。", TodayType.serif(12f), HomeArrangementPalette.ochre)
                    missingIds.forEachIndexed { index, id ->
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            // The rows are numbered rather than named because no profile exists to
                            // supply a name; removing one renumbers the rest.
                            MtText("已失效档案 ${index + 1}", TodayType.serif(12.5f), BiographyStyle.ink2, modifier = Modifier.weight(1f))
                            Box(
                                Modifier.heightIn(min = 36.dp).plainClickable {
                                    Analytics.click("resident_selector_toggle_resident_profile_2")
                                    // The id is currently linked, so toggling it removes it.
                                    viewModel.toggleResidentProfile(id)
                                },
                                contentAlignment = Alignment.Center
                            ) {
                                MtText("移除", TodayType.serif(13f, bold = true), AppTheme.danger)
                            }
                        }
                    }
                }
            }
        }
    }
}

// Draws the editor card for one home layout item: its name, type, sector, note and the
// resident profile chips.
@Composable
private fun LayoutEditor(
    model: HomeArrangementViewModel,
    profiles: List<HomeProfile>,
    draft: HomeLayoutItemDraft,
    onOpenPanel: (HomeArrangementFormPanel) -> Unit,
    onFieldChange: (String, (HomeLayoutItemDraft) -> HomeLayoutItemDraft) -> Unit,
) {
    // Card for a single layout item; every edit targets it through its id.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(opacity(BiographyStyle.paperDeep, 0.55), ContinuousRoundedRectShape(14.dp))
            .border(0.7.dp, BiographyStyle.hair, ContinuousRoundedRectShape(14.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // A name that trims to empty falls back to the kind title.
            MtText(
                draft.name.nonEmptyTrimmed() ?: draft.kind.title,
                TodayType.serif(16f, bold = true),
                BiographyStyle.ink,
                Modifier.weight(1f),
            )
            // Removes the item by id at once, with no confirmation step.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .pressable(pressedScale = 1f) { model.removeLayoutItem(draft.id) },
                contentAlignment = Alignment.Center,
            ) {
                HomeSymbolIcon(HomeSymbol.Trash, 13.dp, AppTheme.danger, Modifier, HomeSymbolWeight.Medium)
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            // The panel carries this item's id, so the pick in FormPanel updates only this item.
            Box(Modifier.weight(1f).pressable { onOpenPanel(HomeArrangementFormPanel.LayoutKind(draft.id)) }) {
                EditorSelectionField("类型", draft.kind.title)
            }
            Box(Modifier.weight(1f).pressable { onOpenPanel(HomeArrangementFormPanel.LayoutSector(draft.id)) }) {
                EditorSelectionField("方位", draft.sector.title)
            }
        }
        // The kind title serves as the placeholder, matching the heading fallback above.
        HomeArrangementTextField("空间名称", draft.kind.title, draft.name, { onFieldChange(draft.id) { current -> current.copy(name = it) } })
        // Multi-line so a note can wrap and take several lines.
        HomeArrangementTextField(
            "备注",
            "如：主要采光面、谁常用、收纳问题",
            draft.note,
            { onFieldChange(draft.id) { current -> current.copy(note = it) } },
            singleLine = false,
        )
        // The usage chips appear only once at least one resident is linked to the home.
        if (model.draft.residentProfileIds.isNotEmpty()) {
            MtText("主要使用者", TodayType.serif(12.5f), BiographyStyle.ink3)
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Keeps profiles order and includes only linked residents that have a loaded
                // profile, so unavailable ids get no chip.
                val residents = profiles.filter { model.draft.residentProfileIds.contains(it.id) }
                residents.forEach { profile ->
                    val selected = draft.usedByProfileIds.contains(profile.id)
                    val bg = if (selected) opacity(BiographyStyle.vermilion, 0.94) else BiographyStyle.paperDeep
                    val fg = if (selected) hex("FFF3E6") else BiographyStyle.ink2
                    Row(
                        modifier = Modifier
                            .height(32.dp)
                            .background(bg, ContinuousCapsuleShape(32.dp))
                            .plainClickable { model.toggleSpaceUser(profile.id, draft.id) }
                            .padding(horizontal = 11.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(5.dp),
                    ) {
                        if (selected) {
                            HomeSymbolIcon(HomeSymbol.Checkmark, 9.dp, fg, Modifier, HomeSymbolWeight.Bold)
                        }
                        MtText(
                            profile.name,
                            TodayType.serif(13f, bold = true),
                            fg,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}

// The form panel of the home arrangement editor that picks a residence type, layout kind,
// sector or location, and the option panel it uses.

@Composable
private fun FormPanel(
    panel: HomeArrangementFormPanel,
    draft: HomeArrangementDraft,
    updateDraft: ((HomeArrangementDraft) -> HomeArrangementDraft) -> Unit,
    updateLayoutItem: (String, (HomeLayoutItemDraft) -> HomeLayoutItemDraft) -> Unit,
    onPicked: () -> Unit
) {
    // Each branch turns a picker choice into a draft edit; for a sector pick, an item that cannot
    // be found shows HomeDirection.unknown as the current choice.
    when (panel) {
        // Options and lookup both use selectableCases titles; a picked title with no match leaves
        // the draft unchanged, and the first match wins if titles repeat.
        HomeArrangementFormPanel.ResidenceType -> OptionPanel("住宅类型", "默认普通住宅，如不符合可直接修改", HomeResidenceType.selectableCases.map { it.title }, draft.residenceType.title, onPicked) { value ->
            HomeResidenceType.selectableCases.firstOrNull { it.title == value }?.let { selected -> updateDraft { item -> item.copy(residenceType = selected) } }
        }
        // Cancel and confirm both close the picker; only confirm writes province and city,
        // together in one update.
        HomeArrangementFormPanel.Location -> AppLocationSelectionPanel(
            initialProvince = draft.provinceName,
            initialCity = draft.cityName,
            provinces = ToolLocationData.provinces,
            cities = { ToolLocationData.cities(it) },
            accent = AppTheme.interactionAccent,
            onCancel = onPicked,
            onConfirm = { province, city ->
                updateDraft { it.copy(provinceName = province, cityName = city) }
                onPicked()
            },
            title = "住宅资料",
            subtitle = "选择房屋所在城市"
        )
        is HomeArrangementFormPanel.LayoutKind -> OptionPanel("空间类型", "选择最接近的生活节点", HomeLayoutKind.entries.map { it.title }, draft.layoutItems.firstOrNull { it.id == panel.id }?.kind?.title.orEmpty(), onPicked) { title ->
            HomeLayoutKind.entries.firstOrNull { it.title == title }?.let { kind ->
                updateLayoutItem(panel.id) {
                    // Changing the kind replaces an empty name with the new kind title; for
                    // example, an empty name takes the new kind's title, while a typed name such
                    // as "主卧床" is kept.
                    it.copy(
                        kind = kind,
                        name = if (it.name.isEmpty()) kind.title else it.name
                    )
                }
            }
        }
        is HomeArrangementFormPanel.LayoutSector -> OptionPanel("空间方位", "选择这处空间在户型中的大致位置", HomeDirection.entries.map { it.title }, (draft.layoutItems.firstOrNull { it.id == panel.id }?.sector ?: HomeDirection.unknown).title, onPicked) { title ->
            HomeDirection.entries.firstOrNull { it.title == title }?.let { sector ->
                updateLayoutItem(panel.id) { it.copy(sector = sector) }
            }
        }
    }
}

/**
 * A pick applies the value and then closes the panel; onPicked is also handed to the panel as its
 * dismiss path.
 */
@Composable
private fun OptionPanel(title: String, subtitle: String, options: List<String>, selected: String, onPicked: () -> Unit, onValueChange: (String) -> Unit) {
    AppOptionSelectionPanel(title, subtitle, options, selected, AppTheme.interactionAccent, onPicked) { value ->
        onValueChange(value)
        onPicked()
    }
}

/**
 * Shows a capsule toast with white centred text on 80% black; the 20dp horizontal padding goes
 * outside the capsule, keeping it off the screen edges.
 */
@Composable
fun HomeArrangementToast(
    message: String,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier.padding(horizontal = 20.dp),
    ) {
        // Padding is applied after the background, so it falls inside the capsule and spaces the
        // text from its edge.
        Box(
            modifier =
                Modifier
                    .background(
                        color = Color.Black.copy(alpha = 0.8f),
                        shape = ContinuousCapsuleShape(40.dp),
                    ).padding(
                        horizontal = 16.dp,
                        vertical = 10.dp,
                    ),
        ) {
            MtText(
                text = message,
                style = AppTypography.toast,
                color = Color.White,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Display only; taps are handled by the Box that wraps this field in LayoutEditor.
 */
@Composable
private fun EditorSelectionField(label: String, value: String) {
    val shape = ContinuousRoundedRectShape(12.dp)
    // A minimum height of 54dp with the content centred vertically keeps the two side-by-side
    // fields the same height.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 54.dp)
            .background(BiographyStyle.paper, shape)
            .border(0.8.dp, BiographyStyle.hair, shape)
            .padding(horizontal = 12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
    ) {
        MtText(label, TodayType.serif(12f), BiographyStyle.ink3)
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The value takes the remaining width on a single line, ahead of the forward glyph.
            MtText(value, TodayType.serif(15f, true), BiographyStyle.ink, modifier = Modifier.weight(1f), maxLines = 1)
            InkGlyph(InkGlyphKind.Forward, iconSize = 10.dp, color = BiographyStyle.ink3)
        }
    }
}
