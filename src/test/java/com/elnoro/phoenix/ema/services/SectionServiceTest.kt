/*
 * Checks ConfigService.findSections against the local test server. A network fetch yields six
 * named sections marked NETWORK. Once the server is stopped, the same names come back marked
 * LOCAL, so the first fetch must have stored them. A second test reads the market timezone, and a
 * third shows that with neither cache nor server the stream ends in a no-connection ApiException.
 * Tests may stop the server, so the @After hook restarts it before the next test.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.AppTest
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.domain.HomeSection
import com.elnoro.phoenix.ema.domain.RegularSection
import com.elnoro.phoenix.ema.exception.api.ApiException
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.inject
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SectionServiceTest : AppTest(), KoinComponent {

    private val configService: ConfigService by inject()

    @After
    fun serverBack() {
        // Stopping before starting leaves the server running for the next test, whether or not
        // this test stopped it.
        stopServer()
        startServer()
    }

    /**
     * Runs on the io scheduler with a ten-second bound and unwraps the first emission with orNull
     * and !!, so an absent value fails the test with a NullPointerException.
     */
    private fun sections(fromCacheFirst: Boolean) =
            configService.findSections(fromCacheFirst).subscribeOn(Schedulers.io()).timeout(10, TimeUnit.SECONDS).blockingFirst().orNull()!!

    @Test
    fun sectionsAreFetchedAndCachedThenServedFromTheCacheWhileTheServerIsDown() {
        val fetched = sections(false)
        assertEquals(listOf("Home", "Local", "Sports", "Business", "Weather", "More"), fetched.map { it.name })
        assertTrue(fetched.all { it.dataSource == DataSource.NETWORK })
        // Home lists the regular sections; a section's first subsection is itself, then its children.
        assertEquals(4, (fetched[0] as HomeSection).apiList.size)
        // Index 2 is Sports in the order asserted above. Its first subsection repeats the section
        // itself, so its one child follows at index 1.
        assertEquals(listOf("Sports", "Chiefs"), (fetched[2] as RegularSection).subSections!!.map { it.name })
        assertEquals("https://www.kansascity.com/sports/", (fetched[2] as RegularSection).subSections!![0].url)

        stopServer()
        // Both calls pass false, yet this one answers from what the earlier fetch stored. The
        // earlier fetch must therefore finish before the server stops.
        val cached = sections(false)

        assertEquals(fetched.map { it.name }, cached.map { it.name })
        assertTrue(cached.all { it.dataSource == DataSource.LOCAL })
    }

    @Test
    fun onFirstLaunchTheMarketTimezoneComesFromTheServer() {
        // Nothing fetches sections first here, so this offset can only have come from the server
        // response.
        assertEquals(360, configService.marketTimezone.orNull()?.offset)
    }

    @Test
    fun withoutCacheOrServerTheSectionsFailAsNoConnection() {
        stopServer()

        // ignoreElements turns the stream into a Completable, whose blockingGet returns the
        // terminating error instead of throwing it. That lets the assertion check its type and
        // print it on failure.
        val error = configService.findSections(false).subscribeOn(Schedulers.io()).timeout(10, TimeUnit.SECONDS)
                .ignoreElements().blockingGet()

        assertTrue("got $error", error is ApiException.NoNetworkConnectionException)
    }
}
