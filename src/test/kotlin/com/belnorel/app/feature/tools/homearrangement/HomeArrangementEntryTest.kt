/*
 * Opens HomeArrangementToolEntry against a StandInServer and covers listing houses, plan photo
 * intake, plan correction, room placement on the nine palaces, and a compass reading used as the
 * facing. Setup clears the snapshot store and the plan image cache and points the API root at the
 * server. It then waits for the anonymous sign-in before tests seed houses through
 * HomeArrangementRepository as that user. open supplies a result registry that answers every
 * launch at once with a temporary PNG, so picking a photo needs no system UI. Results are checked
 * both on screen and by reading back from the server.
 */
package com.belnorel.app.feature.tools.homearrangement

import android.app.Application
import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.core.app.ActivityOptionsCompat
import com.belnorel.app.core.LocalAppSession
import com.belnorel.app.core.installTestPreferences
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.core.prefs.AppPreferences
import com.belnorel.app.core.session.AppSession
import com.belnorel.app.core.signedInSession
import com.belnorel.app.feature.season.SeasonViewModel
import com.belnorel.app.shared.LocalReduceMotionOverride
import com.belnorel.app.shell.toolpage.ToolPageEnv
import com.belnorel.stubs.StandInServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** X4 through the tool entry, against the stand-in server of stubs/ (its /yangzhai/houses* part is HomeStandIn). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeArrangementEntryTest {
    @get:Rule
    val rule = createComposeRule()
    private val server = StandInServer()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private lateinit var session: AppSession
    /**
     * Lazy, so it is first built on first use, which comes after setUp has set the API root.
     */
    private val repository by lazy { HomeArrangementRepository() }
    private val user get() = session.userSession.value!!
    /**
     * A blank 400×300 RGB PNG encoded in memory. It serves as the picked photo and as the upload
     * body in the reopen test.
     */
    private val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
    /**
     * Written to a temp file so the picker can return a file Uri; it is deleted in tearDown.
     */
    private val photo = File.createTempFile("plan", ".png").apply { writeBytes(png) }

    @Before
    fun setUp() {
        installTestPreferences()
        // Reset so that no house snapshot or cached plan image from an earlier test reaches the
        // page.
        HomeArrangementSnapshotStore.last = null
        YangzhaiPlanImageCache.installForTest(null)
        System.setProperty("lingqi.apiRoot", server.apiRoot)
        session = signedInSession(scope)
        // The anonymous sign-in finishes on the session's own scope.
        val end = System.currentTimeMillis() + 20_000
        // Polls for up to 20 s. If sign-in has not finished by then, user throws on its first use.
        while (session.userSession.value == null && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @After
    fun tearDown() {
        scope.cancel()
        System.clearProperty("lingqi.apiRoot")
        server.close()
        photo.delete()
    }

    /** Opens the tool as the shell composes it; the system photo picker answers with the plan photo. */
    private fun open() {
        // Every launch, whatever its contract, is answered at once with the photo's Uri.
        val registry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(requestCode: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(requestCode, Uri.fromFile(photo))
            }
        }
        val picker = object : ActivityResultRegistryOwner { override val activityResultRegistry = registry }
        val profile = HomeProfile("p1", "林一", "林", "马", "", "", "", "北京", emptyList(), 1, null)
        val env = ToolPageEnv(
            profile, SeasonViewModel(), Color.Red, onDismiss = {}, onCreateProfile = {}, onOpenRelatedTool = {},
            onOpenProfileBiography = {}, onOpenAlmanac = {}, onOpenScheduleMemo = {}, onOpenFamilyArchive = {}, onOpenMindTrace = {},
            isProfilePickerPresented = false, onToggleProfilePicker = {}, scheduleMemoEntryContext = null, dreamEntryRecordID = null,
            poetryStartAllIndex = null, todayReferenceInitialTrendDate = null,
        )
        rule.setContent {
            CompositionLocalProvider(
                LocalAppSession provides session,
                LocalReduceMotionOverride provides true,
                LocalActivityResultRegistryOwner provides picker,
            ) { HomeArrangementToolEntry(env) }
        }
    }

    /** Waits for [text]; each poll asks afresh, since a node collection keeps the nodes of its first fetch. */
    private fun seen(text: String, substring: Boolean = true): SemanticsNodeInteractionCollection {
        // A lambda, so each call builds a new collection. It matches either text or content
        // description.
        val nodes = { rule.onAllNodes(hasText(text, substring) or hasContentDescription(text, substring), useUnmergedTree = true) }
        rule.waitUntil(20_000) { nodes().fetchSemanticsNodes().isNotEmpty() }
        return nodes()
    }

    /** Taps the first node showing [text]; [last] takes the last one, on a sheet drawn over the page. */
    private fun tap(text: String, substring: Boolean = true, last: Boolean = false) {
        val node = seen(text, substring).let { if (last) it.onLast() else it.onFirst() }
        // performScrollTo fails for nodes outside a scrollable container. runCatching ignores that
        // so the click still goes ahead.
        runCatching { node.performScrollTo() }
        node.performClick()
        rule.waitForIdle()
    }

    /**
     * Creates a house on the server through the repository, blocking the test thread. Only the
     * name, facing, primary flag and layout items vary.
     */
    private fun house(name: String, facing: HomeDirection, primary: Boolean, items: List<HomeLayoutItem> = emptyList()) = runBlocking {
        repository.createYangzhaiHouse(
            YangzhaiHouseRequest(
                name, HomeResidenceType.apartment, "", "", bedroomCount = 2, residentCount = 2, layoutShape = HomeLayoutShape.regular,
                facingSector = facing, mainDoorSector = HomeDirection.unknown, mainDoorNorthReference = HeadingReference.estimated,
                northReference = HeadingReference.estimated, residentProfileIds = emptyList(), layoutItems = items, primary = primary,
            ),
            user,
        )
    }

    @Test
    fun housesAreListedAndSwitched() {
        // The primary house faces south, so the page opens on it showing 坐北朝南. Switching to the
        // east-facing house changes that to 坐西朝东.
        house("东院", HomeDirection.south, primary = true)
        house("西院", HomeDirection.east, primary = false)
        open()
        seen("坐北朝南")
        tap("换一座房子")
        tap("西院")
        seen("坐西朝东")
    }

    @Test
    fun planPhotoIsUploadedAndRecognisedIntoADraftToReview() {
        open()
        tap("拍一张户型图，安第一座宅")
        tap("从相册选一张户型图")
        tap("正东")
        tap("开始识别")
        // The stand-in's plan has no rooms yet, so the automatic confirm is refused and the draft opens for review.
        seen("核对识别结果")
        seen("北方在图片右侧")
        // single() also checks that the intake created exactly one house.
        val created = runBlocking { repository.fetchYangzhaiHouses(user) }.single()
        assertEquals("我的家", created.name)
    }

    @Test
    fun reopenedPlanIsCorrectedAndConfirmed() {
        val houseId = runBlocking {
            // Builds a confirmed plan entirely through the repository. It creates the house from
            // the photo, fetches the recognition draft, replaces its rooms with one room, and
            // confirms at the patched revision.
            val intake = repository.createYangzhaiHouseFromPlan(
                HomePlanIntakeRequest("我的家", HomeResidenceType.apartment, "", "", 0.0), png, "plan.png", "image/png", user,
            )
            val draft = repository.fetchYangzhaiPlanRecognition(intake.house.id, intake.recognition.taskId, user).draft!!
            // The room spans x 0.4–0.6 and y 0–0.3, a band at the top middle of the image, with
            // its centre at (0.5, 0.15).
            val room = HomePlanRoom("r1", "客厅", "livingRoom", "客厅", listOf(HomePlanPoint(0.4, 0.0), HomePlanPoint(0.6, 0.0), HomePlanPoint(0.6, 0.3), HomePlanPoint(0.4, 0.3)), HomePlanPoint(0.5, 0.15), confidence = 1.0, source = "user", userCorrected = true)
            // The patch carries the draft's revision, and confirm uses the revision the patch
            // returns, so each step builds on the one before.
            val patched = repository.patchYangzhaiPlanDraft(intake.house.id, draft.id, HomePlanPatchDraftRequest(draft.revision, listOf(HomePlanPatchOperation("replaceRooms", rooms = listOf(room)))), user)
            repository.confirmYangzhaiPlanDraft(intake.house.id, draft.id, patched.revision, user)
            intake.house.id
        }
        open()
        // Before correction the top room reads 坎; after choosing 正南 below, it reads 离.
        seen("客厅 · 坎")
        tap("重新核对户型")
        tap("修改")
        // last = true takes the option on the sheet drawn over the page, not matching text beneath
        // it.
        tap("正南", last = true)
        tap("确认户型")
        // The page shows the reading of the plan it confirmed and loaded again.
        seen("客厅 · 离")
        val plan = runBlocking { repository.fetchCurrentYangzhaiPlan(houseId, user) }
        // Confirming again gives plan version 2, and choosing 正南 sets north to 180°.
        assertEquals(2 to 180.0, plan.planVersion to plan.grid.northDegrees)
        // North now at the bottom of the image: the room at the top lies in the south palace.
        assertEquals(listOf("r1"), plan.grid.sectors.single { it.sector == HomeDirection.south }.roomIds)
    }

    @Test
    fun ninePalaceReadingPlacesEachRoom() {
        fun item(kind: HomeLayoutKind, name: String, sector: HomeDirection) = HomeLayoutItem(name, kind, name, sector, usedByProfileIds = emptyList(), note = "")
        house("东院", HomeDirection.south, primary = true, items = listOf(item(HomeLayoutKind.kitchen, "厨房", HomeDirection.south), item(HomeLayoutKind.primaryBedroom, "主卧", HomeDirection.northwest)))
        open()
        seen("厨房 · 离")
        seen("主卧 · 乾")
    }

    @Test
    fun compassReadingBecomesTheHouseFacing() {
        // One house reading saved by the direction compass (seconds counted from 2001-01-01).
        AppPreferences.shared.setString(
            HomeCompassMeasurementReader.defaultStorageKey,
            """[{"id":"m1","targetCode":"house","heading":92.5,"northReference":"magnetic","accuracy":4,"createdAt":800000000}]""",
        )
        house("东院", HomeDirection.south, primary = true)
        open()
        seen("坐北朝南")
        tap("补充宅档资料")
        // The stored compass reading is offered as a choice labelled with its heading.
        tap("宅向 92.5°")
        tap("保存", substring = false)
        seen("坐西朝东")
        val saved = runBlocking { repository.fetchYangzhaiHouses(user) }.single()
        // The saved house takes both the heading and the magnetic north reference from the stored
        // measurement.
        assertEquals(92.5 to HeadingReference.magnetic, saved.facingDegrees to saved.northReference)
    }
}
