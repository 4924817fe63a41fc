/*
 * Shows tide stations as clustered map markers and remembers which station is selected.
 * setStations stores a copy of the list and redraws only while the layer is showing, so stations
 * can arrive before the first showStations call. showStations and hideStations rebuild the cluster
 * items from that list and call cluster to redraw. A marker tap and selectStation both set the
 * selected id, and clearSelection resets it to null while closing the markers' info windows.
 */
package tide;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.List;

import app.tide.TideClusterItem;
import app.tide.TideClusterRenderer;
import app.tide.TideStation;

/**
 * The tide stations on the map, clustered; keeps the stations and the selected one.
 */
public class TideStationLayer extends ClusterManager<TideClusterItem> {
    /**
     * Replaced by a copy on each setStations call, so later changes to the caller's list do not
     * reach the markers.
     */
    private List<TideStation> stations = new ArrayList<>();
    /**
     * False until showStations runs; while false, setStations only stores the list.
     */
    private boolean showing;
    private String selectedStationId;

    public TideStationLayer(Context context, GoogleMap map) {
        super(context, map);
        setRenderer(new TideClusterRenderer(context, map, this));
        // A tapped station becomes the selection; its info window opens as usual.
        setOnClusterItemClickListener(item -> {
            selectedStationId = item.getTideStation().getId();
            return false;
        });
    }

    public void setStations(List<TideStation> stations) {
        this.stations = new ArrayList<>(stations);
        if (showing) {
            showStations();
        }
    }

    public void showStations() {
        // Clearing first means a repeated call does not add each station twice.
        clearItems();
        for (TideStation station : stations) {
            addItem(new TideClusterItem(station));
        }
        showing = true;
        cluster();
    }

    public void hideStations() {
        // The station list itself is kept, so a later showStations brings the same markers back.
        clearItems();
        showing = false;
        cluster();
    }

    public boolean isShowingStations() {
        return showing;
    }

    public void selectStation(String stationId) {
        selectedStationId = stationId;
    }

    public String getSelectedStationId() {
        return selectedStationId;
    }

    /** Drops the selection and closes the stations' info windows. */
    public void clearSelection() {
        selectedStationId = null;
        for (Marker marker : getMarkerCollection().getMarkers()) {
            marker.hideInfoWindow();
        }
    }
}
