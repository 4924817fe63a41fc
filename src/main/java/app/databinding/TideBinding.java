/*
 * Looks up the views of the inflated tide layout once, when the binding is built, and keeps them
 * in final fields, so callers reach them without repeated findViewById calls. inflate is the only
 * way to get an instance. The nested StationCard does the same lookup for the station card,
 * searching only inside the view found under the stationCard id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.LineChart;

import renrovia.noaaweather.R;

/**
 * The views of layout tide, with its included station card.
 */
public final class TideBinding {
    private final View root;
    public final LineChart graph;
    public final RecyclerView tableList;
    public final View graphParent;
    public final SwipeRefreshLayout swipeRefresh;
    public final StationCard stationCard;

    /**
     * The constructor is private, so every binding wraps a root that inflate has just inflated.
     */
    private TideBinding(View root) {
        this.root = root;
        graph = root.findViewById(R.id.graph);
        tableList = root.findViewById(R.id.tableList);
        graphParent = root.findViewById(R.id.graphParent);
        swipeRefresh = root.findViewById(R.id.swipeRefresh);
        // The card's four views are searched inside the card view itself, so their ids cannot
        // match a view elsewhere in the tide layout.
        stationCard = new StationCard(root.findViewById(R.id.stationCard));
    }

    public static TideBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new TideBinding(inflater.inflate(R.layout.tide, parent, attachToParent));
    }

    public View getRoot() {
        return root;
    }

    /** The views of layout tide_station_card. */
    public static final class StationCard {
        public final TextView stationName;
        public final TextView lastUpdated;
        public final ImageView saveButton;
        public final ImageView removeButton;

        StationCard(View card) {
            stationName = card.findViewById(R.id.stationName);
            lastUpdated = card.findViewById(R.id.lastUpdated);
            saveButton = card.findViewById(R.id.saveButton);
            removeButton = card.findViewById(R.id.removeButton);
        }
    }
}
