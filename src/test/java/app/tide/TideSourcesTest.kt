/*
 * Loads tide data from the local server through TideStationLoader, StationInfoSource and
 * TidePredictionSource, and checks the station list, station info and predictions. Unknown station
 * ids give null info and an empty prediction list.
 */
package app.tide

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import renrovia.noaaweather.NoaaWeather
import renrovia.noaaweather.data.TideData
import standin.WeatherServer
import support.Idle
import tide.TideStationLoader
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class TideSourcesTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            System.setProperty(NoaaWeather.SERVER_PROPERTY, WeatherServer.start())
        }
    }

    @Test
    fun stationsStationInfoAndPredictions() = runBlocking {
        var stations: List<TideStation>? = null
        // No context is passed; the error callback rethrows instead of ignoring the failure.
        TideStationLoader().load(null, { stations = it }, { throw it })
        Idle.until { stations != null }
        assertEquals(60, stations!!.size)
        val first = stations!![0]

        val info = StationInfoSource().fetchStationInfo(null, first.id)!!
        // The info fetched by id equals the station from the list.
        assertEquals(first, info)

        val predictions = TidePredictionSource().fetchPredictions(Date(), first.id)
        assertTrue(predictions.size in 9..12)
        // Every prediction belongs to the requested station.
        assertTrue(predictions.all { it.tideStationId == first.id })
        // highs and lows alternate, and each high stands above its neighbouring lows
        for (i in 1 until predictions.size) {
            assertTrue(predictions[i].type != predictions[i - 1].type)
            // Whichever of the pair is HI is taken as the high.
            val (high, low) = if (predictions[i].type == TideData.Type.HI) predictions[i] to predictions[i - 1] else predictions[i - 1] to predictions[i]
            assertTrue(high.heightFeet > low.heightFeet)
        }
    }

    @Test
    fun unknownStationsGiveNothing() = runBlocking {
        assertNull(StationInfoSource().fetchStationInfo(null, "not-a-station"))
        assertTrue(TidePredictionSource().fetchPredictions(Date(), "not-a-station").isEmpty())
    }
}
