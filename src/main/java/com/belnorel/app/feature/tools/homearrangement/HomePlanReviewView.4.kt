package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.plainClickable
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.mindtrace.ui.MtText

// Row for one room in the plan review: glyph, name, type and area; while [done] is set the edit panel is shown.
@Composable
private fun RoomRow(
    edit: RoomEdit, done: Boolean, highlighted: Boolean, onSelect: () -> Unit, onToggleDone: () -> Unit,
    onUpdate: ((RoomEdit) -> RoomEdit) -> Unit, onKindClick: () -> Unit, onDelete: () -> Unit, onFieldDone: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The 44dp glyph box is the tap target for locating the room on the plan. Its
            // description names the room because the glyph itself has no text.
            Box(modifier = Modifier.size(44.dp).semantics { contentDescription = ChineseScript.display("在图上定位${edit.name}") }
                .plainClickable {
                    Analytics.click("room_row_selected_room_id")
                    onSelect()
                }, contentAlignment = Alignment.Center) {
                HomeRoomGlyph(kind = edit.kind, sizeDp = 38f, highlighted = highlighted)
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                MtText(edit.name, TodayType.serif(16f, true), BiographyStyle.ink)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    val meta = HomeArrangementTypography.numeric(11.5f, FontWeight.Medium)
                    // The type title is left out when the room name already contains it, so a name
                    // that includes its type isn't followed by the same words again.
                    if (!edit.name.contains(roomTypeTitle(edit.kind))) MtText(roomTypeTitle(edit.kind), meta, BiographyStyle.ink3)
                    // The area line is shown only when `areaM2` is non-null, so an unknown area
                    // shows no placeholder.
                    edit.areaM2?.let { a -> MtText("图示 ${a.formatOneDecimal()}㎡", meta, BiographyStyle.ink3) }
                }
            }
            Spacer(Modifier.width(6.dp))
            // The review hint sits beside the pill, so a flagged room is visible without opening
            // the panel.
            if (roomNeedsReview(edit)) MtText("建议确认", TodayType.serif(12f, true), AppTheme.warning)
            // The pill reads "完成" while the edit panel is open and "修改" while it is closed, and
            // toggles between them.
            QuietPill(if (done) "完成" else "修改", onClick = onToggleDone)
        }
        if (done) {
            Column(
                modifier = Modifier.fillMaxWidth().background(BiographyStyle.paperDeep.opacity(0.7), ContinuousRoundedRectShape(12.dp)).padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The update passes a transform and copies from its argument rather than from
                // `edit`, so the change applies to the caller's current value instead of the
                // snapshot this row was composed with.
                ReviewField(edit.name, "房间名称", { v -> onUpdate { it.copy(name = v) } }, onDone = onFieldDone)
                ReviewField(
                    edit.areaM2Text, "图示面积 ㎡（未标注可留空）",
                    { v -> onUpdate { it.copy(areaM2Text = v) } }, KeyboardType.Decimal, onFieldDone,
                )
                // This is only a warning under the field. Typing is never blocked, and the warning
                // stays until the text passes `isAreaInputValid`.
                if (!edit.isAreaInputValid()) MtText(
                    "面积请填 0.5–1000.0 之间的数字，或清空保持未知",
                    TodayType.serif(12f), AppTheme.warning,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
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
                        HomeSymbolIcon(HomeSymbol.ChevronUpChevronDown, sizeDp = 9.dp, tint = BiographyStyle.ink3, weight = HomeSymbolWeight.Semibold)
                    }
                    // This flexible spacer pushes the delete action to the trailing edge, away
                    // from the type picker.
                    Spacer(Modifier.weight(1f))
                    Row(modifier = Modifier.heightIn(min = 40.dp).plainClickable {
                        Analytics.click("room_row_editing_room_id")
                        onDelete()
                    }, horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                        HomeSymbolIcon(HomeSymbol.Trash, sizeDp = 13.dp, tint = AppTheme.danger, weight = HomeSymbolWeight.Bold)
                        MtText("删除误识别", TodayType.serif(13f, true), AppTheme.danger)
                    }
                }
            }
        }
    }
}
