/*
 * On receiving a broadcast, reschedules alert checks if the "alerts" preference is on and
 * current-conditions updates if "current_notification" is on; both default to off.
 */
package renrovia.noaaweather.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import renrovia.noaaweather.NoaaWeather;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NoaaWeather.preferences.getBoolean("alerts", false)) {
            AlertService.scheduleWork();
        }
        if (NoaaWeather.preferences.getBoolean("current_notification", false)) {
            CurrentConditionsService.scheduleWork();
        }
    }
}
