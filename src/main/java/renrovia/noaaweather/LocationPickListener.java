package renrovia.noaaweather;

/**
 * Told which row of the saved locations was picked: a location's id, or -1 for the current
 * location.
 */
public interface LocationPickListener {
	void onLocationPicked(long id);
}
