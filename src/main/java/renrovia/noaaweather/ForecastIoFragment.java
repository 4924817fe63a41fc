/*
 * Shows a forecast fetched through ForecastFetcher, filling the same BaseForecastFragment hooks as
 * ForecastFragment but with different click behavior. fetchForecast cancels any call in flight and
 * enqueues a new one. Results come back through onForecastLoaded or onForecastError, and both end
 * in onForecastReceived, with null on error. Tapping the hazard card opens an alert URL in another
 * app, tapping a day opens the hourly screen, and the options menu drops four items by id.
 */
package renrovia.noaaweather;

import weather.Logger;

import app.forecast.ForecastFetcher;
import app.forecast.NetworkClients;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import java.io.IOException;

import okhttp3.Call;

import renrovia.noaaweather.data.ForecastRecord;
import renrovia.noaaweather.data.HazardItem;
import renrovia.noaaweather.view.ObservationView;
import renrovia.noaaweather.view.WeatherView;

public class ForecastIoFragment extends BaseForecastFragment implements NetworkClients.ForecastCallbacks {
	public static final String LOG_TAG = "renrovia.noaaweather.ForecastIoFragment";
	/**
	 * Replaced on each fetchForecast and kept only so releaseResources can cancel it.
	 */
	Call forecastCall;

	private View.OnClickListener hazardClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Always opens the first alert only.
			if (mHazardItems != null) {
				// The first non-null item ends the loop even without a URL, so the toast shows
				// only when the list is null or all its entries are null.
				for (HazardItem hazard : mHazardItems) {
					if (hazard != null) {
						String hazardUrl = hazard.getUrl();

						if (!TextUtils.isEmpty(hazardUrl)) {
							Intent hazardIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(hazardUrl));
							startActivity(hazardIntent);
						}
						return;
					}
				}
			}
			Toast.makeText(getActivity(), R.string.forecast_load_latest_error, Toast.LENGTH_SHORT).show();
		}
	};

	private View.OnClickListener weatherClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View clickedView) {
			WeatherView weatherView = (WeatherView) clickedView;
			ForecastIoHourlyForecastActivity.launch(getActivity(), getLatitude(), getLongitude(), weatherView
					.getWeatherItem().getDate().getTime());
		}
	};

	public static ForecastIoFragment newInstance(long locationId) {
		ForecastIoFragment fragment = new ForecastIoFragment();

		Bundle args = new Bundle();
		args.putLong("id", locationId);
		fragment.setArguments(args);

		return fragment;
	}

	public static ForecastIoFragment newLocationInstance(String locationName, double latitude,
		double longitude, boolean isCurrentLocation) {
		ForecastIoFragment fragment = new ForecastIoFragment();

		Bundle args = new Bundle();
		args.putString("name", locationName);
		args.putDouble("lat", latitude);
		args.putDouble("lon", longitude);
		args.putBoolean("is_current_location", isCurrentLocation);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	protected void addExtraViews(LayoutInflater inflater) {
		if (mHazardView != null) {
			mHazardView.setOnClickListener(hazardClickListener);
		}

		// In the day theme every card view, hazard and observation included, gets a white
		// background.
		if (NoaaWeather.isDayTheme()) {
			if (mHazardView != null) {
				mHazardView.setCardBackgroundColor(getResources().getColor(android.R.color.white));
			}
			if (mObservationView != null) {
				mObservationView.setCardBackgroundColor(getResources().getColor(android.R.color.white));
			}

			if (mViewList != null) {
				for (View child : mViewList) {
					if (child instanceof CardView) {
						((CardView) child).setCardBackgroundColor(getResources().getColor(
							android.R.color.white));
					}
				}
			}
		}

		// The powered-by view is appended only when the view list is non-empty.
		if (mViewList != null && mViewList.size() > 0) {
			for (View child : mViewList) {
				if (child instanceof WeatherView) {
					child.setOnClickListener(weatherClickListener);
					((WeatherView) child).setIconTint(true);
				}
			}
			// Inflated with a null parent, so layout params on the XML root are ignored.
			View powerByView = inflater.inflate(R.layout.view_powered_by_darksky, null);
			forecastContainer.addView(powerByView);
		}

		if (mObservationView != null) {
			mObservationView.setIconTint(true);
		}
	}

	@Override
	protected void releaseResources() {
		// Also called from fetchForecast to drop the previous request; forecastCall is still null
		// before the first fetch.
		new NetworkClients.CancelCallTask().execute(new Call[]{forecastCall});
	}

	@Override
	protected void onDataChanged() {
	}

	@Override
	protected void clearCachedData() {
	}

	@Override
	protected void fetchForecast() {
		// Cancel previous updates.
		releaseResources();

		// Launch a new update.
		ForecastFetcher fetcher = new ForecastFetcher(NoaaWeather.getHttpClient(), NoaaWeather.getCacheDatabase());
		// This fragment is passed as the callback, so results arrive in onForecastLoaded or
		// onForecastError.
		forecastCall = fetcher.enqueueForecast(getActivity(), NoaaWeather.getUnitSystem(), getLocationName(),
			getLatitude(), getLongitude(), this);
	}

	@Override
	protected String getForecastUrl() {
		// Returns null; this fragment builds no page URL.
		return null;
	}

	@Override
	public void onForecastLoaded(ForecastRecord record) {
		onForecastReceived(record);
	}

	@Override
	public void onForecastError(IOException e) {
		Logger.errorFormatted(LOG_TAG, "Error retrieving forecast", e);

		if (getActivity() != null) {
			Toast.makeText(getActivity(), R.string.forecast_load_failed, Toast.LENGTH_SHORT).show();
		}

		// Null is still passed on so every completion, success or failure, reaches the same
		// handler.
		onForecastReceived(null);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Runs after the superclass builds the menu; removeItem does nothing for an id that is
		// absent.
		menu.removeItem(R.id.action_open_weather_radar);
		menu.removeItem(R.id.action_open_nws_forecast);
		menu.removeItem(R.id.action_open_nws_obs);
		menu.removeItem(R.id.action_open_fc_forecast);
	}
}
