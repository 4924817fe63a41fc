/*
 * A card showing one saved location's name, latest observed temperature, summary and icon, with an
 * edit/remove popup menu. setForecastLocationId clears the views, looks up the name, cancels any
 * running load and calls refreshObservation. refreshObservation finds coordinates (the device's
 * last fix for id -1, the stored location otherwise), then either shows a cached observation under
 * an hour old or starts the observation loader. Loader results come back through onLoadComplete,
 * and every path ends in setObservationItem, the one place that fills the observation views. Menu
 * picks pass the current id to an OnMoreMenuListener supplied by the host.
 */
package renrovia.noaaweather.view;

import weather.WeatherUnits;

import forecast.LocationProvider;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import androidx.loader.content.Loader;

import renrovia.noaaweather.BillingAdActivity;
import renrovia.noaaweather.NoaaWeather;
import renrovia.noaaweather.R;
import renrovia.noaaweather.SavedLocationsActivity;
import renrovia.noaaweather.data.BaseForecastLocation;
import renrovia.noaaweather.data.ForecastLocation;
import renrovia.noaaweather.data.ObservationItem;

public class SavedLocationView extends CardView implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, Loader.OnLoadCompleteListener {

    /**
     * Unit system read once in initViews and passed to WeatherUnits.formatTemperature, so the card
     * keeps the units in effect when it was built.
     */
    int units;
    /**
     * Long.MIN_VALUE until setForecastLocationId is called; -1 selects the device's current
     * location instead of a stored one.
     */
    long forecastLocationId;
    ImageView moreButton;
    TextView nameView;
    PopupMenu popupMenu;
    ImageView iconView;
    TextView temperatureView;
    /**
     * One loader per card, reused for every location assigned to it; its coordinates are set just
     * before each forceLoad.
     */
    SavedLocationsActivity.ObservationLoader locationLoader;
    TextView summaryView;
    /**
     * Last item handed to setObservationItem, which may be null.
     */
    ObservationItem observation;

    OnMoreMenuListener moreMenuListener;

    /**
     * Both callbacks receive the id currently shown; the menu is reachable only through
     * moreButton, which is hidden for id -1.
     */
    public interface OnMoreMenuListener {
        void onEditLocation(long id);
        void onRemoveLocation(long id);
    }

    public SavedLocationView(Context context, AttributeSet attrs) {
        // Falls back to the theme's cardViewStyle attribute for default styling.
        this(context, attrs, R.attr.cardViewStyle);
    }

    public SavedLocationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.units = 0;
        this.forecastLocationId = Long.MIN_VALUE;
        // Must run in the constructor because every setter dereferences the views and the loader
        // created there.
        initViews();
    }

    private void initViews() {
        locationLoader = new SavedLocationsActivity.ObservationLoader(getContext());
        // Registering with id 0 routes finished loads to onLoadComplete on this card.
        locationLoader.registerListener(0, this);
        LayoutInflater.from(getContext()).inflate(R.layout.view_saved_location, this);
        units = NoaaWeather.getUnitSystem();
        nameView = findViewById(R.id.locationNameView);
        moreButton = findViewById(R.id.moreButton);
        temperatureView = findViewById(R.id.locationTemperature);
        summaryView = findViewById(R.id.locationSummary);
        iconView = findViewById(R.id.locationIcon);
        popupMenu = new PopupMenu(getContext(), moreButton);
        popupMenu.inflate(R.menu.location_menu);
        popupMenu.setOnMenuItemClickListener(this);
        moreButton.setOnClickListener(this);
    }

    private void refreshObservation() {
        // Double.MIN_VALUE (the smallest positive double) marks coordinates that have not been
        // resolved yet; if the stored location is not found, these values are what the cache
        // lookup and loader receive.
        double lat = Double.MIN_VALUE;
        double lon = Double.MIN_VALUE;
        // -1 stands for the device's current location
        if (forecastLocationId == -1L) {
            LocationProvider locationProvider = new LocationProvider(getContext());
            Location lastLocation = locationProvider.getLastLocation();
            // Without a last known fix the user gets a toast and the card stays in the blank state
            // set by setForecastLocationId.
            if (lastLocation == null) {
                Toast.makeText(getContext(), R.string.gps_failed, Toast.LENGTH_SHORT).show();
                return;
            } else {
                lat = lastLocation.getLatitude();
                lon = lastLocation.getLongitude();
            }
        } else {
            BaseForecastLocation location = ForecastLocation.findById(forecastLocationId);
            if (location != null) {
                lat = location.getLatitude();
                lon = location.getLongitude();
            }
        }

        ObservationItem item = NoaaWeather.getCacheDatabase().getObservation(lat, lon);
        // With no cached entry lastUpdated stays 0, so now minus 0 always exceeds one hour and a
        // load is started.
        long lastUpdated = 0;
        if (item != null) {
            lastUpdated = item.getCreationDate().getTime();
        }
        // Example: an entry created 30 minutes ago is 1,800,000 ms old, under 3,600,000, so it is
        // shown directly; at 61 minutes the loader is forced instead.
        if (System.currentTimeMillis() - lastUpdated > DateUtils.HOUR_IN_MILLIS) {
            locationLoader.setCoordinates(lat, lon);
            locationLoader.forceLoad();
        } else {
            this.setObservationItem(item);
        }
    }

    @Override
    public void onLoadComplete(Loader loader, Object data) {
        onObservationLoaded(loader, (ObservationItem) data);
    }

    public void onObservationLoaded(Loader loader, ObservationItem observationItem) {
        setObservationItem(observationItem);
    }

    @Override
    public void onClick(View v) {
        if (v == moreButton) {
            popupMenu.show();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Both recognised items report the click as handled even when no listener is set; any
        // other item returns false so the menu can pass it on.
        if (menuItem.getItemId() == R.id.menuEdit) {
            if (moreMenuListener != null) {
                moreMenuListener.onEditLocation(forecastLocationId);
            }
            return true;
        } else if (menuItem.getItemId() == R.id.menuRemove) {
            if (moreMenuListener != null) {
                moreMenuListener.onRemoveLocation(forecastLocationId);
            }
            return true;
        }
        return false;
    }

    public void setForecastLocationId(long forecastLocationId) {
        // Clearing first keeps values from the previous id off screen while the new observation is
        // looked up or loaded.
        nameView.setText("");
        iconView.setImageResource(R.drawable.ic_cloud_black_24dp);
        temperatureView.setText("");
        summaryView.setText("");
        this.forecastLocationId = forecastLocationId;
        if (forecastLocationId == -1L) {
            nameView.setText(R.string.gpsLocation);
            // The device location cannot be edited or removed, so the menu button is hidden for
            // it.
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
            BaseForecastLocation location = ForecastLocation.findById(forecastLocationId);
            if (location != null) {
                nameView.setText(location.getName());
            }
        }
        // Cancelling before refreshObservation keeps a load still running for the old coordinates
        // from being delivered into this card.
        locationLoader.cancelLoad();
        refreshObservation();
    }

    public void setIconTint(boolean alert) {
        if (alert) {
            TypedValue tv = new TypedValue();
            // Resolves colorAccent from the current theme; tv.data holds the resolved colour when
            // the attribute is a colour value.
            getContext().getTheme().resolveAttribute(R.attr.colorAccent, tv, true);
            int colorAccent = tv.data;
            iconView.setColorFilter(colorAccent);
        } else {
            iconView.setColorFilter(null);
        }
    }

    public void setObservationItem(ObservationItem item) {
        this.observation = item;
        if (item != null) {
            if (!TextUtils.isEmpty(item.getIconUrl())) {
                // Glide is used only while the hosting BillingAdActivity is alive; in any other
                // context the icon keeps whatever image it already had.
                if (getContext() instanceof BillingAdActivity && !((BillingAdActivity) getContext()).isDestroyed()) {
                    Glide.with(getContext())
                            .load(item.getIconUrl())
                            .transform(new RoundedCorners(getResources().getDimensionPixelOffset(R.dimen.observations_icon_radius)))
                            .placeholder(R.drawable.ic_cloud_black_24dp)
                            .error(R.drawable.ic_cloud_black_24dp)
                            .into(iconView);
                }
            } else {
                iconView.setImageResource(R.drawable.ic_cloud_black_24dp);
            }
            // Double.MIN_VALUE is the marker for a missing temperature and shows the missing-data
            // string instead of a number.
            if (item.getTemperature() == Double.MIN_VALUE) {
                temperatureView.setText(R.string.missing_data);
            } else {
                temperatureView.setText(WeatherUnits.formatTemperature(item.getTemperature(), units));
            }
            // A present low temperature switches the icon to the accent tint; otherwise any
            // earlier tint is removed.
            if (item.getLowTemperature() != Double.MIN_VALUE) {
                setIconTint(true);
            } else {
                setIconTint(false);
            }
            summaryView.setText(item.getSummary());
        } else {
            // A null item returns the card to the same blank state that setForecastLocationId
            // starts from.
            iconView.setImageResource(R.drawable.ic_cloud_black_24dp);
            temperatureView.setText("");
            summaryView.setText("");
        }
    }

    public void setOnMoreMenuItemClickListener(OnMoreMenuListener listener) {
        this.moreMenuListener = listener;
    }
}
