/*
 * Opens the events database through SQLiteOpenHelper, taking context, file name and version from
 * providers each time the returned provider's get is called. onCreate defines the table that
 * EventStore reads and writes, and onUpgrade rebuilds it.
 */
package persistence;

import inject.InstanceProvider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The events database: one row per stored event, keyed by its destination (name, extras, priority).
 */
public final class TransportFactory extends SQLiteOpenHelper {
    private TransportFactory(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Each get builds a new helper and reads all three providers again.
     */
    public static InstanceProvider create(InstanceProvider contextProvider, InstanceProvider nameProvider, InstanceProvider versionProvider) {
        return () -> new TransportFactory((Context) contextProvider.get(), (String) nameProvider.get(), (Integer) versionProvider.get());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, name TEXT NOT NULL, extras TEXT NOT NULL,"
                + " priority INTEGER NOT NULL, transport_name TEXT, encoding TEXT NOT NULL, payload BLOB,"
                + " code INTEGER, wall_ms INTEGER NOT NULL, uptime_ms INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every stored event before recreating the empty table.
        db.execSQL("DROP TABLE IF EXISTS events");
        onCreate(db);
    }
}
