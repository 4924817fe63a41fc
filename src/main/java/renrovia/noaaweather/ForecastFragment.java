/*
 * Shows a forecast for one location by loading the main record on a background AsyncTask, and adds
 * two expandable panels for active alerts and the forecast office's discussion. fetchForecast
 * starts ForecastLoadTask, which fetches the record and sunrise and sunset times off the main
 * thread and hands the result back through onForecastLoaded. Alert and discussion texts are
 * fetched with OkHttp only when their panel is tapped and has no text yet. Those callbacks run on
 * background threads, so every view change is posted through handler to the main thread. Fetched
 * texts are cached in fields so a later tap reopens them without a request, and discussionText is
 * kept across recreation in the saved state.
 */
package renrovia.noaaweather;

import weather.Logger;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.forecast.ForecastClient;
import app.forecast.NetworkClients;

import renrovia.noaaweather.data.CacheDatabaseHelper;
import renrovia.noaaweather.data.ForecastRecord;
import renrovia.noaaweather.data.WeatherItem;
import renrovia.noaaweather.view.HazardView;
import renrovia.noaaweather.view.WeatherView;

public class ForecastFragment extends BaseForecastFragment implements ForecastCallback {
	/**
	 * Only one load runs at a time; fetchForecast cancels the previous task before replacing this
	 * reference.
	 */
	private ForecastLoadTask forecastTask;

	HazardView discussionView;

	/**
	 * Discussion cache: cleared by clearCachedData, filled by DiscussionCallback, saved and
	 * restored with the instance state.
	 */
	String discussionText;
	Call alertsCall;
	Call discussionCall;
	/**
	 * Created in onCreate, so it posts to the main thread where views may be touched.
	 */
	Handler handler; // for posting runnables

	private View.OnClickListener hazardClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View clickedView) {
			HazardView hazardView = (HazardView) clickedView;
			// Each tap toggles: hide if open, reopen existing content, else fill from cached
			// mHazardText, else fetch, but only when hazard items exist; with no items and no text
			// the tap only scrolls.
			if (hazardView.isContentVisible()) {
				hazardView.setIsContentVisible(false);
			} else if (!TextUtils.isEmpty(hazardView.getContentText())) {
				hazardView.setIsContentVisible(true);
			} else if (!TextUtils.isEmpty(mHazardText)) {
				mHazardView.setContentText(Html.fromHtml(mHazardText)); // cached value
				hazardView.setIsContentVisible(true);
			} else if (mHazardItems != null) {
				startAlertsFetch(hazardView);
			}
			
			scrollToView(hazardView);
		}
	};

	private View.OnClickListener discussionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View clickedView) {
			HazardView hazardView = (HazardView) clickedView;
			// Same order as the hazard panel, except the last step always tries a fetch;
			// startDiscussionFetch itself returns or toasts when no office is known.
			if (hazardView.isContentVisible()) {
				hazardView.setIsContentVisible(false);
			} else if (!TextUtils.isEmpty(hazardView.getContentText())) {
				hazardView.setIsContentVisible(true);
			} else if (!TextUtils.isEmpty(discussionText)) {
				hazardView.setContentText(discussionText); // cached value
				hazardView.setIsContentVisible(true);
			} else {
				startDiscussionFetch();
			}
			
			scrollToView(hazardView);
		}
	};

	private View.OnClickListener weatherClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View clickedView) {
			WeatherView weatherView = (WeatherView) clickedView;
			// Passes the tapped item's date in milliseconds along with the coordinates.
			NoaaHourlyForecastActivity.launch(getActivity(), getLatitude(), getLongitude(), weatherView
					.getWeatherItem().getDate().getTime());
		}
	};

	/**
	 * Stores only the location id; newLocationInstance instead stores name, coordinates and a
	 * current-location flag under the keys name, lat, lon and is_current_location.
	 */
	public static ForecastFragment newInstance(long locationId) {
		ForecastFragment fragment = new ForecastFragment();

		Bundle args = new Bundle();
		args.putLong("id", locationId);
		fragment.setArguments(args);

		return fragment;
	}

	public static ForecastFragment newLocationInstance(String locationName, double latitude, double longitude,
		boolean isCurrentLocation) {
		ForecastFragment fragment = new ForecastFragment();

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

		if (mViewList != null) {
			for (View child : mViewList) {
				if (child instanceof WeatherView) {
					child.setOnClickListener(weatherClickListener);
				}
			}
		}

		// Reset before a new panel may be inflated, so callbacks and updateViewNames don't touch a
		// panel from an earlier layout.
		discussionView = null;

		// The discussion panel is added only when forecast items exist, because its URL is built
		// from the office of the first item.
		if (mWeatherItems != null && mWeatherItems.size() > 0) {
			discussionView = (HazardView) inflater.inflate(R.layout.view_discussion, forecastContainer,
				false);
			discussionView.setTitle(getResources().getString(R.string.hazard_discussion_title));
			discussionView.setTitleDrawable(R.drawable.ic_mode_edit_white_24dp);
			discussionView.setOnClickListener(discussionClickListener);
			forecastContainer.addView(discussionView);
		}
	}

	@Override
	protected void releaseResources() {
		if (forecastTask != null) {
			// Once cancelled, AsyncTask skips onPostExecute, so a stale record is not delivered.
			forecastTask.cancel(true);
			forecastTask = null;
		}

		// Either call is still null if its panel was never tapped.
		new NetworkClients.CancelCallTask().execute(new Call[]{discussionCall, alertsCall});
	}

	@Override
	protected void onDataChanged() {
	}

	@Override
	protected void clearCachedData() {
		// A panel without content then fetches the discussion again instead of reusing old text.
		discussionText = null;
	}

	@Override
	protected void fetchForecast() {
		if (forecastTask != null) {
			forecastTask.cancel(true);
		}

		forecastTask = new ForecastLoadTask(this);
		// Coordinates go in as a two-element Double array in the order fetchRecord checks; the
		// thread pool executor avoids waiting behind other tasks on the default serial executor.
		forecastTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Double[]{getLatitude(), getLongitude()});
	}

	@Override
	protected String getForecastUrl() {
		// Locale.US keeps a period as the decimal separator whatever the device locale; %f prints
		// six decimals, so 39.7392 becomes 39.739200.
		return String.format(Locale.US,
			"https://forecast.weather.gov/MapClick.php?lat=%f&lon=%f&site=bou&smap=1&marine=0&unit=0&lg=en",
			getLatitude(), getLongitude());
	}

	@Override
	public void onForecastLoaded(ForecastRecord record) {
		onForecastReceived(record);
	}

	@Override
	protected void updateViewNames() {
		super.updateViewNames();

		if (discussionView != null) {
			discussionView.setName(getLocationName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A no-argument Handler binds to the calling thread's looper, the main thread here in
		// onCreate.
		handler = new Handler();

		if (savedInstanceState != null) {
			discussionText = savedInstanceState.getString("discussion_text");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("discussion_text", discussionText);
	}

	/**
	 * Static so the task holds no hidden reference to the fragment; it reaches its owner only
	 * through the listener.
	 */
	private static class ForecastLoadTask extends AsyncTask {
		private ForecastCallback listener;

		public ForecastLoadTask(ForecastCallback listener) {
			this.listener = listener;
		}

		protected ForecastRecord fetchRecord(Double... params) {
			// Requires exactly latitude then longitude, as fetchForecast passes them.
			if (params == null || params.length != 2) {
				throw new IllegalArgumentException("latitude & longitude not passed in.");
			}

			double latitude = params[0];
			double longitude = params[1];
			CacheDatabaseHelper database = NoaaWeather.getCacheDatabase();
			ForecastClient client = new ForecastClient(NoaaWeather.getHttpClient(), database);
			ForecastRecord record = client.fetchForecast(NoaaWeather.getUnitSystem(), latitude, longitude);

			// A null record is returned as null and delivered that way by onPostExecute; after a
			// cancel the result is dropped.
			if (isCancelled() || record == null) {
				return null;
			}

			// Stamps the observation with the requested coordinates.
			if (record.observationItem != null) {
				record.observationItem.setLatitude(latitude);
				record.observationItem.setLongitude(longitude);
			}

			// Sun times are looked up for the current moment and stored on the first forecast item
			// only; a null lookup leaves the record unchanged.
			if (record.weatherItems != null && record.weatherItems.size() > 0) {
				Pair<Long, Long> sunTimes = NetworkClients.getSunTimes(NoaaWeather.getHttpClient(), latitude, longitude,
					System.currentTimeMillis());

				if (sunTimes != null) {
					record.weatherItems.get(0).setSunriseTime(sunTimes.first);
					record.weatherItems.get(0).setSunsetTime(sunTimes.second);
				}
			}

			// Checked again because the sun-times request can take long enough for a cancel to
			// arrive meanwhile.
			if (isCancelled()) {
				return null;
			}

			return record;
		}

		protected void deliverRecord(ForecastRecord data) {
			listener.onForecastLoaded(data);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return fetchRecord((Double[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			ForecastRecord data = (ForecastRecord) result;
			deliverRecord(data);
		}
	}

	/**
	 * Turns the active-alerts JSON into HTML, one h3 title plus description per feature, and
	 * updates the hazard panel on the main thread; empty or unparsable replies clear the loading
	 * state and show a toast.
	 */
	private class AlertsCallback implements Callback {
		@Override
		public void onFailure(Call call, final IOException e) {
			Logger.errorWithThrowable("ForecastFragment", e);
			// When the fragment is detached, nothing is posted and the panel keeps its loading
			// state.
			if (getActivity() != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						mHazardView.setIsLoading(false);
						Toast.makeText(getActivity(), R.string.forecast_load_latest_error, Toast.LENGTH_LONG)
							.show();
					}
				});
			}
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			final String responseJson = response.body().string();
			response.body().close();

			// Results are dropped once the fragment is detached or the hazard panel is gone.
			if (getActivity() == null || mHazardView == null) {
				return;
			}

			if (responseJson != null && !responseJson.isEmpty()) {
				StringBuilder hazardAlertBuffer = new StringBuilder();
				try {
					JSONObject castsJson = new JSONObject(responseJson);
					JSONArray featuresJson = castsJson.getJSONArray("features");

					for (int i = 0; i < featuresJson.length(); i++) {
						JSONObject featureJson = featuresJson.getJSONObject(i);
						JSONObject geometryJson = featureJson.getJSONObject("properties");
						String alertTitle = geometryJson.getString("event");
						// Newlines become <br> because Html.fromHtml collapses plain line breaks;
						// title Flood Warning with description A\nB yields <h3>Flood Warning</h3>
						// then A<br>B.
						String alertDescription = geometryJson.getString("description").replace("\n", "<br>");
						hazardAlertBuffer.append(String.format(Locale.US, "<h3>%s</h3>\n%s", alertTitle,
							alertDescription));
					}

					// Cached for later taps; an empty features array leaves an empty string, which
					// the click listener treats as no cache.
					mHazardText = hazardAlertBuffer.toString();
					handler.post(new Runnable() {
						@Override
						public void run() {
							mHazardView.setIsLoading(false);
							mHazardView.setContentText(Html.fromHtml(mHazardText));
							mHazardView.setIsContentVisible(true);
							scrollToView(mHazardView);
						}
					});
				} catch (JSONException e) {
					// A missing features, properties, event or description key also lands here,
					// not only malformed JSON.
					FirebaseCrashlytics.getInstance().recordException(e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							mHazardView.setIsLoading(false);
							Toast.makeText(getActivity(), R.string.forecast_load_latest_error,
								Toast.LENGTH_LONG).show();
						}
					});
				}
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						mHazardView.setIsLoading(false);
						Toast.makeText(getActivity(), R.string.forecast_load_latest_error, Toast.LENGTH_LONG)
							.show();
					}
				});
			}
		}
	}

	/**
	 * Scrapes the discussion out of an HTML page: every line after the one holding the
	 * glossaryProduct pre tag up to, but not including, the next line holding </pre>.
	 */
	private class DiscussionCallback implements Callback {
		@Override
		public void onFailure(Call call, final IOException e) {
			Logger.errorFormatted("ForecastFragment", null, e);
			// A call cancelled by a newer tap fails too; the newer call reports for both.
			if (getActivity() != null && !call.isCanceled()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						discussionView.setIsLoading(false);
						Toast.makeText(getActivity(), R.string.forecast_load_latest_error, Toast.LENGTH_LONG)
							.show();
					}
				});
			}
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			StringBuilder discussionBuilder = new StringBuilder();
			BufferedReader forecastReader = new BufferedReader(response.body().charStream());
			try {
				String line;
				// If the marker never appears, this loop reads to the end and the next adds
				// nothing, so the result is empty and a toast follows.
				while ((line = forecastReader.readLine()) != null
					&& !line.contains("<pre class=\"glossaryProduct\">")) {
					// skip lines at start of file until we find the discussion text
				}
				while ((line = forecastReader.readLine()) != null && !line.contains("</pre>")) {
					discussionBuilder.append(line);
					discussionBuilder.append('\n');
				}
			} finally {
				// Closed in finally so an IOException mid-read still releases the response.
				forecastReader.close();
				response.body().close();
			}

			final String discussionData = discussionBuilder.toString();

			if (getActivity() == null || discussionView == null) {
				return;
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					discussionView.setIsLoading(false);
					if (TextUtils.isEmpty(discussionData)) {
						Toast.makeText(getActivity(), R.string.forecast_load_latest_error, Toast.LENGTH_LONG)
							.show();
					} else {
						// Assigns the cache and the panel text in one step.
						discussionView
							.setContentText(discussionText = discussionData);
						discussionView.setIsContentVisible(true);
						scrollToView(discussionView);
					}
				}
			});
		}
	}

	private void startAlertsFetch(HazardView hazardView) {
		hazardView.setIsLoading(true);
		// %.4f rounds each coordinate to four decimals, so 39.73926 becomes 39.7393.
		String url = String.format(Locale.US, "https://api.weather.gov/alerts/active?point=%.4f,%.4f",
			getLatitude(), getLongitude());
		Log.d("ForecastFragment", url);
		FirebaseCrashlytics.getInstance().log(url);

		Request alertsRequest = new Request.Builder().url(url).build();
		// Kept so releaseResources can cancel it.
		alertsCall = NoaaWeather.getHttpClient().newCall(alertsRequest);
		alertsCall.enqueue(new AlertsCallback());
	}

	private void startDiscussionFetch() {
		if (discussionView == null) {
			return;
		}

		String forecastUrl = null;
		if (mWeatherItems != null && mWeatherItems.size() > 0) {
			forecastUrl = buildDiscussionUrl(mWeatherItems.get(0));
		}

		if (forecastUrl != null) {
			discussionView.setIsLoading(true);
			// Any earlier discussion call is cancelled first; its onFailure then sees isCanceled
			// and posts nothing.
			new NetworkClients.CancelCallTask().execute(new Call[]{discussionCall});

			Request discussionRequest = new Request.Builder().url(forecastUrl).build();
			discussionCall = NoaaWeather.getHttpClient().newCall(discussionRequest);
			discussionCall.enqueue(new DiscussionCallback());
		} else {
			Toast.makeText(getActivity(), "Could not determine forecast office", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns null when the item has no office, which startDiscussionFetch turns into a toast.
	 */
	private String buildDiscussionUrl(WeatherItem item) {
		String office = item.getOffice();
		if (office != null && office.length() > 0) {
			return String
				.format(Locale.US,
					"https://forecast.weather.gov/product.php?site=NWS&issuedby=%s&product=AFD&format=TXT&version=1&glossary=0",
					office);
		} else {
			return null;
		}
	}
}
