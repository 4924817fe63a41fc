/*
 * Fetches the tide stations on the IO dispatcher and hands the list, or the error, to the
 * callbacks on the main thread. Each load cancels the job of the one before, so normally only the
 * latest load reports.
 */
package tide

import android.content.Context
import app.tide.TideStation
import app.tide.fetchTideStations
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads the tide stations for the map; the callbacks run on the main thread.
 */
class TideStationLoader {
    private var job: Job? = null

    fun load(context: Context?, onLoaded: (List<TideStation>) -> Unit, onError: (Throwable) -> Unit) {
        job?.cancel()
        job = MainScope().launch {
            try {
                onLoaded(withContext(Dispatchers.IO) { fetchTideStations() })
            } catch (e: Throwable) {
                // A cancellation during the fetch ends up here too, as a CancellationException.
                onError(e)
            }
        }
    }

    fun cancel() {
        job?.cancel()
    }
}
