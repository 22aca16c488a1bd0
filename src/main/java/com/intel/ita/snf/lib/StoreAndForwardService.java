/*
 * Runs the store-and-forward back end. It is a bound service whose IItaSnFComm.Stub stores
 * journals and journal messages in an SQLite database, opened on first use through DbHelper, and
 * keeps a registry of forwarding configurations. Each configuration posts itself on a main-thread
 * Handler every closeFileInterval seconds. When the active network suits its preference, closeFile
 * reads up to maxMessages new messages of journals whose key equals the configuration's fileId,
 * passes them to the callback, and only then marks them sent. Binder calls arrive on binder
 * threads while configurations run on the main thread, so the registry is a ConcurrentHashMap and
 * the network preference is volatile.
 */
package com.intel.ita.snf.lib;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.intel.ita.snf.aidl.IItaSnFComm;
import com.intel.ita.snf.aidl.ISnFServiceCallback;
import com.intel.ita.snf.doc.JMessage;
import com.intel.ita.snf.doc.Journal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The SnF service: keeps journals and their messages in its SQLite database and, for each
 * configuration, forwards the new messages of a journal key to the configuration's callback.
 */
public class StoreAndForwardService extends Service {

	/**
	 *Logging TAG
	 */
	private static final String tag = StoreAndForwardService.class.getSimpleName();

	/**
	 * Messages of a file, oldest first: journal key, status and the most to take are parameters.
	 */
	private static final String NEW_MESSAGES_QUERY = "SELECT rowid, * FROM " + DbUtils.JOURNAL_MESSAGE_TABLE
			+ " WHERE " + DbUtils.JOURNAL_MESSAGE_COLUMN_JOURNAL_ID + " IN (SELECT " + DbUtils.JOURNAL_INDEX_COLUMN_ID
			+ " FROM " + DbUtils.JOURNAL_INDEX_TABLE + " WHERE " + DbUtils.JOURNAL_INDEX_COLUMN_KEY + "=?)"
			+ " AND " + DbUtils.JOURNAL_MESSAGE_COLUMN_STATUS + "=?"
			+ " ORDER BY " + DbUtils.JOURNAL_MESSAGE_COLUMN_TIMESTAMP + " LIMIT ?";

	/**
	 * Created in onCreate, so binder calls rely on onCreate having run; closed in onDestroy.
	 */
	private DbHelper mDbHelper;

	/**
	 * Every Configuration run is posted here, so forwarding runs one configuration at a time on
	 * the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Registered configurations by key
	 */
	private final Map<Long, Configuration> mConfigurations = new ConcurrentHashMap<Long, Configuration>();

	/**
	 * Source of configuration keys; incrementAndGet starting from 0 makes the first key 1, and no
	 * key is handed out twice while the service lives.
	 */
	private final AtomicLong mLastKey = new AtomicLong();

	@Override
	public void onCreate() {
		super.onCreate();
		// Only builds the helper; the database file is opened or created on the first db() call.
		mDbHelper = new DbHelper(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Pending runs are removed before the helper closes, so no scheduled closeFile reaches a
		// closed database.
		for (Configuration configuration : mConfigurations.values()) {
			mHandler.removeCallbacks(configuration);
		}
		mConfigurations.clear();
		mDbHelper.close();
		super.onDestroy();
	}

	private SQLiteDatabase db() {
		// SQLiteOpenHelper opens the database once and returns the same open instance afterwards;
		// the first call creates the tables through DbHelper.onCreate.
		return mDbHelper.getWritableDatabase();
	}

	private final IItaSnFComm.Stub mBinder = new IItaSnFComm.Stub() {

		@Override
		public boolean openDbConnection(boolean open) {
			try {
				// Going through db() creates the tables on first use; a failure to open comes back
				// as false instead of an exception crossing the binder.
				return db().isOpen();
			} catch (SQLiteException e) {
				Log.e(tag, "Database could not be opened", e);
				return false;
			}
		}

		@Override
		public long configure(int closeFileInterval, int maxMessages, String fileId, ISnFServiceCallback callback) {
			// Keys come from mLastKey, so two configurations with the same fileId still get
			// different keys, for example 1 and 2.
			Configuration configuration = new Configuration(mLastKey.incrementAndGet(), closeFileInterval,
					maxMessages, fileId, callback);
			mConfigurations.put(configuration.key, configuration);
			// Scheduled only after the put, because run returns at once for a configuration that
			// is not in the registry.
			configuration.schedule();
			return configuration.key;
		}

		@Override
		public boolean removeConfiguration(long configId) {
			Configuration configuration = mConfigurations.remove(configId);
			if (configuration == null) {
				return false;
			}
			// Drops the pending run; a run already executing also stops rescheduling itself,
			// because its registry check at the start of run fails next time.
			mHandler.removeCallbacks(configuration);
			return true;
		}

		@Override
		public boolean setNetworkState(long configId, int networkType) {
			Configuration configuration = mConfigurations.get(configId);
			if (configuration == null) {
				return false;
			}
			// The volatile write is seen by the next run on the main thread, which reads the
			// preference in isNetworkSuitable.
			configuration.networkType = networkType;
			return true;
		}

		@Override
		public long insertJournal(Journal journal) {
			if (journal == null) {
				// -1 is also SQLiteDatabase.insert's failure value, so callers test one value for
				// both cases.
				return -1;
			}
			ContentValues values = new ContentValues();
			values.put(DbUtils.JOURNAL_INDEX_COLUMN_ID, journal.getJournalID());
			values.put(DbUtils.JOURNAL_INDEX_COLUMN_META_DATA, journal.getMetaData());
			values.put(DbUtils.JOURNAL_INDEX_COLUMN_KEY, journal.getKey());
			values.put(DbUtils.JOURNAL_INDEX_COLUMN_STATUS, journal.getStatus());
			// The id column is INTEGER PRIMARY KEY, so a journal whose id already exists fails the
			// insert and gives -1; on success the returned rowid equals the journal id.
			return db().insert(DbUtils.JOURNAL_INDEX_TABLE, null, values);
		}

		@Override
		public Journal[] getJournals(String selection, String[] selectionArgs, String orderBy) {
			List<Journal> journals = new ArrayList<Journal>();
			// A null column list returns every column; selection, its arguments and orderBy go to
			// SQLite as the caller gave them, and a null selection returns all journals.
			Cursor cursor = db().query(DbUtils.JOURNAL_INDEX_TABLE, null, selection, selectionArgs, null, null, orderBy);
			try {
				while (cursor.moveToNext()) {
					journals.add(new Journal(
							cursor.getLong(cursor.getColumnIndexOrThrow(DbUtils.JOURNAL_INDEX_COLUMN_ID)),
							cursor.getString(cursor.getColumnIndexOrThrow(DbUtils.JOURNAL_INDEX_COLUMN_META_DATA)),
							cursor.getString(cursor.getColumnIndexOrThrow(DbUtils.JOURNAL_INDEX_COLUMN_KEY)),
							cursor.getString(cursor.getColumnIndexOrThrow(DbUtils.JOURNAL_INDEX_COLUMN_STATUS))));
				}
			} finally {
				cursor.close();
			}
			return journals.toArray(new Journal[0]);
		}

		@Override
		public long insertJournalMessage(JMessage message) {
			if (message == null) {
				return -1;
			}
			ContentValues values = new ContentValues();
			values.put(DbUtils.JOURNAL_MESSAGE_COLUMN_JOURNAL_ID, message.getJournalID());
			values.put(DbUtils.JOURNAL_MESSAGE_COLUMN_TIMESTAMP, message.getTimeStamp());
			values.put(DbUtils.JOURNAL_MESSAGE_COLUMN_MESSAGE_ID, message.getMessageID());
			values.put(DbUtils.JOURNAL_MESSAGE_COLUMN_MESSAGE_DATA, message.getMessageData());
			values.put(DbUtils.JOURNAL_MESSAGE_COLUMN_STATUS, message.getStatus());
			values.put(DbUtils.JOURNAL_MESSAGE_COLUMN_PRIORITY, message.getPriority());
			values.put(DbUtils.JOURNAL_MESSAGE_COLUMN_META_DATA, message.getMetaData());
			// The messages table has no primary key, so every insert adds a row, and the result is
			// SQLite's implicit rowid.
			return db().insert(DbUtils.JOURNAL_MESSAGE_TABLE, null, values);
		}

		@Override
		public long getRowCount(String table, String where) {
			// A null where counts every row of the table.
			return DatabaseUtils.queryNumEntries(db(), table, where);
		}

		@Override
		public long delete(String table, String where) {
			// A null where deletes every row of the table; the result is the number of rows
			// removed.
			return db().delete(table, where, null);
		}

		@Override
		public void rawQuery(String query) {
			db().execSQL(query);
		}
	};

	/**
	 * True when the active network suits the given preference of StoreAndForwardServiceManager.
	 */
	private boolean isNetworkSuitable(int networkType) {
		// A missing connectivity service, no active network, or one that is not connected all give
		// false, whatever the preference.
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			return false;
		}
		switch (networkType) {
			case StoreAndForwardServiceManager.NETWORK_PREF_WIFI:
				return network.getType() == ConnectivityManager.TYPE_WIFI;
			case StoreAndForwardServiceManager.NETWORK_PREF_CELLULAR:
				return network.getType() == ConnectivityManager.TYPE_MOBILE;
			// Any preference other than Wi-Fi or cellular accepts any connected network.
			default:
				return true;
		}
	}

	/**
	 * Closes a file: sends up to maxMessages new messages of the journal key fileId, oldest first,
	 * to the callback and marks them as sent.
	 */
	private void closeFile(Configuration configuration) {
		List<JMessage> messages = new ArrayList<JMessage>();
		List<String> rowIds = new ArrayList<String>();
		// Parameters fill the query's placeholders in order: journal key, status, limit. For
		// example, with maxMessages 2 and new messages at timestamps 30, 10 and 20, the rows at 10
		// and 20 come back, in that order.
		Cursor cursor = db().rawQuery(NEW_MESSAGES_QUERY, new String[] {
				configuration.fileId, Status.STATUS_NEW, String.valueOf(configuration.maxMessages) });
		try {
			while (cursor.moveToNext()) {
				// Column 0 is the rowid the query selects first; it identifies exactly the rows
				// that were read, for the status update below.
				rowIds.add(cursor.getString(0));
				messages.add(new JMessage(
						cursor.getLong(cursor.getColumnIndexOrThrow(DbUtils.JOURNAL_MESSAGE_COLUMN_JOURNAL_ID)),
						cursor.getLong(cursor.getColumnIndexOrThrow(DbUtils.JOURNAL_MESSAGE_COLUMN_TIMESTAMP)),
						cursor.getLong(cursor.getColumnIndexOrThrow(DbUtils.JOURNAL_MESSAGE_COLUMN_MESSAGE_ID)),
						cursor.getString(cursor.getColumnIndexOrThrow(DbUtils.JOURNAL_MESSAGE_COLUMN_MESSAGE_DATA)),
						cursor.getString(cursor.getColumnIndexOrThrow(DbUtils.JOURNAL_MESSAGE_COLUMN_STATUS)),
						cursor.getInt(cursor.getColumnIndexOrThrow(DbUtils.JOURNAL_MESSAGE_COLUMN_PRIORITY)),
						cursor.getString(cursor.getColumnIndexOrThrow(DbUtils.JOURNAL_MESSAGE_COLUMN_META_DATA))));
			}
		} finally {
			cursor.close();
		}
		// With no new messages the callback is not called and nothing is updated.
		if (messages.isEmpty()) {
			return;
		}

		try {
			configuration.callback.sendMessages(messages.toArray(new JMessage[0]), configuration.fileId,
					configuration.key);
		} catch (RemoteException e) {
			// The messages stay new and go with the next file.
			e.printStackTrace();
			return;
		}

		// Rows are marked sent only after the callback returned without a RemoteException, so a
		// failed delivery leaves them new for the next run.
		ContentValues sent = new ContentValues();
		sent.put(DbUtils.JOURNAL_MESSAGE_COLUMN_STATUS, Status.STATUS_SENT);
		SQLiteDatabase db = db();
		// The updates commit together: if one throws, endTransaction runs without
		// setTransactionSuccessful and none of the rows change.
		db.beginTransaction();
		try {
			for (String rowId : rowIds) {
				db.update(DbUtils.JOURNAL_MESSAGE_TABLE, sent, "rowid=?", new String[] { rowId });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * A registered configuration; run on the main thread every closeFileInterval seconds.
	 */
	private class Configuration implements Runnable {
		/**
		 * The key returned by configure and used as the registry entry; run compares the registry
		 * entry under this key with itself.
		 */
		final long key;
		/**
		 * Seconds between runs; schedule converts it to milliseconds.
		 */
		final int closeFileInterval;
		/**
		 * Bound on the messages per run, passed as the query's LIMIT.
		 */
		final int maxMessages;
		/**
		 * Compared with the journal key in the query, and passed to the callback with the
		 * messages.
		 */
		final String fileId;
		final ISnFServiceCallback callback;
		/**
		 * Written by setNetworkState on a binder thread and read by run on the main thread, hence
		 * volatile.
		 */
		volatile int networkType = StoreAndForwardServiceManager.NETWORK_PREF_DEFAULT;

		Configuration(long key, int closeFileInterval, int maxMessages, String fileId, ISnFServiceCallback callback) {
			this.key = key;
			this.closeFileInterval = closeFileInterval;
			this.maxMessages = maxMessages;
			this.fileId = fileId;
			this.callback = callback;
		}

		void schedule() {
			// Seconds become milliseconds in long arithmetic: an interval of 5 posts the next run
			// 5000 ms later.
			mHandler.postDelayed(this, closeFileInterval * 1000L);
		}

		@Override
		public void run() {
			// Stops a configuration that was removed, or replaced, after this run was posted;
			// returning here without schedule ends its cycle.
			if (mConfigurations.get(key) != this) {
				return;
			}
			if (isNetworkSuitable(networkType)) {
				closeFile(this);
			} else {
				Log.d(tag, "Network does not suit configuration " + key);
			}
			// Reschedules whether or not the network suited, so a configuration keeps checking
			// until it is removed or the service is destroyed.
			schedule();
		}
	}

	/**
	 * Creates the database with the journal index and the journal messages tables.
	 */
	private static class DbHelper extends SQLiteOpenHelper {

		DbHelper(Context context) {
			// The database name and version come from DbUtils; the null factory uses the default
			// cursor factory.
			super(context, DbUtils.DATABASE_NAME, null, DbUtils.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Journal ids are INTEGER PRIMARY KEY, so SQLite refuses a second journal with the
			// same id.
			db.execSQL("CREATE TABLE " + DbUtils.JOURNAL_INDEX_TABLE + " ("
					+ DbUtils.JOURNAL_INDEX_COLUMN_ID + " " + DbConstants.DATA_TYPE_INTEGER_PRIMARY_KEY + ", "
					+ DbUtils.JOURNAL_INDEX_COLUMN_META_DATA + " " + DbConstants.DATA_TYPE_TEXT + ", "
					+ DbUtils.JOURNAL_INDEX_COLUMN_KEY + " " + DbConstants.DATA_TYPE_TEXT + ", "
					+ DbUtils.JOURNAL_INDEX_COLUMN_STATUS + " " + DbConstants.DATA_TYPE_TEXT + ")");
			// Messages have no declared key; closeFile addresses single rows through SQLite's
			// implicit rowid.
			db.execSQL("CREATE TABLE " + DbUtils.JOURNAL_MESSAGE_TABLE + " ("
					+ DbUtils.JOURNAL_MESSAGE_COLUMN_JOURNAL_ID + " " + DbConstants.DATA_TYPE_INTEGER + ", "
					+ DbUtils.JOURNAL_MESSAGE_COLUMN_TIMESTAMP + " " + DbConstants.DATA_TYPE_INTEGER + ", "
					+ DbUtils.JOURNAL_MESSAGE_COLUMN_MESSAGE_ID + " " + DbConstants.DATA_TYPE_INTEGER + ", "
					+ DbUtils.JOURNAL_MESSAGE_COLUMN_MESSAGE_DATA + " " + DbConstants.DATA_TYPE_TEXT + ", "
					+ DbUtils.JOURNAL_MESSAGE_COLUMN_STATUS + " " + DbConstants.DATA_TYPE_TEXT + ", "
					+ DbUtils.JOURNAL_MESSAGE_COLUMN_PRIORITY + " " + DbConstants.DATA_TYPE_INTEGER + ", "
					+ DbUtils.JOURNAL_MESSAGE_COLUMN_META_DATA + " " + DbConstants.DATA_TYPE_TEXT + ")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only version DbUtils.DATABASE_VERSION exists.
		}
	}
}
