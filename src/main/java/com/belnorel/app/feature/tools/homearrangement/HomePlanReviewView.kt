/*
 * Renders the review screen for a recognized floor-plan draft, where the user checks and corrects
 * the outer boundary, the north direction and the room list, then confirms. All edits live in
 * local Compose state seeded once from initialDraft. A HomePlanGeometry is rebuilt from that state
 * on every recomposition so HomePlanCanvas draws the edited plan. Confirming compares the edited
 * state with initialDraft and sends only the parts that differ as patch operations through the
 * view model, dismissing on success and showing the exception message on failure. Private helpers
 * below supply the top bar, cards, pills, text fields and the per-room row with its inline edit
 * panel.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsScreen
import com.belnorel.app.core.analytics.TrackScreen
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.util.trimmingWhitespacesAndNewlines
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.EaseOut
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.mindtrace.ui.MtText
import com.belnorel.app.feature.season.support.BiographyGentle
import com.belnorel.app.ink.InkSymbol
import com.belnorel.app.ink.InkTopBarBackButton
import com.belnorel.app.shared.AppFormToggle
import com.belnorel.app.shared.AppModal
import com.belnorel.app.shared.AppModalConfiguration
import com.belnorel.app.shared.AppOptionSelectionPanel
import com.belnorel.app.shared.LocalAppPresentationDismiss
import com.belnorel.app.shared.rememberAppKeyboardDismiss
import kotlinx.coroutines.launch

/**
 * Holds its own editing state. Every remember here has no key, so passing a different initialDraft
 * to the same composition does not reset edits already made.
 */
@Composable
fun HomePlanReviewView(
    viewModel: HomeArrangementViewModel,
    initialDraft: HomePlanDraft,
    imageData: ByteArray?,
    modifier: Modifier = Modifier,
) {
    // Closes the surrounding presentation; it is called from the back button and after a
    // successful confirm.
    val dismiss = LocalAppPresentationDismiss.current
    // Called before actions that remove or move a focused field (toggling a room's edit panel,
    // opening the type picker, confirming, leaving) so the soft keyboard is hidden first.
    val dismissKeyboard = rememberAppKeyboardDismiss()
    // Working copy of the boundary polygon. The canvas writes dragged points back here, and
    // confirm compares it with the draft's points to decide whether setBoundary is needed.
    var boundaryPoints by remember { mutableStateOf(initialDraft.selectedBoundary.points) }
    var northDirection by remember {
        // Starts null when the reading is missing or HomeDirection.resolve cannot map it, so the
        // card opens showing "北方位置待确认" until the user picks a direction.
        mutableStateOf<HomeDirection?>(initialDraft.north.degreesFromImageTopClockwise?.let { HomeDirection.resolve(it.toDouble()) })
    }
    // Changed only through the toggle in the boundary card; a change here alone is enough to send
    // setBoundary, together with the current polygon.
    var annexIncluded by remember { mutableStateOf(initialDraft.selectedBoundary.annexIncluded) }
    // Rooms are wrapped in RoomEdit so raw area text can be held while typing. The list is always
    // replaced, never mutated in place, so each change is a new state value and triggers
    // recomposition.
    var rooms by remember { mutableStateOf(initialDraft.rooms.map { RoomEdit(it) }) }
    // Room highlighted on the canvas; set by tapping a row glyph, by opening a row's editor or by
    // adding a room, and cleared when that room is deleted.
    var selectedRoomID by remember { mutableStateOf<String?>(null) }
    // At most one room shows its edit panel at a time. While this equals selectedRoomID that
    // room's polygon gets draggable handles, and any non-null value forces the room list open.
    var editingRoomID by remember { mutableStateOf<String?>(null) }
    // A non-null id opens the room type modal for that room; it is reset to null on selection,
    // cancel or dismiss.
    var roomKindPickerRoomID by remember { mutableStateOf<String?>(null) }
    // When true the canvas receives boundaryPoints as draggable handles and the annex toggle is
    // shown; otherwise the boundary is only drawn from reviewGeometry.
    var isBoundaryEditing by remember { mutableStateOf(false) }
    // Swaps the explanatory note under the north title for HomeNorthChooser.
    var isNorthEditing by remember { mutableStateOf(false) }
    // Manual expand flag for the full room list; the effective state, expanded, is also true while
    // a room is being edited.
    var isRoomsExpanded by remember { mutableStateOf(false) }
    // Message of the last failed confirm; cleared at the start of each new attempt.
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Rewrites only the room whose id matches; an unknown id leaves the list equal to before. Used
    // by row fields, canvas point drags and the type picker.
    fun updateRoom(id: String, transform: (RoomEdit) -> RoomEdit) {
        rooms = rooms.map { if (it.id == id) transform(it) else it }
    }

    // Builds a room from the current boundary through RoomEdit.newRoom, appends it and selects it
    // so it is highlighted; it is not opened for editing.
    fun addMissingRoom() {
        val room = RoomEdit.newRoom(boundaryPoints)
        rooms = rooms + room
        selectedRoomID = room.id
    }

    // Builds between zero and three patch operations and submits them. With nothing changed the
    // list is empty and confirmPlan is still called with it.
    fun confirm() {
        // Runs on the page's view model scope: confirmPlan closes this sheet itself (planDraft turns
        // null) and then reloads the confirmed plan, which the sheet's own scope would cancel.
        viewModel.scope.launch {
            // Cleared before the call so an old message does not stay on screen during the new
            // attempt.
            errorMessage = null
            // Converted once so the same list is used both for the comparison with the draft and
            // as the replaceRooms payload.
            val confirmedRooms = rooms.map { it.planRoom }
            runCatching {
                // Only what the user changed goes to the server, as patch operations on the draft.
                val north = northDirection?.centerDegrees
                // confirmPlan suspends; a thrown exception goes to onFailure and its message is
                // shown under the cards. An exception without a message leaves errorMessage null,
                // so nothing is shown.
                viewModel.confirmPlan(
                    buildList {
                        // The polygon counts as changed when the point lists are not equal as
                        // lists, or when the annex flag flipped; both values are always sent
                        // together in one operation.
                        if (boundaryPoints != initialDraft.selectedBoundary.points || annexIncluded != initialDraft.selectedBoundary.annexIncluded) {
                            add(HomePlanPatchOperation(op = "setBoundary", polygon = boundaryPoints, annexIncluded = annexIncluded))
                        }
                        // A null direction never clears the draft's north. The chosen direction's
                        // centerDegrees is compared with the raw reading, so unless
                        // HomeDirection.resolve returned a direction centered exactly on that
                        // reading, setNorth is sent even if the chooser was never opened.
                        if (north != null && north != initialDraft.north.degreesFromImageTopClockwise) {
                            add(HomePlanPatchOperation(op = "setNorth", degrees = north))
                        }
                        // Rooms are compared as whole lists, so a rename, type change, area edit,
                        // polygon drag, deletion or addition sends the full list in one
                        // replaceRooms operation.
                        if (confirmedRooms != initialDraft.rooms) add(HomePlanPatchOperation(op = "replaceRooms", rooms = confirmedRooms))
                    },
                )
            }.onSuccess { dismiss() }
                .onFailure { errorMessage = it.message }
        }
    }

    // Confirm is blocked while a save is running, when every room has been deleted, or when any
    // room's area text fails isAreaInputValid; one bad area entry is enough to disable the button.
    val canConfirm = !viewModel.isSavingPlan && rooms.isNotEmpty() && rooms.all { it.isAreaInputValid }

    // Elevators, shafts and equipment platforms don't count toward room areas.
    val areaRooms = rooms.filter { it.kind !in setOf("elevator", "shaft", "equipmentPlatform") }
    // True when rooms were added or removed, or when a kept room's areaM2 differs from the draft
    // room with the same id; a room with no draft match (a newly added one) counts as edited. This
    // lets areas the user completed be summed even when the draft summary said not all rooms were
    // labeled.
    val areasEdited = rooms.size != initialDraft.rooms.size || rooms.any { edit ->
        val original = initialDraft.rooms.firstOrNull { it.id == edit.id }
        original == null || edit.areaM2 != original.areaM2
    }
    // Number of counted rooms with a known area; it equals areaRooms.size only when every counted
    // room is labeled.
    val labeledAreaCount = areaRooms.mapNotNull { it.areaM2 }.size
    // A sum needs at least two counted rooms, all with areas, plus either the draft reporting
    // every recognized room labeled or the user having edited areas. Example: areas 12.0, 8.5 and
    // none give no sum; typing 5.0 into the third sets areasEdited and the sum becomes 25.5,
    // unless the draft carries an explicit total.
    val sumAvailable = areaRooms.size >= 2 && labeledAreaCount == areaRooms.size &&
        (initialDraft.areaSummary?.allRecognizedRoomsLabeled == true || areasEdited)
    // Picks the wording for an explicit total from its declared type; any other or missing type
    // falls back to the generic label.
    val areaTitlePrefix = when (initialDraft.areaSummary?.explicitTotalType) {
        "buildingArea" -> "图示建筑面积"
        "interiorArea" -> "图示套内面积"
        else -> "图示房屋面积"
    }
    val explicitTotalM2 = initialDraft.areaSummary?.explicitTotalM2
    // Precedence: an explicit total read from the drawing, then the computed sum, then a labeled
    // count such as 2/3, then the no-area message.
    val reviewAreaTitle = if (explicitTotalM2 != null) {
        "$areaTitlePrefix ${formatOneDecimal(explicitTotalM2)} ㎡"
    } else {
        val areas = areaRooms.mapNotNull { it.areaM2 }
        if (sumAvailable) {
            "图示区域面积合计 ${formatOneDecimal(areas.sum())} ㎡"
        } else if (areas.isNotEmpty()) {
            "已识别 ${areas.size}/${areaRooms.size} 个区域面积"
        } else {
            "图中未识别到明确面积"
        }
    }
    // Uses the same branch order as reviewAreaTitle, so the subtitle explains whichever figure the
    // title shows.
    val reviewAreaDetail = if (initialDraft.areaSummary?.explicitTotalM2 != null) {
        "以图上标注的总面积为准"
    } else {
        val labeledCount = areaRooms.mapNotNull { it.areaM2 }.size
        if (sumAvailable) {
            "按各房间标注相加，不含公摊"
        } else if (labeledCount > 0) {
            "标注不全，不算总面积"
        } else {
            "没有标注就不估算面积"
        }
    }

    // One issue for a boundary whose draft confidence is below 0.72, plus one per room flagged by
    // roomNeedsReview. The boundary confidence comes from the draft and is not changed by
    // dragging, so that issue stays counted; room issues drop as rooms are fixed.
    val reviewIssueCount = (
        if (initialDraft.selectedBoundary.confidence < 0.72) 1 else 0
        ) + rooms.count { roomNeedsReview(it) }
    // Drops warnings beginning with three fixed phrases about how north was found, since the north
    // card already shows that state; the unfiltered list still goes into reviewGeometry.
    val displayWarnings = initialDraft.warnings.filterNot {
        it.startsWith("未找到可靠朝向") || it.startsWith("已按明确指北标识") || it.startsWith("已采用建档时确认的图片北向")
    }

    // Null while no direction is chosen, which also marks the north below as absent.
    val centerDegrees = northDirection?.centerDegrees
    // Rebuilt on every recomposition from the edited state so the canvas shows each change at
    // once; parts the screen cannot edit (source, candidates, openings, fixtures, area summary,
    // warnings) pass through from the draft. North keeps the draft's confidence and source only
    // while the chosen center equals the draft reading; otherwise it gets confidence 1.0 and
    // source userPatch.
    val reviewGeometry = HomePlanGeometry(
        initialDraft.source,
        initialDraft.boundaryCandidates,
        HomePlanBoundary(
            initialDraft.selectedBoundary.id,
            boundaryPoints,
            initialDraft.selectedBoundary.confidence,
            initialDraft.selectedBoundary.source,
            annexIncluded,
        ),
        HomePlanNorth(
            centerDegrees,
            if (centerDegrees == initialDraft.north.degreesFromImageTopClockwise) initialDraft.north.confidence else 1.0,
            if (centerDegrees == initialDraft.north.degreesFromImageTopClockwise) initialDraft.north.source else "userPatch",
            centerDegrees != null,
        ),
        rooms.map { it.planRoom },
        initialDraft.openings,
        initialDraft.fixtures,
        initialDraft.areaSummary,
        initialDraft.warnings,
    )

    // Layers, bottom to top: the scrolling cards, the pinned confirm bar, the saving overlay while
    // a save runs, and the room type modal.
    Box(modifier = modifier.fillMaxSize().background(BiographyStyle.paperDeep)) {
        Column(Modifier.fillMaxSize()) {
            // Clears the view model's presentation flag before dismissing so the page state
            // matches the closed screen.
            ReviewTopBar {
                Analytics.click("top_bar_is_plan_review_presented")
                dismissKeyboard()
                viewModel.isPlanReviewPresented = false
                dismiss()
            }
            // The 120dp bottom padding lets the last card scroll clear of the confirm bar laid
            // over the bottom.
            Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(start = 14.dp, top = 6.dp, end = 14.dp, bottom = 120.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                BiographyGentle(Modifier.padding(horizontal = 10.dp)) {
                    // Shows the all-clear line when reviewIssueCount is zero, otherwise the number
                    // of uncertain items.
                    MtText(
                        if (reviewIssueCount == 0) "都认出来了；哪里不对，点「修改」。" else "有 $reviewIssueCount 处不太确定，已标出；其余可直接用。",
                        TodayType.serif(14f),
                        BiographyStyle.ink2,
                        lineSpacing = 3f,
                    )
                }

                val source = reviewGeometry.source
                // Image aspect ratio with each side clamped to at least 1 px, so a zero-sized
                // source cannot divide by zero; e.g. 1200 by 900 gives 1.333.
                val aspect = maxOf(1, source.widthPx).toFloat() / maxOf(1, source.heightPx)
                // Polygon of the selected room, or null when nothing is selected or the selected
                // room has been deleted.
                val selectedRoomPolygon = selectedRoomID?.let { id -> rooms.firstOrNull { it.id == id }?.polygon }

                ReviewCard {
                    Box(
                        Modifier.fillMaxWidth().heightIn(max = 460.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Handles appear only in edit modes: boundaryPoints is passed only while
                        // isBoundaryEditing is set, and points only while editingRoomID equals
                        // selectedRoomID. Tapping another room's glyph during an edit makes those
                        // differ, so the handles vanish until the edited room is selected again.
                        // Dragged room points are written to the currently selected room.
                        HomePlanCanvas(
                            imageData,
                            reviewGeometry,
                            null,
                            true,
                            Modifier.aspectRatio(aspect),
                            boundaryPoints = if (isBoundaryEditing) boundaryPoints else null,
                            onBoundaryChange = { boundaryPoints = it },
                            points = if (editingRoomID == selectedRoomID) selectedRoomPolygon else null,
                            onPointsChange = { points ->
                                selectedRoomID?.let { id -> updateRoom(id) { it.copy(polygon = points) } }
                            },
                        )
                    }
                    // The note appears in either edit mode, boundary or room.
                    if (isBoundaryEditing || editingRoomID != null) {
                        MtText("拖动控制点只会修正结构化几何，原图尺寸和比例保持不变。", TodayType.serif(12f), BiographyStyle.ink3)
                    }
                }

                // Card holding the north direction and the boundary controls, separated by a
                // hairline.
                ReviewCard {
                    CardTitle("北在图的哪一边")
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Falls back to the pending text whenever no direction is chosen.
                        MtText(northDirection?.northOnImageTitle ?: "北方位置待确认", TodayType.serif(16f, true), BiographyStyle.ink)
                        Spacer(Modifier.weight(1f))
                        // Same pill toggles the chooser open and closed; its label follows
                        // isNorthEditing.
                        QuietPill(if (isNorthEditing) "收起" else "修改") { isNorthEditing = !isNorthEditing }
                    }
                    if (isNorthEditing) {
                        // The chooser writes straight into northDirection, so the canvas and the
                        // confirm comparison update as soon as a direction is picked.
                        HomeNorthChooser(northDirection, { northDirection = it })
                    } else {
                        MtText("只用来把九宫铺到图上，不是房屋朝向。", TodayType.serif(12.5f), BiographyStyle.ink3)
                    }
                    Box(Modifier.fillMaxWidth().height(0.6.dp).background(BiographyStyle.hair))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                            MtText("宅体边界", TodayType.serif(16f, true), BiographyStyle.ink)
                            // Uses the same 0.72 threshold as reviewIssueCount, so this hint and
                            // the counted boundary issue always appear together.
                            if (initialDraft.selectedBoundary.confidence < 0.72) MtText("识别把握不高，建议看一眼", TodayType.serif(12f), AppTheme.warning)
                        }
                        Spacer(Modifier.weight(1f))
                        // Closing the edit mode keeps the dragged points; nothing is reverted.
                        QuietPill(if (isBoundaryEditing) "完成调整" else "调整边界") { isBoundaryEditing = !isBoundaryEditing }
                    }
                    if (isBoundaryEditing) {
                        // The annex switch is only reachable while the boundary is being edited,
                        // but its value persists after closing.
                        AppFormToggle(
                            "附属空间计入宅体边界",
                            "阳台、露台等空间属于实际宅体时开启",
                            annexIncluded,
                            { annexIncluded = it },
                            AppTheme.interactionAccent,
                        )
                    }
                }

                // Rooms that need a look stay listed while the full list is collapsed.
                val pending = rooms.filter { roomNeedsReview(it) || editingRoomID == it.id }
                // Forced open while a room is being edited so its edit panel stays visible even if
                // the user had collapsed the list.
                val expanded = isRoomsExpanded || editingRoomID != null

                ReviewCard {
                    // The trailing count includes every room, not only the ones counted toward
                    // area.
                    CardTitle("房间识别", "${rooms.size} 间")
                    Column(
                        Modifier.fillMaxWidth()
                            .background(BiographyStyle.paperDeep.opacity(0.7), ContinuousRoundedRectShape(12.dp))
                            .padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(3.dp),
                    ) {
                        MtText(reviewAreaTitle, HomeArrangementTypography.numeric(15.5f, FontWeight.Medium), BiographyStyle.ink)
                        MtText(reviewAreaDetail, TodayType.serif(12f), BiographyStyle.ink3, maxLines = 1, minScale = 0.85f)
                    }
                    // The collapsed view lists only rooms needing review; when none do, only the
                    // toggle row and the add button remain.
                    if (!expanded && pending.isNotEmpty()) {
                        Column(Modifier.fillMaxWidth()) {
                            pending.forEachIndexed { index, room ->
                                if (index > 0) {
                                    Box(Modifier.fillMaxWidth().height(0.6.dp).background(BiographyStyle.hair))
                                }
                                // Toggling the edit panel also selects the room so its polygon
                                // becomes draggable. Delete removes the room, clears editing
                                // whichever room was being edited, and clears the selection only
                                // if it pointed at this room.
                                RoomRow(
                                    room,
                                    editingRoomID == room.id,
                                    selectedRoomID == room.id,
                                    { selectedRoomID = room.id },
                                    {
                                        dismissKeyboard()
                                        editingRoomID = if (editingRoomID == room.id) null else room.id
                                        selectedRoomID = room.id
                                    },
                                    { transform -> updateRoom(room.id, transform) },
                                    {
                                        dismissKeyboard()
                                        roomKindPickerRoomID = room.id
                                    },
                                    {
                                        rooms = rooms.filter { it.id != room.id }
                                        editingRoomID = null
                                        if (selectedRoomID == room.id) selectedRoomID = null
                                    },
                                    dismissKeyboard,
                                )
                            }
                        }
                    }
                    // Turns the chevron from 0 to 180 degrees over 220 ms when the list opens, and
                    // back when it closes.
                    val chevronRotation by animateFloatAsState(
                        if (expanded) 180f else 0f,
                        tween(220, easing = EaseOut),
                        label = "roomsChevron",
                    )
                    Row(
                        Modifier.fillMaxWidth()
                            .semantics {
                                // Spoken label follows the expanded state, matching the visible
                                // text.
                                contentDescription = ChineseScript.display(if (expanded) "收起房间列表" else "展开逐间核对")
                            }
                            .plainClickable {
                                Analytics.click("rooms_card_is_rooms_expanded_toggle")
                                // Flips only the manual flag; while a room is being edited the
                                // list stays open regardless.
                                isRoomsExpanded = !isRoomsExpanded
                            }
                            .padding(vertical = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Overlapping stack of at most six room glyphs; a zIndex of 6 minus index
                        // puts the first room on top, e.g. index 0 gets 6 and index 5 gets 1.
                        Row(horizontalArrangement = Arrangement.spacedBy((-8).dp)) {
                            rooms.take(6).forEachIndexed { index, room ->
                                HomeRoomGlyph(room.kind, Modifier.zIndex((6 - index).toFloat()), 30f)
                            }
                        }
                        MtText(if (expanded) "收起" else "逐间核对", TodayType.serif(14f, true), BiographyStyle.ink2)
                        Spacer(Modifier.weight(1f))
                        HomeSymbolIcon(HomeSymbol.ChevronDown, 11.dp, BiographyStyle.ink3, Modifier.rotate(chevronRotation), HomeSymbolWeight.Semibold)
                    }
                    // Full list of every room, including ones that need no review.
                    if (expanded) {
                        Column(Modifier.fillMaxWidth()) {
                            rooms.forEachIndexed { index, room ->
                                if (index > 0) {
                                    Box(Modifier.fillMaxWidth().height(0.6.dp).background(BiographyStyle.hair))
                                }
                                // Same callbacks as in the collapsed list, applied to every room.
                                RoomRow(
                                    room,
                                    editingRoomID == room.id,
                                    selectedRoomID == room.id,
                                    { selectedRoomID = room.id },
                                    {
                                        dismissKeyboard()
                                        editingRoomID = if (editingRoomID == room.id) null else room.id
                                        selectedRoomID = room.id
                                    },
                                    { transform -> updateRoom(room.id, transform) },
                                    {
                                        dismissKeyboard()
                                        roomKindPickerRoomID = room.id
                                    },
                                    {
                                        rooms = rooms.filter { it.id != room.id }
                                        editingRoomID = null
                                        if (selectedRoomID == room.id) selectedRoomID = null
                                    },
                                    dismissKeyboard,
                                )
                            }
                        }
                    }
                    // Opens the list, then appends a room; the new room is selected but not put
                    // into edit mode.
                    Row(
                        Modifier.fillMaxWidth().height(40.dp)
                            .dashedContinuousBorder(
                                ContinuousRoundedRectShape(12.dp),
                                BiographyStyle.ink3.opacity(0.6),
                                1.dp,
                                floatArrayOf(5f, 4f),
                            )
                            .pressable {
                                Analytics.click("rooms_card_is_rooms_expanded")
                                isRoomsExpanded = true
                                addMissingRoom()
                            },
                        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        InkSymbol("plus", size = 13.dp, weight = FontWeight.Bold, color = BiographyStyle.ink2)
                        MtText("补充遗漏房间", TodayType.serif(13f, true), BiographyStyle.ink2)
                    }
                }

                // The warnings card is omitted entirely when every warning was filtered out or
                // none exist.
                if (displayWarnings.isNotEmpty()) {
                    ReviewCard { CardTitle("系统提示")
                        displayWarnings.forEach { w -> Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(6.dp)) { HomeSymbolIcon(HomeSymbol.InfoCircle, 13.dp, BiographyStyle.ink2, Modifier.padding(top = 2.dp)); MtText(w, TodayType.serif(13f), BiographyStyle.ink2) } } }
                }

                // Shown only after a failed confirm with a non-null message.
                errorMessage?.let { MtText(it, TodayType.serif(13f), AppTheme.danger, Modifier.fillMaxWidth().padding(horizontal = 10.dp)) }
            }
        }

        // Pinned to the bottom above the scroll content. The gradient fades the cards into the
        // bar, and the bottom padding adds the safe inset.
        Column(Modifier.align(Alignment.BottomCenter)) {
            Box(
                Modifier.fillMaxWidth().height(26.dp).background(
                    Brush.verticalGradient(listOf(BiographyStyle.paperDeep.opacity(0.0), BiographyStyle.paperDeep))
                )
            )
            Box(
                Modifier.fillMaxWidth().background(BiographyStyle.paperDeep)
                    .padding(start = 18.dp, end = 18.dp, bottom = 10.dp + LocalAppSafeInsets.current.bottom)
            ) {
                // Dimmed to 0.45 alpha and disabled together, both driven by canConfirm.
                HomeSealButton("确认户型", Modifier.alpha(if (canConfirm) 1f else 0.45f), HomeSymbol.Checkmark, isEnabled = canConfirm) {
                    Analytics.click("bottom_bar_confirm")
                    dismissKeyboard()
                    confirm()
                }
            }
        }

        // Covers the screen for the whole time isSavingPlan is set.
        if (viewModel.isSavingPlan) HomeConfirmSealOverlay()

        // Room type picker
        AppModal(
            roomKindPickerRoomID != null,
            { if (!it) roomKindPickerRoomID = null },
            AppModalConfiguration.fixed(500.dp),
            AppTheme.interactionAccent,
        ) {
            // Read once into a local so the selection callback uses a stable non-null id even
            // after the state is reset.
            val pickerRoomID = roomKindPickerRoomID
            val pickerRoom = pickerRoomID?.let { id -> rooms.firstOrNull { it.id == id } }
            // If the target room was deleted in the meantime, the modal shows no content.
            if (pickerRoomID != null && pickerRoom != null) {
                // Options are the titles of all RoomKindOption entries, with the room's current
                // type title marked as selected.
                AppOptionSelectionPanel(
                    "房间类型",
                    "选择与户型图中这个空间最接近的实际用途",
                    RoomKindOption.entries.map { it.title },
                    roomTypeTitle(pickerRoom.kind),
                    AppTheme.interactionAccent,
                    { roomKindPickerRoomID = null },
                ) { selected ->
                    RoomKindOption.entries.firstOrNull { it.title == selected }?.let { option ->
                        updateRoom(pickerRoomID) { it.copy(kind = option.rawValue) }
                    }
                    // The modal closes after any selection, even if the title matched no option
                    // and the room stayed unchanged.
                    roomKindPickerRoomID = null
                }
            }
        }

        // Records the screen view for analytics.
        TrackScreen(AnalyticsScreen.homePlanReview)
    }
}

/**
 * Raw kinds that RoomKindOption.fromRaw does not recognize get the pending-type title.
 */
private fun roomTypeTitle(kind: String): String = RoomKindOption.fromRaw(kind)?.title ?: "待确认"

/**
 * Flags a room with a blank name, the Unknown kind, invalid area text, or recognizer confidence
 * below 0.72. Rooms with no original (added by the user) use 1.0, so only the first three checks
 * can flag them.
 */
private fun roomNeedsReview(room: RoomEdit): Boolean =
    room.name.trimmingWhitespacesAndNewlines().isEmpty() ||
        room.kind == RoomKindOption.Unknown.rawValue ||
        !room.isAreaInputValid ||
        (room.original?.confidence ?: 1.0) < 0.72

/**
 * Back button on the left, a centered title, and a spacer the size of a button hit target on the
 * right so the title stays centered between equal widths.
 */
@Composable
private fun ReviewTopBar(onBack: () -> Unit) {
    val safe = LocalAppSafeInsets.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = safe.top)
            .padding(
                horizontal = AppTopBarMetrics.horizontalPadding - 6.dp,
                vertical = 0.dp,
            )
            .height(AppTopBarMetrics.height + 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        InkTopBarBackButton(
            onClick = onBack,
            emphasizeAsDelayAction = true,
            delayLabel = "稍后处理",
            accessibilityHint = "先离开，识别结果会保留",
        )
        MtText(
            text = "核对识别结果",
            style = TodayType.serif(17f, bold = true),
            color = BiographyStyle.ink,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.size(AppTopBarMetrics.buttonHitTargetSize))
    }
}

@Composable
private fun ReviewCard(content: @Composable () -> Unit) {
    // Each card shares one continuous rounded shape for the shadow, fill and border, so all three
    // line up.
    val shape = ContinuousRoundedRectShape(BiographyStyle.pageRadius)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .iosShadow(color = hex("2B2A52").opacity(0.07), radius = 14.dp, y = 6.dp, shape = shape)
            .background(BiographyStyle.paper, shape)
            .border(0.8.dp, Color.White.copy(alpha = 0.7f), shape)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        content()
    }
}

/**
 * Title followed by a hairline filling the remaining width, with an optional trailing label such
 * as a count.
 */
@Composable
private fun CardTitle(
    title: String,
    trailing: String? = null,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MtText(title, TodayType.serif(15f, bold = true), BiographyStyle.ink)
        Box(
            Modifier
                .weight(1f)
                .height(0.6.dp)
                .background(BiographyStyle.hair),
        )
        if (trailing != null) {
            MtText(
                trailing,
                HomeArrangementTypography.numeric(12.5f, FontWeight.Medium),
                BiographyStyle.ink3,
            )
        }
    }
}

/**
 * Compact rounded button; the symbol is optional and placed before the text, and the text never
 * wraps.
 */
@Composable
private fun QuietPill(text: String, symbol: HomeSymbol? = null, onClick: () -> Unit) {
    Row(
        Modifier
            .height(32.dp)
            .background(BiographyStyle.paperDeep, CircleShape)
            .border(0.6.dp, BiographyStyle.hair, CircleShape)
            .pressable(onClick = onClick)
            .padding(horizontal = 13.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        symbol?.let {
            HomeSymbolIcon(
                it,
                iconSize = 11.dp,
                color = BiographyStyle.ink2,
                weight = HomeSymbolWeight.Semibold,
            )
        }
        MtText(
            text = text,
            style = TodayType.serif(13f, bold = true),
            color = BiographyStyle.ink2,
            maxLines = 1,
            softWrap = false,
        )
    }
}

/**
 * Single-line text field whose keyboard Done action calls onDone; keyboardType lets the area field
 * ask for a decimal keyboard.
 */
@Composable
private fun ReviewField(
    value: String,
    placeholder: String,
    onValueChange: (String) -> Unit,
    keyboardType: KeyboardType = KeyboardType.Text,
    onDone: () -> Unit,
) {
    val shape = ContinuousRoundedRectShape(12.dp)
    val textStyle = TodayType.serif(15f).copy(color = BiographyStyle.ink)
    val keyboardOptions = KeyboardOptions(
        keyboardType = keyboardType,
        imeAction = ImeAction.Done,
    )
    val keyboardActions = KeyboardActions(onDone = { onDone() })
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        textStyle = textStyle,
        singleLine = true,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        cursorBrush = SolidColor(AppTheme.interactionAccent),
        modifier = Modifier
            .fillMaxWidth()
            .background(BiographyStyle.paper, shape)
            .border(0.8.dp, BiographyStyle.hair, shape),
        decorationBox = { inner ->
            Box(
                Modifier
                    .heightIn(min = 44.dp)
                    .padding(horizontal = 12.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                // The placeholder is drawn under the input only while the value is empty, so it
                // disappears with the first typed character.
                if (value.isEmpty()) {
                    MtText(text = placeholder, style = textStyle, color = Color(0x4D3C3C43), maxLines = 1)
                }
                inner()
            }
        },
    )
}

// Row for one room in the plan review: glyph, name, type and area; while [done] is set the edit panel is shown.
@Composable
private fun RoomRow(
    edit: RoomEdit, done: Boolean, highlighted: Boolean, onSelect: () -> Unit, onToggleDone: () -> Unit,
    onUpdate: ((RoomEdit) -> RoomEdit) -> Unit, onKindClick: () -> Unit, onDelete: () -> Unit, onFieldDone: () -> Unit,
) {
    // The row of glyph, labels and pill is always shown; the edit panel is added below it only
    // while done is true.
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Tapping the glyph selects the room so the canvas highlights it; it does not open
            // editing.
            Box(modifier = Modifier.size(44.dp).semantics { contentDescription = ChineseScript.display("在图上定位${edit.name}") }
                .plainClickable {
                    Analytics.click("room_row_selected_room_id")
                    onSelect()
                }, contentAlignment = Alignment.Center) {
                HomeRoomGlyph(kind = edit.kind, size = 38f, highlighted = highlighted)
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                MtText(edit.name, TodayType.serif(16f, true), BiographyStyle.ink)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    val meta = HomeArrangementTypography.numeric(11.5f, FontWeight.Medium)
                    // The type label is hidden when the name already contains the type title, so
                    // the same word is not shown twice.
                    if (!edit.name.contains(roomTypeTitle(edit.kind))) MtText(roomTypeTitle(edit.kind), meta, BiographyStyle.ink3)
                    // Area text appears only when an area is known.
                    edit.areaM2?.let { a -> MtText("图示 ${a.formatOneDecimal()}㎡", meta, BiographyStyle.ink3) }
                }
            }
            Spacer(Modifier.width(6.dp))
            // Shows the same flag that counts toward reviewIssueCount.
            if (roomNeedsReview(edit)) MtText("建议确认", TodayType.serif(12f, true), AppTheme.warning)
            QuietPill(if (done) "完成" else "修改", onClick = onToggleDone)
        }
        if (done) {
            Column(
                modifier = Modifier.fillMaxWidth().background(BiographyStyle.paperDeep.opacity(0.7), ContinuousRoundedRectShape(12.dp)).padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Each keystroke replaces the room through onUpdate, so the room name in the row
                // above changes as the user types.
                ReviewField(edit.name, "房间名称", { v -> onUpdate { it.copy(name = v) } }, onDone = onFieldDone)
                // Edits the raw text only; whether it counts as a valid area is decided by
                // RoomEdit's isAreaInputValid.
                ReviewField(
                    edit.areaM2Text, "图示面积 ㎡（未标注可留空）",
                    { v -> onUpdate { it.copy(areaM2Text = v) } }, KeyboardType.Decimal, onFieldDone,
                )
                // The warning stays while the text is invalid, and the confirm button stays
                // disabled for the same reason.
                if (!edit.isAreaInputValid) MtText(
                    "面积请填 0.5–1000.0 之间的数字，或清空保持未知",
                    TodayType.serif(12f), AppTheme.warning,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Opens the shared type modal for this room instead of an inline picker.
                    Row(
                        modifier = Modifier.heightIn(min = 40.dp).background(BiographyStyle.paper, ContinuousRoundedRectShape(12.dp))
                            .border(0.8.dp, BiographyStyle.hair, ContinuousRoundedRectShape(12.dp)).pressable {
                                Analytics.click("room_row_room_kind_picker_room_id")
                                onKindClick()
                            }.padding(horizontal = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically,
                    ) {
                        MtText("房间类型", TodayType.serif(14f, true), BiographyStyle.ink3)
                        MtText(roomTypeTitle(edit.kind), TodayType.serif(14f, true), BiographyStyle.ink)
                        HomeSymbolIcon(HomeSymbol.ChevronUpChevronDown, iconSize = 9.dp, color = BiographyStyle.ink3, weight = HomeSymbolWeight.Semibold)
                    }
                    Spacer(Modifier.weight(1f))
                    // Deletion happens at once, with no confirmation step.
                    Row(modifier = Modifier.heightIn(min = 40.dp).plainClickable {
                        Analytics.click("room_row_editing_room_id")
                        onDelete()
                    }, horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        HomeSymbolIcon(HomeSymbol.Trash, iconSize = 13.dp, color = AppTheme.danger, weight = HomeSymbolWeight.Bold)
                        MtText("删除误识别", TodayType.serif(13f, true), AppTheme.danger)
                    }
                }
            }
        }
    }
}
