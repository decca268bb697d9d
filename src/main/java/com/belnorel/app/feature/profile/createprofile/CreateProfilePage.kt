package com.belnorel.app.feature.profile.createprofile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.ProfileRole
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.TodayType
import com.belnorel.app.feature.biography.ui.BiographySymbols
import com.belnorel.app.feature.profile.ProfileSymbols
import com.belnorel.app.feature.profile.deps.BiographySealButton
import com.belnorel.app.feature.today.model.TodayPalette
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.ink.InkTopBarBackButton
import com.belnorel.app.shared.TopBarProfileActionToast
import com.belnorel.app.shared.rememberTopPullStretch
import kotlin.math.roundToInt
import kotlinx.coroutines.delay

private val HeroContentHeight = 176.dp
private val CreateProfileSeal = TodayPalette.seal

@Composable
fun CreateProfilePage(
    initialName: String,
    isCreating: Boolean,
    setIsCreating: (Boolean) -> Unit,
    onDismiss: () -> Unit,
    onCreated: () -> Unit
) {
    // Symbol registration runs once per composition entry.
    remember {
        BiographySymbols.ensureRegistered()
        ProfileSymbols.ensureRegistered()
    }
    val session = LocalAppSession.current
    val profiles by session.profiles.collectAsState()
    val tone = TodayTone.dawn
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()
    val nameState = remember { mutableStateOf(profilePrefixChars(initialName, 24)) }
    var name by nameState
    val genderState = remember { mutableStateOf(1) }
    var gender by genderState
    val roleState = remember { mutableStateOf<ProfileRole?>(null) }
    var role by roleState
    // These states are kept as holders, not only as delegates, because submit takes the holders
    // themselves and works on their current values.
    val birthDateState = remember { mutableStateOf(ProfileSolarTimeCalculator.defaultBirthDate) }
    val birthDate by birthDateState
    val provinceState = remember { mutableStateOf("北京") }
    val province by provinceState
    val districtState = remember { mutableStateOf("东城区") }
    val district by districtState
    val trueSolarTimeEnabledState = remember { mutableStateOf(true) }
    var trueSolarTimeEnabled by trueSolarTimeEnabledState
    val showTimePickerState = remember { mutableStateOf(false) }
    var showTimePicker by showTimePickerState
    val showPlacePickerState = remember { mutableStateOf(false) }
    var showPlacePicker by showPlacePickerState
    val messageState = remember { mutableStateOf<String?>(null) }
    var message by messageState
    var isSubmitting by remember { mutableStateOf(false) }
    // A name that is blank after trimming, a missing role, or an empty province or district each
    // block creation.
    val canCreate = name.trim().isNotEmpty() && role != null && province.isNotEmpty() && district.isNotEmpty()
    // Only non-preview profiles count toward the self role being taken.
    val selfTaken = profiles.any { !it.isPreview && it.role == ProfileRole.me.rawValue }
    // Submission is also blocked while a creation is already running.
    val canSubmit = canCreate && !isCreating
    val birthDateText = ProfileSolarTimeCalculator.formatDisplayDate(birthDate)
    val placeText = listOf(province, district).filter { it.isNotEmpty() }.joinToString(" ")
    // When true solar time is on, the time is computed from the birth date and the chosen province
    // and district.
    val trueSolarText = if (!trueSolarTimeEnabled) "标准时间"
    else "真太阳时 ${ProfileSolarTimeCalculator.formatDisplayTime(ProfileSolarTimeCalculator.trueSolarDate(birthDate, province, district))}"
    // Order matters here: the in-progress label wins first, then the role prompt for a filled name
    // without a role.
    val submitTitle = when {
        isCreating -> "创建中"
        name.trim().isNotEmpty() && role == null -> "请选择角色"
        canCreate -> "创建档案"
        else -> "填写名称后创建"
    }
    // This runs once on entry. It defaults the role to me only when no non-preview profile holds
    // that role yet. It uses selfTaken as of the first composition.
    LaunchedEffect(Unit) {
        if (role == null && !selfTaken) {
            role = ProfileRole.me
        }
    }
    // This is keyed on message, so a new message restarts the 1800 ms timer. Clearing it to null
    // relaunches the effect, which returns at once.
    LaunchedEffect(message) {
        if (message == null) return@LaunchedEffect
        delay(1800)

        message = null
    }
    val sheetScrollState = rememberScrollState()
    var viewportHeight by remember { mutableFloatStateOf(0f) }
    // The viewport height is read through a lambda, so the stretch always uses the latest measured
    // height. It is 0 until the first measure.
    val sheetStretchState = rememberTopPullStretch(sheetScrollState) { viewportHeight }
    val density = LocalDensity.current
    // Converts the scroll position from pixels to dp. For example, 260 px at density 2.0 gives 130
    // dp, where the header becomes fully opaque.
    val sheetTitleScrollOffset by remember {
        derivedStateOf { sheetScrollState.value / density.density }
    }
    val statusBarTop = with(density) {
        WindowInsets.statusBars.getTop(this).toDp()
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(tone.sheetDeep)
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // weight(1f) gives this box the height left over after the bottom button bar. Its measured
        // height feeds the pull stretch.
        Box(modifier = Modifier.weight(1f).fillMaxWidth().onSizeChanged { size ->
            viewportHeight = size.height.toFloat()
        }) {
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxSize()
                    .nestedScroll(sheetStretchState.connection)
                    .dismissKeyboardOnDrag(focusManager)
            ) {
                val contentWidth = maxWidth
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(sheetScrollState)
                        .background(tone.sheetDeep)
                        .offset { IntOffset(0, sheetStretchState.offsetPx.roundToInt()) }
                        .padding(horizontal = 20.dp)
                        .padding(bottom = 20.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Box(contentAlignment = Alignment.TopStart, modifier = Modifier.fillMaxWidth()) {
                        // The x offset is half of (hero height − content width), clamped at 0. At
                        // a width of 360 dp it gives 0; at 160 dp it gives 8 dp.
                        Box(
                            modifier = Modifier
                                .offset(
                                    (-(contentWidth - HeroContentHeight) / 2f).coerceAtLeast(0.dp),
                                    6.dp
                                )
                                .height(214.dp)
                                .fillMaxWidth()
                            ,
                            contentAlignment = Alignment.TopCenter,

                            ) {
                            CreateProfileHero(
                                name = name,
                                gender = gender,
                                role = role,
                                tone = tone,
                                pMetaColor = TodayPalette.metaLabel,
                                sMetaColor = TodayPalette.body,
                                onNameChange = {
                                    name = it
                                },
                                onGenderChange = { gender = it }
                            )
                        }
                    }

                    ProfileRolePicker(
                        role = role,
                        selfTaken = selfTaken,
                        onRoleChange = { role = it }
                    )
                    CreateProfileCard(title = "出生时间", eyebrow = "Time", seal = CreateProfileSeal) {
                        // The row is dimmed to 0.36 when true solar time is off but stays
                        // clickable.
                        CreateProfileRow(leading = "☽", title = "阳历 · $birthDateText", subtitle = "点选日历与时分", trailing = "›", rowAlpha = if (trueSolarTimeEnabled) 1f else 0.36f, onClick = {
                            Analytics.click("create_profile_btn_birth_date")
                            showTimePicker = true
                        })
                    }
                    CreateProfileCard(title = "出生地点", eyebrow = "Place", seal = CreateProfileSeal) {
                        CreateProfileRow(leading = "⌖", title = placeText, subtitle = "真太阳时依据", trailing = "›", rowAlpha = if (trueSolarTimeEnabled) 1f else 0.36f, onClick = {
                            Analytics.click("create_profile_btn_place")
                            showPlacePicker = true
                        })
                    }
                    CreateProfileCard(title = "真太阳时", eyebrow = trueSolarText, seal = CreateProfileSeal) {
                        TrueSolarToggleRow(enabled = trueSolarTimeEnabled, tone = tone, onChange = { trueSolarTimeEnabled = it })
                        Text(text = "开启后以出生地经度校正真太阳时，更贴近传统命盘口径。", color = CreateProfileSeal.copy(alpha = 0.66f), fontSize = 11.4.sp)
                    }

                }
            }
            // The header gradient fades in over scroll offsets 60 to 130 dp. At 95 dp it is (95 −
            // 60) / 70 = 0.5; below 60 dp it stays hidden, and above 130 dp it is fully opaque.
            val headerProgress = ((sheetTitleScrollOffset - 60f) / 70f).coerceIn(0f, 1f)
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(118.dp)
                    .alpha(headerProgress)
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                tone.sheetDeep,
                                tone.sheetDeep.copy(alpha = 0.88f),
                                tone.sheetDeep.copy(alpha = 0.00f)
                            )
                        )
                    )
            )
            val contentAlpha = ((sheetTitleScrollOffset - 60f) / 70f).coerceIn(0f, 1f)
            Row(
                modifier = Modifier
                    .statusBarsPadding()
                    .padding(horizontal = AppTopBarMetrics.horizontalPadding)
                    .height(AppTopBarMetrics.height)
                    .offset(y = AppTopBarMetrics.contentVerticalOffset)
                    .alpha(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Box(modifier = Modifier.then(Modifier)) {
                    // The back button switches to high contrast once the header is more than half
                    // faded in, which means scrolled past 95 dp.
                    InkTopBarBackButton(onClick = { dismiss(isCreating, focusManager, onDismiss) }, highContrast = contentAlpha > 0.5f, contentDescription = "返回上一级")
                }
                Text(
                    text = "新建档案",
                    modifier = Modifier.semantics { heading() },
                    color = tone.inscriptionInk,
                    maxLines = 1,
                    style = TodayType.serif(21f).copy(letterSpacing = 1.5.sp)
                )
            }

        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(tone.sheetDeep)
                .navigationBarsPadding()
                .padding(start = 12.dp, end = 12.dp, top = 8.dp, bottom = 6.dp),
        ) {
            // The button dims to 0.45 when submission is not allowed but still takes taps.
            // Analytics is logged on every tap, and submit receives canSubmit.
            BiographySealButton(submitTitle, Modifier.alpha(if (canSubmit) 1.0f else 0.45f), null, true, onClick = {
                Analytics.click("submit_button_submit")
                submit(
                    canSubmit, focusManager, setIsCreating, scope, showTimePickerState, showPlacePickerState,
                    session, onCreated, birthDateState, trueSolarTimeEnabledState, provinceState, districtState,
                    nameState, genderState, roleState, messageState
                )
            })
        }

    }
    // The toast sits outside the Column so it overlays the page. The 78 dp bottom padding lifts it
    // above the submit bar.
    TopBarProfileActionToast(message, modifier = Modifier.padding(bottom = 78.dp))

}
