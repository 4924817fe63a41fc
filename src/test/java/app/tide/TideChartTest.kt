/*
 * Drives TideFragment through NoaaWeatherActivity against the local server, with work run
 * synchronously and a US place set before each test. chart opens a station and waits until the
 * last-updated text is filled, which the tests take as the end of the load. The tests cover the
 * graph and table views with the cache behind them, the menu actions, saving, renaming and
 * removing the station as a location, and tapping a point on the graph.
 */
package app.tide

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.fakes.RoboMenuItem
import renrovia.noaaweather.BaseForecastFragment
import renrovia.noaaweather.NoaaWeather
import renrovia.noaaweather.NoaaWeatherActivity
import renrovia.noaaweather.R
import renrovia.noaaweather.data.ForecastLocation
import renrovia.noaaweather.data.TideData
import support.App
import support.Idle
import support.Screens

@RunWith(RobolectricTestRunner::class)
class TideChartTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun server() = App.useServer()
    }

    @Before
    fun setUp() {
        App.synchronousWork()
        Screens.usPlace()
    }

    private fun chart(activity: NoaaWeatherActivity, station: String, name: String? = null): TideFragment {
        // Double.MIN_VALUE is passed for both coordinates.
        activity.showTideChart(station, name, Double.MIN_VALUE, Double.MIN_VALUE)
        val fragment = Screens.shown<TideFragment>(activity, "tide_chart")
        Idle.until { fragment.view!!.findViewById<TextView>(R.id.lastUpdated)!!.text.isNotEmpty() }
        return fragment
    }

    @Test
    fun predictionsAsGraphOrTableWithTheStationName() {
        val activity = Screens.main()
        val fragment = chart(activity, "9410002")
        val view = fragment.view!!
        assertEquals("Tide Station 0002", view.findViewById<TextView>(R.id.stationName)!!.text.toString())
        val chart = view.findViewById<com.github.mikephil.charting.charts.LineChart>(R.id.graph)!!
        // Nine to twelve predictions are accepted, the same range TideSourcesTest allows.
        assertTrue(chart.data.dataSets[0].entries.size in 9..12)
        assertEquals(View.VISIBLE, chart.visibility)
        // Each graph point is a cached prediction, so the two counts match.
        assertEquals(chart.data.dataSets[0].entries.size, NoaaWeather.cacheDatabase.listTideData("9410002").size)

        // Toggling also stores the choice, so is_tide_graph_showing reads false afterwards.
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_toggle_graph))
        val table = view.findViewById<RecyclerView>(R.id.tableList)!!
        assertEquals(View.VISIBLE, table.visibility)
        // The RecyclerView creates rows only after a measure and layout pass; without it the first
        // row cannot be found.
        table.measure(0, 0)
        table.layout(0, 0, 1000, 2000)
        val height = table.layoutManager!!.findViewByPosition(0)!!.findViewById<TextView>(R.id.heightText)!!.text.toString()
        // A height is an up or down arrow, a space, a number with one decimal and "ft".
        assertTrue(height, height.matches(Regex("[↑↓] \\d+\\.\\d ft")))
        assertTrue(!NoaaWeather.preferences.getBoolean("is_tide_graph_showing", true))

        // cached predictions show at once, and a missing station id is an error
        NoaaWeather.cacheDatabase.replaceTideData("9410009", listOf(TideData("9410009", System.currentTimeMillis(), 5.0, TideData.Type.HI)))
        activity.showTideChart("9410009", "Cached", Double.MIN_VALUE, Double.MIN_VALUE)
        val cached = Screens.shown<TideFragment>(activity, "tide_chart")
        // The wait reads the table's adapter, which holds the single cached entry.
        Idle.until { cached.view!!.findViewById<RecyclerView>(R.id.tableList)!!.adapter!!.itemCount == 1 }
        // For the cached data the last-updated text stays empty, unlike the load that chart waits
        // for.
        assertTrue(cached.view!!.findViewById<TextView>(R.id.lastUpdated)!!.text.isEmpty())
        try {
            // A fragment built without arguments has no station id, and reading it throws
            // IllegalArgumentException.
            TideFragment().stationId
            throw AssertionError("no error for a missing station")
        } catch (expected: IllegalArgumentException) {
        }
    }

    @Test
    fun menuSharesOpensAndShowsTheStation() {
        val activity = Screens.main()
        val fragment = chart(activity, "9410003", "Bay")
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_share))
        // The share goes through a chooser, so the shared intent sits in its EXTRA_INTENT.
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The text is the name passed to chart, a line break, then the NOAA prediction page for
        // the station id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Bay\nhttps://tidesandcurrents.noaa.gov/noaatidepredictions.html?id=9410003"))
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_noaa))
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_refresh))
        // The refresh counts as done once the swipe indicator stops.
        Idle.until { !fragment.view!!.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipeRefresh)!!.isRefreshing }
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_show_on_map))
        Idle.until { true }
        // Show on map leaves imagerySource set to 1.
        assertEquals(1, NoaaWeather.preferences.getInt("imagerySource", 0))
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.action_copy_forecast_location))
        // Copying the forecast location ends on the forecast screen.
        Screens.shown<BaseForecastFragment>(activity, "forecast")
    }

    @Test
    fun saveRenameAndRemoveTheStation() {
        val activity = Screens.main()
        val fragment = chart(activity, "9410004")
        val view = fragment.view!!
        val menu = RoboMenu(activity)
        // Filling a RoboMenu lets the rename item's visibility be checked after save and remove.
        fragment.onCreateOptionsMenu(menu, activity.menuInflater)
        view.findViewById<View>(R.id.saveButton)!!.performClick()
        val saved = ForecastLocation.findByTideStationId("9410004")!!
        // The saved location takes the station's own name.
        assertEquals("Tide Station 0004", saved.name)
        assertTrue(menu.findItem(R.id.action_rename).isVisible)
        assertTrue(Screens.hasDrawerRow(activity, "Tide Station 0004"))

        // onTextEntered takes the location id and the new name; both the stored location and the
        // header change.
        fragment.onTextEntered(saved.id, "Pier")
        assertEquals("Pier", ForecastLocation.findById(saved.id).name)
        assertEquals("Pier", view.findViewById<TextView>(R.id.stationName)!!.text.toString())

        view.findViewById<View>(R.id.removeButton)!!.performClick()
        // Removing deletes the location and hides the rename item again.
        assertNull(ForecastLocation.findByTideStationId("9410004"))
        assertTrue(!menu.findItem(R.id.action_rename).isVisible)
    }

    @Test
    fun tappingAPointShowsItsTimeAndHeight() {
        val activity = Screens.main()
        val fragment = chart(activity, "9410005")
        val chart = fragment.view!!.findViewById<com.github.mikephil.charting.charts.LineChart>(R.id.graph)!!
        // Gives the chart a size, so a touch at (500, 300) lands in its middle.
        chart.layout(0, 0, 1000, 600)
        val now = SystemClock.uptimeMillis()
        // A down and an up at the same point count as a tap, which highlights an entry and fills
        // the marker view.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500f, 300f, 0))
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 500f, 300f, 0))
        val marker = chart.marker as TideInfoWindow
        assertNotNull(chart.highlighted)
        // The height may be negative.
        assertTrue(marker.findViewById<TextView>(R.id.tideInfoWindowHeight)!!.text.toString().matches(Regex("-?\\d+\\.\\d ft")))
        assertTrue(marker.findViewById<TextView>(R.id.tideInfoWindowTime)!!.text.isNotEmpty())
    }
}
