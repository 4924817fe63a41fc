/*
 * RecyclerView adapter listing tide predictions, one row per Item holding a pre-formatted time
 * string and height string. Items built from TideData do all formatting once at construction, so
 * binding only copies text. setItems replaces the whole list and redraws every row;
 * onCreateViewHolder inflates a row binding that bind later fills.
 */
package app.tide;

import kotlin.jvm.internal.Intrinsics;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import databinding.TideItemBinding;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import renrovia.noaaweather.NoaaWeather;
import renrovia.noaaweather.data.TideData;
import renrovia.noaaweather.data.TimeLayoutItem;
import weather.WeatherUnits;

public final class TideListAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty so getItemCount returns 0 before setItems is called.
     */
    private List<Item> items = Collections.emptyList();

    /**
     * Value type whose equality and hash both use the time and height text.
     */
    public static final class Item {
        private String heightText;
        private String timeText;

        public Item(String timeText, String heightText) {
            Intrinsics.checkNotNullParameter(timeText, "timeText");
            Intrinsics.checkNotNullParameter(heightText, "heightText");
            this.timeText = timeText;
            this.heightText = heightText;
        }

        public final String getHeightText() {
            return this.heightText;
        }

        public final String getTimeText() {
            return this.timeText;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Item)) {
                return false;
            }
            Item item = (Item) other;
            if (!Intrinsics.areEqual(this.timeText, item.timeText)) {
                return false;
            }
            return Intrinsics.areEqual(this.heightText, item.heightText);
        }

        @Override
        public int hashCode() {
            // Both strings are non-null from construction, so no null guard is needed here.
            return (this.timeText.hashCode() * 31) + this.heightText.hashCode();
        }

        @Override
        public String toString() {
            return "Item(timeText=" + this.timeText + ", heightText=" + this.heightText + ")";
        }

        public Item(TideData tideData) {
            // Delegates with empty strings to pass the other constructor's null checks; both
            // fields are then overwritten below.
            this("", "");
            Intrinsics.checkNotNullParameter(tideData, "tideData");
            String str = "";
            // getTime() is passed to Date as milliseconds since the epoch and formatted in UTC.
            this.timeText = TimeLayoutItem.dateToDateTimeShortString(new Date(tideData.getTime()), TimeLayoutItem.TIME_ZONE_UTC);
            // With unit system 1 the feet value is converted by feetToMeters; otherwise it stays
            // in feet, though the variable is named heightFeet either way.
            double heightFeet = NoaaWeather.getUnitSystem() == 1 ? WeatherUnits.feetToMeters(tideData.getHeightFeet()) : tideData.getHeightFeet();
            TideData.Type type = tideData.getType();
            // Up arrow for high tide, down arrow for low tide
            switch (type) {
                case HI:
                    str = "↑";
                    break;
                case LO:
                    str = "↓";
                    break;
                // Any other type leaves the arrow empty, so the text then begins with a space.
                default:
                    break;
            }
            // For a LO tide of 1.24 with unit system 0 this gives "↓ 1.2" plus the unit label at
            // that index.
            this.heightText = String.format("%s %.1f %s", str, heightFeet, WeatherUnits.altitudeUnits[NoaaWeather.getUnitSystem()]);
        }
    }

    public static final class TideViewHolder extends RecyclerView.ViewHolder {
        private final TideItemBinding binding;

        public TideViewHolder(TideItemBinding binding) {
            super(binding.getRoot());
            Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
        }

        public final void bind(Item item) {
            Intrinsics.checkNotNullParameter(item, "item");
            this.binding.timeText.setText(item.getTimeText());
            this.binding.heightText.setText(item.getHeightText());
        }
    }

    public final List<Item> getItems() {
        return this.items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates TideViewHolder instances.
        bind((TideViewHolder) holder, position);
    }

    @Override
    public TideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        return new TideViewHolder(TideItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    public final void setItems(List value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // The given list reference is stored, so later changes to it show up without a notify
        // call.
        this.items = value;
        // A full data-set change rebinds every visible row, since no per-item diff is computed.
        notifyDataSetChanged();
    }

    public void bind(TideViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // position must lie within items; an index outside it throws.
        holder.bind(this.items.get(position));
    }
}
