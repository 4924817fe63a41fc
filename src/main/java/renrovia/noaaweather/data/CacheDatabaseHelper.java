/*
 * Keeps a disposable cache of fetched weather, observation, hazard, hourly and tide rows in an
 * SQLite file under the app cache directory, accessed through the orm DatabaseManager. Each get or
 * list method first purges rows past a fixed age for that type, then queries by exact latitude and
 * longitude or by tide station id. Each replace method deletes the existing rows for that key,
 * then inserts the new ones. All session work runs under synchronized(this), so the deletes,
 * queries and delete-then-insert pairs of one helper do not interleave. Any version change drops
 * and rebuilds every table and index, discarding cached rows.
 */
package renrovia.noaaweather.data;

import weather.Logger;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.List;
import java.util.Locale;

import orm.DatabaseManager;
import orm.DatabaseSession;

public class CacheDatabaseHelper extends SQLiteOpenHelper {
  public static final String COLUMN_NAME_LAT = "lat";
  public static final String COLUMN_NAME_LON = "lon";
  public static final String COLUMN_NAME_CREATION_DATE = "creationDate";
  public static final String COLUMN_NAME_TIME = "time";
  public static final String COLUMN_NAME_TIDE_STATION_ID = "tideStationId";
  /**
   * Where-clause fragments; each "?" is bound in order to the string arguments passed to delete or
   * where.
   */
  private static final String QUERY_TIDE_STATION_ID = COLUMN_NAME_TIDE_STATION_ID + " = ?";
  private static final String QUERY_CREATION_DATE = COLUMN_NAME_CREATION_DATE + " < ?";
  private static final String QUERY_TIME = COLUMN_NAME_TIME + " < ?";
  private static final String TAG = CacheDatabaseHelper.class.getName();

  static {
    // Registration runs once, when the class loads, so every table is known before onCreate,
    // createIndices or any query asks the manager for a session or table name.
    DatabaseManager.getInstance().register(WeatherItem.class);
    DatabaseManager.getInstance().register(ObservationItem.class);
    DatabaseManager.getInstance().register(HazardItem.class);
    DatabaseManager.getInstance().register(HourlyForecastItem.class);
    DatabaseManager.getInstance().register(TideData.class);
  }

  /**
   * Raising this number sends every existing cache file through onUpgrade, which wipes it.
   */
  private static final int DATABASE_VERSION = 9;

  private static final String QUERY_LAT_LON;

  static {
    // Yields "lat = ? and lon = ?". Coordinates are bound as Double.toString text, so 38.9 becomes
    // "38.9", and only rows stored with exactly equal values match.
    QUERY_LAT_LON = String.format(Locale.US, "%s = ? and %s = ?", COLUMN_NAME_LAT, COLUMN_NAME_LON);
  }

  /**
   * Same file name as DatabaseHelper, but the constructor prefixes getCacheDir(), so this is a
   * separate file from the one opened by bare name.
   */
  private static final String DATABASE_NAME = "noaa_weather.db";

  public CacheDatabaseHelper(Context context) {
    // An absolute path makes SQLiteOpenHelper open the file at that location. A missing file is
    // recreated through onCreate on the next open.
    super(context, context.getCacheDir() + File.separator + DATABASE_NAME, null, DATABASE_VERSION);
  }

  /**
   * The lat/lon composite indexes serve the QUERY_LAT_LON lookups, the creationDate and time
   * indexes serve the age purges, and tide_station_index serves station lookups. Plain "create
   * index" fails if an index already exists, which is why onUpgrade drops indexes before calling
   * this again.
   */
  private static void createIndices(SQLiteDatabase database) {
    database.execSQL(String.format("create index %s on %s (%s, %s)", "weather_lat_lon_index",
        DatabaseManager.getInstance().getTableName(WeatherItem.class), COLUMN_NAME_LAT, COLUMN_NAME_LON));

    database.execSQL(String.format("create index %s on %s (%s, %s)", "observation_lat_lon_index",
        DatabaseManager.getInstance().getTableName(ObservationItem.class), COLUMN_NAME_LAT, COLUMN_NAME_LON));

    database.execSQL(String.format("create index %s on %s (%s, %s)", "hazard_lat_lon_index",
        DatabaseManager.getInstance().getTableName(HazardItem.class), COLUMN_NAME_LAT, COLUMN_NAME_LON));

    database.execSQL(String.format("create index %s on %s (%s, %s)", "hourly_lat_lon_index",
        DatabaseManager.getInstance().getTableName(HourlyForecastItem.class), COLUMN_NAME_LAT, COLUMN_NAME_LON));

    database.execSQL(String.format("create index %s on %s (%s)", "weather_creation_date_index",
        DatabaseManager.getInstance().getTableName(WeatherItem.class), CacheDatabaseHelper.COLUMN_NAME_CREATION_DATE));

    database.execSQL(String.format("create index %s on %s (%s)", "observation_creation_date_index",
        DatabaseManager.getInstance().getTableName(ObservationItem.class), CacheDatabaseHelper.COLUMN_NAME_CREATION_DATE));

    database.execSQL(String.format("create index %s on %s (%s)", "hazard_creation_date_index",
        DatabaseManager.getInstance().getTableName(HazardItem.class), CacheDatabaseHelper.COLUMN_NAME_CREATION_DATE));

    // Hourly rows are aged by their forecast time, not their creation date, to match
    // deleteOldHourlyItems.
    database.execSQL(String.format("create index %s on %s (%s)", "hourly_time_index",
        DatabaseManager.getInstance().getTableName(HourlyForecastItem.class), CacheDatabaseHelper.COLUMN_NAME_TIME));

    database.execSQL(String.format("create index %s on %s (%s)",
        "tide_station_index", DatabaseManager.getInstance().getTableName(TideData.class), CacheDatabaseHelper.COLUMN_NAME_TIDE_STATION_ID));

    database.execSQL(String.format("create index %s on %s (%s)",
        "tide_station_time_index", DatabaseManager.getInstance().getTableName(TideData.class), CacheDatabaseHelper.COLUMN_NAME_TIME));
  }

  private void deleteOldHazardItems() {
    // The cutoff is now minus 86,400,000 ms (one day). Hazards created before it are deleted.
    long theTime = System.currentTimeMillis() - (1 * 24 * 60 * 60 * 1000);
    synchronized(this) {
      DatabaseSession session = DatabaseManager.getInstance().getSession(getWritableDatabase());
      session.delete(HazardItem.class, QUERY_CREATION_DATE, Long.toString(theTime));
    }
  }

  private void deleteOldHourlyItems() {
    // This compares the forecast hour itself, so hours more than a day in the past go regardless
    // of when they were fetched.
    long theTime = System.currentTimeMillis() - (1 * 24 * 60 * 60 * 1000);
    synchronized(this) {
      DatabaseSession session = DatabaseManager.getInstance().getSession(getWritableDatabase());
      session.delete(HourlyForecastItem.class, QUERY_TIME, Long.toString(theTime));
    }
  }

  private void deleteOldObservationItems() {
    long theTime = System.currentTimeMillis() - (1 * 24 * 60 * 60 * 1000);
    synchronized(this) {
      DatabaseSession session = DatabaseManager.getInstance().getSession(getWritableDatabase());
      session.delete(ObservationItem.class, QUERY_CREATION_DATE, Long.toString(theTime));
    }
  }

  private void deleteOldTideData() {
    // Two days: 2 * 86,400,000 = 172,800,000 ms.
    long theTime = System.currentTimeMillis() - (2 * 24 * 60 * 60 * 1000);
    synchronized(this) {
      DatabaseSession session = DatabaseManager.getInstance().getSession(getWritableDatabase());
      session.delete(TideData.class, QUERY_TIME, Long.toString(theTime));
    }
  }

  private void deleteOldWeatherItems() {
    // Seven days is 604,800,000 ms, still inside int range, so the int product does not overflow
    // before widening to long. A span of 25 days (2,160,000,000) would overflow.
    long theTime = System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000);
    synchronized(this) {
      DatabaseSession session = DatabaseManager.getInstance().getSession(getWritableDatabase());
      session.delete(WeatherItem.class, QUERY_CREATION_DATE, Long.toString(theTime));
    }
  }

  public ObservationItem getObservation(double lat, double lon) {
    // The purge takes the lock on its own before the query does, so another thread can run between
    // the two steps.
    deleteOldObservationItems();
    synchronized(this) {
      DatabaseSession session = DatabaseManager.getInstance().getSession(getReadableDatabase());
      // If several rows share the coordinates, first() picks one. replaceObservation deletes
      // before inserting, so normally only one exists.
      return (ObservationItem)session.query(ObservationItem.class).where(QUERY_LAT_LON, Double.toString(lat), Double.toString(lon)).first();
    }
  }

  public List<HazardItem> listHazardItems(double lat, double lon) {
    deleteOldHazardItems();
    synchronized(this) {
      DatabaseSession session = DatabaseManager.getInstance().getSession(getReadableDatabase());
      List<HazardItem> items = session.query(HazardItem.class).where(QUERY_LAT_LON, Double.toString(lat), Double.toString(lon)).list();
      return items;
    }
  }

  public List<HourlyForecastItem> listHourlyItems(double lat, double lon) {
    deleteOldHourlyItems();
    synchronized(this) {
      DatabaseSession session = DatabaseManager.getInstance().getSession(getReadableDatabase());
      List<HourlyForecastItem> items = session.query(HourlyForecastItem.class).where(QUERY_LAT_LON,Double.toString(lat),Double.toString(lon)).list();
      return items;
    }
  }

  public List<TideData> listTideData(String tideStationId) {
    deleteOldTideData();
    synchronized(this) {
      DatabaseSession session = DatabaseManager.getInstance().getSession(getReadableDatabase());
      // Station ids must match exactly. Unlike the coordinate lookups, no number-to-text
      // conversion is involved.
      List<TideData> items = session.query(TideData.class).where(QUERY_TIDE_STATION_ID,tideStationId).list();
      return items;
    }
  }

  public List<WeatherItem> listWeatherItems(double lat, double lon) {
    deleteOldWeatherItems();
    synchronized(this) {
      DatabaseSession session = DatabaseManager.getInstance().getSession(getReadableDatabase());
      List<WeatherItem> items = session.query(WeatherItem.class)
          .where(QUERY_LAT_LON, Double.toString(lat), Double.toString(lon)).list();
      return items;
    }
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    // Tables must exist before createIndices refers to them by name.
    DatabaseManager.getInstance().getSession(database).createTables();
    createIndices(database);
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    // oldVersion and newVersion are ignored: every upgrade is a full reset. It drops tables, drops
    // indexes, recreates tables, then rebuilds indices.
    DatabaseManager.getInstance().getSession(database).dropTables();
    DatabaseManager.getInstance().getSession(database).dropIndexes();
    DatabaseManager.getInstance().getSession(database).createTables();
    createIndices(database);
  }

  public void replaceHazardItems(double lat, double lon, List<HazardItem> items) {
    // A null list leaves cached rows untouched. An empty list still deletes this coordinate's
    // hazards and inserts nothing.
    if(items == null) {
      return;
    }

    synchronized(this) {
      SQLiteDatabase database = getWritableDatabase();
      try {
        // The delete key comes from the parameters, while inserted items keep their own lat/lon.
        // Items must therefore carry these same coordinates for later lookups to find them.
        DatabaseManager.getInstance()
            .getSession(database)
            .delete(HazardItem.class,
                QUERY_LAT_LON,
                Double.toString(lat),
                Double.toString(lon));
        DatabaseManager.getInstance().getSession(database).insertAll(items);
      }
      catch(SQLException e) {
        // The SQLException is logged and not rethrown, so callers cannot tell that the cache write
        // failed.
        Logger.errorWithThrowable(TAG, e);
      }
    }
  }

  public void replaceHourlyItems(double lat, double lon, List<HourlyForecastItem> items) {
    if(items == null) {
      return;
    }

    synchronized(this) {
      SQLiteDatabase database = getWritableDatabase();
      try {
        DatabaseManager.getInstance()
            .getSession(database)
            .delete(HourlyForecastItem.class,
                QUERY_LAT_LON,
                Double.toString(lat),
                Double.toString(lon));
        DatabaseManager.getInstance().getSession(database).insertAll(items);
      }
      catch(SQLException e) {
        Logger.errorWithThrowable(TAG, e);
      }
    }
  }

  public void replaceObservation(ObservationItem item) {
    if(item == null) {
      return;
    }

    synchronized(this) {
      SQLiteDatabase database = getWritableDatabase();
      try {
        // The key is read from the item itself, so one call replaces only the observation at that
        // item's coordinates.
        DatabaseManager.getInstance().getSession(database).delete(ObservationItem.class,
            QUERY_LAT_LON,
            Double.toString(item.getLatitude()),
            Double.toString(item.getLongitude()));
        DatabaseManager.getInstance().getSession(database).insert(item);
      }
      catch(SQLException e) {
        Logger.errorWithThrowable(CacheDatabaseHelper.TAG, e);
      }
    }
  }

  public void replaceTideData(String tideStationId, List<TideData> items) {
    if(items == null) {
      return;
    }

    synchronized(this) {
      SQLiteDatabase database = getWritableDatabase();
      try {
        DatabaseManager.getInstance()
            .getSession(database)
            .delete(TideData.class,
                QUERY_TIDE_STATION_ID,
                tideStationId);
        DatabaseManager.getInstance().getSession(database).insertAll(items);
      } catch(SQLException e) {
        Logger.errorWithThrowable(TAG, e);
      }
    }
  }

  public void replaceWeatherItems(List<WeatherItem> items) {
    // Unlike the other replace methods, an empty list also returns early, so an empty forecast
    // never wipes the stored weather rows.
    if(items == null || items.size() <= 0) {
      return;
    }

    synchronized(this) {
      SQLiteDatabase database = getWritableDatabase();
      try {
        // The coordinates come from the first item only; every item in the list is treated as
        // belonging to that one location.
        DatabaseManager.getInstance()
            .getSession(database)
            .delete(WeatherItem.class,
                QUERY_LAT_LON,
                Double.toString(items.get(0).getLatitude()),
                Double.toString(items.get(0).getLongitude()));
        DatabaseManager.getInstance().getSession(database).insertAll(items);
      }
      catch(SQLException e) {
        Logger.errorWithThrowable(TAG, e);
      }
    }
  }
}
