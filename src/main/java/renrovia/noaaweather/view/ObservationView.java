/*
 * Renders one current-conditions observation as a card with an icon, summary and temperature, plus
 * a collapsible block of detail rows, location and update time. setObservationItem clears the
 * previous item's state, fills the visible fields, builds one TextView per available detail and
 * collects the same lines into the text returned for sharing. Tapping the card toggles the
 * details. Units are read once when the view is created and are used for every later item.
 */
package renrovia.noaaweather.view;

import weather.WeatherUnits;

import views.NamedView;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.Date;

import renrovia.noaaweather.NoaaWeather;
import renrovia.noaaweather.R;
import renrovia.noaaweather.data.ObservationItem;
import renrovia.noaaweather.data.TimeLayoutItem;

public class ObservationView extends NamedView implements View.OnClickListener {
	ViewGroup detailsContainer;
	TextView locationView;
	TextView updatedView;
	TextView summaryView;
	TextView temperatureView;
	ImageView iconView, expandIcon;

	ObservationItem observation;

	/**
	 * Read once in initViews, so a unit setting changed later shows only after the view is
	 * recreated.
	 */
	int units = 0;
	/**
	 * Stays null until setObservationItem runs; a null item sets it to an empty string.
	 */
	String shareText;

	public ObservationView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.cardViewStyle);
	}

	public ObservationView(Context context, AttributeSet attrs, int defaultStyleAttr) {
		super(context, attrs, defaultStyleAttr);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_observation, this);
		units = NoaaWeather.getUnitSystem();
		detailsContainer = findViewById(R.id.ob_detail_container);
		locationView = findViewById(R.id.text_ob_location);
		updatedView = findViewById(R.id.text_ob_update);
		summaryView = findViewById(R.id.text_ob_summary);
		temperatureView = findViewById(R.id.text_ob_temperature);
		iconView = findViewById(R.id.ob_icon);
		// Shows the current time until an observation with a creation date replaces it.
		updatedView.setText(TimeLayoutItem.dateToString(new Date()));
		expandIcon = findViewById(R.id.icon);

		// The whole card is the tap target for expanding and collapsing the details.
		setOnClickListener(this);
	}

	@Override
	public String getShareContent() {
		return shareText;
	}

	@Override
	public void onClick(View v) {
		// Toggle the visibility of the details container
		if (detailsContainer.getVisibility() == GONE) {
			detailsContainer.setVisibility(VISIBLE);
			locationView.setVisibility(VISIBLE);
			updatedView.setVisibility(VISIBLE);
			expandIcon.setImageResource(R.drawable.ic_expand_less_white_24dp);
		} else {
			detailsContainer.setVisibility(GONE);
			locationView.setVisibility(GONE);
			updatedView.setVisibility(GONE);
			expandIcon.setImageResource(R.drawable.ic_expand_more_white_24dp);
		}
	}

	public void setIconTint(boolean isDark) {
		if (isDark) {
			TypedValue typedValue = new TypedValue();
			// Passing true follows a reference to a color resource, so data holds the resolved
			// color value used as the tint.
			getContext().getTheme().resolveAttribute(R.attr.iconTintColor, typedValue, true);
			int tint = typedValue.data;
			iconView.setColorFilter(tint);
		} else {
			iconView.setColorFilter(null);
		}
	}

	public void setObservationItem(ObservationItem observationItem) {
		StringBuilder shareTextBuilder = new StringBuilder();

		observation = observationItem;
		// Everything is reset to collapsed, hidden and empty first, so a reused card keeps nothing
		// from the previous item, and a null item leaves a blank card.
		detailsContainer.setVisibility(GONE);
		locationView.setVisibility(GONE);
		updatedView.setVisibility(GONE);
		expandIcon.setImageResource(R.drawable.ic_expand_more_white_24dp);
		iconView.setImageDrawable(null);
		iconView.setVisibility(View.GONE);
		summaryView.setVisibility(GONE);
		temperatureView.setVisibility(GONE);
		detailsContainer.removeAllViews();

		if (observation != null) {
			iconView.setVisibility(View.VISIBLE);
			summaryView.setVisibility(VISIBLE);
			temperatureView.setVisibility(VISIBLE);

			locationView.setText(observation.getLocation());

			// A target point of exactly 0,0 counts as unset and skips the distance;
			// distanceBetween writes the metres between the observing station and the target into
			// distance[0], and a distance of 0 keeps the plain location name.
			if (observation.getLatitude() != 0 || observation.getLongitude() != 0) {
				float distance[] = new float[1];
				Location.distanceBetween(observation.getObservationLat(), observation.getObservationLon(), observation.getLatitude(), observation.getLongitude(), distance);
				if (distance[0] > 0) {
					String distanceText = String.format("Observed at: %s - %s away", observation.getLocation(), WeatherUnits.formatVisibility(distance[0], units));
					locationView.setText(distanceText);
					shareTextBuilder.append(distanceText).append('\n');
				}
			}

			if (observation.getCreationDate() != null) {
				// Only the relative time, without the "Updated" prefix, goes into the share text.
				String lastText = TimeLayoutItem.dateToRelativeString(getContext(), observation.getCreationDate());
				updatedView.setText(String.format("Updated %s", lastText));
				shareTextBuilder.append(lastText).append('\n');
			}

			// Show the default icon, then load the remote one with rounded corners
			iconView.setImageResource(R.drawable.ic_observation_default);
			if (observation.getIconUrl() != null) {
				Glide.with(getContext())
						.load(observation.getIconUrl())
						.transform(new RoundedCorners(getResources().getDimensionPixelOffset(R.dimen.icon_radius)))
						.placeholder(R.drawable.ic_observation_default)
						.error(R.drawable.ic_observation_default)
						.into(iconView);
			}

			if (observation.getSummary() != null) {
				summaryView.setText(observation.getSummary());
				shareTextBuilder.append(observation.getSummary()).append('\n');
			}
			// Double.MIN_VALUE marks a missing temperature, and it also suppresses the feels-like
			// row below.
			if (observation.getTemperature() != Double.MIN_VALUE) {
				String temperatureString = WeatherUnits.formatTemperature(observation.getTemperature(), units);
				temperatureView.setText(temperatureString);
				shareTextBuilder.append(temperatureString).append('\n');
			}
			if (observation.getTemperature() != Double.MIN_VALUE) {
				// The cast to int drops any fraction before formatting, so a result of 71.8 would
				// show as 71.
				int feelsLike = (int) WeatherUnits.feelsLike(observation.getTemperature(), observation.getWind(), observation.getHumidity());
				TextView feelsLikeView = new TextView(getContext());
				String feelsLikeString = String.format("Feels Like: %s", WeatherUnits.formatTemperature(feelsLike, units));
				feelsLikeView.setText(feelsLikeString);
				shareTextBuilder.append(feelsLikeString).append('\n');
				detailsContainer.addView(feelsLikeView);
			}
			// From here on, a value of 0 means no data and its row is left out, so a real zero,
			// such as calm wind or a dew point of exactly 0, is not shown.
			if (observation.getHumidity() != 0) {
				TextView humidityView = new TextView(getContext());
				// %d needs an integer humidity, and %% prints the percent sign.
				String humidityString = String.format("Relative Humidity: %d%%", observation.getHumidity());
				humidityView.setText(humidityString);
				shareTextBuilder.append(humidityString).append('\n');
				detailsContainer.addView(humidityView);
			}
			if (observation.getWindDirection() != 0) {
				TextView windDirectionView = new TextView(getContext());
				String directionString = String.format("Wind Direction: %s", WeatherUnits.compassDirection(observation.getWindDirection()));
				windDirectionView.setText(directionString);
				shareTextBuilder.append(directionString).append('\n');
				detailsContainer.addView(windDirectionView);
			}
			if (observation.getWind() != 0) {
				TextView windView = new TextView(getContext());
				String windString = String.format("Wind Speed: %s", WeatherUnits.formatSpeed(observation.getWind(), units));
				windView.setText(windString);
				shareTextBuilder.append(windString).append('\n');
				detailsContainer.addView(windView);
			}
			if (observation.getWindGust() != 0) {
				TextView windGustView = new TextView(getContext());
				String gustString = String.format("Wind Gust: %s", WeatherUnits.formatSpeed(observation.getWindGust(), units));
				windGustView.setText(gustString);
				shareTextBuilder.append(gustString).append('\n');
				detailsContainer.addView(windGustView);
			}
			if (observation.getDewPoint() != 0) {
				TextView dewPointView = new TextView(getContext());
				String dewPointString = String.format("Dew Point: %s", WeatherUnits.formatTemperature(observation.getDewPoint(), units));
				dewPointView.setText(dewPointString);
				shareTextBuilder.append(dewPointString).append('\n');
				detailsContainer.addView(dewPointView);
			}
			if (observation.getVisibility() != 0) {
				TextView visibilityView = new TextView(getContext());
				String visibilityString = String.format("Visibility: %s", WeatherUnits.formatDistance(observation.getVisibility(), units));
				visibilityView.setText(visibilityString);
				shareTextBuilder.append(visibilityString).append('\n');
				detailsContainer.addView(visibilityView);
			}
			if (observation.getPressure() != 0) {
				TextView pressureView = new TextView(getContext());
				// Also show the pressure in the other unit system
				String pressureString = String.format("Barometer: %s (%s)", WeatherUnits.formatPressure(observation.getPressure(), units), WeatherUnits.formatPressure(observation.getPressure(), (units + 1) % 2));
				pressureView.setText(pressureString);
				shareTextBuilder.append(pressureString).append('\n');
				detailsContainer.addView(pressureView);
			}
		}

		// Lines appear in the order they were built, each ending with a newline.
		shareText = shareTextBuilder.toString();
	}
}
