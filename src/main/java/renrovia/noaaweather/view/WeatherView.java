/*
 * A card that renders one WeatherItem (dated heading, temperature, optional low, precipitation,
 * forecast text, sunrise, sunset and icon) and keeps a plain-text copy of the same values for
 * sharing. setWeatherItem is the single entry point: it fills each view and appends the matching
 * text to a StringBuilder in the same order, so getShareContent returns null until it has been
 * called. The other setters only change presentation: a grayscale or accent filter on the icon,
 * card and text colours for two theme numbers, and menu button visibility tied to the click
 * listener.
 */
package renrovia.noaaweather.view;

import weather.WeatherUnits;

import views.NamedView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.text.DateFormat;
import java.util.Date;

import renrovia.noaaweather.NoaaWeather;
import renrovia.noaaweather.R;
import renrovia.noaaweather.data.WeatherItem;

public class WeatherView extends NamedView {

    /**
     * Read once in initViews, so later unit changes are not reflected until the view is rebuilt.
     */
    int units;
    /**
     * Built by setWeatherItem; null before the first call.
     */
    String shareContent;
    private WeatherItem weatherItem;

    ImageView menuButton;
    TextView sunriseView;
    TextView sunsetView;
    TextView lowTemperatureView;
    TextView temperatureView;
    TextView forecastView;
    TextView dateView;
    ImageView iconView;
    TextView precipitationView;

    public WeatherView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.cardViewStyle);
    }

    public WeatherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Because initViews is protected and called from the constructor, a subclass override runs
        // before the subclass's own field initializers.
        initViews();
    }

    protected void initViews() {
        units = NoaaWeather.getUnitSystem();
        LayoutInflater.from(getContext()).inflate(R.layout.view_weather, this);
        dateView = findViewById(R.id.conditionsDateView);
        temperatureView = findViewById(R.id.temperature);
        lowTemperatureView = findViewById(R.id.lowTemperature);
        precipitationView = findViewById(R.id.precipitation);
        forecastView = findViewById(R.id.conditionsTextView);
        iconView = findViewById(R.id.conditionsIconView);
        menuButton = findViewById(R.id.menuButton);
        sunriseView = findViewById(R.id.sunriseTextView);
        sunsetView = findViewById(R.id.sunsetTextView);
    }

    @Override
    public String getShareContent() {
        return shareContent;
    }

    public WeatherItem getWeatherItem() {
        return weatherItem;
    }

    public void setIconGrayscale(boolean grayscale) {
        if (grayscale) {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 turns the icon's colours into grays.
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            iconView.setColorFilter(filter);
        } else {
            // Clears every colour filter, so it also removes an accent tint set by setIconTint.
            iconView.clearColorFilter();
        }
    }

    public void setIconTint(boolean alert) {
        if (alert) {
            TypedValue tv = new TypedValue();
            getContext().getTheme().resolveAttribute(R.attr.colorAccent, tv, true);
            int colorAccent = tv.data;
            // Both this and setIconGrayscale use setColorFilter, so whichever is called last
            // decides how the icon looks.
            iconView.setColorFilter(colorAccent);
        } else {
            iconView.setColorFilter(null);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        // The menu button is visible only while a click listener is attached; passing null hides
        // it.
        menuButton.setVisibility(l != null ? View.VISIBLE : View.GONE);
    }

    public void setTheme(int theme) {
        // Only 0 (grey) and 1 (light green) change anything; other values leave the current
        // colours. Low temperature, sunrise and sunset text are not recoloured.
        if (theme == 0) {
            setCardBackgroundColor(getContext().getResources().getColor(R.color.md_grey_300));
            dateView.setTextColor(Color.BLACK);
            temperatureView.setTextColor(Color.BLACK);
            precipitationView.setTextColor(Color.BLACK);
            forecastView.setTextColor(Color.BLACK);
        } else if (theme == 1) {
            setCardBackgroundColor(getContext().getResources().getColor(R.color.md_light_green_600));
            dateView.setTextColor(Color.BLACK);
            temperatureView.setTextColor(Color.BLACK);
            precipitationView.setTextColor(Color.BLACK);
            forecastView.setTextColor(Color.BLACK);
        }
    }

    /**
     * item must be non-null, since its fields are read immediately. The share text gets one line
     * each for date, temperature, optional low and optional precipitation, then the forecast with
     * no trailing newline.
     */
    public void setWeatherItem(WeatherItem item) {
        StringBuilder shareContentBuilder = new StringBuilder();
        weatherItem = item;
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // Formatting in the item's time zone shows the date at the forecast location rather than
        // on the device.
        dateFormat.setTimeZone(item.getTimeZone());
        String dateStr;
        if (TextUtils.isEmpty(item.getName())) {
            dateStr = dateFormat.format(item.getDate());
        } else {
            // With a name such as "Tonight" the heading becomes "Tonight, " followed by the
            // medium-format date; an empty or null name gives the date alone.
            dateStr = String.format("%s, %s", item.getName(), dateFormat.format(item.getDate()));
        }
        dateView.setText(dateStr);
        shareContentBuilder.append(dateStr).append('\n');

        String temperatureStr = WeatherUnits.formatTemperature(item.getTemperature(), units);
        temperatureView.setText(temperatureStr);
        shareContentBuilder.append(temperatureStr).append('\n');

        // Double.MIN_VALUE marks a missing low. When a low is present, an up arrow beside the main
        // temperature marks it as the high; otherwise the arrow is cleared so a previous item's
        // arrow does not linger.
        if (item.getLowTemperature() != Double.MIN_VALUE) {
            String lowTemperatureStr = WeatherUnits.formatTemperature(item.getLowTemperature(), units);
            lowTemperatureView.setText(lowTemperatureStr);
            lowTemperatureView.setVisibility(View.VISIBLE);
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(temperatureView, R.drawable.ic_arrow_up, 0, 0, 0);
            shareContentBuilder.append(lowTemperatureStr).append('\n');
        } else {
            lowTemperatureView.setVisibility(View.GONE);
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(temperatureView, 0, 0, 0, 0);
        }

        // A value of 0 shows nothing and is left out of the share text; 40 would show and share
        // "40%".
        if (item.getPrecipitationPercent() == 0) {
            precipitationView.setText(null);
        } else {
            String precipStr = item.getPrecipitationPercent() + "%";
            precipitationView.setText(precipStr);
            shareContentBuilder.append(precipStr).append('\n');
        }

        forecastView.setText(item.getForecast());
        shareContentBuilder.append(item.getForecast());
        shareContent = shareContentBuilder.toString();

        // The time formatter is created lazily, only if a sunrise or sunset time is present, and
        // shared by both.
        DateFormat timeFormat = null;
        // Times are epoch milliseconds (they feed new Date(long)); 0 or less hides that row.
        if (item.getSunriseTime() > 0) {
            sunriseView.setVisibility(View.VISIBLE);
            timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
            timeFormat.setTimeZone(item.getTimeZone());
            sunriseView.setText(timeFormat.format(new Date(item.getSunriseTime())));
        } else {
            sunriseView.setVisibility(View.GONE);
        }

        if (item.getSunsetTime() > 0) {
            sunsetView.setVisibility(View.VISIBLE);
            if (timeFormat == null) {
                timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
                timeFormat.setTimeZone(item.getTimeZone());
            }
            sunsetView.setText(timeFormat.format(new Date(item.getSunsetTime())));
        } else {
            sunsetView.setVisibility(View.GONE);
        }

        // The default icon is set first, so a null icon URL never leaves the previous item's image
        // showing; Glide replaces it when a URL exists.
        iconView.setImageResource(R.drawable.ic_cloud_black_24dp);
        if (item.getIconUrl() != null) {
            Glide.with(getContext())
                    .load(item.getIconUrl())
                    .transform(new RoundedCorners(getResources().getDimensionPixelOffset(R.dimen.observations_icon_radius)))
                    .placeholder(R.drawable.ic_cloud_black_24dp)
                    .error(R.drawable.ic_cloud_black_24dp)
                    .into(iconView);
        }
    }
}
