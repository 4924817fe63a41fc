/*
 * Shows the archived forecast entries for one saved forecast location and lets the user switch
 * archiving on or off for it. The id arrives in the intent built by createIntent, and onStart
 * resolves it to a ForecastLocation on every start, closing the screen if the lookup fails.
 * Loading runs the repository fetch on the IO dispatcher and hands the result to the adapter on
 * the main thread. setArchived and updateEmptyState both read forecastLocation, so they may only
 * run after onStart has set it.
 */
package renrovia.noaaweather.archive

import forecastarchive.ArchiveAdapter
import forecastarchive.ArchiveRepository
import databinding.ActivityArchiveForecastBinding
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import renrovia.noaaweather.BillingAdActivity
import renrovia.noaaweather.NoaaWeather
import renrovia.noaaweather.R
import renrovia.noaaweather.data.ForecastLocation

class ArchiveForecastActivity: BillingAdActivity() {

    companion object {
        /**
         * Stores the id under the same extra key that locationId reads back.
         */
        fun createIntent(context: Context, locationId: Long): Intent {
            return Intent(context, ArchiveForecastActivity::class.java).apply {
                putExtra("forecast_location_id", locationId)
            }
        }
    }

    /**
     * Read once, on first use; an intent without the extra yields -1, which onStart passes to
     * findById like any other id.
     */
    private val locationId: Long by lazy {
        intent.getLongExtra("forecast_location_id", -1L)
    }

    private lateinit var  forecastLocation: ForecastLocation
    private lateinit var enabledMenuItem: MenuItem
    private lateinit var binding: ActivityArchiveForecastBinding
    private val layoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(this)
    }
    private val adapter: ArchiveAdapter by lazy {
        ArchiveAdapter()
    }
    private val repository = ArchiveRepository()

    private fun loadArchive() {
        binding.progress.visibility = View.VISIBLE
        // Fetch in the background, then update the list on the main thread
        this.lifecycleScope.launch(Dispatchers.IO) {
            // The after argument is the current epoch time in milliseconds, taken when the fetch
            // starts.
            val newItems = repository.fetchArchive(
                forecastId = forecastLocation.firebaseId,
                after = System.currentTimeMillis()
            )
            // View changes must happen on the main thread. The empty state is recomputed only
            // after the items change, because it depends on them.
            withContext(Dispatchers.Main) {
                adapter.setItems(newItems)
                updateEmptyState()
                binding.progress.visibility = View.GONE
            }
        }
    }

    /**
     * Persists the new flag and then mirrors it onto the checkbox. enabledMenuItem already exists
     * here because only the menu handler calls this.
     */
    private fun setArchived(enabled: Boolean) {
        forecastLocation.isArchive = enabled
        forecastLocation.save(this)
        enabledMenuItem.isChecked = forecastLocation.isArchive
        updateEmptyState()
    }

    /**
     * Any items hide the empty view whatever the flag. With no items, the text depends on the
     * flag: for example, an empty list with isArchive false shows empty_archive_disabled.
     */
    private fun updateEmptyState() {
        if (forecastLocation.isArchive) {
            if (adapter.getItems().isEmpty()) {
                binding.emptyState.visibility = View.VISIBLE
                binding.emptyState.setText(R.string.empty_archive_enabled)
            } else {
                binding.emptyState.visibility = View.GONE
            }
        } else {
            if (adapter.getItems().isEmpty()) {
                binding.emptyState.visibility = View.VISIBLE
                binding.emptyState.setText(R.string.empty_archive_disabled)
            } else {
                binding.emptyState.visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so that the inflated views pick it up.
        setTheme(NoaaWeather.getThemeTextStyle())
        super.onCreate(savedInstanceState)
        binding = ActivityArchiveForecastBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        // The !! relies on setSupportActionBar, on the line above, having installed the toolbar.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(R.string.location_archive)
        binding.recycler.layoutManager = layoutManager
        binding.recycler.adapter = adapter
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.archive_forecast_menu, menu)
        enabledMenuItem = menu.findItem(R.id.action_enabled)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.action_enabled -> {
                // Flips the current stored flag, so each tap alternates between enabling and
                // disabling.
                setArchived(!forecastLocation.isArchive)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)
        // enabledMenuItem is assigned in onCreateOptionsMenu, which runs before this, so the
        // checkbox matches the stored flag; a screen closed for a deleted location has none.
        if (::forecastLocation.isInitialized) enabledMenuItem.isChecked = forecastLocation.isArchive
        return true
    }

    override fun onStart() {
        super.onStart()
        // Looked up on every start, not only at creation, so a location deleted while the screen
        // was hidden closes it on return. Each start also reloads the archive.
        val loc = ForecastLocation.findById(locationId)
        if (loc == null) {
            Toast.makeText(this, R.string.toast_forecast_deleted, Toast.LENGTH_SHORT).show()
            finish()
            return
        } else {
            forecastLocation = loc
        }
        binding.title.text = forecastLocation.name
        loadArchive()
    }
}
