/*
 * Receives a finished forecast load's record, which may be null.
 */
package renrovia.noaaweather;

import renrovia.noaaweather.data.ForecastRecord;

interface ForecastCallback {
	void onForecastLoaded(ForecastRecord data);
}
