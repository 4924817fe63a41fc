/*
 * Opens the app's persistent database of saved forecast locations by bare file name. A first open
 * creates the registered tables plus an index on the widget id column. A version bump hands off to
 * the orm session's upgrade routine instead of dropping rows.
 */
package renrovia.noaaweather.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

import orm.DatabaseManager;

public class DatabaseHelper extends SQLiteOpenHelper {
  @SuppressWarnings("unused")
  private final static String TAG = DatabaseHelper.class.getName();
  private static final int DATABASE_VERSION = 5;
  private static final String DATABASE_NAME = "noaa_weather.db";

  static {
    // Registering when the class loads guarantees the session knows the ForecastLocation table
    // before onCreate runs.
    DatabaseManager.getInstance().register(ForecastLocation.class);
  }

  private Context mContext;

  public DatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    mContext = context;
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    DatabaseManager.getInstance().getSession(database).createTables();
    // Creates widgetId_index, which backs findByWidgetId lookups.
    database.execSQL(String.format(Locale.US, "create index %s_index on %s (%s)", ForecastLocation.COLUMN_NAME_WIDGET_ID, DatabaseManager.getInstance().getTableName(ForecastLocation.class), ForecastLocation.COLUMN_NAME_WIDGET_ID));
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    DatabaseManager.getInstance().getSession(database).upgrade();
  }
}
