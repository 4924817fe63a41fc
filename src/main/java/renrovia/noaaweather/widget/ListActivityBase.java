/*
 * Shows a plain full-screen list of saved locations and leaves the click to subclasses. Rows come
 * from locations(), which a subclass may override to add its own choices. Each row's id is its
 * location's id, so onItemClick receives that id directly.
 */
package renrovia.noaaweather.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import renrovia.noaaweather.NoaaWeather;
import renrovia.noaaweather.data.ForecastLocation;

/**
 * A list of the saved locations to pick from; the rows' ids are the locations' ids.
 */
public abstract class ListActivityBase extends AppCompatActivity implements AdapterView.OnItemClickListener {
    protected ArrayAdapter<ForecastLocation> adapter;

    /** The locations to list; subclasses may add choices of their own. */
    protected List<ForecastLocation> locations() {
        return ForecastLocation.listAll();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate, or the window is built with the default
        // theme.
        setTheme(NoaaWeather.getThemeStyle());
        super.onCreate(savedInstanceState);
        adapter = new ArrayAdapter<ForecastLocation>(this, android.R.layout.simple_list_item_1, locations()) {
            @Override
            public long getItemId(int position) {
                // The id handed to onItemClick comes from here, so a row reports its location's id
                // instead of its position.
                return getItem(position).getId();
            }

            @Override
            public boolean hasStableIds() {
                // Ids are declared stable because they follow the location, not its position in
                // the list.
                return true;
            }
        };
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
