package com.intel.ita.snf.lib;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.intel.ita.snf.aidl.IItaSnFComm;
import com.intel.ita.snf.aidl.ISnFServiceCallback;
import com.intel.ita.snf.doc.JMessage;
import com.intel.ita.snf.doc.Journal;
import com.intel.ita.snf.doc.Response;
import com.intel.ita.snf.interfaces.StoreAndForwardServiceConnectionCallback;
import com.intel.ita.snf.interfaces.StoreAndForwardServiceListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides the SnF Service related functionality.
 *
 */
public class StoreAndForwardServiceManager extends CommManager {


	/**
	 * Keeps track of the service status
	 */
	private boolean mIsServiceConnected = false;

	/**
	 * Service object for SnF Interface
	 */
	private IItaSnFComm mService;

	/**
	 *Logging TAG
	 */
	private String tag = StoreAndForwardServiceManager.class.getSimpleName();

	/**
	 * SnF Callback map
	 */
	private Map<Long, StoreAndForwardServiceListener> regKeys;
	
	/**
	 * Constant to set network preference to the default.
	 */
	public static final int NETWORK_PREF_DEFAULT = 1;

	/**
	 * Constant to set network preference to WIFI.
	 */
	public static final int NETWORK_PREF_WIFI = 2;

	/**
	 * Constant to set network preference to Cellular.
	 */
	public static final int NETWORK_PREF_CELLULAR = 3;

	/**
	 * Public constructor for StoreAndForwardServiceManager
	 * @param context
	 */
	public StoreAndForwardServiceManager(Context context){
		super(context);
	}

	/**
	 * Callback passed to the service to deliver journal messages to the registered listeners
	 */
	private ISnFServiceCallback  snfCallback = new ISnFServiceCallback.Stub() {

		@Override
		public void sendMessages(final JMessage[] jMsgs, String fileId, long regKey)
				throws RemoteException {

			StoreAndForwardServiceListener snFServiceListener = null;

			if (regKeys != null){
				// Messages for a key with no listener in regKeys, or with a null array, are
				// dropped without notice.
				snFServiceListener = regKeys.get(regKey);
				if (snFServiceListener != null && jMsgs != null){
					snFServiceListener.GetJournalMessage(Arrays.asList(jMsgs), fileId);
				}
			}

		}
	};

	/**
	 * Method to Open connection to DB
	 */
	private void requestOpenConnectionToDb() {

		try {
			if(isBoundToService()){
				// The connection state follows the DB open result, not just the bind, so the
				// callback below can report false even when bound.
				mIsServiceConnected = mService.openDbConnection(true);
				Log.i(tag,"Service connection status to DB->*************"+mIsServiceConnected);
			
			} else {

				Log.i(tag,"Service connection to DB failed->*************"+mIsServiceConnected);
			}
			
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		// The callback runs after every attempt, whether it succeeded, failed or threw, so
		// listeners always learn the outcome.
		StoreAndForwardServiceConnectionCallback snFCallback = getSnfCallback();
		if(snFCallback != null){
				snFCallback.onServiceConnectionStateChanged(mIsServiceConnected);
		}
	
	}
	
	@Override
	protected void doDeInitServiceTasks() {
		// Every configuration registered by this manager is removed from the service. A failure on
		// one key is logged and the loop moves on to the rest.
		if( mService != null && regKeys != null && regKeys.size() > 0){
			for(Long key : regKeys.keySet()){
				try {
					mService.removeConfiguration(key);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected String getServiceActionName() {
		return SNF_SERVICE_ACTION;
	}

	@Override
	protected void onCommServiceConnected(ComponentName compName, IBinder binder)
	{
		Log.i(tag, "Service connected");
		mService = IItaSnFComm.Stub.asInterface(binder);
		if(mService !=null){
			setBoundStatus(true);
			requestOpenConnectionToDb();

		}
	}

	@Override
	protected void onCommServiceDisConnected(ComponentName compName)
	{
		Log.i(tag, "Service disconnected");
	}

	
	/**
	 * This method is used to set the SnF Configuration based on the parameters.
	 * @param CloseFileInterval
	 * @param MaxMessages
	 * @param FileId
	 * @param listener
	 * @return the registration key, or -1 on failure
	 */
	@SuppressLint("UseSparseArrays")
	public long configure(int CloseFileInterval,int MaxMessages,String FileId,
			StoreAndForwardServiceListener listener){

		long regKey = -1;
		if(mService != null){
			try {
				regKey = mService.configure(CloseFileInterval, MaxMessages, FileId, 
						snfCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		// The listener is stored only when the service returned a real key. That is why
		// sendMessages can find it later through regKey.
		if(regKey != -1){
			if(regKeys == null)
				regKeys = Collections.synchronizedMap(new HashMap<Long, StoreAndForwardServiceListener>());

			regKeys.put(regKey, listener);
		}

		return regKey;
	}

	/**
	 * This method will remove the saved Store & Forward Configuration for the specified key.
	 * @param configId
	 * @return
	 */
	public boolean removeConfiguration(long configId){
		boolean retVal = false;
		if( mService != null){
			try {
				retVal = mService.removeConfiguration(configId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}

	/**
	 * Create a Journal
	 * @param journalKey
	 * @return the journal, or null if it could not be inserted
	 */
	public Journal createJournal(String journalKey){
		// The journal is built locally with the current time. It is returned only if the service
		// insert gives an id other than -1.
		Journal journal = new Journal(System.currentTimeMillis(), "", journalKey, Status.STATUS_NEW);
		long journalId=-1;
		if(mService != null){
			try {
				journalId = mService.insertJournal(journal);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		return journalId != -1 ? journal : null;
	}

	/**
	 * Get all the journals with the given journal key.
	 * @param journalKey
	 * @return
	 */
	public List<Journal> getAllJournals(String journalKey){
		List<Journal> journalList = new ArrayList<Journal>();
		Journal[] journalArr;

		if(mService != null){
			try {
				journalArr = mService.getJournals(DbUtils.JOURNAL_INDEX_COLUMN_KEY+"='"+sqlEscape(journalKey) + "'", null, null);

				if(journalArr != null && journalArr.length > 0){
					// Arrays.asList returns a fixed-size list, while the empty fallback is a
					// modifiable ArrayList.
					journalList = Arrays.asList(journalArr);
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return journalList;
	}

	/**
	 * Not implemented; always returns 0.
	 * @param journalId
	 * @return
	 */
	public int completeJournal(double journalId){
		return 0;
	}

	/** 
	 * Add message to a journal
	 * @param journalId
	 * @param msg
	 * @return
	 */
	public int addMessage(long journalId, JMessage msg){
		// The message is stamped with journalId before the insert, which changes the caller's
		// object.
		msg.setJournalID(journalId);
		int rowsUpdated = -1;
		if(mService != null){
			try {
				// The long from the service is narrowed to an int. The result is -1 when the call
				// fails.
				rowsUpdated = (int) mService.insertJournalMessage(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return rowsUpdated;
	}


	/**
	 * Returns the count of messages for the given journalId
	 * @param journalId
	 * @param status
	 * @return
	 */
	public long getMessageCount(double journalId, String status){
		long retVal = 0;
		if(mService != null){
			String where = null;
			if(status != null){
				where = DbUtils.JOURNAL_MESSAGE_COLUMN_JOURNAL_ID+"='"+journalId+"' AND "
						+ DbUtils.JOURNAL_MESSAGE_COLUMN_STATUS + "='"+sqlEscape(status)+"'";
			}
			else {
				where = DbUtils.JOURNAL_MESSAGE_COLUMN_JOURNAL_ID+"='"+journalId+"'";
			}
			try {
				retVal = mService.getRowCount(DbUtils.JOURNAL_MESSAGE_TABLE, where);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}

	/**
	 * Returns the count of journals with the given journal key.
	 * @param journalKey
	 * @return
	 */
	public long getJournalCount(String journalKey){
		long rows = 0;
		if(mService != null && journalKey != null){
			try {
				rows = mService.getRowCount(DbUtils.JOURNAL_INDEX_TABLE, 
						DbUtils.JOURNAL_INDEX_COLUMN_KEY+"='"+sqlEscape(journalKey)+"'");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return rows;
	}

	/**
	 * Removing a journal Id
	 * @param journalId
	 */
	public void removeJournal(long journalId){
		if(mService != null){
			try {
				// The index row is deleted before the messages. Messages are deleted even when no
				// index row was found.
				long rows = mService.delete(DbUtils.JOURNAL_INDEX_TABLE,
						DbUtils.JOURNAL_INDEX_COLUMN_ID+"='"+journalId+"'");
				if(rows > 0){
					Log.d(tag, "Journal deleted: "+journalId);
				}else{
					Log.d(tag, "Journal Not found: "+journalId);
				}

				rows = mService.delete(DbUtils.JOURNAL_MESSAGE_TABLE,
						DbUtils.JOURNAL_MESSAGE_COLUMN_JOURNAL_ID+"='"+journalId+"'");

				if(rows > 0){
					Log.d(tag, rows+" Journal Messages deleted");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Updates the status of the journal's messages from the given responses.
	 * @param journalId
	 * @param respList
	 * @return
	 */
	public boolean responseJournalMessage(long journalId, List<Response> respList){
		boolean result = false;

		if(respList != null && respList.size() > 0){
			StringBuilder query = new StringBuilder();
			query.append("UPDATE ").append(DbUtils.JOURNAL_MESSAGE_TABLE).
			append(" SET ").append(DbUtils.JOURNAL_MESSAGE_COLUMN_STATUS).append("=")
			.append("CASE");
			// Each response adds one WHEN branch matched on both JournalID and MessageID. Two
			// responses therefore build CASE WHEN ... THEN 's1' WHEN ... THEN 's2' ELSE Status
			// END, so the whole list is applied in a single statement.
			for(Response resp : respList){
				query.append(" WHEN ").append(DbUtils.JOURNAL_MESSAGE_COLUMN_JOURNAL_ID).append("='"+journalId+"'")
				.append(" AND ")
				.append(DbUtils.JOURNAL_MESSAGE_COLUMN_MESSAGE_ID).append("='"+resp.messageId+"'")
				.append(" THEN '"+sqlEscape(resp.status)+"'");
			}
			// ELSE Status leaves every row that matches no response unchanged. Without it, the
			// UPDATE would set Status to NULL on all other rows of the table, since the statement
			// has no WHERE clause.
			query.append(" ELSE ").append(DbUtils.JOURNAL_MESSAGE_COLUMN_STATUS).append(" END");

			if(mService != null){
				try {
					mService.rawQuery(query.toString());
					// The result is true once rawQuery returns without a RemoteException; it says
					// nothing about how many rows changed.
					result = true;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Update metaData
	 * @param journalId
	 * @param journalKey
	 * @param metaData
	 * @return
	 */
	public boolean updateMetaData(long journalId, String journalKey, String metaData){
		boolean result = false;
		// A journalId of zero or below, or any null argument, returns false without building a
		// query.
		if( journalId > 0
				&& journalKey != null
				&& metaData != null){

			StringBuilder query = new StringBuilder();
			query.append("UPDATE ").
			append(DbUtils.JOURNAL_INDEX_TABLE)
			.append(" SET ").
			append(DbUtils.JOURNAL_INDEX_COLUMN_META_DATA).append("='"+sqlEscape(metaData)+"'")
			.append(" WHERE ")
			.append(DbUtils.JOURNAL_INDEX_COLUMN_ID).append("='"+journalId+"'")
			.append(" AND ")
			.append(DbUtils.JOURNAL_INDEX_COLUMN_KEY).append("='"+sqlEscape(journalKey)+"'");

			if(mService != null){
				try {
					mService.rawQuery(query.toString());
					result = true;
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	public boolean setPreferredNetworkType(long configId, int networkType){
		boolean result = false;

		// The configId must be one that configure() registered through this manager, so keys
		// created elsewhere are rejected.
		if(mService != null 
				&& regKeys != null 
				&& regKeys.containsKey(configId)){
			// Only 1 to 3 are accepted, matching NETWORK_PREF_DEFAULT, NETWORK_PREF_WIFI and
			// NETWORK_PREF_CELLULAR. Any other value returns false without calling the service.
			if( networkType > 0
					&& networkType < 4){
				try {
					result = mService.setNetworkState(configId, networkType);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Escapes single quotes so the value can be placed inside an SQL string literal.
	 */
	private static String sqlEscape(String value){
		// Doubling each single quote keeps the value inside its SQL string literal, so O'Brien
		// becomes O''Brien. A null value is passed through as null, which the callers then
		// concatenate as the text "null".
		return value == null ? null : value.replace("'", "''");
	}
}
