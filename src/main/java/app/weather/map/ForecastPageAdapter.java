/*
 * Base of the hourly forecast pages. Subclasses give the text and colour of up to three value
 * cells for each hour, and onBindViewHolder lays them out beside the hour's time, hiding cells
 * that have no value. The colour preference is read on every bind, so a change to it shows in rows
 * bound afterwards. The helpers format percentages, heights and swell, turning the missing-value
 * markers Integer.MAX_VALUE and Double.MIN_VALUE into empty text.
 */
package app.weather.map;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.TimeZone;

import renrovia.noaaweather.NoaaWeather;
import renrovia.noaaweather.R;
import renrovia.noaaweather.data.HourlyForecastItem;
import renrovia.noaaweather.data.TimeLayoutItem;
import weather.WeatherUnits;

/**
 * One page of the hourly forecast: a row per hour with its time and up to three values, coloured
 * by value while the preference is_hazard_text_color_enabled is on.
 */
public abstract class ForecastPageAdapter extends RecyclerView.Adapter<ForecastPageAdapter.RowHolder> {
    /**
     * This is a raw List, and each element is cast to HourlyForecastItem when its row is bound, so
     * elements of any other type throw ClassCastException.
     */
    private final List items;
    /**
     * The unit system is read once, when the adapter is built, so a later change needs a new
     * adapter.
     */
    protected final int units = NoaaWeather.getUnitSystem();

    protected ForecastPageAdapter(List items) {
        this.items = items;
    }

    /** The texts of the value columns of an hour. */
    protected abstract String[] values(HourlyForecastItem item);

    /** The colours of the value columns of an hour; 0 keeps the theme's colour. */
    protected abstract int[] colors(HourlyForecastItem item);

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_hourly_forecast, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        HourlyForecastItem item = (HourlyForecastItem) items.get(position);
        boolean colored = NoaaWeather.preferences.getBoolean("is_hazard_text_color_enabled", true);
        TimeZone zone = item.getTimeZone();
        holder.time.setText(TimeLayoutItem.dateToDayTimeString(item.getDate(), zone));
        holder.time.setBackgroundColor(colored ? WeatherUnits.backgroundColorForHour(item.getDate(), zone) : Color.TRANSPARENT);
        // With colouring off, the time falls back to the default colour the holder captured.
        holder.time.setTextColor(colored ? WeatherUnits.textColorForHour(item.getDate(), zone) : holder.defaultColor);
        String[] values = values(item);
        int[] colors = colors(item);
        // The loop runs over the three cells, so values past the third are never shown. colors
        // needs at least as many entries as values.
        for (int i = 0; i < holder.cells.length; i++) {
            TextView cell = holder.cells[i];
            cell.setVisibility(i < values.length ? View.VISIBLE : View.GONE);
            if (i < values.length) {
                cell.setText(values[i]);
                // An empty value or a colour of 0 keeps the default colour, so a missing value is
                // never tinted.
                cell.setTextColor(colored && colors[i] != 0 && !values[i].isEmpty() ? colors[i] : holder.defaultColor);
            }
        }
    }

    /** A colour for value on a scale from low to high. */
    protected static int scaled(double value, double low, double high) {
        // The value becomes a fraction of the range: 15 on a scale from 10 to 20 gives 0.5, and
        // values outside the range give fractions below 0 or above 1.
        return WeatherUnits.gradientColor((value - low) / (high - low));
    }

    protected static String percent(int value) {
        // Integer.MAX_VALUE marks a missing value and gives empty text; 40 gives "40%".
        return value == Integer.MAX_VALUE ? "" : value + "%";
    }

    protected static String height(double feet, int units) {
        // A units value of 0 keeps feet, and any other value converts to meters. units also
        // indexes altitudeUnits for the label, so 3.04 feet with units 0 prints as 3.0 followed by
        // altitudeUnits[0].
        return feet == Double.MIN_VALUE ? "" : String.format(java.util.Locale.US, "%.1f %s",
                units == 0 ? feet : WeatherUnits.feetToMeters(feet), WeatherUnits.altitudeUnits[units]);
    }

    /** Height, compass direction and period of a swell. */
    protected String[] swell(double feet, int direction, int period) {
        return new String[]{height(feet, units),
                direction == Integer.MAX_VALUE ? "" : WeatherUnits.compassDirection(direction),
                period == Integer.MAX_VALUE ? "" : period + " s"};
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView[] cells;
        final int defaultColor;

        RowHolder(View view) {
            super(view);
            time = view.findViewById(R.id.time);
            cells = new TextView[]{view.findViewById(R.id.value1), view.findViewById(R.id.value2), view.findViewById(R.id.value3)};
            // The colour is captured from the freshly inflated row before any bind changes it, so
            // rebinding a reused row can restore the theme's colour.
            defaultColor = cells[0].getCurrentTextColor();
        }
    }
}
