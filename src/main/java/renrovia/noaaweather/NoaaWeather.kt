package renrovia.noaaweather

import android.app.Application
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import androidx.work.Configuration
import androidx.work.WorkManager
import app.forecast.AnalyticsHolder
import com.google.firebase.FirebaseApp
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import renrovia.noaaweather.data.CacheDatabaseHelper
import renrovia.noaaweather.data.DatabaseHelper

/**
 * The application: holds the preferences, the databases, the HTTP client and the theme choices
 * that every screen and background job reads.
 */
class NoaaWeather : Application() {

    override fun onCreate() {
        super.onCreate()
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        database = DatabaseHelper(this)
        cacheDatabase = CacheDatabaseHelper(this)
        httpClient = buildHttpClient(System.getProperty(SERVER_PROPERTY))
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this)
        }
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(this, Configuration.Builder().build())
        }
        val analytics: AnalyticsHolder.Companion = AnalyticsHolder.Companion
        analytics.initialize(this)
    }

    companion object {
        /**
         * Base URL (such as http://127.0.0.1:8080) that all of the app's HTTP requests go to when
         * set; the original host travels in the X-Original-Host header.
         */
        const val SERVER_PROPERTY = "noaaweather.server"

        @JvmField
        val lock = Any()

        lateinit var preferences: SharedPreferences

        @JvmStatic
        lateinit var database: DatabaseHelper

        @JvmStatic
        lateinit var cacheDatabase: CacheDatabaseHelper

        @JvmStatic
        lateinit var httpClient: OkHttpClient

        /** 0 imperial, 1 metric. */
        @JvmStatic
        val unitSystem: Int
            get() = preferences.getString("units", "0")?.toIntOrNull() ?: 0

        @JvmStatic
        val isDayTheme: Boolean
            get() = preferences.getString("theme", "day") != "night"

        @JvmStatic
        fun getThemeStyle(): Int = if (isDayTheme) R.style.AppTheme_Day else R.style.AppTheme_Night

        @JvmStatic
        fun getThemeAccentStyle(): Int = if (isDayTheme) R.style.AppTheme_Day_Accent else R.style.AppTheme_Night_Accent

        @JvmStatic
        fun getThemeTextStyle(): Int = if (isDayTheme) R.style.AppTheme_Day_Text else R.style.AppTheme_Night_Text

        /** The signed-in user's id, under which the saved locations are synced; null when signed out. */
        @JvmStatic
        fun getLocationKey(): String? = preferences.getString("location_key", null)

        @JvmStatic
        fun setLocationKey(key: String?) {
            preferences.edit().putString("location_key", key).apply()
        }

        /** The synced saved locations of the signed-in user, or null while signed out. */
        @JvmStatic
        fun getLocationFirebase(): DatabaseReference? {
            val key = getLocationKey()
            if (key.isNullOrEmpty()) return null
            return FirebaseDatabase.getInstance().getReference("users").child(key).child("locations")
        }

        @JvmStatic
        fun buildHttpClient(server: String?): OkHttpClient {
            val builder = OkHttpClient.Builder()
            if (!server.isNullOrEmpty()) {
                val base = server.toHttpUrl()
                builder.addInterceptor { chain ->
                    val request = chain.request()
                    val url = request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
                    chain.proceed(request.newBuilder().url(url).header("X-Original-Host", request.url.host).build())
                }
            }
            return builder.build()
        }
    }
}
