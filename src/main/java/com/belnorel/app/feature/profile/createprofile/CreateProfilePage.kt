/*
 * Builds the full-screen form for creating a person profile: name, gender, role, birth time and
 * place, and a true-solar-time option, with a submit button pinned at the bottom.
 * CreateProfilePage owns the form state as remembered MutableState holders and hands the holders
 * themselves to CreateProfileContent, so the form writes straight back into the page. Validity,
 * the button title and the summary strings are recomputed from that state on each recomposition.
 * Submitting goes through submit, which closes both pickers, raises the caller's isCreating flag
 * and builds a CreateProfileRequest via makeRequest inside a coroutine. It then ends in onCreated,
 * or in a toast message that clears itself after 1800 ms. The other composables draw the hero
 * scene, the headings, the basic and birth sections and a data-usage note, and a nested-scroll
 * modifier drops keyboard focus when the user drags.
 */
package com.belnorel.app.feature.profile.createprofile

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.analytics.Analytics
import com.belnorel.app.core.i18n.ChineseScript
import com.belnorel.app.core.i18n.Text
import com.belnorel.app.core.model.ProfileRole
import com.belnorel.app.core.network.AppNetworkError
import com.belnorel.app.core.network.CreateProfileRequest
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.design.AppTopBarMetrics
import com.belnorel.app.design.TodayType
import com.belnorel.app.design.pressable
import com.belnorel.app.design.withLineSpacing
import com.belnorel.app.feature.biography.ink.BiographyDeerPose
import com.belnorel.app.feature.biography.ink.BiographySceneLayout
import com.belnorel.app.feature.biography.ink.BiographySceneModel
import com.belnorel.app.feature.biography.ink.BiographySceneView
import com.belnorel.app.feature.biography.ui.BiographySymbols
import com.belnorel.app.feature.profile.ProfileSymbols
import com.belnorel.app.feature.profile.deps.BiographySealButton
import com.belnorel.app.feature.season.support.ShrinkText
import com.belnorel.app.feature.today.model.TodayPalette
import com.belnorel.app.feature.today.model.TodayTone
import com.belnorel.app.feature.today.todayPaperBackground
import com.belnorel.app.ink.InkTopBarBackButton
import com.belnorel.app.shared.SFSymbolIcon
import com.belnorel.app.shared.TopBarProfileActionToast
import com.belnorel.app.shared.rememberTopPullStretch
import java.time.Instant
import java.time.LocalDateTime
import java.util.concurrent.CancellationException
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private val HeroContentHeight = 176.dp
/**
 * Seal color shared by the name cursor, the selected gender and role cells with their labels and
 * check mark, the wheel pickers and the role hint.
 */
private val CreateProfileSeal = TodayPalette.seal

/**
 * isCreating belongs to the caller and only changes through setIsCreating, so the caller's value
 * drives the 创建中 title, the dimmed button and the ignored back taps. onDismiss runs only from the
 * back button while not creating, and onCreated runs only after the session call returns without
 * throwing.
 */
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
    // Collected from the session, so selfTaken follows changes to the profile list.
    val profiles by session.profiles.collectAsState()
    val tone = TodayTone.dawn
    val focusManager = LocalFocusManager.current
    val scope = rememberCoroutineScope()
    // The name starts from initialName passed through profilePrefixChars with 24. The other fields
    // start from fixed defaults: gender 1, no role, the calculator's default birth date, and 北京
    // 东城区 as the place.
    val nameState = remember { mutableStateOf(profilePrefixChars(initialName, 24)) }
    val nameFocusedState = remember { mutableStateOf(false) }
    var name by nameState
    // Gender 1 is the 男 button and 0 is the 女 button in GenderField.
    val genderState = remember { mutableStateOf(1) }
    var gender by genderState
    // Null means no role has been picked yet. It keeps canCreate false and turns the button title
    // into 请选择角色 once a name is typed.
    val roleState = remember { mutableStateOf<ProfileRole?>(null) }
    var role by roleState
    val birthDateState = remember { mutableStateOf(ProfileSolarTimeCalculator.defaultBirthDate) }
    val birthDate by birthDateState
    val provinceState = remember { mutableStateOf("北京") }
    val province by provinceState
    val districtState = remember { mutableStateOf("东城区") }
    val district by districtState
    // True solar time starts on, so a fresh form shows the converted time and sends it unless the
    // user turns it off.
    val trueSolarTimeEnabledState = remember { mutableStateOf(true) }
    var trueSolarTimeEnabled by trueSolarTimeEnabledState
    val showTimePickerState = remember { mutableStateOf(false) }
    var showTimePicker by showTimePickerState
    val showPlacePickerState = remember { mutableStateOf(false) }
    var showPlacePicker by showPlacePickerState
    val messageState = remember { mutableStateOf<String?>(null) }
    var message by messageState
    var isSubmitting by remember { mutableStateOf(false) }
    // All four conditions must hold, and the name is trimmed first. Example: a name of two spaces
    // fails, while 李 with role me and the default place passes.
    val canCreate = name.trim().isNotEmpty() && role != null && province.isNotEmpty() && district.isNotEmpty()
    // Preview profiles never count. Only a real profile whose role string equals
    // ProfileRole.me.rawValue marks 自己 as taken, and that also stops the role from defaulting to
    // me below.
    val selfTaken = profiles.any { !it.isPreview && it.role == ProfileRole.me.rawValue }
    val canSubmit = canCreate && !isCreating
    val birthDateText = ProfileSolarTimeCalculator.formatDisplayDate(birthDate)
    val placeText = listOf(province, district).filter { it.isNotEmpty() }.joinToString(" ")
    // Recomputed from the current birth date, province and district on every recomposition, so
    // changing either wheel updates this summary at once.
    val trueSolarText = if (!trueSolarTimeEnabled) "标准时间"
    else "真太阳时 ${ProfileSolarTimeCalculator.formatDisplayTime(ProfileSolarTimeCalculator.trueSolarDate(birthDate, province, district))}"
    // Order matters, and creating wins over everything. Example: name 李 with no role gives 请选择角色;
    // 李 with a role and a place gives 创建档案; an empty name falls through to 填写名称后创建 whatever the
    // role is.
    val submitTitle = when {
        isCreating -> "创建中"
        name.trim().isNotEmpty() && role == null -> "请选择角色"
        canCreate -> "创建档案"
        else -> "填写名称后创建"
    }
    // Keyed on Unit, so this runs once per entry into composition. If no role is chosen and no
    // real 自己 profile is known at that moment, the role defaults to me; profiles that arrive later
    // do not re-run it.
    LaunchedEffect(Unit) {
        if (role == null && !selfTaken) {
            role = ProfileRole.me
        }
    }
    // Keyed on the message, so each new text restarts the 1800 ms timer and cancels the pending
    // clear of the previous text. Setting the message to null ends the effect at once.
    LaunchedEffect(message) {
        if (message == null) return@LaunchedEffect
        delay(1800)

        message = null
    }
    val sheetScrollState = rememberScrollState()
    // Height of the scrolling area in px. onSizeChanged below writes it, and the pull-stretch
    // state reads it lazily through its lambda, so it always sees the latest size. It is 0 until
    // the first layout pass.
    var viewportHeight by remember { mutableFloatStateOf(0f) }
    val sheetStretchState = rememberTopPullStretch(sheetScrollState) { viewportHeight }
    val density = LocalDensity.current
    // Scroll position in dp: the px value divided by density. Example: 300 px at density 2.5 gives
    // 120, which puts the header fade below at (120-60)/70, about 0.86.
    val sheetTitleScrollOffset by remember {
        derivedStateOf { sheetScrollState.value / density.density }
    }
    // Status bar height in dp. Its raw value is passed to the content as topInset.
    val statusBarTop = with(density) {
        WindowInsets.statusBars.getTop(this).toDp()
    }
    // imePadding lifts the whole column, submit bar included, above the keyboard. The weighted box
    // takes whatever height is left.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(tone.sheetDeep)
            .imePadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(modifier = Modifier.weight(1f).fillMaxWidth().onSizeChanged { size ->
            viewportHeight = size.height.toFloat()
        }) {
            // The pull-stretch connection receives nested scroll events from the form, and the
            // drag listener drops focus so the keyboard closes once the user starts scrolling.
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxSize()
                    .nestedScroll(sheetStretchState.connection)
                    .dismissKeyboardOnDrag(focusManager)
            ) {
                // State holders are passed rather than their values, so the content reads and
                // writes this page's state directly. The summaries arrive as ready-made strings,
                // and the function returned here is invoked with this BoxWithConstraints scope.
                CreateProfileContent(
                    scroll = sheetScrollState,
                    pull = sheetStretchState,
                    topInset = statusBarTop.value,
                    tone = tone,
                    density = density,
                    isCreating = isCreating,
                    selfTaken = selfTaken,
                    focus = focusManager,
                    name = nameState,
                    nameFocused = nameFocusedState,
                    gender = genderState,
                    role = roleState,
                    showDatePicker = showTimePickerState,
                    showLocationPicker = showPlacePickerState,
                    birthSummary = birthDateText,
                    locationSummary = placeText,
                    trueSolarTimeSummary = trueSolarText,
                    birthDate = birthDateState,
                    province = provinceState,
                    city = districtState,
                    useTrueSolarTime = trueSolarTimeEnabledState,
                )(this)
            }
            // The fade starts after 60 dp of scroll and is complete at 130 dp. Example: 95 dp
            // gives (95-60)/70 = 0.5, so the gradient behind the top bar is half visible.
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
            // Same ramp as headerProgress. The back button switches to high contrast once this
            // passes 0.5, that is, beyond 95 dp of scroll.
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
                    // Routed through dismiss, so a tap does nothing while isCreating is true.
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
            // canSubmit only sets the 0.45 alpha here. The click handler always logs the analytics
            // event and then relies on submit's own canSubmit check.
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
    // Emitted after the column with 78 dp of bottom padding, and shows the current message until
    // the effect above clears it.
    TopBarProfileActionToast(message, modifier = Modifier.padding(bottom = 78.dp))

}

/**
 * Each accessor below only reads or writes value. They are keyed only by the state's type, so any
 * MutableState<String> gets name, province, city and message alike, and any MutableState<Boolean>
 * gets every Boolean getter and setter. submit uses setShowPicker and setShowDialog on the two
 * picker flags.
 */
private val MutableState<String>.name: String
    get() {
        return value
    }

private val MutableState<Int>.gender: Int
    get() {
        return value
    }

private fun MutableState<Int>.setGender(value: Int) {
    this.value = value
}

private val MutableState<ProfileRole?>.role: ProfileRole?
    get() {
        return value
    }

private val MutableState<LocalDateTime>.birthDate: LocalDateTime
    get() {
        return value
    }

private val MutableState<String>.province: String
    get() {
        return value
    }

private val MutableState<String>.city: String
    get() {
        return value
    }

private val MutableState<Boolean>.useTrueSolarTime: Boolean
    get() {
        return value
    }

private fun MutableState<Boolean>.setUseTrueSolarTime(value: Boolean) {
    this.value = value
}

private val MutableState<Boolean>.showPicker: Boolean
    get() {
        return value
    }

private fun MutableState<Boolean>.setShowPicker(value: Boolean) {
    this.value = value
}

private val MutableState<Boolean>.showDialog: Boolean
    get() {
        return value
    }

private fun MutableState<Boolean>.setShowDialog(value: Boolean) {
    this.value = value
}

private val MutableState<String>.message: String
    get() {
        return value
    }

private val MutableState<Boolean>.isCreating: Boolean
    get() {
        return value
    }

private fun MutableState<Boolean>.setIsCreating(value: Boolean) {
    this.value = value
}

/**
 * Reads floatValue of any MutableFloatState.
 */
private val MutableFloatState.dragOffset: Float
    get() {
        return floatValue
    }

// The true solar time is only computed and sent when it is enabled.
private fun makeRequest(birthDate: MutableState<LocalDateTime>, useTrueSolarTime: MutableState<Boolean>, province: MutableState<String>, city: MutableState<String>, name: MutableState<String>, gender: MutableState<Int>, role: MutableState<ProfileRole?>): CreateProfileRequest {
    // The birth time is formatted for the API from the picked wall-clock value. The true solar
    // string travels in its own field and does not replace it.
    val t = ProfileSolarTimeCalculator.formatAPITime(birthDate.value)
    val trueST = if (useTrueSolarTime.value) {
        ProfileSolarTimeCalculator.trueSolarTimeString(birthDate.value, province.value, city.value)
    } else {
        null
    }

    // The name is sent trimmed, and role is null when no role has been chosen.
    return CreateProfileRequest(name = name.value.trim(), gender = gender.value, birthTime = t, provinceName = province.value, cityName = city.value, useTrueSolarTime = useTrueSolarTime.value, trueSolarTime = trueST, role = role.value?.rawValue)
}

// Dismissing is ignored while a profile is being created.
private fun dismiss(isCreating: Boolean, manager: FocusManager, onDismiss: () -> Unit) {
    // Checked first, so a tap during creation neither clears focus nor leaves the page.
    if (isCreating) return
    manager.clearFocus()
    onDismiss()
}

/**
 * The page passes the time picker flag as showPicker and the place picker flag as showDialog. All
 * form states are read inside the coroutine, so the request uses the values current when it runs.
 */
private fun submit(canSubmit: Boolean, manager: FocusManager, setIsCreating: (Boolean) -> Unit, scope: CoroutineScope, showPicker: MutableState<Boolean>, showDialog: MutableState<Boolean>, session: AppSession, onCreated: () -> Unit, birthDate: MutableState<LocalDateTime>, useTrueSolarTime: MutableState<Boolean>, province: MutableState<String>, city: MutableState<String>, name: MutableState<String>, gender: MutableState<Int>, role: MutableState<ProfileRole?>, message: MutableState<String?>) {
    // A tap while the form is incomplete or already creating ends here with no state change.
    if (!canSubmit) return
    // Focus, both pickers and the creating flag are changed before the coroutine starts, so the
    // keyboard hides, the wheels collapse and the form locks before any network work.
    manager.clearFocus()
    showPicker.setShowPicker(false)
    showDialog.setShowDialog(false)
    setIsCreating(true)
    // Runs in the page's remembered scope, so the coroutine is cancelled when the page leaves
    // composition.
    scope.launch {
        try {
            val req = makeRequest(birthDate, useTrueSolarTime, province, city, name, gender, role)
            session.createProfile(req)
            // Cleared before onCreated, so the caller already sees creation as finished when it
            // reacts.
            setIsCreating(false)
            onCreated()
        } catch (e: Exception) {
            // Cancellation, such as the scope ending when the page leaves, is rethrown so it is
            // never shown as a failure message.
            if (e is CancellationException) throw e
            setIsCreating(false)
            // Any other failure, including one thrown while building the request, unlocks the form
            // and shows the mapped error text for 1800 ms.
            message.value = AppNetworkError.profileCreationMessage(e)
        }
    }
}

/**
 * Draws the hero scene at width by height dp. The value from cameraOffsetPx is read during
 * composition and used as dp: the scene grows by that amount and moves up by the same amount, so
 * its bottom edge stays on the hero's bottom. Example: height 176 and offset 24 give a 200 dp
 * scene drawn from -24 to 176.
 */
@Composable
internal fun CreateProfileHero(
    width: Float,
    height: Float,
    tone: TodayTone,
    cameraOffsetPx: () -> Float,
) {
    Box(
        Modifier
            .size(width.dp, height.dp)
            .semantics {
                contentDescription = ChineseScript.display("")
            },
    ) {
        val offset = cameraOffsetPx()
        val sceneHeight = height + offset
        // Rebuilt whenever the width or the grown height changes, since the layout is sized to the
        // scene.
        val stage = remember(width, sceneHeight) {
            BiographySceneLayout(width, sceneHeight, 0)
        }
        // Remembered once, so the timestamp is taken at first composition and stays fixed while
        // the hero is shown.
        val model = remember {
            BiographySceneModel.intakeBackdrop(Instant.now(), 0.32)
        }
        // The scene is shifted up by the offset and clipped only at its sides and bottom,
        // so it may reach above the hero box.
        Box(
            Modifier
                .wrapContentSize(Alignment.TopStart, unbounded = true)
                .offset(y = (-offset).dp)
                .size(width.dp, sceneHeight.dp)
                .drawWithContent {
                    // ClipOp.Intersect combines this rectangle with any clip already in effect, so
                    // a parent clip still applies on top of it.
                    clipRect(0f, -100000f, size.width, size.height, ClipOp.Intersect) {
                        this@drawWithContent.drawContent()
                    }
                },
        ) {
            // Unbounded wrapping lets the scene be wider than the hero. Shifting it left by
            // birthCameraX pans the scene so that x position lands on the hero's left edge.
            Box(
                Modifier
                    .wrapContentSize(Alignment.TopStart, unbounded = true)
                    .offset(x = (-stage.birthCameraX).dp),
            ) {
                BiographySceneView(
                    model = model,
                    layout = stage,
                    revealedLayers = 3,
                    pose = BiographyDeerPose.Hidden,
                )
            }
            // The overlay covers the same height: transparent down to 46 percent, 40 percent alpha
            // at 74 percent, and solid sheetDeep from 94 percent. For a 200 dp scene the fade
            // begins near 92 dp and is opaque from 188 dp, blending the scene into the sheet
            // below.
            Box(
                Modifier
                    .size(width.dp, sceneHeight.dp)
                    .background(
                        Brush.verticalGradient(
                            *arrayOf(
                                0.00f to tone.sheetTop.copy(alpha = 0f),
                                0.46f to tone.sheetTop.copy(alpha = 0f),
                                0.74f to tone.sheetTop.copy(alpha = 0.40f),
                                0.94f to tone.sheetDeep,
                                1.00f to tone.sheetDeep,
                            ),
                        ),
                    ),
            )
        }
    }
}

/**
 * The middle phrase of the title is drawn in the accent color, and the subtitle is merged into the
 * same heading node for screen readers.
 */
@Composable
internal fun PageHeadline(tone: TodayTone) {
    Column(
        modifier = Modifier
            .padding(top = 10.dp)
            .semantics(mergeDescendants = true) { heading() },
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = buildAnnotatedString {
                withStyle(SpanStyle(color = tone.ink)) { append("留下生辰，") }
                withStyle(SpanStyle(color = tone.accent)) { append("认识今天的你") }
                withStyle(SpanStyle(color = tone.ink)) { append("。") }
            },
            maxLines = 2,
            style = TodayType.serif(26f).copy(letterSpacing = (1.5f).sp).withLineSpacing(6f),
        )
        Text(
            text = "为自己或家人补充一份人物资料",
            color = tone.ink2,
            style = TodayType.sans(12f).copy(letterSpacing = (1.2f).sp),
        )
    }
}

/**
 * A caption, a hairline rule that takes the leftover width, then a trailing caption. Both texts
 * refuse to wrap, so on narrow widths only the rule shrinks. The whole row is merged into one
 * heading.
 */
@Composable
private fun SectionHeading(text: String, trailing: String, tone: TodayTone) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) { heading() },
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = text,
            color = tone.ink3,
            softWrap = false,
            maxLines = 1,
            style = TodayType.sans(11f).copy(letterSpacing = (4f).sp),
        )
        Box(
            modifier = Modifier
                .weight(1f)
                .height(0.5.dp)
                .background(tone.hair),
        )
        Text(
            text = trailing,
            color = tone.ink3,
            softWrap = false,
            maxLines = 1,
            style = TodayType.sans(11f).copy(letterSpacing = (1f).sp),
        )
    }
}

@Composable
private fun FieldTitle(text: String, tone: TodayTone) {
    Text(
        text = text,
        color = tone.ink2,
        style = TodayType.sans(11f).copy(letterSpacing = (1f).sp),
    )
}

/**
 * Puts name and gender side by side with the role grid below, and editable false turns all three
 * read-only. Name focus goes to both onNameFlagChange and onNameFlag, gender taps go to
 * onGenderFlag, role taps go to onRoleChange, and roleFlag is the has-self flag for the grid.
 */
@Composable
internal fun BasicSection(
  tone: TodayTone,
  editable: Boolean,
  name: String,
  onNameChange: (String) -> Unit,
  nameFlag: Boolean,
  onNameFlagChange: (Boolean) -> Unit,
  gender: Int,
  onGenderChange: (Int) -> Unit,
  role: ProfileRole?,
  roleFlag: Boolean,
  onRoleChange: (ProfileRole) -> Unit,
  onNameCheck: () -> Unit,
  onNameFlag: (Boolean) -> Unit,
  onGenderFlag: (Int) -> Unit,
  onNameClear: () -> Unit,
) {
  Column(
    modifier = Modifier.fillMaxWidth(),
    verticalArrangement = Arrangement.spacedBy(14.dp),
    horizontalAlignment = Alignment.Start,
  ) {
    SectionHeading("基本资料", "档案名称与性别", tone)
    Column(
      modifier = Modifier
        .fillMaxWidth()
        .todayPaperBackground(16.dp, true, false)
        .padding(16.dp),
      verticalArrangement = Arrangement.spacedBy(16.dp),
      horizontalAlignment = Alignment.Start,
    ) {
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
      ) {
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
          NameField(
            tone = tone,
            readOnly = !editable,
            name = name,
            onNameChange = onNameChange,
            keyboardFocused = nameFlag,
            onKeyboardFocusChange = {
              onNameFlagChange(it)
              onNameFlag(it)
            },
            onClear = onNameClear,
            onDone = onNameCheck,
          )
        }
        // Gender gets a fixed 112 dp and the name field takes the rest of the row.
        Box(Modifier.width(112.dp), contentAlignment = Alignment.TopStart) {
          GenderField(
            tone = tone,
            disabled = !editable,
            selected = gender,
            onSelect = onGenderFlag,
          )
        }
      }
      RoleField(
        tone = tone,
        locked = !editable,
        selected = role,
        hasSelf = roleFlag,
        onSelect = onRoleChange,
      )
    }
  }
}


/**
 * A name input inside a 44 dp groove whose outline follows keyboard focus. When readOnly, the text
 * field is disabled and the clear button ignores taps.
 */
@Composable
private fun NameField(
    tone: TodayTone,
    readOnly: Boolean,
    name: String,
    onNameChange: (String) -> Unit,
    keyboardFocused: Boolean,
    onKeyboardFocusChange: (Boolean) -> Unit,
    onClear: () -> Unit,
    onDone: () -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        FieldTitle("档案名称", tone)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp)
                .createProfileGroove(isFocused = keyboardFocused)
                .padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The placeholder and the text field share this box, so the placeholder sits under an
            // empty field and disappears with the first character.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                // Placeholder shown while the name is empty
                if (name.isEmpty()) {
                    Text(
                        "郭子仪",
                        color = tone.ink3,
                        style = TodayType.serif(15f)
                    )
                }
                // Each edit goes to onNameChange, and the shown text is whatever the caller feeds
                // back as name. Focus changes drive the groove highlight through keyboardFocused.
                BasicTextField(
                    value = name,
                    onValueChange = onNameChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .onFocusChanged { f -> onKeyboardFocusChange(f.isFocused) },
                    enabled = !readOnly,
                    textStyle = TodayType.serif(15f).copy(color = tone.ink),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(
                        onDone = {
                            onDone()
                        }
                    ),
                    singleLine = true,
                    cursorBrush = SolidColor(CreateProfileSeal)
                )
            }
            // The clear button exists only while there is text.
            if (name.isNotEmpty()) {
                Box(
                    modifier = Modifier
                        .size(24.dp)
                        .pressable(enabled = !readOnly, onClick = onClear)
                        .semantics {
                            contentDescription = ChineseScript.display("清空档案名称")
                        },
                    contentAlignment = Alignment.Center
                ) {
                    SFSymbolIcon(
                        "xmark.circle.fill",
                        14.dp,
                        tone.ink3.copy(alpha = tone.ink3.alpha * 0.8f)
                    )
                }
            }
        }
    }
}


// Gender selector: a title above two radio-style buttons, 1 for male and 0 for female.
@Composable
private fun GenderField(
    tone: TodayTone,
    disabled: Boolean,
    selected: Int,
    onSelect: (Int) -> Unit
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        FieldTitle("性别", tone)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(44.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            GenderButton("男", 1, selected, tone, disabled, onSelect, Modifier.weight(1f))
            GenderButton("女", 0, selected, tone, disabled, onSelect, Modifier.weight(1f))
        }
    }
}

/**
 * One radio-style gender cell. value is the code it reports through onSelect, and selected is the
 * current code. Example: value 0 with selected 1 draws the plain groove with no check mark.
 */
@Composable
private fun GenderButton(
    s: String,
    value: Int,
    selected: Int,
    tone: TodayTone,
    disabled: Boolean,
    onSelect: (Int) -> Unit,
    modifier: Modifier
) {
    val isSelected = selected == value
    Row(
        modifier = modifier
            .height(44.dp)
            .then(
                if (isSelected) {
                    Modifier.createProfileSealSelected()
                } else {
                    Modifier.createProfileGroove()
                }
            )
            .pressable(enabled = !disabled) { onSelect(value) }
            .semantics {
                contentDescription = ChineseScript.display("性别$s")
                stateDescription = ChineseScript.display(if (isSelected) "已选择" else "未选择")
                this.selected = isSelected
                role = Role.RadioButton
            },
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = s,
            color = if (isSelected) CreateProfileSeal else tone.ink2,
            style = TodayType.serif(15f, isSelected)
        )
        if (isSelected) {
            SFSymbolIcon(
                systemName = "checkmark",
                size = 9.dp,
                color = CreateProfileSeal,
                weight = FontWeight.ExtraBold
            )
        }
    }
}


/** The role grid: all roles in rows of four, short rows padded with empty cells. */
@Composable
private fun RoleField(
    tone: TodayTone,
    locked: Boolean,
    selected: ProfileRole?,
    hasSelf: Boolean,
    onSelect: (ProfileRole) -> Unit,
) {
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        FieldTitle("这份档案是谁的", tone)
        // Roles go into rows of four in enum order. Example: ten roles give rows of 4, 4 and 2.
        ProfileRole.entries.chunked(4).forEach { rowOfRoles ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                rowOfRoles.forEach { role ->
                    RoleButton(role, selected, hasSelf, tone, locked, onSelect, Modifier.weight(1f))
                }
                // Pads a short row with empty weighted cells so its buttons keep the width of full
                // rows; with ten roles the last row gets two.
                repeat(4 - rowOfRoles.size) { Box(Modifier.weight(1f)) }
            }
        }
        // The hint shows whenever hasSelf is true. It is drawn in the seal color as a prompt while
        // no role is chosen, and in plain ink once one is.
        if (hasSelf) {
            Text(
                if (selected == null) "你已经有「自己」的档案了，这一份请选一个别的角色。"
                else "「自己」的档案已经有了，这里只能为别人建档。",
                color = if (selected == null) CreateProfileSeal else tone.ink2,
                style = TodayType.sans(11f),
            )
        }
    }
}

/**
 * One role button, 40.dp tall. The「自己」button stays in the grid when that profile already
 * exists, but dims and carries the reason in its content description.
 */
@Composable
private fun RoleButton(role: ProfileRole, selected: ProfileRole?, hasSelf: Boolean, tone: TodayTone, locked: Boolean, onSelect: (ProfileRole) -> Unit, modifier: Modifier) {
    // disabledSelf only ever applies to the me role.
    val isOn = selected == role
    val disabledSelf = role == ProfileRole.me && hasSelf
    // The「自己」button is disabled, not just dimmed.
    val enabled = !locked && !disabledSelf
    // The alpha wraps both the groove and the label, so the whole cell fades. pressable gets the
    // combined enabled flag, so taps on a locked form or on a taken 自己 do nothing.
    Box(
        modifier
            .height(40.dp)
            .alpha(if (disabledSelf) 0.38f else 1f)
            .then(if (isOn) Modifier.createProfileSealSelected() else Modifier.createProfileGroove())
            .pressable(enabled) { onSelect(role) }
            .semantics {
                contentDescription = ChineseScript.display(
                    if (disabledSelf) "角色${role.label}，已有，不可再选" else "角色${role.label}",
                )
                this.selected = isOn
                this.role = Role.Button
            },
        contentAlignment = Alignment.Center,
    ) {
        // A long label shrinks (down to 75%) instead of being cut off.
        ShrinkText(
            role.label,
            TodayType.serif(14f, isOn),
            // Seal color marks the selected role
            if (isOn) CreateProfileSeal else tone.ink2,
            minScale = 0.75f,
            align = TextAlign.Center,
        )
    }
}


/**
 * The birth time and place rows each expand into a wheel picker, and the true solar time toggle
 * follows. The wheels report through onBirthDateChange and onLocationChange, and locked disables
 * both expand rows and the toggle.
 */
@Composable
internal fun BirthSection(
    tone: TodayTone,
    locked: Boolean,
    birthTime: String,
    birthPlace: String,
    solarDesc: String,
    timeExpanded: Boolean,
    locationExpanded: Boolean,
    birthDate: LocalDateTime,
    onBirthDateChange: (LocalDateTime) -> Unit,
    province: String,
    city: String,
    onLocationChange: (String, String) -> Unit,
    solarEnabled: Boolean,
    onSolarToggle: () -> Unit,
    onTimeClick: () -> Unit,
    onLocationClick: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        SectionHeading("出生资料", "时间、地点与时间换算", tone)

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .todayPaperBackground(16.dp, true, false)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            ExpandRow(
                "出生时间", birthTime, false,
                timeExpanded, tone, locked, onTimeClick,
            ) {
                CreateProfileWheelDatePicker(
                    birthDate, onBirthDateChange,
                    CreateProfileSeal, Modifier.createProfileGroove(14.dp),
                )
            }

            // An empty place shows the prompt text, and active being true draws it in the muted
            // ink3 color.
            ExpandRow(
                "出生地点",
                birthPlace.ifEmpty { "选择出生地点" },
                birthPlace.isEmpty(),
                locationExpanded, tone, locked, onLocationClick,
            ) {
                CreateProfileWheelLocationPicker(
                    province, city,
                    onLocationChange, CreateProfileSeal,
                    Modifier.createProfileGroove(14.dp),
                )
            }

            // The toggle is ignored while the section is locked.
            CreateProfileSolarToggle(
                "使用真太阳时",
                solarDesc,
                solarEnabled,
                { if (!locked) onSolarToggle() },
                tone,
                Modifier.createProfileGroove(),
            )
        }
    }
}

// A tappable, collapsible row with a title, a value, a chevron, and an expandable area.
@Composable
private fun ExpandRow(
    title: String, value: String, active: Boolean, expanded: Boolean, tone: TodayTone,
    disabled: Boolean, onClick: () -> Unit, wheel: @Composable () -> Unit,
) {
    // The row only reports taps through onClick, while expanded comes from the caller and both
    // highlights the groove and flips the chevron.
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        FieldTitle(title, tone)
        Row(
            Modifier.fillMaxWidth().height(44.dp).createProfileGroove(isFocused = expanded)
                .pressable(!disabled, 1f, 1f, onClick)
                .padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The value shrinks to as little as 82 percent before it would be cut off.
            Box(Modifier.weight(1f)) {
                ShrinkText(
                    value, TodayType.serif(15f),
                    if (active) tone.ink3 else tone.ink,
                    minScale = 0.82f,
                )
            }
            SFSymbolIcon(
                if (expanded) "chevron.up" else "chevron.down", 10.5.dp, tone.ink3,
                weight = FontWeight.SemiBold,
            )
        }
        // Wheel fades in and scales slightly from the top edge.
        AnimatedVisibility(
            expanded,
            enter = fadeIn(tween(200)) + scaleIn(tween(200), 0.98f, TransformOrigin(0.5f, 0f)),
            exit = fadeOut(tween(200)) + scaleOut(tween(200), 0.98f, TransformOrigin(0.5f, 0f)),
        ) {
            Box(Modifier.padding(top = 2.dp)) { wheel() }
        }
    }
}

/**
 * A two-line note on how birth data is used, with an info icon beside it.
 */
@Composable
internal fun DataUsageNote(tone: TodayTone) {
    Row(
        modifier = Modifier.padding(horizontal = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(9.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // A fixed 16 dp slot at the top of the row holds the 12 dp icon.
        Box(Modifier.size(16.dp), contentAlignment = Alignment.Center) {
            SFSymbolIcon(
                systemName = "info.circle",
                size = 12.dp,
                color = tone.ink3,
                weight = FontWeight.Normal,
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
            val s = TodayType.sans(11f).copy(letterSpacing = 0.6.sp)
            // Languages: privacy wording.
            Text("出生资料会用于今日心情及文化资料页；", color = tone.ink3, style = s)
            Text("出生地点仅用于时间换算和档案整理。", color = tone.ink3, style = s)
        }
    }
}

/** Clears focus (hiding the keyboard) when the user drags vertically. */
private fun Modifier.dismissKeyboardOnDrag(focus: FocusManager): Modifier =
    nestedScroll(
        object : NestedScrollConnection {
            // Only user-driven scroll with a vertical component clears focus. Horizontal-only
            // moves and other sources pass through untouched.
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                if (source == NestedScrollSource.UserInput && available.y != 0f) {
                    focus.clearFocus()
                }
                // Consumes nothing, so the scroll goes on exactly as if this connection were
                // absent.
                return Offset.Zero
            }
        },
    )
