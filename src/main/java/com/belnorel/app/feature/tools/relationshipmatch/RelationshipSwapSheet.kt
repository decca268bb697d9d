/*
 * Shows the "swap person" sheet for the relationship chart, where the user picks the left and
 * right people and then a relation. Before the sheet is shown, the host silently measures the
 * content and the confirm bar at a fixed width, then uses their combined height as the sheet's
 * fixed detent. The sheet is only presented once that height is known, and the height is cleared
 * when the sheet closes. A remembered RelationshipSwapDraft holds the edit state; SwapSheetContent
 * edits it, and SwapSheetBar passes it to onConfirm.
 */
package com.belnorel.app.feature.tools.relationshipmatch

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsScreen
import com.belnorel.app.core.analytics.TrackScreen
import com.belnorel.app.core.api.TodayCopy
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.LocalAppSafeInsets
import com.belnorel.app.design.iosShadow
import com.belnorel.app.design.pressable
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.profile.deps.BiographySealButton
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.shared.AppModal
import com.belnorel.app.shared.AppModalConfiguration
import com.belnorel.app.shared.AppModalDetent
import com.belnorel.app.shared.SFSymbolIcon
import kotlin.math.ceil

/** 关系排盘「切换人物」弹窗。
 * 高度预测量：在 0 尺寸的 `SubcomposeLayout` 里按 footerHeight 锁定列宽，测 content+bar 自然高度（向上取整到 dp）
 * + 24 + safeBottom → 作为固定高度 detent。测出之前不呈现 [AppModal]（避免错高闪跳）；关闭后清空重测。 */
@Composable
fun RelationshipSwapSheetHost(
    isPresented: Boolean,
    onPresentedChange: (Boolean) -> Unit,
    footerHeight: Dp,
    profiles: List<HomeProfile>,
    leftId: String,
    rightId: String,
    relation: String,
    options: List<RelationshipPairBook.RelationOption>,
    copy: TodayCopy,
    onConfirm: (HomeProfile, HomeProfile, String, Boolean, Boolean) -> Unit,
    onCreate: () -> Unit,
) {
    // The measured sheet height. Null means it has not been measured for the current presentation,
    // which both triggers the pre-measure pass and keeps AppModal hidden.
    var fit by remember { mutableStateOf<Dp?>(null) }
    // safeBottom 会叠在 sheet 根部 → 一并进预算
    val safeBottom = LocalAppSafeInsets.current.bottom

    // Clearing on dismiss makes the next presentation measure again, so new profiles or options
    // get a height that fits them.
    LaunchedEffect(isPresented) { if (!isPresented) fit = null }

    // ── 预测量（0 尺寸静默跑测量，避免渲染到屏上）──
    if (isPresented && fit == null) {
        // Zero size plus layout(0, 0) with no placements means the subcomposed children are
        // measured but never drawn on screen.
        SubcomposeLayout(Modifier.size(0.dp)) { _ ->
            // width 锁定为 footerHeight（min=max）
            val tight = Constraints(minWidth = footerHeight.roundToPx(), maxWidth = footerHeight.roundToPx())
            // This draft is built only for measuring, separate from the draft the sheet edits. The
            // height therefore reflects the initial selections, for example whether the relation
            // block is shown.
            val draft = RelationshipSwapDraft(profiles, leftId, rightId, relation, options)
            // Content and bar go into separate slot keys. .first() measures the first root node
            // each slot emits.
            val bs = subcompose("content") {
                SwapSheetContent(draft, copy, onCreate)
            }.first().measure(tight)
            val bb = subcompose("bar") {
                SwapSheetBar(draft, onConfirm)
            }.first().measure(tight)
            // Converts pixels to dp and rounds up so the content is never clipped. Example: 700px
            // + 130px at density 3 gives 276.67, which rounds up to 277dp; adding 24dp and a 34dp
            // safeBottom gives 335dp.
            fit = ceil((bs.height + bb.height).toDouble() / density).toFloat().dp + 24.dp + safeBottom
            layout(0, 0) {}
        }
    }

    // The configuration is rebuilt only when fit changes. The 520dp fallback is never shown,
    // because presentation waits for fit. The measured height is both a detent and the starting
    // detent, and Large is the second option.
    val config = remember(fit) {
        val h = fit ?: 520.dp
        AppModalConfiguration(
            listOf(AppModalDetent.Height(h), AppModalDetent.Large),
            AppModalDetent.Height(h),
            backgroundColor = BiographyStyle.paperDeep,
        )
    }
    // Shown only while the caller wants it presented and a measured height exists.
    AppModal(isPresented && fit != null, onPresentedChange, config) {
        // Remembered so picks survive recomposition inside the sheet; the parameters are read only
        // when the draft is first created.
        val draft = remember { RelationshipSwapDraft(profiles, leftId, rightId, relation, options) }
        TrackScreen(AnalyticsScreen.relationshipSwap)
        // drawBehind paints a rectangle starting at the column's bottom edge and as tall as
        // safeBottom, extending the deep colour into the inset area beneath.
        Column(
            Modifier
                .fillMaxSize()
                // 底部安全区补 deep 色
                .drawBehind { drawRect(BiographyStyle.paperDeep, topLeft = Offset(0f, size.height), size = Size(size.width, safeBottom.toPx())) }
                .background(BiographyStyle.paperDeep),
        ) {
            // The weighted scroll area takes the leftover height, so the bar stays pinned at the
            // bottom even at the Large detent.
            Column(
                Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState()),
            ) {
                SwapSheetContent(draft, copy, onCreate)
            }
            SwapSheetBar(draft, onConfirm)
        }
    }
}

/** 底部「去合盘」栏：deep 底，顶部投影 */
@Composable
internal fun SwapSheetBar(
    draft: RelationshipSwapDraft,
    onConfirm: (HomeProfile, HomeProfile, String, Boolean, Boolean) -> Unit,
) {
    // Read once so the dimming and the tap guard agree.
    val ready = draft.ready
    Box(
        // 投影：Y 向上（-2）+ 黑 0.06 + 模糊 6
        Modifier
            .fillMaxWidth()
            .iosShadow(Color.Black.copy(alpha = 0.06f), 6.dp, 0.dp, (-2).dp, RectangleShape)
            .background(BiographyStyle.paperDeep)
            .padding(horizontal = 24.dp)
            .padding(top = 12.dp, bottom = 10.dp)
            .alpha(if (ready) 1f else 0.4f),
    ) {
        BiographySealButton("去合盘", symbol = "arrow.right") {
            // The button is only dimmed, not disabled, so taps arrive here while not ready and are
            // dropped.
            if (!ready) return@BiographySealButton
            Analytics.click("confirm_bar_confirm")
            val l = draft.left; val r = draft.right
            // The argument order is left, right, relation, touched, reset. The null check is
            // needed because the draft's sides are nullable.
            if (l != null && r != null) onConfirm(l, r, draft.relation, draft.touched, draft.reset)
        }
    }
}

/**
 * Builds the title, the two side slots with the swap button, chips for choosing the person on the
 * side being edited, and the relation block when it applies.
 */
@Composable
internal fun SwapSheetContent(
    draft: RelationshipSwapDraft,
    copy: TodayCopy,
    onCreate: () -> Unit,
) {
    val left = draft.left
    val right = draft.right
    Column(Modifier.fillMaxWidth().padding(horizontal = 24.dp).padding(bottom = 16.dp)) {
        Text(copy.t("swapTitle", "换一换"), Modifier.padding(top = 30.dp), BiographyStyle.ink,
            style = TodayType.serif(18f, true))

        Row(
            Modifier.fillMaxWidth().padding(top = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Slot(draft, left = true, label = "画左", name = left?.name, Modifier.weight(1f))
            // Swapping sides is enabled only when the draft is ready; otherwise the button is
            // dimmed and pressable is disabled.
            val readyV = draft.ready
            Box(
                Modifier.size(34.dp)
                    .alpha(if (readyV) 1f else 0.4f)
                    .pressable(enabled = readyV) {
                        Analytics.click("side_swap_sides"); draft.swapSides()
                    }
                    .background(BiographyStyle.paper, CircleShape).border(0.8.dp, BiographyStyle.hair, CircleShape)
                    .semantics { contentDescription = ChineseScript.display("画左画右两个人对调"); role = Role.Button },
                contentAlignment = Alignment.Center,
            ) { SFSymbolIcon("arrow.left.arrow.right", 12.dp, BiographyStyle.ink, weight = FontWeight.Bold) }
            Slot(draft, left = false, label = "画右", name = right?.name, Modifier.weight(1f))
        }

        val edLeft = draft.editingLeft
        SwapLabel(if (edLeft) copy.t("swapLeft", "画左边的人") else copy.t("swapRight", "画右边的人"))
        val current = if (edLeft) draft.leftId else draft.rightId
        val sideLabel = if (edLeft) "画左边" else "画右边"
        // Leaves out the person chosen on the other side so one profile can't fill both. Example:
        // with profiles A, B and C, editing left with B on the right gives chips A and C.
        val chips = draft.profiles.filter { it.id != (if (edLeft) draft.rightId else draft.leftId) }.map { p ->
            val sel = p.id == current
            FlowChip(p.id, p.name, sel, "${sideLabel}${if (sel) "是" else "选"}${p.name}")
        }
        // The same chip row serves both sides; the tap goes to whichever side is being edited.
        FlowChips(chips, onTap = { id ->
            if (edLeft) draft.pickLeft(id) else draft.pickRight(id)
        }, onCreate = onCreate, createLabel = copy.t("btnCreate", "加一个人"))

        // 关系 block · 左右都已选且有关系选项才出
        if (left != null && right != null && draft.options.isNotEmpty()) RelationBlock(draft, copy, left, right)
    }
}

/** 关系 block：选关系 flow + 说法预览 + 复位 / 默认提示 */
@Composable
private fun RelationBlock(
    draft: RelationshipSwapDraft,
    copy: TodayCopy,
    left: HomeProfile,
    right: HomeProfile,
) {
    // The relation derived from the two profiles. Choosing "restore from profile" brings it back.
    val storedDefault = RelationshipPairViewModel.defaultRelation(left, right)
    // The "this is your choice" row shows if the user picked a relation or the pair has a stored
    // relation, unless a restore has just happened.
    val remembered = !draft.reset && (draft.touched || RelationshipPairViewModel.hasStoredRelation(left, right))

    SwapLabel(copy.t("relationTitle", "{b}是{a}的……", mapOf("a" to left.name, "b" to right.name)))
    // Tapping a relation marks the draft as touched and clears reset, which switches the hint to
    // the remembered row.
    FlowChips(draft.options.map { o ->
        FlowChip(o.id, o.label, o.id == draft.relation, "关系选「${o.label}」")
    }, onTap = { id -> draft.relation = id; draft.touched = true; draft.reset = false })

    // 说法预览（按 draft.relation = 草稿选中）
    val row = draft.options.firstOrNull { it.id == draft.relation }
    // The "general" option shows no preview sentence. For other options, {a} and {b} in the
    // sentence are replaced with the left and right names.
    if (row != null && row.id != "general") {
        Text(
            row.sentence.replace("{a}", left.name).replace("{b}", right.name),
            Modifier.padding(top = 10.dp),
            BiographyStyle.ink2,
            style = TodayType.serif(13f),
        )
    }
    when {
        // 未复位，且用户已手选过 ∨ 本对有存档关系 → 提示 +「按档案里的」复位
        remembered -> {
            // Shown when remembered is true, offering a restore link next to the note.
            Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("这是你选的关系", style = TodayType.serif(12.5f), color = BiographyStyle.ink3)
                Text("按档案里的角色", Modifier.pressable {
                    Analytics.click("relation_block_relation")
                    // Restoring sets reset, which forces remembered to false until the next chip
                    // tap. The hint then falls through to the profile-derived or "can't tell"
                    // text.
                    draft.relation = storedDefault; draft.touched = false; draft.reset = true
                }.semantics { contentDescription = ChineseScript.display("恢复成档案里的角色关系"); role = Role.Button }, style = TodayType.serif(12.5f, true), color = BiographyStyle.vermilion)
            }
        }
        // 有用档案按出的关系 → 预填提示
        storedDefault != "general" -> Text(
            "已按档案里的角色带上「${draft.options.firstOrNull { it.id == storedDefault }?.label ?: ""}」，想换直接选。",
            Modifier.padding(top = 8.dp), color = BiographyStyle.ink3, style = TodayType.serif(12.5f),
        )
        // 档案无角色信息可推 → 提示你来选
        else -> Text(
            "档案里看不出他们的关系，你来选。",
            Modifier.padding(top = 8.dp), color = BiographyStyle.ink3, style = TodayType.serif(12.5f),
        )
    }
}

/**
 * A side card is highlighted when it is the side being edited, and tapping it makes it the edited
 * side. With no person chosen, it shows a placeholder name in lighter ink.
 */
@Composable
private fun Slot(draft: RelationshipSwapDraft, left: Boolean, label: String, name: String?, modifier: Modifier) {
    val sel = draft.editingLeft == left
    val shape = ContinuousRoundedRectShape(14.dp)
    Column(
        modifier
            .pressable { Analytics.click("slot_editing"); draft.editingLeft = left }
            .clip(shape)
            .background(if (sel) BiographyStyle.vermilionSoft else BiographyStyle.paper)
            .border(0.8.dp, if (sel) BiographyStyle.vermilion.copy(alpha = 0.6f) else BiographyStyle.hair, shape)
            .padding(horizontal = 14.dp, vertical = 10.dp)
            .semantics { contentDescription = ChineseScript.display("${label}：${name ?: "待选"}，点一下换这一边的人"); role = Role.Button; selected = sel },
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        Text(label, style = TodayType.serif(11f), color = if (sel) BiographyStyle.vermilion else BiographyStyle.ink3)
        ShrinkText(name ?: "待选", TodayType.serif(19f, true), color = if (name == null) BiographyStyle.ink3 else BiographyStyle.ink, minScale = 0.7f)
    }
}

/**
 * Shared section heading for the person picker and the relation block, so their spacing matches.
 */
@Composable
private fun SwapLabel(label: String) {
    Text(label, Modifier.padding(top = 18.dp, bottom = 10.dp), BiographyStyle.ink2, style = TodayType.serif(13f, true))
}
