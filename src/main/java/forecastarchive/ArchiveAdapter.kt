/*
 * Shows archived forecast items in a RecyclerView, one row per item. The row has the period name
 * and date in one text and the forecast text in the other. setItems swaps the whole list and
 * redraws every row.
 */
package forecastarchive

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import renrovia.noaaweather.R
import renrovia.noaaweather.data.TimeLayoutItem
import renrovia.noaaweather.data.WeatherItem

/**
 * One row per archived forecast: its period and date, then its text.
 */
class ArchiveAdapter : RecyclerView.Adapter<ArchiveAdapter.Holder>() {
    private var items: List<WeatherItem> = emptyList()

    fun getItems(): List<WeatherItem> = items

    fun setItems(items: List<WeatherItem>) {
        this.items = items
        // The list is replaced wholesale, so the adapter cannot tell which rows changed and
        // rebinds them all.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_archive_forecast, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // For example, a period named Tonight reads "Tonight, " followed by the date as
        // TimeLayoutItem formats it.
        holder.date.text = "${item.name}, ${TimeLayoutItem.dateToString(item.date)}"
        holder.forecast.text = item.forecast
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes a row layout lacking either id fail when the holder is created, not later
         * when a row is bound.
         */
        val date: TextView = view.findViewById<TextView>(R.id.archive_date)!!
        val forecast: TextView = view.findViewById<TextView>(R.id.archive_forecast)!!
    }
}
