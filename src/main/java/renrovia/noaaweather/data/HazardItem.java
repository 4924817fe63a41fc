/*
 * Holds one weather hazard for a coordinate pair: headline, description, link, time zone name, and
 * creation, start and end instants. Instants are stored as epoch milliseconds and wrapped in a new
 * Date on each get. The class implements Parcelable so items can pass between Android components.
 * The cache helper stores these rows, purges them by creationDate and finds them by lat/lon.
 */
package renrovia.noaaweather.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.TimeZone;

public class HazardItem implements Parcelable {
  private static final String TAG = "HazardItem";
  @SuppressWarnings("unused")
  public static final Parcelable.Creator<HazardItem> CREATOR = new Parcelable.Creator<HazardItem>() {

    @Override
    public HazardItem createFromParcel(Parcel parcel) {
      return new HazardItem(parcel);
    }

    @Override
    public HazardItem[] newArray(int size) {
      return new HazardItem[size];
    }
  };
  long creationDate;
  String description;
  long endDate;
  String headline = "";
  double lat;
  String location = "";
  double lon;
  long startDate;
  /**
   * A null time zone makes getTimeZone return null instead of a TimeZone.
   */
  String timeZone = null;
  String url = "";

  public HazardItem() {
    // Double.MIN_VALUE is the smallest positive double (about 4.9e-324). An unset item's
    // coordinates are therefore that tiny positive value, neither 0 nor negative.
    lat = Double.MIN_VALUE;
    lon = Double.MIN_VALUE;
  }

  public Date getCreationDate() {
    return new Date(creationDate);
  }

  public String getDescription() {
    return description;
  }

  public Date getEndDate() {
    return new Date(endDate);
  }

  public long getEndTime() {
    return endDate;
  }

  public String getHeadline() {
    return headline;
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

  public Date getStartDate() {
    return new Date(startDate);
  }

  public long getStartTime() {
    return startDate;
  }

  @SuppressWarnings("unused")
  public TimeZone getTimeZone() {
    // TimeZone.getTimeZone returns GMT for an unrecognized ID, so a bad name never yields null
    // here.
    return timeZone == null ? null : TimeZone.getTimeZone(timeZone);
  }

  public String getTimeZoneName() {
    return timeZone;
  }

  public String getUrl() {
    return url;
  }

  public void setCreationDate(Date creationDate) {
    if(creationDate != null) {
      this.creationDate = creationDate.getTime();
    } else {
      // A null date is stored as 0, which is older than any purge cutoff, so the next hazard
      // listing deletes the item.
      this.creationDate = 0;
    }
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setEndDate(Date endDate) {
    // Unlike setCreationDate, a null date here throws NullPointerException; setStartDate behaves
    // the same.
    this.endDate = endDate.getTime();
  }

  public void setHeadline(String headline) {
    this.headline = headline;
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

  public void setStartDate(Date startDate) {
    this.startDate = startDate.getTime();
  }

  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // The write order must match the Parcel constructor's read order field by field. Reordering
    // either side misreads every later field.
    parcel.writeString(headline);
    parcel.writeString(description);
    parcel.writeString(url);
    parcel.writeLong(creationDate);
    parcel.writeString(timeZone);
    parcel.writeString(location);
    parcel.writeDouble(lat);
    parcel.writeDouble(lon);
    parcel.writeLong(startDate);
    parcel.writeLong(endDate);
  }

  public HazardItem(Parcel in) {
    headline = in.readString();
    description = in.readString();
    url = in.readString();
    creationDate = in.readLong();
    timeZone = in.readString();
    location = in.readString();
    lat = in.readDouble();
    lon = in.readDouble();
    startDate = in.readLong();
    endDate = in.readLong();
  }
}
