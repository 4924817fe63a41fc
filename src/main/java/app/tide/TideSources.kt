package app.tide

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject
import renrovia.noaaweather.NoaaWeather
import renrovia.noaaweather.data.TideData
import weather.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

private const val TAG = "TideSources"
private const val METADATA_URL = "https://api.tidesandcurrents.noaa.gov/mdapi/prod/webapi/stations"

/** Reads a NOAA tides API document; null when the request or its JSON fails. */
internal fun fetchJson(url: String): JSONObject? = try {
    NoaaWeather.httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
        if (response.isSuccessful) JSONObject(response.body!!.string()) else null
    }
} catch (e: Exception) {
    Logger.errorWithThrowable(TAG, e)
    null
}

internal fun JSONObject.toTideStation() = TideStation(getString("id"), getDouble("lat"), getDouble("lng"), getString("name"))

/** The station list for the map layer, from the NOAA station metadata. */
internal fun fetchTideStations(): List<TideStation> {
    val stations = fetchJson("$METADATA_URL.json?type=tidepredictions")?.optJSONArray("stations")
        ?: throw java.io.IOException("no tide stations")
    return (0 until stations.length()).map { stations.getJSONObject(it).toTideStation() }
}

/**
 * High and low tide predictions of a station, from NOAA's tides API.
 */
class TidePredictionSource {
    /** Three days of highs and lows from the start of start's UTC day; empty when none can be had. */
    suspend fun fetchPredictions(start: Date, stationId: String): List<TideData> = withContext(Dispatchers.IO) {
        val day = SimpleDateFormat("yyyyMMdd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val json = fetchJson(
            "https://api.tidesandcurrents.noaa.gov/api/prod/datagetter?begin_date=${day.format(start)}&range=72" +
                "&station=$stationId&product=predictions&datum=MLLW&time_zone=gmt&interval=hilo&units=english&format=json",
        )
        val predictions = json?.optJSONArray("predictions") ?: return@withContext emptyList()
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        (0 until predictions.length()).map {
            val prediction = predictions.getJSONObject(it)
            TideData(
                stationId,
                time.parse(prediction.getString("t"))!!.time,
                prediction.getString("v").toDouble(),
                if (prediction.getString("type") == "H") TideData.Type.HI else TideData.Type.LO,
            )
        }
    }
}

/**
 * Name and place of a station, from the NOAA station metadata.
 */
class StationInfoSource {
    suspend fun fetchStationInfo(context: Context?, stationId: String): TideStation? = withContext(Dispatchers.IO) {
        fetchJson("$METADATA_URL/$stationId.json")?.optJSONArray("stations")?.optJSONObject(0)?.toTideStation()
    }
}
