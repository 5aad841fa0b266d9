/*
 * Declares the table and column names of the local SQLite store, one nested class per table.
 * BusLineDbHelper uses them to build the schema, and the utility classes use them to write
 * queries. Each entry implements BaseColumns and so inherits _ID, which the helper declares as the
 * integer primary key. Every table has a timestamp column: line and station rows are ordered by
 * it, and cache rows expire by it.
 */
package com.valretia.bus.db;

import android.provider.BaseColumns;

public class BusLineContract {
    // To prevent someone from accidentally instantiating the contract class,
    // give it a private empty constructor.
    private BusLineContract() {
    }

    /* Inner class that defines the table contents */
    public static abstract class LineEntry implements BaseColumns {
        /**
         * MyLineUtil identifies line rows by the pair of no and direction, so one route number can
         * be stored once per direction.
         */
        public static final String TABLE_NAME = "line";
        public static final String COLUMN_NAME_NO = "no";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_START_STATION = "start_station";
        public static final String COLUMN_NAME_END_STATION = "end_station";
        public static final String COLUMN_NAME_DIRECTION = "direction";
        public static final String COLUMN_NAME_TIME = "time";
        public static final String COLUMN_NAME_TICKET = "ticket";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    }

    /* Inner class that defines the table contents */
    public static abstract class CacheEntry implements BaseColumns {
        public static final String TABLE_NAME = "cache";
        /**
         * CacheUtil.get looks rows up by this column; nothing in the schema makes it unique, so
         * repeated puts for one key add rows.
         */
        public static final String COLUMN_NAME_KEY = "key";
        public static final String COLUMN_NAME_VALUE = "value";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    }

    /* Inner class that defines the table contents */
    public static abstract class StationEntry implements BaseColumns {
        public static final String TABLE_NAME = "station";
        /**
         * Not unique in the schema; MyStationUtil.insertStation checks for an existing number
         * before inserting.
         */
        public static final String COLUMN_NAME_NO = "no";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_LNG = "lng";
        public static final String COLUMN_NAME_LAT = "lat";
        public static final String COLUMN_NAME_DIRECTION = "direction";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    }

    /* Inner class that defines the table contents */
    public static abstract class StationHistoryEntry implements BaseColumns {
        /**
         * Rows here hold only a name and a timestamp, with no number or coordinates.
         */
        public static final String TABLE_NAME = "stationhistory";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    }

    /* Inner class that defines the table contents */
    public static abstract class TransferEntry implements BaseColumns {
        public static final String TABLE_NAME = "transfer";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_START = "start";
        public static final String COLUMN_NAME_END = "end";
        /**
         * Transfer coordinates use the helper's integer type, matching Transfer's int fields.
         */
        public static final String COLUMN_NAME_START_LAT = "start_lat";
        public static final String COLUMN_NAME_START_LNG = "start_lng";
        public static final String COLUMN_NAME_END_LAT = "end_lat";
        public static final String COLUMN_NAME_END_LNG = "end_lng";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    }
}
