/*
 * Private composables for the home arrangement editor: a selectable intent row with a badge, a
 * suggestion row with a fixed tag, three panels that edit one layout item draft, and a read-only
 * selection field. None of the panels keeps state of its own. Each edit goes back to the caller
 * through a callback keyed by draft.id, and the caller must recompose with the updated draft
 * before the change shows. Most of them also call Analytics.ensureScreen with their own name each
 * time they compose.
 */
package com.belnorel.app.feature.tools.homearrangement

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.mindtrace.ui.MtText
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind

/**
 * A full-width choice row. When active is true it gets the tinted fill, the stronger outline, the
 * ink2 title colour and a trailing badge, all together.
 */
@Composable
private fun IntentRow(
    title: String,
    note: String,
    active: Boolean,
    onClick: () -> Unit,
) {
    // Not clickable, unlike IntentRow. Top alignment keeps the badge level with the title when the
    // detail text wraps.
    Analytics.ensureScreen("IntentRow")
    // One remembered shape serves both background and border, so the fill and the outline share
    // the same corners.
    val clickShape = remember { ContinuousRoundedRectShape(18.dp) }
    // indication = null removes the press ripple, and Role.Button still tells accessibility
    // services that the row is a button.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (active) BiographyStyle.paperTint else BiographyStyle.paper, clickShape)
            .border(0.8.dp, if (active) BiographyStyle.line else BiographyStyle.hair, clickShape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                role = Role.Button,
                onClick = onClick,
            )
            .padding(horizontal = 18.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted column takes whatever width is left, so a long title or note wraps inside
        // it instead of pushing the badge off the row.
        Column(verticalArrangement = Arrangement.spacedBy(4.dp), modifier = Modifier.weight(1f)) {
            MtText(
                title,
                TodayType.serif(16f, true),
                if (active) BiographyStyle.ink2 else BiographyStyle.ink,
            )
            MtText(note, TodayType.serif(13f, false), BiographyStyle.ink3)
        }
        // The badge is only composed for the active row, so an inactive row gives its whole width
        // to the text column.
        if (active) {
            MtText(
                "当前问题",
                TodayType.serif(12f, true),
                BiographyStyle.ink2,
                modifier = Modifier
                    .border(0.8.dp, BiographyStyle.line, ContinuousRoundedRectShape(12.dp))
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            )
        }
    }
}

/**
 * Shows one HomeSuggestion as static content with no click handler: an italic jade title over the
 * detail text, plus a fixed tag on the right.
 */
@Composable
private fun AiTipRow(suggestion: HomeSuggestion) {
    Analytics.ensureScreen("AiTipRow")
    val clickShape = remember { ContinuousRoundedRectShape(18.dp) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(BiographyStyle.paper, clickShape)
            .border(0.8.dp, BiographyStyle.hair, clickShape)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.weight(1f)) {
            EyebrowItalic(suggestion.title, color = BiographyStyle.jadeDeep)
            MtText(suggestion.detail, TodayType.serif(14f, false), BiographyStyle.ink2)
        }
        // The tag sits outside the weighted column, so it keeps its natural width and the detail
        // text wraps around it.
        MtText(
            "可发现",
            TodayType.serif(11f, true),
            BiographyStyle.jadeDeep,
            modifier = Modifier
                .background(BiographyStyle.jadeFill, ContinuousRoundedRectShape(999.dp))
                .padding(horizontal = 8.dp, vertical = 3.dp),
        )
    }
}

/**
 * Edits the draft's kind, label and note. Each control replaces exactly one field of the copy it
 * sends.
 */
@Composable
private fun LayoutKindPanel(
    draft: HomeLayoutItemDraft,
    onDraftValue: (String, HomeLayoutItemDraft) -> Unit,
) {
    Analytics.ensureScreen("LayoutKindPanel")
    FormSection("这一项是什么？") {
        // Each edit sends a whole copy of the draft as captured in this composition, keyed by
        // draft.id.
        KindPicker(selected = draft.kind, onSelect = { kind -> onDraftValue(draft.id, draft.copy(kind = kind)) })
        // The label field is single-line by default. An empty value is passed through as typed.
        EditorTextField(
            label = "名称（选填）",
            value = draft.label,
            onValueChange = { value -> onDraftValue(draft.id, draft.copy(label = value)) },
        )
        // singleLine = false lets the location note grow over several lines.
        EditorTextField(
            label = "位置说明（选填）",
            value = draft.note,
            singleLine = false,
            onValueChange = { value -> onDraftValue(draft.id, draft.copy(note = value)) },
        )
    }
}

/**
 * Lists the profile's zones and marks those whose ids are in draft.zoneIds.
 */
@Composable
private fun LayoutSectorPanel(
    profile: HomeProfile,
    draft: HomeLayoutItemDraft,
    onToggleZone: (String, String) -> Unit,
) {
    Analytics.ensureScreen("LayoutSectorPanel")
    FormSection("它占住哪几个区？") {
        // Only the draft id and the tapped zone id are sent, so the caller decides whether the
        // zone is added or removed.
        ZoneChipPicker(zones = profile.zones, selectedIds = draft.zoneIds, onToggle = { zoneId -> onToggleZone(draft.id, zoneId) })
    }
}

/**
 * Unlike LayoutKindPanel, edits here go through onDraftText as a transform. The caller applies it
 * to whatever draft it holds, not to the copy captured when this panel composed, so two quick
 * edits don't overwrite each other.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun LayoutSituationPanel(
    profile: HomeProfile,
    draft: HomeLayoutItemDraft,
    users: List<HomeUser>,
    sectorOptions: List<HomeSector>,
    onPickStairRun: (String) -> Unit,
    onDraftText: (String, (HomeLayoutItemDraft) -> HomeLayoutItemDraft) -> Unit,
    onToggleSpaceUser: (String) -> Unit,
) {
    Analytics.ensureScreen("LayoutSituationPanel")
    // The context is read here in composable scope because the click lambda below cannot read a
    // CompositionLocal.
    val context = LocalContext.current
    FormSection("想和 AI 聊什么？") {
        // Stair advice is offered only when kind is exactly "stair". A null stair counts as having
        // no difficulty.
        if (draft.kind == "stair") {
            // The hint text follows the same hasDifficulty check as the button label below, so the
            // two always agree.
            MtText(
                if (draft.stair?.hasDifficulty() == true) "已经按你的楼梯判断补上了几条先稳住路线的提示。"
                else "这里一般是楼梯。点一下，就能先生成一组保守提醒；要是不了解楼梯情况，也没关系。",
                TodayType.serif(13f, false),
                BiographyStyle.ink3,
            )
            // The action only seeds advice. Any stair run the agent picks comes back through
            // onPickStairRun and not through this panel.
            CornerEditorAction(label = if (draft.stair?.hasDifficulty() == true) "把楼梯提醒一次补全" else "补上楼梯提醒") {
                Analytics.click("layout_situation_panel_seed_stair_advice")
                // onPickStairRun is handed through unchanged, so the agent decides when and how
                // often it fires.
                HomeStairAdviceAgent.seedAdvice(context, profile, draft.id, onPickStairRun)
            }
        }
        FormSubheader("这件家具会影响谁？")
        // Linked users come first, then the chips for users who are not linked yet.
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // A link whose userId matches no entry in users is skipped silently and stays in the
            // draft.
            draft.spaceLinks.forEach { link ->
                val user = users.firstOrNull { candidate -> candidate.id == link.userId }
                if (user != null) {
                    // Each toggle flips one sector in that user's avoid or favor set. For example,
                    // avoid {"a"} toggled with "a" becomes {}, and toggled with "b" becomes
                    // {"a","b"}. The tone is simply replaced.
                    UserSpaceRow(
                        user = user,
                        sectorOptions = sectorOptions,
                        avoid = link.avoid,
                        favor = link.favor,
                        tone = link.tone,
                        onToggleAvoid = { sectorId -> onDraftText(draft.id) { it.copy(spaceLinks = it.spaceLinks.updateSpaceLink(user.id) { old -> old.copy(avoid = if (sectorId in old.avoid) old.avoid - sectorId else old.avoid + sectorId) }) } },
                        onToggleFavor = { sectorId -> onDraftText(draft.id) { it.copy(spaceLinks = it.spaceLinks.updateSpaceLink(user.id) { old -> old.copy(favor = if (sectorId in old.favor) old.favor - sectorId else old.favor + sectorId) }) } },
                        onToneChange = { next -> onDraftText(draft.id) { it.copy(spaceLinks = it.spaceLinks.updateSpaceLink(user.id) { old -> old.copy(tone = next) }) } },
                    )
                }
            }
            // The "link member" header and chips appear only while at least one user has no link
            // yet. When users is empty, nothing is shown.
            if (users.any { user -> draft.spaceLinks.none { link -> link.userId == user.id } }) {
                // This header is composed inside the same check as the chips, so it never shows
                // without at least one chip.
                MtText("关联成员", TodayType.serif(12f, true), BiographyStyle.ink3)
                // FlowRow wraps the member chips onto more lines when they don't fit on one.
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // This uses the same filter as the check above, so each chip offers only an
                    // unlinked user. Tapping it asks to add that user's link.
                    users.filter { user -> draft.spaceLinks.none { link -> link.userId == user.id } }.forEach { user ->
                        KindChip(selected = false, label = "${user.emoji} ${user.name}") { onToggleSpaceUser(user.id) }
                    }
                }
            }
        }
    }
}

/**
 * A read-only box that shows a label over a value and a forward glyph. It has no click handler, so
 * any tap handling must come from the surrounding layout.
 */
@Composable
private fun EditorSelectionField(label: String, value: String) {
    // The shape is built on every recomposition here, unlike the remembered shapes in the rows
    // above.
    val shape = ContinuousRoundedRectShape(12.dp)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 54.dp)
            .background(BiographyStyle.paper, shape)
            .border(0.8.dp, BiographyStyle.hair, shape)
            .padding(horizontal = 12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
    ) {
        // The label is drawn in the smaller, lighter style above the value.
        MtText(label, TodayType.serif(12f), BiographyStyle.ink3)
        // The minimum height of 54dp and centred vertical spacing keep the label and value as one
        // centred block when the box is taller than its content.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The weight and single line keep a long value from pushing the forward glyph off the
            // row.
            MtText(value, TodayType.serif(15f, true), BiographyStyle.ink, modifier = Modifier.weight(1f), maxLines = 1)
            InkGlyph(InkGlyphKind.Forward, size = 10.dp, color = BiographyStyle.ink3)
        }
    }
}
