package com.belnorel.app.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.i18n.VerbatimText
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.hex
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.profile.deps.BiographyFigureSeal
import com.belnorel.app.feature.profile.deps.BiographyFigureStyle
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.shared.AppActionItem
import com.belnorel.app.shared.AppActionRole
import com.belnorel.app.shared.appTapOrLongPressMenu

// One row of the profile list: seal or avatar, name, role, meta line and a
// "set as current" button; tapping opens the biography, long press shows a menu.
@Composable
private fun PersonRow(
    profile: HomeProfile,
    isCurrent: Boolean,
    board: ProfileHubBoard,
    onRead: (HomeProfile) -> Unit,
    onSetCurrent: (HomeProfile) -> Unit,
    onDelete: (HomeProfile) -> Unit,
) {
    // A null style means no seal, and the plain lettered circle below is drawn in its place.
    val style = BiographyFigureStyle.forProfile(profile)
    Row(
        Modifier.fillMaxWidth().padding(vertical = 11.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only this inner row takes tap and long press, so the trailing "设为当前" button stays a
        // separate target and tapping it never opens the biography.
        Row(
            Modifier
                .weight(1f)
                .semantics { contentDescription = ChineseScript.display("看" + profile.name + "的小传") }
                .appTapOrLongPressMenu({ onRead(profile) }, profile.roleLabel ?: "档案", profile.name) {
                    buildList {
                        // The menu drops "设为当前" for the current profile, just as the trailing
                        // button is hidden at 128.
                        if (!isCurrent) {
                            add(AppActionItem("设为当前", "checkmark.circle") { onSetCurrent(profile) })
                        }
                        add(AppActionItem("看小传", "book.closed") { onRead(profile) })
                        // Delete is offered for every profile, the current one included.
                        add(AppActionItem("删除这份档案", "trash", AppActionRole.Destructive) { onDelete(profile) })
                    }
                },
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (style != null) {
                BiographyFigureSeal(style, 38.dp)
            } else {
                Box(
                    Modifier.size(38.dp).background(hex("EBE4D6"), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // Only the first Char of avatarText is shown; an empty avatarText leaves the
                    // circle blank.
                    VerbatimText(
                        profile.avatarText.take(1),
                        color = BiographyStyle.ink2,
                        style = TodayType.serifFixed(15f, true),
                    )
                }
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The name gets the remaining width and is cut with an ellipsis first, so the
                    // role label and the "当前" tag keep their full size.
                    Text(
                        profile.name,
                        Modifier.weight(1f),
                        color = BiographyStyle.ink,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = TodayType.serif(16f, true),
                    )
                    profile.roleLabel?.let { roleLabel ->
                        Text(
                            roleLabel,
                            color = BiographyStyle.ink3,
                            maxLines = 1,
                            style = TodayType.serifFixed(11f),
                        )
                    }
                    if (isCurrent) {
                        Text(
                            "当前",
                            Modifier
                                .border(0.8.dp, BiographyStyle.vermilion.copy(alpha = 0.7f), RoundedCornerShape(3.dp))
                                .padding(6.dp, 2.dp),
                            color = BiographyStyle.vermilion,
                            style = TodayType.serifFixed(10f, true),
                        )
                    }
                }
                Text(
                    personMeta(profile, style, board),
                    color = BiographyStyle.ink3,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = TodayType.serif(12.5f),
                )
            }
            InkGlyph(InkGlyphKind.Forward, size = 11.dp, color = BiographyStyle.ink3)
        }
        // Hidden for the current profile, whose row shows the "当前" tag instead.
        if (!isCurrent) {
            Text(
                "设为当前",
                Modifier
                    .semantics { contentDescription = ChineseScript.display("把" + profile.name + "设为当前") }
                    .pressable {
                        // The click is logged only from this button; choosing "设为当前" from the
                        // long-press menu calls onSetCurrent without logging it.
                        Analytics.click("items_select_profile")
                        onSetCurrent(profile)
                    }
                    .background(BiographyStyle.vermilion.copy(alpha = 0.08f), CircleShape)
                    .border(0.7.dp, BiographyStyle.vermilion.copy(alpha = 0.3f), CircleShape)
                    .padding(10.dp, 6.dp),
                color = BiographyStyle.vermilion,
                maxLines = 1,
                style = TodayType.serifFixed(12f, true),
            )
        }
    }
}
