/*
 * Opens a SQLite database at version 1 with an events table and a table of drop counts keyed by
 * log source and reason. recordLogEvent adds to the count for its pair and creates the row on
 * first use, and toIdList formats ids as a parenthesised list for an SQL IN clause.
 */
package persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import metrics.DropReason;

import java.util.StringJoiner;

// Stored events, and counts of the events dropped per log source and reason.
public class EventStore extends SQLiteOpenHelper {
    public EventStore(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, payload BLOB)");
        // The composite primary key is the conflict target that the upsert in recordLogEvent
        // relies on.
        db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT, reason INTEGER, events_dropped_count INTEGER,"
                + " PRIMARY KEY (log_source, reason))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static String toIdList(Iterable<?> ids) {
        StringJoiner list = new StringJoiner(",", "(", ")");
        for (Object id : ids) {
            // Each id is parsed as a long, so a non-numeric id throws NumberFormatException before
            // it can reach the SQL text; e.g. [3, 7] becomes (3,7) and an empty list gives ().
            list.add(String.valueOf(Long.parseLong(String.valueOf(id))));
        }
        return list.toString();
    }

    public SQLiteDatabase getDatabase() {
        // Each call asks the helper for the writable database, and the helper reuses one that is
        // already open.
        return getWritableDatabase();
    }

    public void recordLogEvent(long count, DropReason reason, String logSource) {
        // Upsert: e.g. recording 2 and then 3 drops for the same source and reason leaves one row
        // with a count of 5.
        getDatabase().execSQL("INSERT INTO log_event_dropped VALUES (?, ?, ?) ON CONFLICT (log_source, reason)"
                + " DO UPDATE SET events_dropped_count = events_dropped_count + excluded.events_dropped_count",
                new Object[] {logSource, reason.ordinal(), count});
    }
}
