/*
 * Adds persistence and remote sync to the base location type. Static finders and bulk operations
 * use the table from NoaaWeather.getDatabase() under the shared NoaaWeather.lock. save and delete
 * write locally first, then, when asked, mirror the change to the Firebase Realtime Database node
 * from NoaaWeather.getLocationFirebase(). toMap and setMap convert between the object and its
 * remote map form. updateAll reconciles local rows against remote locations keyed by remote key,
 * passing updateFirebase false so reconciliation does not echo writes back.
 */
package renrovia.noaaweather.data;

import weather.MapUtils;

import app.tide.TideStation;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renrovia.noaaweather.NoaaWeather;

import orm.DatabaseManager;

public class ForecastLocation extends BaseForecastLocation {
  public static final String COLUMN_NAME_WIDGET_ID = "widgetId";
  public static final String COLUMN_NAME_FIREBASE_ID = "firebaseId";
  public static final String COLUMN_NAME_TIDE_STATION_ID = "tideStationId";
  private static final String QUERY_TIDE_STATION_ID = COLUMN_NAME_TIDE_STATION_ID + " = ?";
  private static final String QUERY_WIDGET_ID = COLUMN_NAME_WIDGET_ID + " = ?";
  private static final String QUERY_FIREBASE_ID = COLUMN_NAME_FIREBASE_ID + " = ?";
  /**
   * length() of a null column is null, so rows with a null or empty firebaseId do not match; only
   * remotely keyed rows do.
   */
  private static final String QUERY_NONEMPTY_FIREBASE_ID = "length(" + COLUMN_NAME_FIREBASE_ID + ") > 0";
  public static final long CURRENT_LOCATION_ID = -1;
  private static final String TAG = ForecastLocation.class.getName();

  public static ForecastLocation findByFirebaseId(String firebaseId) {
    // A null or empty key returns null without opening the database, so local-only rows are never
    // matched.
    if(!TextUtils.isEmpty(firebaseId)) {
      SQLiteOpenHelper provider = NoaaWeather.getDatabase();
      synchronized(NoaaWeather.lock) {
        return (ForecastLocation)DatabaseManager.getInstance().getSession(provider.getReadableDatabase()).query(ForecastLocation.class).where(QUERY_FIREBASE_ID, firebaseId).first();
      }
    }

    return null;
  }

  public static ForecastLocation findById(long id) {
    SQLiteOpenHelper provider = NoaaWeather.getDatabase();
    synchronized(NoaaWeather.lock) {
      return (ForecastLocation)DatabaseManager.getInstance().getSession(provider.getReadableDatabase()).findById(ForecastLocation.class, id);
    }
  }

  public static ForecastLocation findByTideStationId(String tideStationId) {
    if(!TextUtils.isEmpty(tideStationId)) {
      SQLiteOpenHelper provider = NoaaWeather.getDatabase();
      synchronized(NoaaWeather.lock) {
        return (ForecastLocation)DatabaseManager.getInstance().getSession(provider.getReadableDatabase()).query(ForecastLocation.class).where(QUERY_TIDE_STATION_ID, tideStationId).first();
      }
    }

    return null;
  }

  public static ForecastLocation findByWidgetId(int widgetId) {
    SQLiteOpenHelper provider = NoaaWeather.getDatabase();
    synchronized(NoaaWeather.lock) {
      // Because widgetId defaults to -1, calling this with -1 returns a stored location that was
      // never assigned a widget, if one exists.
      return (ForecastLocation)DatabaseManager.getInstance().getSession(provider.getReadableDatabase()).query(ForecastLocation.class).where(QUERY_WIDGET_ID, Integer.toString(widgetId)).first();
    }
  }

  public static ForecastLocation fromMap(Map<String, Object> map) {
    ForecastLocation location = new ForecastLocation();
    setMap(location, map);
    return location;
  }

  public static List<ForecastLocation> listAll() {
    SQLiteOpenHelper provider = NoaaWeather.getDatabase();
    synchronized(NoaaWeather.lock) {
      // upper(name) sorts names regardless of letter case.
      return DatabaseManager.getInstance().getSession(provider.getReadableDatabase()).query(ForecastLocation.class).orderBy("upper(name)").list();
    }
  }

  public static void removeFirebaseLocations() {
    SQLiteOpenHelper provider = NoaaWeather.getDatabase();
    synchronized(NoaaWeather.lock) {
      // Removes only rows carrying a remote key; local-only locations stay.
      DatabaseManager.getInstance().getSession(provider.getReadableDatabase()).delete(ForecastLocation.class, QUERY_NONEMPTY_FIREBASE_ID);
    }
  }

  /**
   * The casts require remote value types: lat and lon must be Double, height must be Long and the
   * strings must be String, or ClassCastException follows. A missing height, lat or lon throws
   * NullPointerException on unboxing. archive falls back to Boolean.FALSE.
   */
  private static void setMap(ForecastLocation location, Map<String, Object> map) {
    location.setLocation((String)map.get("location"));
    location.setName((String)map.get("name"));
    location.setLatitude((Double)map.get("lat"));
    location.setLongitude((Double)map.get("lon"));
    location.setHeight(((Long)map.get("height")).intValue());
    location.setTideStationId((String)map.get(COLUMN_NAME_TIDE_STATION_ID));
    location.setArchive((Boolean)MapUtils.getOrDefault(map, "archive", Boolean.FALSE));
  }

  public static void updateAll(Context context, Map<String, ForecastLocation> map) {
    SQLiteOpenHelper provider = NoaaWeather.getDatabase();
    synchronized(NoaaWeather.lock) {
      // Local rows with a key found in the map are overwritten from the map and saved without a
      // remote write. Keyed rows absent from the map are deleted locally only. Rows with no key
      // are saved with updateFirebase true, which pushes them and gives them a key.
      List<ForecastLocation> locations = DatabaseManager.getInstance().getSession(provider.getReadableDatabase()).query(ForecastLocation.class).orderBy("upper(name)").list();
      for(ForecastLocation location : locations) {
        if(!TextUtils.isEmpty(location.getFirebaseId())) {
          if(map.containsKey(location.getFirebaseId())) {
            // Only displayed fields are copied; _id, firebaseId, widgetId, alert and
            // lastViewedHazardTime keep their local values.
            BaseForecastLocation renamedLocation = map.get(location.getFirebaseId());
            location.setLocation(renamedLocation.getLocation());
            location.setHeight(renamedLocation.getHeight());
            location.setLongitude(renamedLocation.getLongitude());
            location.setLatitude(renamedLocation.getLatitude());
            location.setName(renamedLocation.getName());
            location.setArchive(renamedLocation.isArchive());
            location.setTideStationId(renamedLocation.getTideStationId());
            location.save(context, false);
          } else {
            location.delete(context, false);
          }
        } else {
          location.save(context, true);
        }
      }

      // Inserts map entries with no local row. This relies on each value's own firebaseId being
      // set: with it empty, findByFirebaseId returns null and the value is saved again on every
      // call. The nested lookup re-enters NoaaWeather.lock, which Java monitors allow.
      for(ForecastLocation location : map.values()) {
        if(findByFirebaseId(location.getFirebaseId()) == null) {
          location.save(context, false);
        }
      }
    }
  }

  public ForecastLocation() {
  }

  public ForecastLocation(String location, double lat, double lon) {
    super(location, lat, lon);
  }

  public boolean delete(Context context) {
    return delete(context, true);
  }

  public boolean delete(Context context, boolean updateFirebase) {
    SQLiteOpenHelper provider = NoaaWeather.getDatabase();
    boolean didDelete;
    synchronized(NoaaWeather.lock) {
      didDelete = DatabaseManager.getInstance().getSession(provider.getWritableDatabase()).delete(this);
    }
    // The local delete happens regardless. The remote node is cleared by writing null, only when a
    // key exists and a remote reference is available.
    if(updateFirebase && !TextUtils.isEmpty(firebaseId)) {
      DatabaseReference firebase = NoaaWeather.getLocationFirebase();
      if(firebase != null) {
        firebase.child(firebaseId).setValue(null);
      }
    }

    return didDelete;
  }

  public Long save(Context context) {
    return save(context, true);
  }

  public Long save(Context context, boolean updateFirebase) {
    SQLiteOpenHelper provider = NoaaWeather.getDatabase();
    long rowId;
    synchronized(NoaaWeather.lock) {
      // The same insert path serves new and existing rows; the id from this first write is what
      // the method returns.
      rowId = DatabaseManager.getInstance().getSession(provider.getWritableDatabase()).insert(this);
    }
    if(updateFirebase) {
      DatabaseReference firebases = NoaaWeather.getLocationFirebase();
      if(firebases != null) {
        DatabaseReference firebase = null;
        // A keyed location reuses its node; otherwise push() creates a child with a generated key.
        if(!TextUtils.isEmpty(firebaseId)) {
          firebase = firebases.child(firebaseId);
        }

        if(firebase == null) {
          firebase = firebases.push();
        }

        // The node's key stands in for firebaseId, which toMap does not write into the node.
        firebase.updateChildren(this.toMap());
        this.firebaseId = firebase.getKey();
        // The second pass stores the new key locally without another remote write. The returned
        // rowId still comes from the first insert.
        this.save(context, false);
      }
    }

    return rowId;
  }

  public Map<String, Object> toMap() {
    Map<String, Object> map = new HashMap<>();
    map.put("location", location);
    map.put("name", name);
    map.put("lat", lat);
    map.put("lon", lon);
    // height is boxed as Integer here but read back in setMap as Long.
    map.put("height", height);
    map.put("archive", archive);
    map.put(COLUMN_NAME_TIDE_STATION_ID, tideStationId);
    return map;
  }

  public TideStation toTideStation() {
    if(!TextUtils.isEmpty(tideStationId)) {
      // Returns null when no tide station is assigned.
      return new TideStation(tideStationId, lat, lon, name);
    }

    return null;
  }

  public void setMap(Map<String, Object> map) {
    setMap(this, map);
  }
}
