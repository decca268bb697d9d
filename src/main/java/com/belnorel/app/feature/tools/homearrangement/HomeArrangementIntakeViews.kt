/*
 * Builds the Compose screens of the home arrangement tool: an empty-state prompt, a not-connected
 * or deleted state with one action button, the floor-plan intake form, and a list for switching
 * between houses. All of them read state from HomeArrangementViewModel, such as intakeImageData,
 * intakeDraft, recognitionTask, houses, canWriteRemote and hasCreatedIntakeHouse. User actions go
 * back either to view-model methods or to callbacks the caller passes in. Intake is a fixed
 * sequence: pick an image, confirm north, optionally name the house, then start recognition, and
 * the start button stays disabled until the first two are done. Each tap handler logs
 * Analytics.click before it calls the action.
 */
package com.belnorel.app.feature.tools.homearrangement

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.analytics.AnalyticsScreen
import com.belnorel.app.core.analytics.TrackScreen
import com.belnorel.app.design.AppTheme
import com.belnorel.app.design.BiographyStyle
import com.belnorel.app.design.ContinuousRoundedRectShape
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.design.plainClickable
import com.belnorel.app.feature.mindtrace.ui.MtText
import com.belnorel.app.ink.InkGlyph
import com.belnorel.app.ink.InkGlyphKind
import com.belnorel.app.ink.InkGlyphWeight
import com.belnorel.app.shared.rememberAppKeyboardDismiss

/**
 * Shown when there is no house yet: three example rows of what the tool reports, then a button
 * that starts creation. The layout is static and its only input is the view model used by the
 * button.
 */
@Composable
internal fun HomeEmptyPaper(viewModel: HomeArrangementViewModel) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        MtText(
            text = "拍一张户型图，元气告诉你",
            style = TodayType.serif(size = 15f),
            color = BiographyStyle.ink2,
            modifier = Modifier.padding(top = 20.dp),
        )
        Column(
            modifier = Modifier.padding(top = 20.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            EmptyValueRow(
                direction = HomeDirection.southeast,
                title = "每个房间落在哪一方",
                detail = "比如卧室在东南，厨房在西北",
            )
            EmptyValueRow(
                direction = HomeDirection.northeast,
                title = "哪一角缺了，要不要紧",
                detail = "比如东北角缺了一块，摆盆绿植",
            )
            EmptyValueRow(
                direction = HomeDirection.center,
                title = "今年哪一处要多照看",
                detail = "比如今年东南的卧室，多留心",
            )
        }
        // The click is logged first and then beginCreate() is called. Which screen follows depends
        // on how the view model changes state in response.
        HomeSealButton(
            title = "拍一张户型图，安第一座宅",
            modifier = Modifier.padding(top = 28.dp),
            symbol = HomeSymbol.Camera,
        ) {
            Analytics.click("empty_paper_begin_create")
            viewModel.beginCreate()
        }
        HomeGentleText(
            text = "一张图、指北、起名；图确认后即删，不发给任何 AI。",
            size = 12f,
            color = BiographyStyle.ink3,
            modifier = Modifier.padding(top = 12.dp),
        )
    }
}

/**
 * Purely visual row: an unhighlighted 38-size badge for the given direction beside a bold title
 * and a smaller detail line. It has no callbacks.
 */
@Composable
private fun EmptyValueRow(direction: HomeDirection, title: String, detail: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
        HomePalaceBadge(direction = direction, size = 38f, highlighted = false)
        Column(verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.Start) {
            MtText(text = title, style = TodayType.serif(size = 18f, bold = true), color = BiographyStyle.ink)
            HomeGentleText(text = detail, size = 13f, color = BiographyStyle.ink3)
        }
    }
}

/**
 * Three states come from two flags, and isConnecting is tested before isDeleted wherever both are
 * checked. If both are true, the headline and button title show the connecting text and the button
 * is disabled. The body text, the symbol and isPrimary still follow isDeleted.
 */
@Composable
internal fun HomeNotConnectedPaper(
    message: String,
    isConnecting: Boolean,
    isDeleted: Boolean,
    onRetry: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp)
            .padding(top = 10.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        MtText(
            text = when {
                isConnecting -> "正在连上本机资料。"
                isDeleted -> "账号与数据已删除。"
                else -> "房子还在路上。"
            },
            style = TodayType.serif(size = 22f, bold = true),
            color = BiographyStyle.ink,
        )
        // When isDeleted is true, the message argument is ignored and a fixed explanation is shown
        // instead.
        MtText(
            text = if (isDeleted) {
                "删除后不会自动新建本机资料。要继续用住居环境，先建立一份新的本机资料，宅档会保存在这台设备。"
            } else {
                message
            },
            style = TodayType.serif(size = 15f),
            color = BiographyStyle.ink2,
            lineSpacing = 5f,
        )
        // The same onRetry callback serves both "try again" and "create a new local profile". The
        // caller decides what happens based on its own state.
        HomeSealButton(
            title = when {
                isConnecting -> "连接中"
                isDeleted -> "建立新的本机资料"
                else -> "再试一次"
            },
            modifier = Modifier
                .then(if (isDeleted) Modifier else Modifier.widthIn(max = 140.dp))
                .padding(top = 8.dp)
                .alpha(if (isConnecting) 0.6f else 1f),
            symbol = if (isDeleted) HomeSymbol.PersonCropCircleBadgePlus else null,
            isPrimary = isDeleted,
            isEnabled = !isConnecting,
        ) {
            Analytics.click("not_connected_paper_retry_connection")
            onRetry()
        }
    }
}

/**
 * Intake form: it derives what is still missing from the view model, shows any recognition
 * failure, hosts the image/north/name sheet, and offers start and cancel actions. isPlanBusy comes
 * from the caller and disables both starting and the editing controls inside the sheet.
 */
@Composable
internal fun HomeIntakePaper(
    viewModel: HomeArrangementViewModel,
    isPlanBusy: Boolean,
    onPickIntakePhoto: () -> Unit,
) {
    val hasImage = viewModel.intakeImageData != null
    // This is a plain string comparison with "failed". If there is no recognitionTask, the safe
    // call gives null, so failed is false.
    val failed = viewModel.recognitionTask?.status == "failed"
    val dismissKeyboard = rememberAppKeyboardDismiss()

    // Items are added in a fixed order, image first and then north. With both missing, the hint
    // reads "还差：选一张图、指北". The house name is never required, so an empty name does not block
    // starting.
    val missing = buildList {
        if (viewModel.intakeImageData == null) add("选一张图")
        if (!viewModel.intakeDraft.isNorthConfirmed) add("指北")
    }
    // Starting needs both prerequisites and no plan work in progress. If canStart is false, the
    // button is disabled and dimmed to 0.45 alpha.
    val canStart = missing.isEmpty() && !isPlanBusy

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(top = 14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            HomeGentleText(
                text = "一张图加一个方向，马上看每个房间落在哪一方。",
                size = 15f,
                color = BiographyStyle.ink2,
            )
            // The failure text appears only when the task status is "failed" and the task carries
            // a non-null message. A failed task without a message shows nothing extra.
            val failureMessage = viewModel.recognitionTask?.failureMessage
            if (failed && failureMessage != null) {
                MtText(
                    text = failureMessage,
                    style = TodayType.serif(size = 13f),
                    color = BiographyStyle.vermilion,
                )
            }
        }

        Column(
            modifier = Modifier
                .padding(horizontal = 14.dp)
                .padding(top = 22.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            HomeSheet {
                IntakeImageSheet(
                    model = viewModel,
                    hasImage = hasImage,
                    isPlanBusy = isPlanBusy,
                    onPick = onPickIntakePhoto,
                )
            }

            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                if (missing.isNotEmpty()) {
                    HomeGentleText(
                        text = "还差：" + missing.joinToString("、"),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 4.dp),
                        size = 13f,
                        color = BiographyStyle.ink2,
                    )
                }
                // Only the title changes once a house has been created from this intake. Both
                // titles call the same createHouseFromPlan().
                HomeSealButton(
                    title = if (viewModel.hasCreatedIntakeHouse) "重新识别" else "开始识别",
                    modifier = Modifier.alpha(if (canStart) 1f else 0.45f),
                    symbol = HomeSymbol.Viewfinder,
                    isEnabled = canStart,
                ) {
                    Analytics.click("intake_submit_area_create_house_from_plan")
                    // The keyboard is dismissed before submitting, so an open name field does not
                    // keep the IME up while recognition runs.
                    dismissKeyboard()
                    viewModel.createHouseFromPlan()
                }
                // The cancel row has no enabled check. Unlike the start button, it responds even
                // while isPlanBusy. heightIn gives it at least a 36dp tall tap area around the
                // small label.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 36.dp)
                        .plainClickable {
                            Analytics.click("intake_submit_area_cancel_plan_intake")
                            viewModel.cancelPlanIntake()
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    MtText(
                        text = "先不建了",
                        style = TodayType.serif(size = 13f),
                        color = BiographyStyle.ink3,
                    )
                }
            }
        }
    }
}

/**
 * Two layouts, chosen by whether the image bytes decode. With a bitmap it shows a preview, a
 * replace button and the north chooser. Without one it shows a dashed picker area. The name row
 * and the privacy note follow in both cases.
 */
@Composable
private fun IntakeImageSheet(
    model: HomeArrangementViewModel,
    hasImage: Boolean,
    isPlanBusy: Boolean,
    onPick: () -> Unit,
) {
    HomeSectionTitle(title = if (hasImage) "户型图与北向" else "选图")

    val imageData = model.intakeImageData
    // The result is keyed on the array reference, because ByteArray equality is identity. A new
    // array triggers a new decode, while recompositions with the same array reuse the bitmap.
    // decodeByteArray returns null for bytes it cannot decode, and a null bitmap sends the UI to
    // the picker branch.
    val bitmap = remember(imageData) {
        imageData?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    }

    // Both checks are needed. Image bytes that fail to decode fall through to the else branch, so
    // the user can pick again.
    if (imageData != null && bitmap != null) {
        BoxWithConstraints(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            val shape = ContinuousRoundedRectShape(corner = 12.dp)
            // Fit the plan into the available width, at most 320dp tall, keeping its aspect ratio.
            val ratio = bitmap.width.toFloat() / bitmap.height
            // The 16dp subtracted matches the 8dp padding on each side of the framed Box. Example:
            // a 360dp-wide container and a 1000×800 bitmap give ratio 1.25 and 344/1.25 = 275.2dp,
            // under the 320 cap, so the width is 344dp. A 600×1200 bitmap gives ratio 0.5 and
            // 344/0.5 = 688dp, which is capped at 320dp tall and 160dp wide.
            val imageHeight = minOf(320f, (maxWidth - 16.dp).value / ratio).dp
            val imageWidth = (ratio * imageHeight.value).dp
            Box(
                modifier = Modifier
                    .align(Alignment.Center)
                    .background(Color.White.copy(alpha = 0.7f), shape)
                    .border(0.8.dp, BiographyStyle.hair, shape)
                    .padding(8.dp),
            ) {
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier.size(width = imageWidth, height = imageHeight),
                    contentScale = ContentScale.Fit,
                )
            }
        }

        val corner = 12.dp
        // The replace button calls the same onPick as the empty picker, and pressable is disabled
        // while isPlanBusy, so the image cannot change during plan work.
        val redbtnShape = ContinuousRoundedRectShape(corner = corner)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .background(BiographyStyle.vermilionSoft, redbtnShape)
                .border(0.9.dp, BiographyStyle.vermilion.opacity(0.4), redbtnShape)
                .pressable(enabled = !isPlanBusy, onClick = onPick),
            horizontalArrangement = Arrangement.spacedBy(7.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            HomeSymbolIcon(
                symbol = HomeSymbol.PhotoOnRectangleAngled,
                iconSize = 13.dp,
                color = BiographyStyle.vermilion,
                weight = HomeSymbolWeight.Semibold,
            )
            MtText(
                text = "换一张户型图",
                style = TodayType.serif(size = 15f, bold = true),
                color = BiographyStyle.vermilion,
            )
        }

        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            MtText(
                text = "北在哪一边？指准了，房间才落对宫位",
                style = TodayType.serif(size = 13.5f, bold = true),
                color = BiographyStyle.ink,
            )
            // The draft's northDirection is passed only after isNorthConfirmed is set. Before
            // that, the chooser gets null and shows no selection, even if the draft holds a
            // default direction. A choice goes through confirmIntakeNorth, which is what clears
            // "指北" from the missing list.
            HomeNorthChooser(
                direction = if (model.intakeDraft.isNorthConfirmed) model.intakeDraft.northDirection else null,
                { direction -> model.confirmIntakeNorth(direction) },
                disabled = isPlanBusy,
            )
        }
    } else {
        // Empty-state picker: a 132dp tall tappable area with a dashed vermilion border, 5 units
        // on and 4 off. It is disabled while isPlanBusy.
        val dashShape = ContinuousRoundedRectShape(corner = 14.dp)
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(132.dp)
                .background(BiographyStyle.vermilionSoft, dashShape)
                .dashedContinuousBorder(
                    dashShape,
                    color = BiographyStyle.vermilion.opacity(0.5),
                    width = 1.dp,
                    dash = floatArrayOf(5f, 4f),
                )
                .pressable(enabled = !isPlanBusy, onClick = onPick),
            verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            HomeSymbolIcon(
                symbol = HomeSymbol.DocViewfinder,
                iconSize = 28.dp,
                color = BiographyStyle.vermilion,
                weight = HomeSymbolWeight.Light,
            )
            MtText(
                text = "从相册选一张户型图",
                style = TodayType.serif(size = 16f, bold = true),
                color = BiographyStyle.vermilion,
            )
            MtText(
                text = "选完就出结果，不用手填房间",
                style = TodayType.serif(size = 12f),
                color = BiographyStyle.vermilion.opacity(0.8),
            )
        }
    }

    // These are placed after the if/else, so they render whether or not an image has been decoded.
    IntakeNameRow(model = model, isPlanBusy = isPlanBusy)
    HomeGentleText(
        text = "图只用来认房间，确认后即删，不发给任何 AI。",
        size = 11f,
        color = BiographyStyle.ink3,
    )
}

/**
 * Single-line name editor inside a framed 44dp row. Each keystroke writes straight into the view
 * model's intakeDraft. Editing is disabled while plan work runs and permanently once
 * hasCreatedIntakeHouse is true, so a created house's name is not changed from here.
 */
@Composable
private fun IntakeNameRow(model: HomeArrangementViewModel, isPlanBusy: Boolean) {
    val shape = ContinuousRoundedRectShape(corner = 12.dp)
    val placeholderStyle = TodayType.serif(size = 15f).copy(color = BiographyStyle.ink)
    val dismissKeyboard = rememberAppKeyboardDismiss()

    val wrapModifier = Modifier
        .fillMaxWidth()
        .height(44.dp)
        .background(Color.White.copy(alpha = 0.7f), shape)
        .border(0.8.dp, BiographyStyle.hair, shape)

    Row(
        modifier = wrapModifier.padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MtText(
            text = "宅名",
            style = TodayType.serif(size = 13.5f, bold = true),
            color = BiographyStyle.ink,
        )
        val name = model.intakeDraft.name
        // name is read once per composition and used both as the field value and for the
        // placeholder check, so both always reflect the same draft value.
        BasicTextField(
            value = name,
            onValueChange = { model.intakeDraft = model.intakeDraft.copy(name = it) },
            modifier = Modifier.weight(1f),
            enabled = !isPlanBusy && !model.hasCreatedIntakeHouse,
            textStyle = placeholderStyle,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { dismissKeyboard() }),
            singleLine = true,
            cursorBrush = SolidColor(AppTheme.interactionAccent),
            decorationBox = { coreIntent ->
                Box(contentAlignment = Alignment.CenterStart) {
                    // The placeholder is shown only when the name is empty. Because coreIntent()
                    // is called after it inside the same Box, the editable text and cursor draw on
                    // top of the placeholder.
                    if (name.isEmpty()) {
                        MtText(
                            text = "我的家",
                            style = placeholderStyle,
                            color = Color(0x4D3C3C43),
                            maxLines = 1,
                        )
                    }
                    coreIntent()
                }
            },
        )
        HomeSymbolIcon(
            symbol = HomeSymbol.Pencil,
            iconSize = 11.dp,
            color = BiographyStyle.ink3,
            weight = HomeSymbolWeight.Semibold,
        )
    }
}

/**
 * Bottom-sheet style list of the user's houses. It records a screen view on entry, marks the house
 * whose id equals selectedHouseId, and reports taps through onSelect. The "new house" row appears
 * only when viewModel.canWriteRemote is true. Selection itself is not changed here; the caller
 * decides what to do with the chosen house.
 */
@Composable
internal fun HomeHouseSwitcher(
    viewModel: HomeArrangementViewModel,
    selectedHouseId: String?,
    onSelect: (YangzhaiHouseResponse) -> Unit,
    onCreate: () -> Unit,
) {
    TrackScreen(screen = AnalyticsScreen.houseSwitcher)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(BiographyStyle.paper),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        MtText(
            text = "家里的房子",
            style = TodayType.serif(size = 17f, bold = true),
            color = BiographyStyle.ink,
            modifier = Modifier.padding(start = 20.dp, top = 18.dp, end = 20.dp, bottom = 10.dp),
        )
        // weight(1f) gives the list the outer column's remaining height, so the header stays fixed
        // while the rows scroll.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            viewModel.houses.forEach { h ->
                val selected = h.id == selectedHouseId
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .plainClickable {
                            Analytics.click("house_switcher_is_house_switcher_presented")
                            onSelect(h)
                        }
                        .padding(horizontal = 20.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The filled icon marks the primary house, independent of which house is
                    // selected.
                    HomeSymbolIcon(
                        symbol = if (h.primary) HomeSymbol.HouseFill else HomeSymbol.House,
                        iconSize = 14.dp,
                        color = if (selected) BiographyStyle.vermilion else BiographyStyle.ink3,
                        weight = HomeSymbolWeight.Medium,
                    )
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        MtText(
                            text = h.name,
                            style = TodayType.serif(size = 15f, bold = selected),
                            color = BiographyStyle.ink,
                        )
                        MtText(
                            text = homeHouseMetaLine(h),
                            style = TodayType.serifFixed(size = 12f),
                            color = BiographyStyle.ink3,
                        )
                    }
                    if (selected) {
                        HomeSymbolIcon(
                            symbol = HomeSymbol.Checkmark,
                            iconSize = 12.dp,
                            color = BiographyStyle.vermilion,
                            weight = HomeSymbolWeight.Bold,
                        )
                    }
                }
                // A 0.6dp hairline inset 20dp from the start follows every row, including the last
                // one.
                Box(
                    modifier = Modifier
                        .padding(start = 20.dp)
                        .fillMaxWidth()
                        .height(0.6.dp)
                        .background(BiographyStyle.hair),
                )
            }
            // When writes are not allowed, the list offers switching only and hides creation.
            if (viewModel.canWriteRemote) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .plainClickable {
                            Analytics.click("house_switcher_is_house_switcher_presented_2")
                            onCreate()
                        }
                        .padding(horizontal = 20.dp, vertical = 14.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    InkGlyph(
                        kind = InkGlyphKind.Add,
                        size = 14.dp,
                        weight = InkGlyphWeight.Bold,
                        color = BiographyStyle.vermilion,
                    )
                    MtText(
                        text = "安一座新宅",
                        style = TodayType.serif(size = 15f, bold = true),
                        color = BiographyStyle.vermilion,
                    )
                    Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * Joins the available parts with " · ": city only if non-empty, the residence type title always,
 * and the floor only if non-null. Example: cityName "A", type title "T", floorNumber 3 gives "A ·
 * T · 3 层". An empty city and a null floor give just "T".
 */
internal fun homeHouseMetaLine(house: YangzhaiHouseResponse): String {
    val parts = buildList {
        if (house.cityName.isNotEmpty()) add(house.cityName)
        add(house.residenceType.title)
        house.floorNumber?.let { add("$it 层") }
    }
    return parts.joinToString(" · ")
}
