/*
 * Lists the saved forecast locations and lets the user pick, rename or delete them. Deleting all
 * of them also deletes the signed-in Firebase account. A pick returns the location id to the
 * caller with result code 100. Each rename or delete reloads the list from
 * ForecastLocation.listAll() into a new adapter. The adapter puts an extra first row with id -1
 * ahead of the saved locations. A nested loader fetches the current observation for a coordinate
 * pair in the background and writes it to the cache database.
 */
package renrovia.noaaweather;

import app.forecast.ForecastClient;
import app.forecast.ForecastFetcher;
import app.forecast.LocationLookup;
import weather.Logger;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.content.AsyncTaskLoader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.File;
import java.io.IOException;
import java.util.List;

import renrovia.noaaweather.data.BaseForecastLocation;
import renrovia.noaaweather.data.ForecastLocation;
import renrovia.noaaweather.data.ForecastRecord;
import renrovia.noaaweather.data.ObservationItem;
import renrovia.noaaweather.view.SavedLocationView;

public class SavedLocationsActivity extends SignInActivity
		implements LocationPickListener, SavedLocationView.OnMoreMenuListener, EditTextDialogFragment.EditDialogListener {
	RecyclerView locationList = null;
	LocationAdapter adapter = null;
	File locationsFile = null;
	AlertDialog dialog = null;

	/**
	 * Both coordinates stay at Double.MIN_VALUE until setCoordinates writes into the array, and
	 * loadInBackground reads the array directly.
	 */
	public static class ObservationLoader extends AsyncTaskLoader<ObservationItem> {
		private double[] coordinates = { Double.MIN_VALUE, Double.MIN_VALUE };

		public ObservationLoader(Context context) {
			super(context);
		}

		@Override
		public ObservationItem loadInBackground() {
			try {
				// The reverse-geocoded place picks the source: United States places use
				// ForecastClient.fetchObservation, other places fetch a whole forecast and take
				// its observationItem.
				LocationLookup.Place place = LocationLookup.reverseGeocode(getContext(), coordinates[0], coordinates[1]);
				ObservationItem observation1;
				if (LocationLookup.isUnitedStates(place)) {
					ForecastClient client = new ForecastClient(NoaaWeather.getHttpClient(), NoaaWeather.getCacheDatabase());
					observation1 = client.fetchObservation(coordinates[0], coordinates[1]);
				} else {
					ForecastFetcher fetcher = new ForecastFetcher(
							NoaaWeather.getHttpClient(),
							NoaaWeather.getCacheDatabase());
					ForecastRecord forecast1 = fetcher.fetchForecast(
							NoaaWeather.getUnitSystem(),
							place.toString(),
							coordinates[0],
							coordinates[1]);
					observation1 = forecast1 != null ? forecast1.observationItem : null;
				}
				// The observation gets the requested coordinates before replaceObservation stores
				// it in the cache database.
				if (observation1 != null) {
					observation1.setLatitude(coordinates[0]);
					observation1.setLongitude(coordinates[1]);
				}
				if (observation1 != null) {
					NoaaWeather.getCacheDatabase().replaceObservation(observation1);
				}
				return observation1;
			} catch (IOException ex) {
				return null;
			}
		}

		public void setCoordinates(double latitude, double longitude) {
			coordinates[0] = latitude;
			coordinates[1] = longitude;
		}
	}

	/**
	 * A new adapter is built on every refresh rather than updating the old one, so renames and
	 * deletions always show.
	 */
	private void refreshList() {
		adapter = new LocationAdapter(this, this);
		adapter.setLocations(ForecastLocation.listAll());
		locationList.setAdapter(adapter);
	}

	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	/**
	 * Called from the archive confirmation; it deletes the location, reloads the list and then
	 * closes the dialog.
	 */
	private void deleteLocation(ForecastLocation location, DialogInterface dialog, int which) {
		location.delete(SavedLocationsActivity.this);
		refreshList();
		dialog.dismiss();
	}

	/**
	 * Receives the result of deleting the Firebase user: success closes the screen, failure logs
	 * the exception and offers a retry.
	 */
	private void onSignOutComplete(Task task) {
		if (task.isSuccessful()) {
			finish();
		} else {
			Logger.errorWithThrowable("SavedLocationsActivity", task.getException());
			showSignOutErrorDialog();
		}
	}

	/**
	 * Does nothing when FirebaseAuth.getInstance().getCurrentUser() returns null. Every saved location is
	 * deleted before delete() is started. Success closes the screen; failure logs and offers a retry
	 * that calls startSignIn.
	 */
	private void signOutAndDeleteAll(DialogInterface dialog, int which) {
		if (FirebaseAuth.getInstance().getCurrentUser() != null) {
			for (ForecastLocation location : ForecastLocation.listAll()) {
				location.delete(this);
			}
			// FirebaseUser.delete() removes the account itself, not just the session, after every
			// local location has been deleted.
			FirebaseAuth.getInstance().getCurrentUser().delete().addOnCompleteListener(task -> onSignOutComplete(task));
		}
	}

	private static void ignoreClick(DialogInterface dialogInterface, int i) {
	}

	private void onRetryClicked(DialogInterface dialog, int which) {
		startSignIn();
	}

	/**
	 * The warning text includes the address from getEmailAddress(), so the user sees which account
	 * will be signed out.
	 */
	private void showDeleteAllDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.warning)
				.setMessage(getResources().getString(R.string.deleting_saved_locations_forces_sign_out, getEmailAddress()))
				.setPositiveButton(R.string.delete_all, (dialogInterface, i) -> signOutAndDeleteAll(dialogInterface, i))
				.setNegativeButton(R.string.cancel, (dialogInterface, i) -> ignoreClick(dialogInterface, i))
				.show();
	}

	private void showSignOutErrorDialog() {
		// @formatter:off
		new AlertDialog.Builder(this)
				.setTitle(R.string.warning)
				.setMessage(R.string.some_saved_locations_could_not_be_deleted)
				.setPositiveButton(R.string.retry,
						(DialogInterface.OnClickListener)
						(dialogInterface, i) -> onRetryClicked(dialogInterface, i))
				.show();
		// @formatter:on
	}

	@Override
	public void onSignInFailed(String text) {
	}

	@Override
	public void onTextEntered(long id, String text) {
		// The id comes from EditTextDialogFragment.newInstance in onEditLocation; if the location
		// no longer exists, the text is ignored.
		ForecastLocation location = ForecastLocation.findById(id);
		if (location != null) {
			location.setName(text);
			location.save(SavedLocationsActivity.this);
			refreshList();
		}
	}

	@Override
	public void onLocationPicked(long id) {
		Intent intent = new Intent();
		intent.putExtra("id", id);
		// The caller reads the picked location from the "id" extra under result code 100.
		setResult(100, intent);
		finish();
	}

	@Override
	public void onEditLocation(long id) {
		// -1 is the id of the adapter's extra first row, which has no location to edit.
		if (id == -1) return;
		BaseForecastLocation location = ForecastLocation.findById(id);
		if (location == null) return;
		EditTextDialogFragment
				.newInstance(id, location.getName())
				.show(getSupportFragmentManager(), null);
	}

	@Override
	public void onRemoveLocation(long id) {
		if (id == -1) return;
		ForecastLocation location = ForecastLocation.findById(id);
		if (location == null) return;
		// Archive locations ask for confirmation before deletion; others are deleted and the list
		// reloaded at once.
		if (location.isArchive()) {
			new AlertDialog.Builder(this)
					.setMessage(R.string.ok_to_delete_saved_location_archive)
					.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> dismissDialog(dialogInterface, i))
					.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> deleteLocation(location, dialogInterface, i))
					.show();
		} else {
			location.delete(this);
			refreshList();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so it applies to the views inflated
		// afterwards.
		setTheme(NoaaWeather.getThemeTextStyle());
		super.onCreate(savedInstanceState);

		File outputDirectory;
		// Uses external storage when it is mounted and the app's private files directory
		// otherwise.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			outputDirectory = Environment.getExternalStorageDirectory();
		else
			outputDirectory = getFilesDir();
		locationsFile = new File(outputDirectory, "NoaaWeather-locations.xml");

		setContentView(R.layout.activity_saved_locations);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.your_locations);
		supportInvalidateOptionsMenu();

		locationList = findViewById(R.id.locationList);
		LinearLayoutManager locationListManager = new LinearLayoutManager(locationList.getContext());
		locationList.setLayoutManager(locationListManager);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			getMenuInflater().inflate(R.menu.activity_saved_locations_menu, menu);
	return true;
	}

	@Override
	public void onDestroy() {
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onUserSignedOut() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else if (item.getItemId() == R.id.menuItemDeleteAll) {
			showDeleteAllDialog();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Delete-all is enabled only when NoaaWeather.getLocationKey() is non-empty.
		menu.findItem(R.id.menuItemDeleteAll).setEnabled(
				!TextUtils.isEmpty(NoaaWeather.getLocationKey()));
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume picks up locations added or changed on other screens.
		refreshList();
	}

	@Override
	public void onUserSignedIn(FirebaseUser user) {
	}

	private static class LocationAdapter extends RecyclerView.Adapter {
		List items;
		LocationPickListener listener;
		SavedLocationView.OnMoreMenuListener moreMenuListener;

		public LocationAdapter(LocationPickListener listener, SavedLocationView.OnMoreMenuListener moreMenuListener) {
			this.listener = listener;
			this.moreMenuListener = moreMenuListener;
		}

		public void bindLocation(final LocationViewHolder holder, final int i) {
			holder.locationView.setForecastLocationId(getItemId(i));
			holder.locationView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Reads the holder's current position at click time rather than the
						// captured index, so the id stays right after rows shift.
						listener.onLocationPicked(getItemId(holder.getAdapterPosition()));
					}
				});
			holder.locationView.setOnMoreMenuItemClickListener(moreMenuListener);
		}

		@Override
		public LocationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
			View view = layoutInflater.inflate(R.layout.layout_saved_locations_row, viewGroup, false);
			return new LocationViewHolder(view);
		}

		public void setLocations(List items) {
			this.items = items;
			notifyDataSetChanged();
		}

		// The first row is an extra entry that has no saved location behind it.
		@Override
		public int getItemCount() {
			// With no list set, only the extra first row is counted.
			return items != null ? items.size() + 1 : 1;
		}

		@Override
		public long getItemId(int index) {
			// Row 0 maps to -1 and the other rows are offset by one: index 3 gives the id of
			// items.get(2).
			return index == 0 ? -1 : ((ForecastLocation)items.get(index - 1)).getId();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindLocation((LocationViewHolder)holder, position);
		}

		public static class LocationViewHolder extends RecyclerView.ViewHolder {
			public SavedLocationView locationView;

			public LocationViewHolder(View itemView) {
				super(itemView);
				// The cast requires the root view of layout_saved_locations_row to be a
				// SavedLocationView.
				locationView = (SavedLocationView)itemView;
			}
		}
	}
}
