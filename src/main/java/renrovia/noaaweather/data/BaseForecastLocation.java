/*
 * A plain mutable record of a saved forecast place, with a getter and setter for each field. It
 * holds coordinates, a display name and location text, alert and archive flags, a remote sync key,
 * a tide station id, a widget id and a height. The three-argument constructor seeds both name and
 * location from one string, and toString returns the name.
 */
package renrovia.noaaweather.data;

public class BaseForecastLocation {
  /**
   * Boxed Long, so unlike the other numeric fields it can be null.
   */
  Long _id;
  boolean alert;
  boolean archive;
  String firebaseId;
  long lastViewedHazardTime;
  double lat;
  String location;
  double lon;
  String name;
  /**
   * widgetId and height start at -1 rather than 0, so a location never given a widget or height
   * reads back as -1.
   */
  int widgetId = -1;
  int height = -1;
  String tideStationId;

  public boolean getAlert() {
    return alert;
  }

  public String getFirebaseId() {
    return firebaseId;
  }

  public int getHeight() {
    return height;
  }

  public Long getId() {
    return _id;
  }

  public long getLastViewedHazardTime() {
    return lastViewedHazardTime;
  }

  public double getLatitude() {
    return lat;
  }

  public String getLocation() {
    return location;
  }

  public double getLongitude() {
    return lon;
  }

  public String getName() {
    return name;
  }

  public String getTideStationId() {
    return tideStationId;
  }

  public int getWidgetId() {
    return widgetId;
  }

  public boolean isArchive() {
    return archive;
  }

  public void setAlert(boolean alert) {
    this.alert = alert;
  }

  public void setArchive(boolean archive) {
    this.archive = archive;
  }

  public void setFirebaseId(String firebaseId) {
    this.firebaseId = firebaseId;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setId(Long id) {
    _id = id;
  }

  public void setLastViewedHazardTime(long lastViewedHazardTime) {
    this.lastViewedHazardTime = lastViewedHazardTime;
  }

  public void setLatitude(double lat) {
    this.lat = lat;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public void setLongitude(double lon) {
    this.lon = lon;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setTideStationId(String tideStationId) {
    this.tideStationId = tideStationId;
  }

  public void setWidgetId(int widgetId) {
    this.widgetId = widgetId;
  }

  @Override
  public String toString() {
    // Null for an instance built with the no-argument constructor until setName is called.
    return name;
  }

  public BaseForecastLocation() {
  }

  /**
   * Name and location start identical here; the name can later be changed on its own with setName.
   */
  public BaseForecastLocation(String location, double lat, double lon) {
    this();
    this.location = location;
    this.name = location;
    this.lat = lat;
    this.lon = lon;
  }
}
