package orm;

import java.util.Collection;
import java.util.List;

import nl.qbusict.cupboard.DatabaseCompartment;

/**
 * Entity operations on one open database.
 */
public final class DatabaseSession {
    private final DatabaseCompartment compartment;

    DatabaseSession(DatabaseCompartment compartment) {
        this.compartment = compartment;
    }

    public void createTables() {
        compartment.createTables();
    }

    /**
     * Adds the tables, columns and indexes that registered entities gained; existing rows stay.
     */
    public void upgrade() {
        compartment.upgradeTables();
    }

    public void dropTables() {
        compartment.dropAllTables();
    }

    public void dropIndexes() {
        compartment.dropAllIndices();
    }

    /**
     * Inserts, or replaces the row with the entity's _id; a new row id is written back to _id.
     */
    public <T> long insert(T entity) {
        return compartment.put(entity);
    }

    public void insertAll(Collection<?> entities) {
        compartment.put(entities);
    }

    public <T> T findById(Class<T> entityClass, long id) {
        return compartment.get(entityClass, id);
    }

    public <T> boolean delete(T entity) {
        return compartment.delete(entity);
    }

    public int delete(Class<?> entityClass, String selection, String... args) {
        return compartment.delete(entityClass, selection, args);
    }

    public <T> Query<T> query(Class<T> entityClass) {
        return new Query<>(compartment.query(entityClass));
    }

    public static final class Query<T> {
        private final DatabaseCompartment.QueryBuilder<T> builder;

        Query(DatabaseCompartment.QueryBuilder<T> builder) {
            this.builder = builder;
        }

        public Query<T> where(String selection, String... args) {
            builder.withSelection(selection, args);
            return this;
        }

        public Query<T> orderBy(String order) {
            builder.orderBy(order);
            return this;
        }

        /** The first matching entity, or null. */
        public T first() {
            return builder.get();
        }

        public List<T> list() {
            return builder.list();
        }
    }
}
