/*
 * Ignores the intent's contents and asks CurrentConditionsService to schedule a single run.
 */
package renrovia.noaaweather.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CurrentConditionsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CurrentConditionsService.scheduleOnce();
    }
}
