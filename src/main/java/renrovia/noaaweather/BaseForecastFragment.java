/*
 * Shows the weather forecast for one place as a column of cards: a hazard summary, an observation,
 * one card per forecast item, and any extra views a subclass adds. The place is either a saved
 * ForecastLocation, found by id, or an unsaved name with coordinates taken from the arguments.
 * onCreate restores the place and the items; onStart either loads them from the cache database or
 * redraws them. loadForecastData then calls reloadForecast, which starts the subclass's
 * fetchForecast, and onForecastReceived replaces the lists and redraws the header and cards. The
 * buttons and the menu save, delete, rename, alert or archive the location and tell
 * NoaaWeatherActivity to reload its list and map.
 */
package renrovia.noaaweather;

import weather.WeatherUnits;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.weather.map.BaseFragment;
import views.NamedView;
import renrovia.noaaweather.archive.ArchiveForecastActivity;
import renrovia.noaaweather.data.BaseForecastLocation;
import renrovia.noaaweather.data.ForecastLocation;
import renrovia.noaaweather.data.ForecastRecord;
import renrovia.noaaweather.data.HazardItem;
import renrovia.noaaweather.data.ObservationItem;
import renrovia.noaaweather.data.TimeLayoutItem;
import renrovia.noaaweather.data.WeatherItem;
import renrovia.noaaweather.view.HazardView;
import renrovia.noaaweather.view.ObservationView;
import renrovia.noaaweather.view.WeatherView;
import renrovia.noaaweather.widget.WeatherWidgetProvider;

public abstract class BaseForecastFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, EditTextDialogFragment.EditDialogListener {
    /**
     * A value below zero means the place is not saved; onStart looks up the ForecastLocation only
     * when this is zero or more.
     */
    private long locationId = -1;
    /**
     * Used only while no ForecastLocation is loaded, because the getters prefer the saved
     * location's coordinates; it stays at this value when the arguments carry no "lat" or "lon".
     */
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;

    /**
     * Stays null until the menu is created, so onForecastReceived and loadForecastData check it
     * before they update the alert title.
     */
    MenuItem alertItem = null;
    MenuItem renameItem;
    MenuItem archiveItem;
    TextView titleView;
    TextView updatedView;
    ImageView addButton;
    ImageView deleteButton;

    LinearLayout forecastContainer;
    NestedScrollView scrollView;
    SwipeRefreshLayout refreshLayout;

    /**
     * The first item's creation date decides whether the data is stale in onStart and supplies the
     * "Updated" time in the header.
     */
    ArrayList<WeatherItem> mWeatherItems;
    ArrayList<HazardItem> mHazardItems;
    ObservationItem mObservationItem;
    ForecastLocation mForecastLocation;

    String mLocationName;
    HazardView mHazardView;
    String mHazardText;
    int mTemperatureUnit;

    /**
     * Holds the hazard card and the weather cards in display order; the observation card is kept
     * apart because it is added to the container ahead of them.
     */
    ArrayList<View> mViewList;
    ObservationView mObservationView;
    /**
     * Read only from the arguments and never written to the saved state.
     */
    boolean mIsCurrentLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Bundle args = getArguments();
        mTemperatureUnit = NoaaWeather.getUnitSystem();
        // A location id of zero or more means a saved place, whose name and coordinates come from
        // the database in onStart, so they are read from the arguments only when there is no id.
        if (args != null) {
            locationId = args.getLong("id", -1);
            if (locationId < 0) {
                mLocationName = args.getString("name");
                latitude = args.getDouble("lat", latitude);
                longitude = args.getDouble("lon", longitude);
                mIsCurrentLocation = args.getBoolean("is_current_location");
            }
        }
        // Saved state replaces the arguments. onSaveInstanceState writes "id" only for a loaded
        // location, so an unsaved place gets -1 here and falls through to name and coordinates.
        if (savedInstanceState != null) {
            locationId = savedInstanceState.getLong("id", -1);
            if (locationId < 0) {
                mLocationName = savedInstanceState.getString("name");
                latitude = savedInstanceState.getDouble("lat", latitude);
                longitude = savedInstanceState.getDouble("lon", longitude);
            }
            // Restoring the items lets onStart redraw them without a reload while they are less
            // than six hours old.
            mWeatherItems = savedInstanceState.getParcelableArrayList("weather_items");
            mHazardItems = savedInstanceState.getParcelableArrayList("hazard_items");
            mObservationItem = savedInstanceState.getParcelable("observation_item");
            mHazardText = savedInstanceState.getString("hazard_text");
        } else {
            // A fresh start has empty lists, so onStart always goes to loadForecastData.
            mWeatherItems = new ArrayList<>();
            mHazardItems = new ArrayList<>();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.forecast_fragment, menu);
        // These items are kept so their titles and visibility can change later; the alert item may
        // be removed again in onPrepareOptionsMenu.
        alertItem = menu.findItem(R.id.action_alert);
        renameItem = menu.findItem(R.id.action_edit);
        archiveItem = menu.findItem(R.id.action_archive);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.forecast_fragment, container, false);

        refreshLayout = fragmentView.findViewById(R.id.refresh_layout);
        // The swipe gesture starts off disabled; the spinner is still shown and hidden through
        // setRefreshing.
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(this);

        titleView = fragmentView.findViewById(R.id.title_bar_text);
        updatedView = fragmentView.findViewById(R.id.weather_forecast_updated_date);

        addButton = fragmentView.findViewById(R.id.action_add);
        deleteButton = fragmentView.findViewById(R.id.action_delete);

        titleView.setText(getLocationName());
        // Shows the current time until updateHeader replaces it with the data's creation time.
        updatedView.setText(TimeLayoutItem.dateToString(new Date()));

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the unsaved place currently shown and takes the id it gets, so onStart
                // will reload it by id from then on.
                mForecastLocation = new ForecastLocation(mLocationName, latitude, longitude);
                mForecastLocation.save(getActivity());

                locationId = mForecastLocation.getId();
                updateActionButtons(true);
                if (getActivity() != null) {
                    ((NoaaWeatherActivity) getActivity()).updateLocationMap(Double.MIN_VALUE, Double.MIN_VALUE, -1);
                    ((NoaaWeatherActivity) getActivity()).reloadLocationList();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing unless a saved location is loaded.
                if (mForecastLocation == null) return;
                // An archived location asks for confirmation before it is deleted; any other
                // location is deleted at once.
                if(ForecastLocation.findById(mForecastLocation.getId()).isArchive()) {
                    new AlertDialog.Builder(getContext())
                    .setMessage(R.string.delete_archive_confirmation)
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        deleteLocation();
                        dialog.dismiss();
                    })
                    .show();
                } else {
                    deleteLocation();
                }
            }
        });

        mViewList = new ArrayList<>(14);
        scrollView = fragmentView.findViewById(R.id.scrollview);
        forecastContainer = scrollView.findViewById(R.id.forecast_container_linear);
        // Draws any items restored in onCreate before onStart runs.
        rebuildCards();

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        // The subclass releases its resources before the base fragment is destroyed.
        releaseResources();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            reloadForecast();
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            // Shares the forecast URL as plain text through a chooser; a null or empty URL shows a
            // toast instead.
            String url = getForecastUrl();
            if (!TextUtils.isEmpty(url)) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("Check out the weather forecast for %s!", getLocationName()));
                emailIntent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(emailIntent, "Send Email"));
            } else {
                Toast.makeText(getActivity(), R.string.forecast_url_unavailable, Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (item.getItemId() == R.id.action_map) {
            ((NoaaWeatherActivity) getActivity()).showMap(getLatitude(), getLongitude(), 1);
            return true;
        } else if (item.getItemId() == R.id.action_view_in_browser) {
            String url = getForecastUrl();
            if (!TextUtils.isEmpty(url)) {
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), null));
            } else {
                Toast.makeText(getActivity(), R.string.forecast_url_unavailable, Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (item == alertItem) {
            // The action is chosen by the item's current title, which addAlert, removeAlert and
            // updateAlertTitle keep in step with the location's alert flag.
            if (item.getTitle().equals("Remove alert")) {
                removeAlert(item);
            } else {
                addAlert(item);
            }
            return true;
        } else if (item.getItemId() == R.id.action_edit) {
            // The new name comes back through onTextEntered. This branch and the archive branch do
            // not return true, so they reach the call to the superclass.
            if (mForecastLocation != null) {
                EditTextDialogFragment dialog = EditTextDialogFragment.newInstance(mForecastLocation.getId(), mForecastLocation.getName());
                dialog.show(getChildFragmentManager(), null);
            }
        } else if (item.getItemId() == R.id.action_archive) {
            if(mForecastLocation != null) {
                startActivity(ArchiveForecastActivity.Companion.createIntent(getContext(), mForecastLocation.getId()));
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // When the alerts preference is off, the alert item is removed entirely rather than
        // hidden.
        if (NoaaWeather.preferences.getBoolean("alerts", false)) {
            updateAlertTitle();
        } else {
            menu.removeItem(R.id.action_alert);
        }

        // Rename follows the delete button, which is visible only while the place is saved.
        renameItem.setVisible(deleteButton.getVisibility() == View.VISIBLE);
        if(archiveItem != null) {
            // Archive also needs a location Firebase instance and a non-empty Firebase id on the
            // loaded location.
            archiveItem.setVisible(deleteButton.getVisibility() == View.VISIBLE && NoaaWeather.getLocationFirebase() != null && mForecastLocation != null && !TextUtils.isEmpty(mForecastLocation.getFirebaseId()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // A saved place is stored only by id; an unsaved one keeps its name and coordinates so it
        // can be shown again after recreation.
        if (mForecastLocation != null) {
            savedInstanceState.putLong("id", mForecastLocation.getId());
        } else {
            savedInstanceState.putString("name", mLocationName);
            savedInstanceState.putDouble("lat", latitude);
            savedInstanceState.putDouble("lon", longitude);
        }
        savedInstanceState.putParcelableArrayList("weather_items", mWeatherItems);
        savedInstanceState.putParcelableArrayList("hazard_items", mHazardItems);
        savedInstanceState.putParcelable("observation_item", mObservationItem);
        savedInstanceState.putString("hazard_text", mHazardText);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (locationId >= 0) {
            // The location is read again on every start so that changes made elsewhere are picked
            // up; findById may give null.
            mForecastLocation = ForecastLocation.findById(locationId);
        }
        // With no items, the cache is read and a network fetch follows.
        if (mWeatherItems == null || mWeatherItems.size() == 0) {
            loadForecastData();
        } else if (mWeatherItems != null && mWeatherItems.size() > 0) {
            // reload when the forecast is older than six hours
            if (System.currentTimeMillis() - mWeatherItems.get(0).getCreationDate().getTime() > 21600000L) {
                loadForecastData();
            } else {
                updateHeader();
                rebuildCards();
            }
        }
    }

    private void updateHeader() {
        if (mWeatherItems != null && mWeatherItems.size() > 0) {
            WeatherItem item = mWeatherItems.get(0);
            // With no name set, the first forecast item's location name is used and kept.
            if (TextUtils.isEmpty(getLocationName())) {
                this.mLocationName = item.getLocation();
            }
            String locationName = getLocationName();
            // A negative altitude leaves the title as the bare name.
            if (item.getAltitude() >= 0) {
                // Unit system 0 shows a single altitude; any other system shows unit 1 first and
                // unit 0 in parentheses.
                if (mTemperatureUnit == 0) {
                    titleView.setText(String.format("%s - %s", locationName,
                            WeatherUnits.formatAltitude(item.getAltitude(), mTemperatureUnit)));
                } else {
                    titleView.setText(String.format("%s - %s (%s)", locationName,
                            WeatherUnits.formatAltitude(item.getAltitude(), 1),
                            WeatherUnits.formatAltitude(item.getAltitude(), 0)));
                }
            } else {
                titleView.setText(locationName);
            }
            updatedView.setText(String.format("Updated %s",
                    TimeLayoutItem.dateToRelativeString(getContext(), item.getCreationDate())));

            // Brings the add and delete buttons in line with whether the location still exists in
            // the database.
            updateSavedState();
        } else {
            titleView.setText(getLocationName());
        }
    }

    private void rebuildCards() {
        // onStart and onForecastReceived can call this before the view exists or after detach, so
        // it returns early then.
        if (forecastContainer == null || getActivity() == null) return;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The container and the list are cleared first, so repeated calls never show a card twice.
        forecastContainer.removeAllViews();
        mViewList.clear();

        mHazardView = null;
        if(mHazardItems != null) {
            // Builds one line per hazard: null hazards are skipped, and an empty headline becomes
            // the "unavailable" string.
            StringBuilder text = new StringBuilder();
            for (HazardItem hazard : mHazardItems) {
                if(hazard != null) {
                    if (!TextUtils.isEmpty(hazard.getHeadline())) {
                        text.append(hazard.getHeadline()).append('\n');
                    } else {
                        text.append(getString(R.string.forecast_data_unavailable)).append('\n');
                    }
                }
            }
            if(text.length() > 0) {
                // Removes the trailing newline, so two hazards "A\nB\n" become "A\nB". A list with
                // no non-null hazard gives no hazard card at all.
                text.deleteCharAt(text.length() - 1);
                mHazardView = (HazardView) inflater.inflate(R.layout.hazard_card, forecastContainer, false);
                SpannableString styledText = new SpannableString(text.toString());
                // A single colour picked by the day theme is spanned over the whole text.
                int textColor = NoaaWeather.isDayTheme() ? getResources().getColor(R.color.textDark) : getResources().getColor(R.color.textLight);
                styledText.setSpan(new ForegroundColorSpan(textColor), 0, styledText.length(), 0);
                mHazardView.setTitle(styledText);
                mHazardView.setTitleDrawable(R.drawable.ic_error_24dp);
                mViewList.add(mHazardView);
            }
        }

        if (mWeatherItems != null) {
            for (WeatherItem item : mWeatherItems) {
                WeatherView view = (WeatherView) inflater.inflate(R.layout.weather_card, forecastContainer, false);
                view.setWeatherItem(item);
                // In the day theme each card's theme follows the local hour of its item. Hours 18
                // to 23 and 0 to 4 give theme 1, and hours 5 to 17 give theme 0, so 17:30 gives
                // hour 17 and theme 0. The item's time zone is used when it has one, otherwise the
                // device default.
                if (NoaaWeather.isDayTheme()) {
                    TimeZone tz = item.getTimeZone();
                    Calendar calendar = tz == null ? Calendar.getInstance() : Calendar.getInstance(tz);
                    calendar.setTime(item.getDate());
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    if (hour > 17 || hour < 5) {
                        view.setTheme(1);
                    } else {
                        view.setTheme(0);
                    }
                }
                mViewList.add(view);
            }
        }

        mObservationView = null;
        // The observation card needs a positive creation time, a temperature other than
        // Double.MIN_VALUE and at least one forecast item.
        if (mObservationItem != null && mObservationItem.getCreationDate().getTime() > 0
                && mObservationItem.getTemperature() != Double.MIN_VALUE) {
            if (mWeatherItems != null && mWeatherItems.size() > 0) {
                mObservationView = (ObservationView) inflater.inflate(R.layout.observation_card, forecastContainer, false);
                mObservationView.setObservationItem(mObservationItem);

                // It is added before the loop below, so it sits at the top, above the hazard card.
                forecastContainer.addView(mObservationView);
            }
        }

        for (View view : mViewList) {
            forecastContainer.addView(view);
        }

        // Subclass views come after the base cards, and then every named view gets the current
        // location name.
        addExtraViews(inflater);
        updateViewNames();
    }

    protected void addAlert(MenuItem item) {
        // Turning on an alert saves the place, so the buttons switch to their saved state first.
        updateActionButtons(true);
        if (mForecastLocation == null) {
            // An unsaved place becomes a ForecastLocation built from the name and coordinates
            // shown.
            mForecastLocation = new ForecastLocation(mLocationName, latitude, longitude);
        }
        mForecastLocation.setAlert(true);
        mForecastLocation.save(getActivity());
        locationId = mForecastLocation.getId();
        // The new title makes the next tap on this item remove the alert.
        item.setTitle("Remove alert");
        Toast.makeText(getActivity(), "Alert added", Toast.LENGTH_LONG).show();
    }

    protected void onForecastReceived(ForecastRecord forecastRecord) {
        String error = null;
        // Only a record with at least one forecast item counts as success; otherwise the current
        // items stay on screen.
        if (forecastRecord != null && forecastRecord.weatherItems != null && forecastRecord.weatherItems.size() > 0) {
            mWeatherItems.clear();
            mHazardItems.clear();
            mHazardText = null;
            // The subclass drops its cached data before the new items are stored.
            clearCachedData();

            mWeatherItems.addAll(forecastRecord.weatherItems);
            // The observation is replaced even when the record has none.
            mObservationItem = forecastRecord.observationItem;
            if(forecastRecord.hazardItems != null) {
                mHazardItems.addAll(forecastRecord.hazardItems);
                ForecastLocation loc = getForecastLocation();
                // For a location bound to a widget, the last viewed hazard time advances to the
                // newest hazard start. The widget is told to update only when that time actually
                // moves forward. A result that arrives after detach was never viewed.
                if (loc != null && loc.getWidgetId() >= 0 && isAdded()) {
                    // For example, with a last viewed time of 1000 and hazards starting at 900 and
                    // 1500, 1500 is stored and the widget is updated; if every start is 1000 or
                    // less, nothing is saved or sent.
                    long lastHazardTime = loc.getLastViewedHazardTime();
                    for (HazardItem item : forecastRecord.hazardItems) {
                        if (item.getStartTime() > lastHazardTime) {
                            lastHazardTime = item.getStartTime();
                        }
                    }
                    if (lastHazardTime > loc.getLastViewedHazardTime()) {
                        loc.setLastViewedHazardTime(lastHazardTime);
                        loc.save(getContext());
                        // An explicit broadcast to WeatherWidgetProvider that names only this
                        // location's widget id.
                        Intent widgetIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                        widgetIntent.setClass(getContext(), WeatherWidgetProvider.class);
                        widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{loc.getWidgetId()});
                        getContext().sendBroadcast(widgetIntent);
                    }
                }
            }

            updateHeader();
            rebuildCards();

            if (alertItem != null) {
                updateAlertTitle();
            }
        } else {
            // A record with a forecast URL means bad data, and a dialog offers the browser if the
            // fragment is attached; a null record or a null URL counts as a network error.
            if (forecastRecord != null && getForecastUrl() != null) {
                error = "Invalid data received from NOAA. Please try again later.";
                if (isAdded()) {
                    new AlertDialog.Builder(getContext())
                    .setMessage("Sorry, NOAA's point forecast data is temporarily unavailable. You can view the forecast in your browser or try again later.")
                    .setPositiveButton(R.string.view_in_browser, this::openForecastUrl)
                    .setNegativeButton(android.R.string.ok, BaseForecastFragment::dismissDialog)
                    .show();
                }
            } else {
                error = "Network error.";
            }

            // When old items are kept, their creation time is shown above the error.
            if (mWeatherItems != null && mWeatherItems.size() > 0) {
                updatedView.setText(TimeLayoutItem.dateToString(mWeatherItems.get(0).getCreationDate()) + "\n" + error);
            } else {
                updatedView.setText(error);
            }
        }

        // The spinner is turned off after both success and failure.
        setRefreshing(false);
    }

    private void openForecastUrl(DialogInterface dialog, int which) {
        // Used only as the dialog's browser button, which is built only when getForecastUrl gave a
        // non-null value.
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(getForecastUrl())), null));
    }

    /**
     * Static so it can be passed as a method reference to the dialog builder.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public long getLocationId() {
        // Gives Long.MIN_VALUE while no saved location is loaded.
        return mForecastLocation != null ? mForecastLocation.getId() : Long.MIN_VALUE;
    }

    public ForecastLocation getForecastLocation() {
        return mForecastLocation;
    }

    public double getLatitude() {
        // The saved location wins over the unsaved coordinates, here and in the two getters below.
        return mForecastLocation != null ? mForecastLocation.getLatitude() : latitude;
    }

    public double getLongitude() {
        return mForecastLocation != null ? mForecastLocation.getLongitude() : longitude;
    }

    public String getLocationName() {
        return mForecastLocation != null ? mForecastLocation.getName() : mLocationName;
    }

    public boolean isCurrentLocation() {
        return mIsCurrentLocation;
    }

    private void reloadForecast() {
        // Shows the spinner and then starts the subclass fetch; onForecastReceived turns the
        // spinner off.
        setRefreshing(true);
        fetchForecast();
    }

    private void updateActionButtons(boolean isLocationSaved) {
        if (addButton != null && deleteButton != null) {
            if (isLocationSaved) {
                // INVISIBLE keeps each button's space in the layout while the other one is shown.
                addButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.INVISIBLE);
            }
        }
        if (renameItem != null) {
            renameItem.setVisible(isLocationSaved);
        }
        if (archiveItem != null) {
            archiveItem.setVisible(isLocationSaved);
        }
    }

    private void setRefreshing(final boolean refreshing) {
        // The spoken announcement needs resources, so it is made only while attached; the spinner
        // change is posted to the view's message queue instead of being applied at once.
        if (isAdded()) {
            refreshLayout.announceForAccessibility(getResources().getString(refreshing ? R.string.refreshing_description : R.string.refreshed_description));
        }
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(refreshing);
            }
        });
    }

    protected void removeAlert(MenuItem item) {
        // Expects a loaded location; the title is reset to "Add alert" even when no alert was set.
        if (mForecastLocation.getAlert()) {
            mForecastLocation.setAlert(false);
            mForecastLocation.save(getActivity());
            Toast.makeText(getActivity(), "Alert removed", Toast.LENGTH_LONG).show();
        }
        item.setTitle("Add alert");
    }

    @Override
    public void onTextEntered(long id, String text) {
        // A rename applies only to a loaded location; the card names, the header and the
        // activity's list are updated afterwards.
        if (mForecastLocation != null) {
            mForecastLocation.setName(text);
            mForecastLocation.save(getActivity());
            updateViewNames();
            updateHeader();
            if (getActivity() != null) {
                ((NoaaWeatherActivity) getActivity()).reloadLocationList();
            }
        }
    }

    // remove locationId
    private void deleteLocation() {
        // The alert is cleared and saved before the location is deleted.
        removeAlert(alertItem);

        // The name and coordinates are copied into the unsaved fields, so the fragment keeps
        // showing the place and it can be added again.
        mLocationName = mForecastLocation.getName();
        latitude = mForecastLocation.getLatitude();
        longitude = mForecastLocation.getLongitude();

        mForecastLocation.delete(getActivity());
        mForecastLocation = null;
        locationId = -1;
        updateActionButtons(false);
        if (getActivity() != null) {
            ((NoaaWeatherActivity) getActivity()).updateLocationMap(Double.MIN_VALUE, Double.MIN_VALUE, -1);
            ((NoaaWeatherActivity) getActivity()).reloadLocationList();
        }
    }

    protected void scrollToView(final View view) {
        // The view's top is read when the runnable runs, 500 ms later, not when this method is
        // called.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, view.getTop());
            }
        }, 500);
    }

    private void updateAlertTitle() {
        if (NoaaWeather.preferences.getBoolean("alerts", false)) {
            // The title follows the saved alert flag; a place that is not saved always shows "Add
            // alert".
            String title = mForecastLocation != null && mForecastLocation.getAlert() ? "Remove alert" : "Add alert";
            alertItem.setTitle(title);
        }
    }

    private void loadForecastData() {
        // The cache is keyed by the current coordinates; a null list leaves the current items in
        // place.
        List<WeatherItem> weatherItems = NoaaWeather.getCacheDatabase().listWeatherItems(getLatitude(), getLongitude());
        if (weatherItems != null) {
            mWeatherItems.clear();
            mWeatherItems.addAll(weatherItems);
        }

        List<HazardItem> hazardItems = NoaaWeather.getCacheDatabase().listHazardItems(getLatitude(), getLongitude());
        if (hazardItems != null) {
            mHazardItems.clear();
            mHazardItems.addAll(hazardItems);
        }

        // The observation is replaced even when the cache has none.
        mObservationItem = NoaaWeather.getCacheDatabase().getObservation(getLatitude(), getLongitude());

        // The subclass is told about the cached data before the cards are rebuilt.
        onDataChanged();
        if (mWeatherItems != null && mWeatherItems.size() > 0) {
            updateHeader();
            rebuildCards();
        } else {
            titleView.setText(getLocationName());
            rebuildCards();
            // Without cached items updateHeader does not run, so the buttons are set here from
            // whether a saved id exists.
            updateActionButtons(mForecastLocation != null
                    && mForecastLocation.getId() >= 0);
        }

        if (alertItem != null) {
            updateAlertTitle();
        }
        // A network fetch always follows, even when the cache had data.
        reloadForecast();
    }

    public void updateSavedState() {
        // Counts as saved only if the id is zero or more and the location is still found in the
        // database.
        updateActionButtons(mForecastLocation != null
                && mForecastLocation.getId() >= 0
                && ForecastLocation.findById(mForecastLocation.getId()) != null);
    }

    protected void updateViewNames() {
        // Only views that implement NamedView get the name; the observation card is named apart
        // because it is not in mViewList.
        for (View view : mViewList) {
            if (view instanceof NamedView) {
                ((NamedView) view).setName(getLocationName());
            }
        }
        if (mObservationView != null) {
            mObservationView.setName(getLocationName());
        }
    }

    @Override
    public void onRefresh() {
        // The swipe gesture takes the same path as the refresh menu item.
        reloadForecast();
    }

    /**
     * Called at the end of rebuildCards, after the base cards are in the container.
     */
    protected abstract void addExtraViews(LayoutInflater inflater);

    /**
     * Called from loadForecastData after the cache has been read and before the cards are rebuilt.
     */
    protected abstract void onDataChanged();

    /**
     * Called in onForecastReceived before the new record's data is stored.
     */
    protected abstract void clearCachedData();

    /**
     * Started by reloadForecast once the spinner is shown.
     */
    protected abstract void fetchForecast();

    /**
     * Called from onDestroy before the superclass is destroyed.
     */
    protected abstract void releaseResources();

    /**
     * A null or empty URL disables sharing and browsing; a null URL also turns a failed record
     * into the network error message.
     */
    protected abstract String getForecastUrl();
}
