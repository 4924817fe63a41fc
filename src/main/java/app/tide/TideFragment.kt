/*
 * Displays tide predictions for one station as a line chart or a table, and lets the user save,
 * rename, share or open the station elsewhere. The station id, and optionally a name and
 * coordinates, come from the arguments set in newInstance. onStart first reads any saved location
 * for that id. loadTides then fills in missing station details, shows cached predictions, and
 * fetches fresh ones when there is no cache or a refresh is forced. Every result goes through
 * showTideData, which feeds both the chart and the table adapter; the station name, coordinates
 * and saved location are shared state that saving, renaming and the menu actions read and update.
 */
package app.tide

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.TideBinding
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import app.forecast.ShareUtils
import app.forecast.ThemeUtils
import app.weather.map.BaseFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import renrovia.noaaweather.EditTextDialogFragment
import renrovia.noaaweather.NoaaWeather
import renrovia.noaaweather.NoaaWeatherActivity
import renrovia.noaaweather.R
import renrovia.noaaweather.data.ForecastLocation
import renrovia.noaaweather.data.TideData
import renrovia.noaaweather.data.TimeLayoutItem
import weather.WeatherUnits
import java.util.Date
import kotlin.math.roundToLong

/**
 * Shows the tide predictions of a tide station as a graph or as a table.
 */
class TideFragment : BaseFragment(), EditTextDialogFragment.EditDialogListener {

    /**
     * Assigned in onCreateView; reading it earlier throws, so view work belongs in onViewCreated
     * or later.
     */
    private lateinit var binding: TideBinding

    /**
     * Read on first access rather than in onCreate; if the arguments lack a station id, that
     * access throws with the message shown.
     */
    val stationId: String by lazy {
        requireNotNull(arguments?.getString(ARG_STATION_ID)) { "No stationId specified" }
    }

    /**
     * Both stay null until onCreateOptionsMenu runs, hence the safe calls wherever they are
     * updated.
     */
    private var graphToggleMenuItem: MenuItem? = null
    private var renameMenuItem: MenuItem? = null

    /**
     * Empty means the name is still unknown, which makes loadTides fetch the station details.
     */
    private var stationName: String = ""
    /**
     * Double.MIN_VALUE marks a coordinate not yet supplied by arguments, a saved location or a
     * station lookup; it is passed on unchanged to saving, the map and the forecast screen.
     */
    private var latitude: Double = Double.MIN_VALUE
    private var longitude: Double = Double.MIN_VALUE

    /**
     * Non-null exactly when this station is stored as a saved location; it decides the save and
     * remove buttons, the rename item and the id handed to the forecast screen.
     */
    private var savedLocation: ForecastLocation? = null

    /**
     * Both are created in onCreateView and attached to the list in setupChart, which relies on
     * that order.
     */
    private lateinit var tableAdapter: TideListAdapter
    private lateinit var tableLayoutManager: LinearLayoutManager

    /**
     * Replaced by the stored preference in onCreateView; true shows the chart and hides the table.
     */
    private var graphShowing = true
    /**
     * Kept so a new load or onStop can cancel the running one; the scope itself is cancelled only
     * in onDestroy.
     */
    private var refreshJob: Job? = null
    private val scope = MainScope()

    private val predictionSource = TidePredictionSource()
    private val stationInfoSource = StationInfoSource()

    /**
     * Wires the table to its adapter and styles the chart: horizontal zoom only, axis text in the
     * theme's text color, custom height and time formatters, no legend, description or right axis,
     * and a marker for the touched point.
     */
    private fun setupChart() {
        binding.tableList.adapter = tableAdapter
        binding.tableList.layoutManager = tableLayoutManager
        binding.tableList.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        binding.graph.setScaleXEnabled(true)
        binding.graph.setScaleYEnabled(false)

        // Get the text color of this theme so we get the right contrast
        val textColor = ThemeUtils.resolveColor(context, android.R.attr.textColor)
        binding.graph.xAxis.setTextColor(textColor)
        binding.graph.axisLeft.setTextColor(textColor)
        binding.graph.axisRight.setTextColor(textColor)
        binding.graph.setNoDataTextColor(textColor)

        binding.graph.xAxis.setTextSize(14f)
        binding.graph.axisLeft.setTextSize(14f)

        binding.graph.extraTopOffset = 4f

        // In the two-pane layout, drop the bottom padding of the graph
        if ((activity as NoaaWeatherActivity).twoPane) {
            binding.graphParent.setPadding(
                binding.graphParent.paddingLeft,
                binding.graphParent.paddingTop,
                binding.graphParent.paddingRight,
                0,
            )
        }

        // Use our custom formatters for the axes
        binding.graph.axisLeft.setValueFormatter(LeftAxisFormatter())
        binding.graph.xAxis.setValueFormatter(XAxisFormatter())

        // Hide helper graph elements
        binding.graph.description = null
        binding.graph.legend.setEnabled(false)

        binding.graph.axisLeft.setGranularity(0.5f)
        // X values are in seconds, so 12 * 3600 = 43200 keeps time labels at least twelve hours
        // apart; left-axis heights step by at least 0.5.
        binding.graph.xAxis.setGranularity(12f * 3600f)
        binding.graph.xAxis.setAvoidFirstLastClipping(true)

        binding.graph.axisRight.setEnabled(false)

        binding.graph.marker = TideInfoWindow(binding.graph.context)
    }

    private fun onRemoveClick(view: View) {
        setLocationSaved(false)
    }

    private fun onSaveClick(view: View) {
        setLocationSaved(true)
    }

    /**
     * Cancels any earlier load so two runs never overlap, then runs on the main thread. Example:
     * on a normal start with cached rows, only the cache is shown and the last-updated text is
     * left as is; a menu refresh with force also fetches, stores and redraws.
     */
    private fun loadTides(force: Boolean = false) {
        refreshJob?.cancel()
        refreshJob = scope.launch {
            binding.swipeRefresh.setRefreshing(true)
            binding.swipeRefresh.announceForAccessibility(resources.getString(R.string.refreshing))

            // A name from the arguments or a saved location skips this lookup; on failure only a
            // toast appears and the coordinates keep their previous values.
            if (stationName.isEmpty()) {
                val info = stationInfoSource.fetchStationInfo(context, stationId)
                if (info != null) {
                    stationName = info.name
                    latitude = info.lat
                    longitude = info.lon
                    binding.stationCard.stationName.text = stationName
                } else {
                    context?.let {
                        Toast.makeText(it, R.string.error, Toast.LENGTH_SHORT).show()
                    }
                }
            }

            val cache = NoaaWeather.cacheDatabase

            val cached = cache.listTideData(stationId)
            // A null or empty cache counts as no cache.
            val hadCache = (cached != null) && cached.isNotEmpty()

            if (hadCache) {
                showTideData(cached)
            }

            // An empty result is treated as a failed download: the cache and the shown data are
            // kept, and only the status text changes.
            if (!hadCache || force) {
                val items = predictionSource.fetchPredictions(Date(), stationId)
                if (items.isNotEmpty()) {
                    // The cache is replaced before drawing so the next start can show these rows
                    // without a download.
                    cache.replaceTideData(stationId, items)

                    showTideData(items)

                    val updated = Date()
                    binding.stationCard.lastUpdated.text = TimeLayoutItem.dateToString(updated)
                } else {
                    binding.stationCard.lastUpdated.text = getString(R.string.last_updated_failed)
                }
            }

            // Reached even when nothing was fetched, so the spinner stops unless the job was
            // cancelled before this point.
            binding.swipeRefresh.setRefreshing(false)
            binding.swipeRefresh.announceForAccessibility(resources.getString(R.string.refresh_complete))
        }
    }

    /**
     * Link to the public prediction page for this station, used for sharing and for the
     * open-in-browser menu item.
     */
    private fun buildNoaaUrl(): String {
        return "https://tidesandcurrents.noaa.gov/noaatidepredictions.html?id=$stationId"
    }

    /**
     * INVISIBLE rather than GONE keeps the card's layout in place when the buttons swap.
     */
    private fun updateSavedState(forecastSaved: Boolean) {
        if (forecastSaved) {
            binding.stationCard.removeButton.setVisibility(View.VISIBLE)
            binding.stationCard.saveButton.setVisibility(View.INVISIBLE)
            renameMenuItem?.setVisible(true)
        } else {
            binding.stationCard.removeButton.setVisibility(View.INVISIBLE)
            binding.stationCard.saveButton.setVisibility(View.VISIBLE)
            renameMenuItem?.setVisible(false)
        }
    }

    /**
     * Labels heights with one decimal and the unit label for the current unit system; 2.5 becomes
     * "2.5" followed by that label.
     */
    class LeftAxisFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return String.format(
                "%.1f %s",
                value,
                WeatherUnits.altitudeUnits[NoaaWeather.unitSystem],
            )
        }
    }

    /**
     * Turns an x value in seconds into a UTC label: it is rounded to the nearest hour and
     * converted to milliseconds. Whole multiples of 86400 seconds show a day and others a time.
     * Example: 45000 is 12.5 hours and rounds to 13, so 46800 s is shown as a time.
     */
    class XAxisFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            val ms = (value / 3600).roundToLong() * 3600 * 1000L
            return if ((value % (24 * 3600)) == 0f) {
                TimeLayoutItem.dateToDayShortString(Date(ms), TimeLayoutItem.TIME_ZONE_UTC)
            } else {
                TimeLayoutItem.dateToTimeShortString(Date(ms), TimeLayoutItem.TIME_ZONE_UTC)
            }
        }
    }

    /**
     * Each row becomes a point with its time in seconds as x and its height as y, converted with
     * feetToMeters when the unit system is 1 and otherwise kept in feet. Colors are set only while
     * a context exists, and invalidate redraws the chart with the new data.
     */
    private fun showTideData(items: List<TideData>) {
        val entries = ArrayList<Entry>(items.size)
        items.forEach {
            val feet = if (NoaaWeather.unitSystem == 1) {
                WeatherUnits.feetToMeters(it.heightFeet).toDouble()
            } else {
                it.heightFeet.toDouble()
            }
            entries.add(
                Entry(
                    it.timeSeconds,
                    feet.toFloat(),
                ),
            )
        }

        val tableItems = ArrayList<TideListAdapter.Item>(items.size)
        items.forEach {
            tableItems.add(TideListAdapter.Item(it))
        }
        tableAdapter.setItems(tableItems)

        // The null label is harmless because setupChart turns the legend off.
        val dataSet = LineDataSet(entries, null)
        dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER)

        val lineData = LineData(dataSet)

        dataSet.setDrawCircles(false)
        dataSet.setDrawValues(false)

        context?.let {
            dataSet.setHighLightColor(ThemeUtils.resolveColor(it, android.R.attr.textColor))
            dataSet.setColor(
                if (NoaaWeather.isDayTheme) {
                    ContextCompat.getColor(it, R.color.blueviolet_200)
                } else {
                    ContextCompat.getColor(it, R.color.blueviolet_800)
                },
            )
        }

        binding.graph.data = lineData
        binding.graph.invalidate()
    }

    /**
     * Shares the rows currently in the table as time and height lines after the station name and
     * link; before any data is shown, the list part is empty.
     */
    private fun shareTides() {
        val allTides = buildString {
            tableAdapter.getItems().forEach {
                append("${it.timeText} ${it.heightText}\n")
            }
        }

        ShareUtils.share(
            context,
            String.format("%s\n%s\n\n%s", stationName, buildNoaaUrl(), allTides),
        )
    }

    /**
     * The title resource names the view the item switches to, so it is the opposite of what is
     * shown now.
     */
    private fun updateGraphToggle() {
        if (graphShowing) {
            graphToggleMenuItem?.setIcon(R.drawable.ic_chart)
            graphToggleMenuItem?.setTitle(R.string.show_table)
        } else {
            graphToggleMenuItem?.setIcon(R.drawable.ic_drawer_forecasttable)
            graphToggleMenuItem?.setTitle(R.string.show_graph)
        }
    }

    /**
     * A saved location overrides the name and coordinates from the arguments; onStart runs this
     * before loadTides, so a saved name avoids the station lookup.
     */
    private fun loadSavedLocation() {
        savedLocation = ForecastLocation.findByTideStationId(stationId)
        savedLocation?.let {
            stationName = it.name
            latitude = it.latitude
            longitude = it.longitude
        }

        updateSavedState(savedLocation != null)

        binding.stationCard.stationName.text = savedLocation?.name ?: stationName
    }

    /**
     * Saving stores a new location built from the current name and coordinates, which may still
     * hold the Double.MIN_VALUE marker; removing deletes the stored one, if any. In both cases the
     * activity then reloads its map and location list.
     */
    private fun setLocationSaved(isSaved: Boolean) {
        if (isSaved) {
            val newLocation = ForecastLocation(stationName, latitude, longitude)
            newLocation.tideStationId = stationId
            newLocation.save(context)
            savedLocation = newLocation
        } else {
            savedLocation?.delete(context)
            savedLocation = null
        }

        // The activity is null once the fragment is detached, and the update is skipped then.
        val weatherActivity = activity as NoaaWeatherActivity?
        if (weatherActivity != null) {
            weatherActivity.updateLocationMap(Double.MIN_VALUE, Double.MIN_VALUE, -1)
            weatherActivity.reloadLocationList()
        }

        updateSavedState(isSaved)
    }

    /**
     * Arguments not given to newInstance leave the defaults: an empty name and Double.MIN_VALUE
     * coordinates.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        stationName = arguments?.getString(ARG_NAME) ?: stationName
        latitude = arguments?.getDouble(ARG_LATITUDE, latitude) ?: latitude
        longitude = arguments?.getDouble(ARG_LONGITUDE, longitude) ?: longitude
    }

    /**
     * The menu may be built after loadSavedLocation, so the rename item takes its visibility from
     * savedLocation here as well.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.tide, menu)

        renameMenuItem = menu.findItem(R.id.action_rename)
        renameMenuItem?.setVisible(savedLocation != null)

        graphToggleMenuItem = menu.findItem(R.id.action_toggle_graph)
        updateGraphToggle()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Read before the view exists so onViewCreated and the menu start from the stored choice.
        graphShowing = NoaaWeather.preferences.getBoolean(
            PREF_GRAPH_SHOWING,
            graphShowing,
        )

        tableAdapter = TideListAdapter()
        tableLayoutManager = LinearLayoutManager(context)

        binding = TideBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()

        scope.cancel()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_refresh -> {
                loadTides(force = true)
                true
            }
            R.id.action_share -> {
                shareTides()
                true
            }
            R.id.action_toggle_graph -> {
                // The choice is stored with apply, which writes in the background; the icon and
                // both views are then switched to match.
                graphShowing = !graphShowing
                NoaaWeather.preferences.edit()
                    .putBoolean(PREF_GRAPH_SHOWING, graphShowing)
                    .apply()
                updateGraphToggle()
                if (graphShowing) {
                    binding.graph.visibility = View.VISIBLE
                    binding.tableList.visibility = View.GONE
                } else {
                    binding.graph.visibility = View.GONE
                    binding.tableList.visibility = View.VISIBLE
                }
                true
            }
            R.id.action_noaa -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(buildNoaaUrl()))
                startActivity(Intent.createChooser(intent, null))
                true
            }
            R.id.action_copy_forecast_location -> {
                val weatherActivity = activity as NoaaWeatherActivity?
                if (weatherActivity != null) {
                    // An unsaved station passes Long.MIN_VALUE as its id.
                    weatherActivity.showForecast(
                        savedLocation?.id ?: Long.MIN_VALUE,
                        stationName,
                        latitude,
                        longitude,
                        false,
                        false,
                    )
                }
                true
            }
            R.id.action_show_on_map -> {
                val weatherActivity = activity as NoaaWeatherActivity?
                if (weatherActivity != null) {
                    weatherActivity.showMap(latitude, longitude, 1)
                }
                true
            }
            // Only saved stations can be renamed; the new name comes back through onTextEntered.
            R.id.action_rename -> {
                savedLocation?.let {
                    val dialog = EditTextDialogFragment.newInstance(it.id, it.name)
                    dialog.show(childFragmentManager, null)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Runs on every return to the foreground, so the saved state and the data are reloaded each
     * time, from the cache unless it is empty.
     */
    override fun onStart() {
        super.onStart()

        loadSavedLocation()
        loadTides()
    }

    override fun onStop() {
        super.onStop()

        // Stops a load that is still running; the next onStart begins a new one.
        refreshJob?.cancel()
    }

    /**
     * The id argument is ignored: the rename applies to savedLocation, and nothing happens if the
     * station was removed in the meantime.
     */
    override fun onTextEntered(id: Long, name: String) {
        savedLocation?.apply {
            setName(name)
            save(context)

            // Update the station name in the UI
            binding.stationCard.stationName.text = name

            // Refresh the list of locations
            (activity as NoaaWeatherActivity?)?.reloadLocationList()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pull-to-refresh is off; the indicator is driven only by loadTides, and refreshing is
        // done from the menu.
        binding.swipeRefresh.isEnabled = false

        binding.stationCard.removeButton.setOnClickListener { onRemoveClick(it) }
        binding.stationCard.saveButton.setOnClickListener { onSaveClick(it) }

        setupChart()

        // Make sure we use the saved preference for the view
        if (graphShowing) {
            binding.graph.visibility = View.VISIBLE
            binding.tableList.visibility = View.GONE
        } else {
            binding.graph.visibility = View.GONE
            binding.tableList.visibility = View.VISIBLE
        }
    }

    companion object {

        /**
         * Preference key for the last chosen view, shared by all stations.
         */
        private const val PREF_GRAPH_SHOWING = "is_tide_graph_showing"

        private const val ARG_STATION_ID = "station_id"
        private const val ARG_NAME = "name"
        private const val ARG_LATITUDE = "latitude"
        private const val ARG_LONGITUDE = "longitude"

        /**
         * Only non-null values are stored, so onCreate falls back to its defaults for a missing
         * name or coordinate, and a missing name triggers the station lookup.
         */
        fun newInstance(
            stationId: String,
            name: String?,
            latitude: Double?,
            longitude: Double?,
        ): TideFragment {
            val fragment = TideFragment()
            val args = Bundle().apply {
                putString(ARG_STATION_ID, stationId)
                if (name != null) {
                    putString(ARG_NAME, name)
                }
                if (latitude != null) {
                    putDouble(ARG_LATITUDE, latitude)
                }
                if (longitude != null) {
                    putDouble(ARG_LONGITUDE, longitude)
                }
            }
            fragment.arguments = args
            return fragment
        }
    }
}
