package com.dranetec.lib.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.internal.transmitter.models.DraneTecEvent;
import com.dranetec.lib.models.ActivitySegment;

import java.util.List;

/**
 * SDKDatabaseHelper
 * <p>
 * Internal: Database helper class to manage all database tables.
 **/
public class SDKDatabaseHelper extends SQLiteOpenHelper implements ActivitySegmentsDataSource, EventsDataSource {

    /**
     * DraneTec data base helper instance
     */
    private static SDKDatabaseHelper instance;
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "com.dranetec.lib.db";

    private static final String TAG = SDKDatabaseHelper.class.getSimpleName();
    /**
     * Instance of activity segment table
     */
    private ActivitySegmentsTable activitySegmentsTable;
    /**
     * Instance of event table
     */
    private EventsTable eventsTable;
    /**
     * Instance of database
     */
    private SQLiteDatabase database;
    /**
     * Internal: Method to set activity segment table
     *
     * @param activitySegmentsTable {@link ActivitySegmentsTable}
     */
    void setActivitySegmentsTable(ActivitySegmentsTable activitySegmentsTable) {
        this.activitySegmentsTable = activitySegmentsTable;
    }

    /**
     * Internal: Method to set event table
     *
     * @param eventsTable {@link EventsTable}
     */
    void setEventsTable(EventsTable eventsTable) {
        this.eventsTable = eventsTable;
    }

    /**
     * Constructor
     *
     * @param context Application context
     */
    SDKDatabaseHelper(Context context) {
        // The database is opened here and created if absent, so the first getInstance call also
        // runs onCreate or onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        initializeDatabase();
    }

    /**
     * Internal: Method to get singleton instance
     *
     * @param context - application context
     * @return - object of {@link SDKDatabaseHelper}
     */
    public static SDKDatabaseHelper getInstance(Context context) {
        // Only the Context passed on the first call is kept; contexts passed on later calls are
        // ignored.
        if (instance == null) {
            synchronized (SDKDatabaseHelper.class) {
                if (instance == null) {
                    instance = new SDKDatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Internal: Instantiates Database and Table Objects in case user deletes the data;
     */
    private void initializeDatabase() {
        // Each field is created only when it is null, so calling this before every access is cheap
        // and keeps existing instances.
        if (database == null) {
            database = getWritableDatabase();
        }

        if (activitySegmentsTable == null) {
            activitySegmentsTable = new ActivitySegmentsTable();
        }

        if (eventsTable == null) {
            eventsTable = new EventsTable();
        }
    }

    /**
     * Internal: Method to on destroy of data base instance
     */
    void onDestroy() {
        // Errors from close are logged, not thrown, so callers of onDestroy never see a failure.
        try {
            if (database != null) {
                database.close();
                database = null;
            }
        } catch (Exception e) {
            HyperLog.exception(TAG, "onDestroy: " + e.getMessage());
        }
    }

    /**
     * Internal: Method to clear all databases
     */
    void onClearAndRecreateDatabase() {
        try {
            // Runs first so the drop and create calls below get a non-null database.
            initializeDatabase();
            // Both tables are dropped before onCreate runs, since onCreate creates them again. Any
            // error along the way is only logged.
            ActivitySegmentsTable.onClearTable(database);
            EventsTable.onClearTable(database);
            HyperLog.i(TAG, "SDKDatabaseHelper onClearAndRecreateDatabase called.");
            // Create tables again
            onCreate(database);
        } catch (Exception e) {
            HyperLog.exception(TAG, "onClearAndRecreateDatabase: " + e.getMessage());
        }
    }

    /**
     * Internal: Public Method to create table
     *
     * @param db Instance of db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this when the database file does not exist yet;
        // onClearAndRecreateDatabase also calls it after dropping the tables.
        ActivitySegmentsTable.onCreate(db);
        EventsTable.onCreate(db);
        HyperLog.i(TAG, "SDKDatabaseHelper onCreate called.");
    }

    /**
     * Internal: Public Method to update table
     *
     * @param db         Instance of db
     * @param oldVersion Old version of db
     * @param newVersion New version of db
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each table handles its own migration from the version pair. This runs only when
        // DATABASE_VERSION, currently 1, is raised above the stored version.
        ActivitySegmentsTable.onUpgrade(db, oldVersion, newVersion);
        EventsTable.onUpgrade(db, oldVersion, newVersion);
        HyperLog.i(TAG, "SDKDatabaseHelper onUpgrade called.");
    }

    /**
     * Internal: Method to get count of all activity segments in db
     *
     * @return Total count of element in activity segments table
     */
    @Override
    public long getActivitySegmentsTotalCount() {
        // Unlike the write helpers, the count methods do not catch exceptions; they reach the
        // caller.
        initializeDatabase();
        return activitySegmentsTable.getTotalCount(database);
    }

    /**
     * Internal: Method to get count of activity segments before given timestamp
     *
     * @param timeStamp - timeStamp before which new added segments are to be ignored
     * @return count of activity segments
     */
    @Override
    public long getActivitySegmentsCountBeforeTimestamp(@NonNull String timeStamp) {
        initializeDatabase();
        return activitySegmentsTable.getCountBeforeTimestamp(database, timeStamp);
    }

    /**
     * Internal: Method to update row for activity segment in table
     */
    @Override
    public void addOrUpdateActivitySegment(ActivitySegment activitySegment) {
        // Write failures are logged and swallowed, so the caller cannot tell whether the segment
        // was stored.
        try {
            initializeDatabase();
            activitySegmentsTable.addOrUpdateActivitySegment(database, activitySegment);
        } catch (Exception e) {
            HyperLog.exception(TAG, "addOrUpdateActivitySegment: " + e.getMessage());
        }
    }

    /**
     * Internal: Method to clear old activity segment table
     */
    @Override
    public void deleteAllEndedActivitySegments() {
        try {
            initializeDatabase();
            activitySegmentsTable.deleteAllEndedActivitySegments(database);
        } catch (Exception e) {
            HyperLog.exception(TAG, "deleteAllEndedActivitySegments: " + e.getMessage());
        }
    }

    /**
     * Internal: Method to clear old activity segment table even the Started segment
     */
    @Override
    public void deleteAllActivitySegments() {
        try {
            initializeDatabase();
            activitySegmentsTable.deleteAllActivitySegments(database);
        } catch (Exception e) {
            HyperLog.exception(TAG, "deleteAllActivitySegments: " + e.getMessage());
        }
    }

    /**
     * Internal: Method to get count of all the event table in database
     *
     * @return count of events
     */
    @Override
    public long getEventsTotalCount() {
        initializeDatabase();
        return eventsTable.getTotalCount(database);
    }

    /**
     * Internal: Method to get count of events before given timestamp
     *
     * @return count of events
     */
    @Override
    public long getEventsCountBeforeTimestamp(@NonNull String timeStamp) {
        initializeDatabase();
        return eventsTable.getCountBeforeTimestamp(database, timeStamp);
    }

    /**
     * Internal: Method to add event in table
     *
     * @param event - new created event
     */
    @Override
    public void addEvent(DraneTecEvent event) {
        // There is no try/catch here, so an insert failure reaches the caller.
        initializeDatabase();
        eventsTable.addEvent(database, event);
    }

    /**
     * Internal: The method to return the timestamp of the last event that was recorded.
     */
    @Override
    public String getEventLastRecordedAt() {
        try {
            initializeDatabase();
            return eventsTable.getLastRecordedAt(database);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            HyperLog.exception(TAG, "getEventLastRecordedAt: " + e.getMessage());
        }
        return null;
    }


    /**
     * Internal: Method to get all event details from event table
     *
     * @return List of all {@link DraneTecEvent}
     */
    @Override
    public List<DraneTecEvent> getEvents() {
        try {
            initializeDatabase();
            // Returns null, not an empty list, when the table has no rows; callers must check for
            // null.
            return getEventsTotalCount() > 0 ? eventsTable.getEvents(database) : null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            HyperLog.e(TAG, "getEvents: " + e.getMessage());
        }
        return null;
    }

    /**
     * Internal: Method to get event details before given timestamp from event table
     *
     * @return List of {@link DraneTecEvent}
     */
    @Override
    public List<DraneTecEvent> getEventsBeforeTimestamp(@NonNull String timeStamp) {
        try {
            initializeDatabase();
            // Returns null when the whole table is empty, even before the timestamp filter is
            // applied.
            return getEventsTotalCount() > 0 ? eventsTable.getEventsBeforeTimestamp(database, timeStamp) : null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            HyperLog.exception(TAG, "getEventsBeforeTimestamp: " + e.getMessage());
        }
        return null;
    }

    /**
     * Once the events table is empty, ended activity segments are pruned as well;
     * deleteAllEndedActivitySegments leaves the started segment.
     */
    @Override
    public void deleteEvents(List<DraneTecEvent> offlineEvents) {
        initializeDatabase();
        eventsTable.deleteEvents(database, offlineEvents);
        if (getEventsTotalCount() == 0)
            deleteAllEndedActivitySegments();
    }

    /**
     * Internal: Method to delete all events from event table
     */
    @Override
    public void deleteAllEvents() {
        // Uses the same pruning rule as deleteEvents, checked by a fresh count after the delete.
        initializeDatabase();
        eventsTable.deleteAllEvents(database);
        if (getEventsTotalCount() == 0)
            deleteAllEndedActivitySegments();
    }
}
