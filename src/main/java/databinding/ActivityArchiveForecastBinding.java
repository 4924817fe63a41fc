/*
 * Holds the views of the archive forecast screen, looked up by id once when the layout is
 * inflated, so callers read fields instead of searching the tree. The constructor is private, so
 * inflate is the only way to create one.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import renrovia.noaaweather.R;

/**
 * The views of layout activity_archive_forecast.
 */
public final class ActivityArchiveForecastBinding {
    private final View root;
    public final Toolbar toolbar;
    public final ProgressBar progress;
    public final TextView emptyState;
    public final RecyclerView recycler;
    public final TextView title;

    /**
     * A field is null when the layout has no view with that id, since findViewById returns null
     * rather than failing.
     */
    private ActivityArchiveForecastBinding(View root) {
        this.root = root;
        toolbar = root.findViewById(R.id.toolbar);
        progress = root.findViewById(R.id.progress);
        emptyState = root.findViewById(R.id.empty_state);
        recycler = root.findViewById(R.id.recycler);
        title = root.findViewById(R.id.title);
    }

    public static ActivityArchiveForecastBinding inflate(LayoutInflater inflater) {
        // The layout is inflated with no parent, so the layout_ attributes of its root take no
        // effect until it is attached to a container.
        return new ActivityArchiveForecastBinding(inflater.inflate(R.layout.activity_archive_forecast, null, false));
    }

    public View getRoot() {
        return root;
    }
}
