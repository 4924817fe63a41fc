/*
 * Fetches one radar bitmap per time step from a time-parameterised URL and hands the decoded
 * frames to a callback on the main thread. loadImages launches fetchTimeSlots, which rounds the
 * current time down, builds the list of timestamps, then runs fetchBitmap for each in parallel on
 * the IO dispatcher. fetchBitmap makes a blocking HTTP call, cancels it when its coroutine is
 * cancelled, and yields null rather than throwing on failure, so failed frames are simply left
 * out.
 */
package app.radar

import android.graphics.BitmapFactory
import android.text.format.Time
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import okhttp3.Request
import renrovia.noaaweather.NoaaWeather
import weather.Logger

/**
 * Loads radar images for a range of times.
 */
class RadarImageLoader {
    fun loadImages(urlString: String, minutesOffset: Int, minutesRange: Int, minutesIncrement: Int, callback: (List<RadarFrame>) -> Unit) = GlobalScope.launch {
        val timeSlots = fetchTimeSlots(urlString, minutesOffset, minutesRange, minutesIncrement)
        // Skips the callback if the job was cancelled while frames were loading.
        if (isActive) {
            withContext(Dispatchers.Main) {
                callback.invoke(timeSlots)
            }
        }
    }

    suspend fun fetchTimeSlots(urlString: String, minutesOffset: Int, minutesRange: Int, minutesIncrement: Int) = coroutineScope {
        val offset: Long = minutesOffset.toLong() * 60 * 1000
        // Current time rounded down to a multiple of the offset
        val baseTime = (if (minutesOffset >= 60) {
            // For minutesOffset 60, a current time of 12:34 gives 12:00.
            Math.floor(System.currentTimeMillis().toDouble() / offset)
        } else {
            // For minutesOffset 10, 12:34 minus 10 minutes is 12:24, which floors to 12:20.
            Math.floor((System.currentTimeMillis() - offset).toDouble() / offset)
        }).toLong() * offset

        val range = minutesRange * 60 * 1000
        val increment = minutesIncrement * 60 * 1000

        val times = ArrayList<Long>()
        // With range 30 and increment 10 the times are base, base-30, base-20, base-10; a negative
        // range of -30 gives base+30, base, base+10, base+20.
        if (minutesRange >= 0) {
            times.add(baseTime)
            if (minutesRange > 0) {
                var t = range
                while (t > 0) {
                    times.add(baseTime - t)
                    t -= increment
                }
            }
        } else {
            times.add(baseTime - range)
            var t = 0
            while (t < -range) {
                times.add(baseTime + t)
                t += increment
            }
        }

        // awaitAll keeps the order of times, and filterNotNull drops failed frames, so the result
        // can be shorter than times.
        times.map { time ->
            async(Dispatchers.IO) {
                fetchBitmap(time, urlString)
            }
        }.awaitAll().filterNotNull()
    }

    private suspend fun fetchBitmap(time: Long, urlString: String) = suspendCancellableCoroutine<RadarFrame?> { continuation ->
        var timeSlot: RadarFrame? = null

        val t = Time("GMT")
        t.set(time)

        // Appends the UTC time as an ISO-8601 timestamp with "&", so urlString must already
        // contain a query string.
        val url = "$urlString&time=${t.format("%Y-%m-%dT%H:%M:%SZ")}"

        Logger.debug(tag, "Fetching $url")
        FirebaseCrashlytics.getInstance().log(url)
        val call = NoaaWeather.httpClient.newCall(Request.Builder().url(url).build())
        // Cancelling the call makes execute throw, which runCatching below absorbs.
        continuation.invokeOnCancellation {
            Logger.debug(tag, "Cancelling $url")
            call.cancel()
        }

        val result = runCatching {
            val response = call.execute()
            response.body.use { body ->
                if (!response.isSuccessful || body == null) {
                    val exception = IllegalArgumentException("${response.code}: ${response.message}")
                    Logger.error(tag, "Error $url")
                    FirebaseCrashlytics.getInstance().recordException(exception)
                } else {
                    body.byteStream().use { stream ->
                        BitmapFactory.decodeStream(stream)?.let { bitmap ->
                            timeSlot = RadarFrame(bitmap).apply {
                                setTime(t)
                            }
                        }
                    }
                }
            }
        }

        result.onFailure {
            Logger.error(tag, "${it.javaClass.name}: ${it.message} $url")
            FirebaseCrashlytics.getInstance().recordException(it)
        }

        // Resumes exactly once, with null on any error.
        continuation.resume(timeSlot)
    }

    companion object {
        private val tag = RadarImageLoader::class.java.name
    }
}
