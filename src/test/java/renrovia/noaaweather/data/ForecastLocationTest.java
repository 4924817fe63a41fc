/*
 * Checks ForecastLocation's database-backed storage under Robolectric. Saving assigns and returns
 * an id, lookups by id and by tide station id find the saved rows, and renaming and deleting take
 * effect. It also checks that DatabaseHelper builds or migrates the ForecastLocation table on bare
 * in-memory databases.
 */
package renrovia.noaaweather.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import renrovia.noaaweather.NoaaWeather;

@RunWith(RobolectricTestRunner.class)
public class ForecastLocationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedLocationsPersist() {
        ForecastLocation boston = new ForecastLocation("Boston, MA", 42.36, -71.06);
        // save returns the new row id and also sets it on the object, so a later save of the same
        // object updates that row; the count of 2 checked after renaming bears this out.
        Long id = boston.save(context);
        assertEquals(id, boston.getId());
        ForecastLocation tide = new ForecastLocation("anchorage", 61.2, -149.9);
        tide.setTideStationId("9455920");
        tide.save(context);

        assertEquals("Boston, MA", ForecastLocation.findById(id).getName());
        assertEquals(tide.getId(), ForecastLocation.findByTideStationId("9455920").getId());
        assertNull(ForecastLocation.findByTideStationId(""));
        List<ForecastLocation> all = ForecastLocation.listAll();
        // anchorage was saved second yet is listed first, so listAll's order is neither insertion
        // order nor case-sensitive name order, in which 'B' sorts before 'a'.
        assertEquals("anchorage", all.get(0).getName());
        assertEquals("Boston, MA", all.get(1).getName());

        boston.setName("Home");
        boston.save(context);
        assertEquals("Home", ForecastLocation.findById(id).getName());
        assertEquals(2, ForecastLocation.listAll().size());

        assertTrue(boston.delete(context));
        assertNull(ForecastLocation.findById(id));
        // A second delete of the row already removed reports false.
        assertFalse(boston.delete(context));
    }

    @Test
    public void databaseHelperCreatesAndUpgradesItsTable() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        DatabaseHelper helper = new DatabaseHelper(context);
        // The table starts without a tideStationId column, so the insert below only succeeds if
        // onUpgrade from 4 to 5 has added it.
        db.execSQL("create table ForecastLocation (_id integer primary key autoincrement, name text)");
        helper.onUpgrade(db, 4, 5);
        db.execSQL("insert into ForecastLocation (name, tideStationId) values ('x', '1')");
        try (Cursor c = db.rawQuery("select name, tideStationId from ForecastLocation", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("1", c.getString(1));
        }

        // onCreate on a new, empty in-memory database must also create the index named
        // widgetId_index, which then shows up in sqlite_master.
        SQLiteDatabase fresh = SQLiteDatabase.create(null);
        helper.onCreate(fresh);
        try (Cursor c = fresh.rawQuery("select name from sqlite_master where name = 'widgetId_index'", null)) {
            assertTrue(c.moveToFirst());
        }
        assertNotNull(NoaaWeather.getDatabase().getReadableDatabase());
    }
}
