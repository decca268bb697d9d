/*
 * Builds the parts of the family archive page from one `FamilyArchiveCtx`: the ink scene, the
 * paper under it, the top bar and the closing line. `Paper` reads the ctx's board to pick a
 * primary action and to fill four sections. State moves both ways: the ctx supplies expanded lists
 * and the pulse flag, and `Paper` reports the pairs section's position back through
 * `onPairsPositioned`. The private `Section`, `LinkRow` and `MoreToggle` give every list the same
 * layout.
 */
package com.belnorel.app.feature.profile.familyarchive

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.feature.profile.FamilyArchiveScene
import com.belnorel.app.feature.profile.FamilyArchiveSceneView
import com.belnorel.app.feature.profile.FamilyArchiveWords
import com.belnorel.app.feature.profile.deps.BiographyFigureStyle
import com.belnorel.app.feature.season.ScheduleMemoEntryContext
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.shared.pullStretchScene
import java.time.Instant
import java.time.LocalDateTime

/** The family ink scene: tapping a figure opens that member's biography, an empty place adds one. */
@Composable
internal fun SceneBlock(
    ctx: FamilyArchiveCtx,
    pageW: Dp,
    sceneH: Dp,
    pullPx: () -> Float,
    members: List<FamilyArchiveScene.Member>,
    bonds: List<FamilyArchiveScene.Bond>,
    climate: FamilyArchiveScene.Climate,
    now: LocalDateTime,
) {
    // The outer box fixes the layout size. The inner box carries `pullStretchScene`, so the scene
    // stretches with the pull distance while the space it takes stays the same. The distance is
    // passed as a function and read when the stretch is applied.
    Box(Modifier.size(pageW, sceneH)) {
        Box(Modifier.size(pageW, sceneH).pullStretchScene(sceneH, pullPx)) {
            // A slot tap resolves its id against `ctx.members`, and an id with no match does
            // nothing. An empty-place tap creates the first profile when there are no members, and
            // otherwise creates one for a relationship.
            FamilyArchiveSceneView(
                members = members,
                bonds = bonds,
                width = pageW,
                height = sceneH,
                climate = climate,
                onSlotTap = { id -> ctx.members.firstOrNull { it.id == id }?.let(ctx.onOpenProfileArchive) },
                onEmptyTap = if (ctx.members.isEmpty()) ctx.onCreateProfile else ctx.onCreateProfileForRelationship,
                time = now,
            )
            // The overlay stays transparent over the top 60% and fades to `paperDeep` at the
            // bottom edge, blending the scene into the paper below.
            Box(
                Modifier.size(pageW, sceneH).background(
                    Brush.verticalGradient(0.6f to Color.Transparent, 1f to BiographyStyle.paperDeep),
                ),
            )
        }
    }
}

/** The paper under the scene: headline, primary action, pairs, kept names, birthdays and members. */
@Composable
internal fun ColumnScope.Paper(ctx: FamilyArchiveCtx, pageW: Dp) {
    val board = ctx.board
    // Only painted profiles with a figure style add an object name to the headline; the others are
    // dropped.
    val objects = ctx.painted.mapNotNull { BiographyFigureStyle.forProfile(it)?.objectName }
    val pairs = board.pairs(ctx.anchor, ctx.others, ctx.members)
    val tones = board.toneCounts(ctx.members)
    // The primary action is derived from three facts: the member count, whether any pair already
    // has a result book, and whether any name has been kept.
    val state = FamilyArchiveContentState(
        profileCount = ctx.members.size,
        hasRelationshipResult = pairs.any { it.book != null },
        hasNamingHistory = board.nameCount > 0,
    )
    Column(Modifier.padding(horizontal = 24.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(FamilyArchiveWords.headline(objects, ctx.anchor?.name), color = BiographyStyle.ink, style = TodayType.serif(18f, true))
        // The unpaired count is `others.size` minus the paired count. For example, 4 others with 3
        // paired gives 1 unpaired.
        Text(
            FamilyArchiveWords.plain(ctx.members.size, board.pairedCount(ctx.anchor, ctx.others), ctx.others.size - board.pairedCount(ctx.anchor, ctx.others)),
            color = BiographyStyle.ink2,
            style = TodayType.serif(13.5f),
        )
        // When `todayLine` returns null, the tone line is left out.
        FamilyArchiveWords.todayLine(tones.good, tones.flat, tones.bad)?.let {
            Text(it, color = BiographyStyle.ink3, style = TodayType.serif(12.5f))
        }
        // Each action maps to a label and a callback. `OpenNaming` is wrapped in a lambda so the
        // surname is computed at tap time.
        state.primaryAction?.let { action ->
            val (label, run) = when (action) {
                FamilyArchivePrimaryAction.CreateProfile -> "建一份档案" to ctx.onCreateProfile
                FamilyArchivePrimaryAction.CreateAnotherProfile -> "加一位家人" to ctx.onCreateProfileForRelationship
                FamilyArchivePrimaryAction.OpenNaming -> "去起名字" to { ctx.onOpenNaming(ctx.surnameForNaming()) }
                FamilyArchivePrimaryAction.StartRelationship -> "合一合" to ctx.onOpenRelationship
                FamilyArchivePrimaryAction.ContinueRelationship -> "接着看合盘" to ctx.onOpenRelationship
            }
            LinkRow(label, run)
        }
    }
    // The section's y position in root coordinates is reported on each layout. The page uses it to
    // scroll this section into view.
    Section("两个人", Modifier.onGloballyPositioned { ctx.onPairsPositioned(it.positionInRoot().y) }) {
        if (pairs.isEmpty()) Text("再加一位家人，就能看两个人合不合。", color = BiographyStyle.ink3, style = TodayType.serif(13f))
        // The key "pairs" must match the one given to `MoreToggle`, because that shared key in
        // `expandedLists` controls how many rows are shown.
        ctx.shown(pairs, "pairs").forEach { pair ->
            val label = FamilyArchiveWords.parentChildLabel(pair.a, pair.b, pair.relationId)
                ?: FamilyArchiveWords.relationLabel(pair.relationId)
            // The detail line prefers the pair's headline, then a loading line while the board
            // loads this pair, and otherwise a "not compared yet" line.
            val line = pair.book?.head?.headline ?: if (board.isLoadingPair(pair)) "正在合…" else "还没合过"
            // Tapping hands the pair to `selectPartnerLeft`. Every pair row uses the same pulse
            // flag, so all of them highlight together.
            LinkRow("${pair.a.name} × ${pair.b.name}${label?.let { " · $it" }.orEmpty()}", { ctx.selectPartnerLeft(pair) }, line, ctx.pairsPulse)
        }
        MoreToggle(ctx, pairs.size, "pairs")
    }
    Section("收着的名字") {
        board.recentNames.forEach { entry ->
            LinkRow(entry.name + entry.pinyin?.let { " $it" }.orEmpty(), { ctx.onOpenNaming(ctx.surnameForNaming()) }, entry.meaning)
        }
        LinkRow("起一个名字", { ctx.onOpenNaming(ctx.surnameForNaming()) })
    }
    Section("快到的生日") {
        if (board.birthdays.isEmpty()) Text("近期没有家人的生日。", color = BiographyStyle.ink3, style = TodayType.serif(13f))
        // Birthdays are collapsed under the key "birthdays". A `daysUntil` of 0 reads as today,
        // and 5 reads as five days left. A tap opens a memo dated on that birthday.
        ctx.shown(board.birthdays, "birthdays").forEach { day ->
            LinkRow(
                "${day.name}${day.roleLabel?.let { " · $it" }.orEmpty()}",
                { ctx.onOpenScheduleMemo(ScheduleMemoEntryContext.directMemo(day.date, "${day.name}的生日")) },
                "${day.lunarText} · ${day.solarText} · ${if (day.daysUntil == 0) "就是今天" else "还有 ${day.daysUntil} 天"}",
            )
        }
        MoreToggle(ctx, board.birthdays.size, "birthdays")
    }
    Section("家里的人") {
        // Each member gets two rows: one opens the archive, showing today's tone word when the
        // board has a day book, and one opens that member's today reference.
        ctx.orderedMembers().forEach { profile ->
            LinkRow(profile.name, { ctx.onOpenProfileArchive(profile) }, board.dayBook(profile)?.day?.toneWord?.let { "今天「$it」" })
            LinkRow("看${profile.name}今天", { ctx.onOpenTodayReference(profile) })
        }
        LinkRow("加一位家人", ctx.onCreateProfileForRelationship)
        // The date picker opens on the current instant.
        LinkRow("挑个日子", { ctx.onOpenScheduleMemo(ScheduleMemoEntryContext.chooseDate(Instant.now())) })
    }
}

/** The closing line under the paper. */
@Composable
internal fun Tail() {
    Text("人物档案存在你的账号里；合盘与名字随账号同步。", color = BiographyStyle.ink3.copy(alpha = 0.8f), style = TodayType.serif(11f))
}

/** Back button and title, fading its backdrop in with [step]. */
@Composable
internal fun TopBar(ctx: FamilyArchiveCtx, step: Float, onDismiss: () -> Unit, topInset: Dp) {
    // The backdrop's alpha follows `step`, clamped to 0..1. A step of 0.5 gives a half-opaque
    // `paperDeep`, and 1.4 gives a fully opaque one. The top inset is padded before the fixed
    // height, so the bar's content sits below the status bar at full height.
    Row(
        Modifier
            .fillMaxWidth()
            .background(BiographyStyle.paperDeep.copy(alpha = step.coerceIn(0f, 1f)))
            .padding(top = topInset)
            .height(AppTopBarMetrics.height)
            .padding(horizontal = AppTopBarMetrics.horizontalPadding),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        InkGlyph(InkGlyphKind.Back, Modifier.pressable(onClick = onDismiss), color = BiographyStyle.ink)
        Text("家庭图谱 · ${ctx.members.size} 人", color = BiographyStyle.ink, style = TodayType.serif(16f, true))
    }
}

/**
 * The caller's modifier is applied before the padding, so a position callback on it measures the
 * whole section.
 */
@Composable
private fun Section(title: String, modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Column(modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(title, color = BiographyStyle.vermilion, style = TodayType.serif(13f, true))
        content()
    }
}

/**
 * The whole row is pressable. `highlighted` tints it `vermilionSoft`, and the detail text is
 * capped at two lines.
 */
@Composable
private fun LinkRow(title: String, onClick: () -> Unit, detail: String? = null, highlighted: Boolean = false) {
    Column(
        Modifier
            .fillMaxWidth()
            .pressable(onClick = onClick)
            .background(if (highlighted) BiographyStyle.vermilionSoft else Color.Transparent)
            .padding(vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(title, color = BiographyStyle.ink, style = TodayType.serif(15f, true))
        detail?.let { Text(it, color = BiographyStyle.ink3, style = TodayType.serif(12.5f), maxLines = 2) }
    }
}

@Composable
private fun MoreToggle(ctx: FamilyArchiveCtx, count: Int, key: String) {
    // Lists of up to `COLLAPSED_COUNT` items emit no toggle.
    if (count <= FamilyArchiveCtx.COLLAPSED_COUNT) return
    // The label comes from the list's key in `expandedLists`, and a tap flips that key through
    // `onToggleList`.
    val expanded = key in ctx.expandedLists
    Text(
        if (expanded) "收起" else "展开全部 $count 条",
        Modifier.pressable { ctx.onToggleList(key) }.padding(vertical = 6.dp),
        color = BiographyStyle.ink2,
        style = TodayType.serif(12.5f),
    )
}
