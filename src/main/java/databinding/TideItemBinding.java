/*
 * Holds the two text views of one tide row, found by id once when the row is inflated.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import renrovia.noaaweather.R;

/**
 * The views of layout tide_item.
 */
public final class TideItemBinding {
    private final View root;
    public final TextView timeText;
    public final TextView heightText;

    private TideItemBinding(View root) {
        this.root = root;
        timeText = root.findViewById(R.id.timeText);
        heightText = root.findViewById(R.id.heightText);
    }

    /**
     * For list rows pass the parent with attachToParent false: the row then gets the parent's
     * layout parameters, and the list attaches it itself.
     */
    public static TideItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new TideItemBinding(inflater.inflate(R.layout.tide_item, parent, attachToParent));
    }

    public View getRoot() {
        return root;
    }
}
