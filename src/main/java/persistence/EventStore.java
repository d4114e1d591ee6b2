/*
 * Stores transport events in the events table, grouped by destination: the triple of name, extras
 * and priority that every lookup matches on. persist prunes old rows and caps the table before
 * inserting. loadBatch reads one destination's oldest rows in id order, and delete removes rows by
 * the ids loadBatch returned as keys. loadActiveDestinations lists the distinct triples present.
 * Ages compare the wallClock time against each row's wall_ms.
 */
package persistence;

import api.Encoding;
import time.UptimeClock;
import transport.runtime.Event;
import transport.runtime.EventBuilder;
import transport.runtime.EventPayload;
import transport.runtime.JobInfo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Events stored per destination (name, extras, priority).
 */
public final class EventStore {
    /**
     * Matches all three destination fields; destinationArgs supplies the values in this order,
     * with priority as text.
     */
    private static final String DESTINATION = "name = ? AND extras = ? AND priority = ?";
    private final UptimeClock wallClock;
    private final ConfigProvider config;
    private final SQLiteOpenHelper database;

    EventStore(UptimeClock wallClock, ConfigProvider config, SQLiteOpenHelper database) {
        this.wallClock = wallClock;
        this.config = config;
        this.database = database;
    }

    private static String[] destinationArgs(Event destination) {
        return new String[] {destination.getName(), destination.getExtras(), String.valueOf(destination.getPriority())};
    }

    /**
     * Drops events older than the age limit first; drops the new event when the store is full.
     */
    public void persist(Event destination, JobInfo event) {
        SQLiteDatabase db = database.getWritableDatabase();
        // With the clock at 1,000,000,000 ms and the 604,800,000 ms limit, this deletes rows whose
        // wall_ms is below 395,200,000.
        db.delete("events", "wall_ms < ?", new String[] {String.valueOf(wallClock.getTime() - config.maxAgeMillis)});
        // The cap is checked after pruning, so expired rows free room first; at the limit the new
        // event is not stored and nothing reports it.
        if (DatabaseUtils.queryNumEntries(db, "events") >= config.maxEvents) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("name", destination.getName());
        values.put("extras", destination.getExtras());
        values.put("priority", destination.getPriority());
        values.put("transport_name", event.getTransportName());
        values.put("encoding", event.getPayload().getEncoding().getName());
        values.put("payload", event.getPayload().getBytes());
        values.put("code", event.getCode());
        values.put("wall_ms", event.getWallTimeMillis());
        values.put("uptime_ms", event.getUptimeMillis());
        // _id is left out, so SQLite assigns the next row id, which loadBatch orders by.
        db.insert("events", null, values);
    }

    public boolean hasPendingEventsFor(Event destination) {
        return DatabaseUtils.queryNumEntries(database.getReadableDatabase(), "events", DESTINATION, destinationArgs(destination)) > 0;
    }

    /**
     * The oldest stored events of the destination, at most one batch, by row id.
     */
    public Map<Long, JobInfo> loadBatch(Event destination) {
        Map<Long, JobInfo> batch = new LinkedHashMap<>();
        // Rows come in ascending _id order and are limited to batchSize, so repeated calls return
        // the same oldest rows until they are deleted.
        try (Cursor c = database.getReadableDatabase().query("events",
                new String[] {"_id", "transport_name", "encoding", "payload", "code", "wall_ms", "uptime_ms"},
                DESTINATION, destinationArgs(destination), null, null, "_id", String.valueOf(config.batchSize))) {
            while (c.moveToNext()) {
                // Keys are row ids for delete, and LinkedHashMap keeps them in read order; a null
                // code column stays null rather than becoming zero.
                batch.put(c.getLong(0), JobInfo.builder()
                        .setTransportName(c.getString(1))
                        .setPayload(new EventPayload(Encoding.of(c.getString(2)), c.getBlob(3)))
                        .setCode(c.isNull(4) ? null : c.getInt(4))
                        .setWallTimeMillis(c.getLong(5))
                        .setUptimeMillis(c.getLong(6))
                        .build());
            }
        }
        return batch;
    }

    /**
     * Issues one DELETE per id with no enclosing transaction; an id with no matching row deletes
     * nothing.
     */
    public void delete(Collection<Long> ids) {
        SQLiteDatabase db = database.getWritableDatabase();
        for (Long id : ids) {
            db.delete("events", "_id = ?", new String[] {String.valueOf(id)});
        }
    }

    /**
     * Every destination that holds stored events.
     */
    public List<Event> loadActiveDestinations() {
        List<Event> destinations = new ArrayList<>();
        // With distinct set to true, each destination triple appears once however many events it
        // holds.
        try (Cursor c = database.getReadableDatabase().query(true, "events", new String[] {"name", "extras", "priority"},
                null, null, null, null, null, null)) {
            while (c.moveToNext()) {
                destinations.add(EventBuilder.builder().setName(c.getString(0)).setExtras(c.getString(1)).setPriority(c.getInt(2)).build());
            }
        }
        return destinations;
    }
}
