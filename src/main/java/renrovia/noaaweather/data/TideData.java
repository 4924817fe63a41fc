package renrovia.noaaweather.data;

/**
 * One predicted high or low tide of a station, cached per station id.
 */
public class TideData {
  public enum Type { HI, LO }

  String tideStationId;
  /** Epoch milliseconds. */
  long time;
  double heightFeet;
  Type type;

  public TideData() {
  }

  public TideData(String tideStationId, long time, double heightFeet, Type type) {
    this.tideStationId = tideStationId;
    this.time = time;
    this.heightFeet = heightFeet;
    this.type = type;
  }

  public String getTideStationId() {
    return tideStationId;
  }

  public long getTime() {
    return time;
  }

  public float getTimeSeconds() {
    return time / 1000f;
  }

  public double getHeightFeet() {
    return heightFeet;
  }

  public Type getType() {
    return type;
  }
}
