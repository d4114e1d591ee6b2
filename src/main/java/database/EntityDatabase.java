/*
 * Keeps entities of one kind in a single SQLite table, with subclasses supplying the schema and
 * row mapping through the abstract hooks. onCreate writes the fixed id column and then whatever
 * addColumns appends. insert stores the id and then fillValues, while getAll reads each row into a
 * fresh createEntity through fillEntity. Every statement targets getTableName. Failures in insert,
 * deleteAll, getCount and getAll go to handleError rather than being thrown.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvolia.common.entities.Entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One table of entities: a text primary key "id" plus the columns subclasses add.
 */
public abstract class EntityDatabase extends SQLiteOpenHelper {
    /**
     * Used only as the argument to handleError when a database call fails.
     */
    private final Context context;

    protected EntityDatabase(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
    }

    protected abstract String getTableName();

    protected abstract void handleError(Context context, Throwable e);

    protected abstract void addColumns(StringBuilder builder);

    protected abstract void fillValues(ContentValues row, Entity entry);

    protected abstract void fillEntity(Entity entry, Cursor entryData);

    protected abstract Entity createEntity();

    /**
     * The raw list that getAll fills, so its type decides what getAll returns.
     */
    protected abstract List createList();

    /**
     * Each helper starts with a comma because onCreate has already written the id column;
     * addTextColumn(b, "name") appends ", name TEXT".
     */
    public static void addTextColumn(StringBuilder builder, String column) {
        builder.append(", ").append(column).append(" TEXT");
    }

    public static void addIntColumn(StringBuilder builder, String column) {
        builder.append(", ").append(column).append(" INTEGER");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // For table items with one text column name, this yields CREATE TABLE items (id TEXT
        // PRIMARY KEY, name TEXT).
        StringBuilder builder = new StringBuilder("CREATE TABLE " + getTableName() + " (id TEXT PRIMARY KEY");
        addColumns(builder);
        db.execSQL(builder.append(")").toString());
    }

    /**
     * Alters only databases created before sinceVersion: with sinceVersion 3 it runs for
     * oldVersion 1 or 2 and skips oldVersion 3.
     */
    protected void addTextColumnOnUpgrade(SQLiteDatabase db, String column, int sinceVersion, int oldVersion) {
        if (oldVersion < sinceVersion)
            db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + column + " TEXT");
    }

    protected void addIntColumnOnUpgrade(SQLiteDatabase db, String column, int sinceVersion, int oldVersion) {
        if (oldVersion < sinceVersion)
            db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + column + " INTEGER");
    }

    /**
     * Replaces the row with the same id, if there is one.
     */
    public void insert(Entity entry) {
        ContentValues row = new ContentValues();
        row.put("id", entry.getId());
        fillValues(row, entry);
        try {
            // CONFLICT_REPLACE makes a duplicate id overwrite the stored row instead of failing.
            getWritableDatabase().insertWithOnConflict(getTableName(), null, row, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            handleError(context, e);
        }
    }

    public void deleteAll() {
        try {
            getWritableDatabase().delete(getTableName(), null, null);
        } catch (Exception e) {
            handleError(context, e);
        }
    }

    public long getCount() {
        try {
            return DatabaseUtils.queryNumEntries(getReadableDatabase(), getTableName());
        } catch (Exception e) {
            handleError(context, e);
            // Zero is returned after an error, so callers see the same value for a failure as for
            // an empty table.
            return 0;
        }
    }

    /**
     * All rows, ordered by each column of orderBy in its direction ("ASC" or "DESC").
     */
    public List getAll(HashMap<String, String> orderBy) {
        List list = createList();
        StringBuilder order = new StringBuilder();
        // Pairs are joined in the map's iteration order; an empty map leaves the order clause
        // empty.
        for (Map.Entry<String, String> entry : orderBy.entrySet()) {
            if (order.length() > 0) order.append(", ");
            order.append(entry.getKey()).append(" ").append(entry.getValue());
        }
        try (Cursor cursor = getReadableDatabase().query(getTableName(), null, null, null, null, null, order.toString())) {
            while (cursor.moveToNext()) {
                Entity entry = createEntity();
                fillEntity(entry, cursor);
                list.add(entry);
            }
        } catch (Exception e) {
            handleError(context, e);
        }
        // After an error the list holds only the rows read before the failure, possibly none.
        return list;
    }
}
