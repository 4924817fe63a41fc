package forecastarchive

import com.google.android.gms.tasks.Tasks
import com.google.firebase.database.FirebaseDatabase
import renrovia.noaaweather.NoaaWeather
import renrovia.noaaweather.data.WeatherItem
import weather.Logger

/**
 * The archived forecasts of a synced location. The archiving itself happens on the server, which
 * stores each archived forecast period under users/<user>/archive/<location's firebase id>.
 */
class ArchiveRepository {
    /**
     * Blocking: the archived periods that began before [after], the newest first; empty when there
     * are none, the location is not synced or nobody is signed in.
     */
    fun fetchArchive(forecastId: String?, after: Long): List<WeatherItem> {
        val key = NoaaWeather.getLocationKey()
        if (forecastId.isNullOrEmpty() || key.isNullOrEmpty()) return emptyList()
        return try {
            val snapshot = Tasks.await(
                FirebaseDatabase.getInstance().getReference("users").child(key).child("archive").child(forecastId).get(),
            )
            snapshot.children.mapNotNull { child ->
                @Suppress("UNCHECKED_CAST")
                (child.value as? Map<String, Any>)?.let { WeatherItem(it) }
            }.filter { it.date.time < after }.sortedByDescending { it.date.time }
        } catch (e: Exception) {
            Logger.errorWithThrowable("ArchiveRepository", e)
            emptyList()
        }
    }
}
