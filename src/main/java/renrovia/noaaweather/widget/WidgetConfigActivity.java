/*
 * Lets the user pick what a widget shows: the current location first, then the saved locations. A
 * pick clears the widget's earlier binding and binds it anew. It then schedules the widget's
 * updates and reports success to the widget host.
 */
package renrovia.noaaweather.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import renrovia.noaaweather.NoaaWeather;
import renrovia.noaaweather.R;
import renrovia.noaaweather.data.ForecastLocation;

/**
 * Binds a widget to a saved location or to the current location, and starts its updates.
 */
public class WidgetConfigActivity extends ListActivityBase {
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected List<ForecastLocation> locations() {
        List<ForecastLocation> choices = new ArrayList<>();
        ForecastLocation current = new ForecastLocation();
        // This row's id is CURRENT_LOCATION_ID, which onItemClick checks to tell it apart from
        // saved locations.
        current.setId(ForecastLocation.CURRENT_LOCATION_ID);
        current.setName(getString(R.string.current_location));
        choices.add(current);
        choices.addAll(super.locations());
        return choices;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra, the id stays INVALID_APPWIDGET_ID.
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Leaving without a choice cancels the widget.
        setResult(RESULT_CANCELED, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unbinding first means a new pick moves the widget rather than leaving it bound to two
        // choices.
        WeatherWidgetProvider.unbind(this, appWidgetId);
        if (id == ForecastLocation.CURRENT_LOCATION_ID) {
            NoaaWeather.preferences.edit().putInt("current_location_widget", appWidgetId).apply();
        } else {
            // Any other id comes from a listed saved location, so a matching location is expected
            // here.
            ForecastLocation location = ForecastLocation.findById(id);
            location.setWidgetId(appWidgetId);
            location.save(this, false);
        }
        WeatherWidgetProvider.schedule(this, AppWidgetManager.getInstance(this), appWidgetId);
        // The host keeps the widget only when the result is RESULT_OK and carries the widget's id.
        setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
        finish();
    }
}
