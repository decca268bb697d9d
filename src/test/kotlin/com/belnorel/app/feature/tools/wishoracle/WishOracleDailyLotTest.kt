/*
 * Checks the oracle's daily lot in two ways: a Daily reading made through WishOracleState must
 * carry a lot from the catalog loaded from the app's assets, and WishOracleDailyStore must give
 * each profile three different lots a day. Every store is built over an InMemoryKeyValueStore with
 * a UTC zone. A second store opened over the same map must see what the first one saved.
 */
package com.belnorel.app.feature.tools.wishoracle

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.belnorel.app.core.model.HomeProfile
import com.belnorel.app.shared.AppLightInteractionStore
import com.belnorel.app.shared.InMemoryKeyValueStore
import java.time.Instant
import java.time.ZoneOffset
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** X14: the daily lot is drawn on the device from the bundled catalog, three times a day. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WishOracleDailyLotTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * One catalog is loaded per test instance and shared by the state and every store, so a drawn
     * lot can be looked up in the same list.
     */
    private val catalog = WishOracleResourceCatalog.fromAssets(app)
    /**
     * In UTC, this instant plus 3,600 s is still 10 March, and plus 86,400 s is 11 March, which is
     * what the same-day and next-day checks rely on.
     */
    private val day = Instant.parse("2026-03-10T02:00:00Z")

    private fun store(kv: InMemoryKeyValueStore) =
        WishOracleDailyStore(defaults = kv, zone = ZoneOffset.UTC, catalog = catalog)

    @Test
    fun dailyLotComesFromBundledCatalog() {
        val state = WishOracleState(
            profile = HomeProfile.sample,
            dailyStore = store(InMemoryKeyValueStore()),
            lightStore = AppLightInteractionStore(InMemoryKeyValueStore()),
            catalog = catalog,
            scope = CoroutineScope(Dispatchers.Unconfined),
            clock = { day },
            zone = ZoneOffset.UTC,
            random = Random(7),
        )
        val reading = state.makeReading(WishOracleMethod.Daily, "", "", "", "p1", "我", day)
        assertNotNull(reading)
        // The cast throws, and so fails the test, if the Daily reading carries any other kind of
        // evidence.
        val lot = reading!!.evidence as WishOracleReading.Evidence.Lot
        assertTrue(catalog.lots.any { it.id == lot.id && it.palace == lot.palace })
        assertTrue(reading.title.isNotEmpty())
    }

    @Test
    fun threeDistinctDrawsADayKeptAcrossReloadThenResetNextDay() {
        val kv = InMemoryKeyValueStore()
        val first = store(kv)
        // Each draw gets a new Random(1) with the same seed, so the three ids can only differ
        // because the store takes its saved draws into account.
        val ids = List(3) { first.draw("p1", day, Random(1))!!.id }
        assertEquals(3, ids.toSet().size)
        // This is a fourth draw an hour later on the same UTC day, and it must be refused with
        // null.
        assertNull(first.draw("p1", day.plusSeconds(3600), Random(1)))

        // The day's count is kept under the profile's key, so a new store on the same data agrees,
        // while another profile starts fresh.
        val reloaded = store(kv)
        reloaded.activate("p1", day)
        assertEquals(0, reloaded.remainingDraws)
        assertEquals(ids, reloaded.drawnLots.map { it.id })
        // A different profile id on the same day still gets a lot.
        assertNotNull(reloaded.draw("p2", day, Random(1)))

        val nextDay = store(kv)
        assertNotNull(nextDay.draw("p1", day.plusSeconds(86_400), Random(1)))
        // After one draw on the new day, 3 − 1 = 2 remain, so the count was reset at the day
        // change.
        assertEquals(2, nextDay.remainingDraws)
    }
}
