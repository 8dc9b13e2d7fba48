/*
 * Stores activity segments in SQLite, one row per segment, with the whole segment saved as Gson
 * JSON and a few fields copied into their own columns so rows can be matched, ordered and counted
 * without parsing. A row whose ended_at is null is treated as the open segment for its lookup id.
 * Saving a segment first looks for such a row and overwrites it, and otherwise appends a new one.
 * Reads deserialize the JSON and attach the row's _id. Creating, upgrading and dropping the table
 * go through the shared static helpers in BaseSDKTable.
 */
package com.dranetec.lib.databases;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.reflect.TypeToken;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.internal.common.util.DateTimeUtility;
import com.dranetec.lib.internal.common.util.HTTextUtils;
import com.dranetec.lib.models.ActivitySegment;

import java.lang.reflect.Type;

class ActivitySegmentsTable extends BaseSDKTable {

    // Logging
    private static final String TAG = ActivitySegmentsTable.class.getSimpleName();

    static final String TABLE_NAME = "ActivitySegments";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_STARTED_AT = "started_at";
    private static final String COLUMN_ENDED_AT = "ended_at";
    private static final String COLUMN_RECORDED_AT = "recorded_at";
    private static final String COLUMN_USER_ID = "user_id";
    static final String COLUMN_LOOKUP_ID = "lookup_id";
    static final String COLUMN_ACTIVITY_SEGMENT = "activity_segment";

    private static final int REQUEST_QUERY_LIMIT = 50;

    /**
     * Only the JSON column is NOT NULL; every other column may be empty. Timestamps are TEXT, so
     * filters and ordering on them compare strings, not instants.
     */
    private static final String TABLE_CREATE_QUERY =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_STARTED_AT + " TEXT," +
                    COLUMN_RECORDED_AT + " TEXT," +
                    COLUMN_ENDED_AT + " TEXT," +
                    COLUMN_USER_ID + " TEXT, " +
                    COLUMN_LOOKUP_ID + " TEXT, " +
                    COLUMN_ACTIVITY_SEGMENT + " TEXT NOT NULL" +
                    ");";

    /**
     * Gson target type used when turning the activity_segment column back into an ActivitySegment.
     */
    protected final Type type = new TypeToken<ActivitySegment>() {}.getType();

    static void onClearTable(SQLiteDatabase db) {
        onClearTable(TABLE_NAME, db);
    }

    static void onCreate(SQLiteDatabase db) {
        BaseSDKTable.onCreate(TABLE_NAME, db, TABLE_CREATE_QUERY);
    }

    /**
     * Upgrading drops and recreates the table, so every stored segment is lost whatever the two
     * version numbers are.
     */
    static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BaseSDKTable.onUpgrade(TABLE_NAME, db, TABLE_CREATE_QUERY, oldVersion, newVersion);
    }

    /**
     * The recorded_at comparison is textual and inclusive. An empty timestamp makes the base
     * helper drop the filter and return the full row count, and a failure returns 0.
     */
    long getCountBeforeTimestamp(SQLiteDatabase db, String timestamp) {
        return super.getCount(TABLE_NAME, db, COLUMN_RECORDED_AT + " <= ?", new String[]{timestamp});
    }

    long getTotalCount(SQLiteDatabase db) {
        return super.getTotalCount(TABLE_NAME, db);
    }


    /**
     * A null database or segment does nothing. Any exception during serialization or the write is
     * logged and swallowed, so callers get no signal that the save failed.
     */
    void addOrUpdateActivitySegment(SQLiteDatabase db, ActivitySegment activitySegment) {
        if (db == null || activitySegment == null)
            return;

        try {
            final ContentValues contentValues = new ContentValues();

            String serializedActivitySegment = gson.toJson(activitySegment);
            // Missing start and record times are filled with the current time in these columns
            // only; the JSON serialized above still holds the null values.
            contentValues.put(COLUMN_STARTED_AT, activitySegment.getStartedAt() != null ? activitySegment.getStartedAt() : DateTimeUtility.getCurrentTime());
            contentValues.put(COLUMN_RECORDED_AT, activitySegment.getRecordedAt() != null ? activitySegment.getRecordedAt() : DateTimeUtility.getCurrentTime());
            // ended_at is stored as given, so a null value keeps the row open and lets later saves
            // with the same lookup id overwrite it.
            contentValues.put(COLUMN_ENDED_AT, activitySegment.getEndedAt());
            contentValues.put(COLUMN_USER_ID, activitySegment.getUserId());
            contentValues.put(COLUMN_LOOKUP_ID, activitySegment.getLookupId());
            contentValues.put(COLUMN_ACTIVITY_SEGMENT, serializedActivitySegment);

            addOrUpdateActivitySegment(db, activitySegment, contentValues);
        } catch (Exception ex) {
            HyperLog.exception(TAG, "ActivitySegments.addOrUpdateActivitySegment: " + ex.getMessage());
        }
    }

    /**
     * The lookup only decides whether to try an update. The update itself rewrites every open row
     * with that lookup id, not just the one that was found. If the update matches no row, the
     * method falls back to an insert so the segment is still stored.
     */
    private void addOrUpdateActivitySegment(SQLiteDatabase db, ActivitySegment activitySegment, ContentValues values) {
        final ActivitySegment alreadySavedActivitySegment = getCurrentActivitySegment(db, activitySegment.getLookupId());

        if (alreadySavedActivitySegment != null) {
            int rowsUpdated = db.update(
                    TABLE_NAME,
                    values,
                    COLUMN_LOOKUP_ID + " = ? AND " + COLUMN_ENDED_AT + " IS NULL",
                    new String[]{String.valueOf(activitySegment.getLookupId())}
            );
            if (rowsUpdated <= 0) {
                db.insert(TABLE_NAME, null, values);
            }
        } else {
            // An empty lookup id also ends up here, because the lookup returns null for it, so
            // such segments are always appended as new rows.
            db.insert(TABLE_NAME, null, values);
        }
    }

    private ActivitySegment getCurrentActivitySegment(SQLiteDatabase db,
                                                      String lookupId) {
        if (db == null) {
            HyperLog.e(TAG, "ActivitySegments" + "getCurrentActivitySegment: DB instance is null. Please try again.");
            return null;
        }

        if (HTTextUtils.isEmpty(lookupId)) {
            HyperLog.e(TAG, "ActivitySegments" + "getCurrentActivitySegment: Please check arguments. Activity lookupId can't be null.");
            return null;
        }

        // The column order matters: index 0 is _id and index 1 is the JSON, as read below.
        // Ordering by recorded_at ascending with a limit of 1 returns the earliest-recorded open
        // row when several exist.
        final Cursor cursor = db.query(
                TABLE_NAME,
                new String[]{COLUMN_ID, COLUMN_ACTIVITY_SEGMENT},
                COLUMN_LOOKUP_ID + " = ? AND " + COLUMN_ENDED_AT + " IS NULL",
                new String[]{lookupId},
                null,
                null,
                COLUMN_RECORDED_AT,
                "1");

        if (cursor != null && !cursor.isClosed()) {

            try {
                if (cursor.moveToFirst()) {
                    ActivitySegment activitySegment;

                    activitySegment = gson.fromJson(cursor.getString(1), type);
                    Integer id = Integer.valueOf(cursor.getString(0));
                    activitySegment.setId(id != null ? id : -1);

                    return activitySegment;
                }
            } catch (Exception e) {
                HyperLog.exception(TAG, "ActivitySegments.getCurrentActivitySegment: " + e.getMessage());
            } finally {
                cursor.close();
            }
        } else {
            HyperLog.e(TAG, "ActivitySegments" + "Cursor is closed. Please try again.");
        }

        return null;
    }

    /**
     * Removes only closed segments, where ended_at is set, and keeps open ones so later saves can
     * still update them.
     */
    void deleteAllEndedActivitySegments(SQLiteDatabase db) {
        if (db == null)
            return;

        try {
            db.delete(TABLE_NAME, COLUMN_ENDED_AT + " IS NOT NULL", null);
        } catch (Exception ex) {
            HyperLog.e(TAG, "ActivitySegments.deleteActivitySegments: " + ex.getMessage());
        }
    }

    void deleteAllActivitySegments(SQLiteDatabase db) {
        if (db == null)
            return;

        try {
            db.delete(TABLE_NAME, null, null);
        } catch (Exception ex) {
            HyperLog.exception(TAG, "ActivitySegments.deleteAllActivitySegments: " + ex.getMessage());
        }
    }

}
