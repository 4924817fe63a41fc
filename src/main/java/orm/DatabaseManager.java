package orm;

import android.database.sqlite.SQLiteDatabase;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.CupboardFactory;

/**
 * The app's entry to the Cupboard ORM: one shared instance that knows the registered entities.
 */
public final class DatabaseManager {
    private static final DatabaseManager INSTANCE = new DatabaseManager(CupboardFactory.getInstance());

    private final Cupboard cupboard;

    private DatabaseManager(Cupboard cupboard) {
        this.cupboard = cupboard;
    }

    public static DatabaseManager getInstance() {
        return INSTANCE;
    }

    public <T> void register(Class<T> entityClass) {
        // Registering twice is harmless: Cupboard keeps a set of entities.
        cupboard.register(entityClass);
    }

    public DatabaseSession getSession(SQLiteDatabase database) {
        return new DatabaseSession(cupboard.withDatabase(database));
    }

    public String getTableName(Class<?> entityClass) {
        return cupboard.getTable(entityClass);
    }
}
