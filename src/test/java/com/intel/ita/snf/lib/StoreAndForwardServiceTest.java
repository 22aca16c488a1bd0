/*
 * Tests StoreAndForwardServiceManager against the real service under Robolectric, with the
 * service's binder reached through a Proxy as from another process. Before each test the service
 * is set up, its Stub is kept for direct checks, and bindService is answered with a plain Binder
 * that forwards every transaction to the Stub. The tests cover connection and disconnection,
 * storing and answering messages, counting journals by key, and timed forwarding, with the main
 * looper's clock driving the scheduled runs.
 */
package com.intel.ita.snf.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.intel.ita.snf.aidl.IItaSnFComm;
import com.intel.ita.snf.doc.JMessage;
import com.intel.ita.snf.doc.Journal;
import com.intel.ita.snf.doc.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The manager's jobs, bound as the manifest declares to the service, whose binder reaches the
 * manager through IItaSnFComm's Proxy as it does a client in another process.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreAndForwardServiceTest {

	/**
	 * The manager under test, its application, and the component the shadow answers binds for; all
	 * are fresh for each test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final ComponentName component = new ComponentName(app, StoreAndForwardService.class);
	private final StoreAndForwardServiceManager manager = new StoreAndForwardServiceManager(app);
	/**
	 * Every value the manager reports to the connection callback, in order.
	 */
	private final List<Boolean> states = new ArrayList<Boolean>();
	/**
	 * The Stub itself, from asInterface in the same process, for checking service state directly
	 * without the manager.
	 */
	private IItaSnFComm service;

	@Before
	public void bindService() {
		final IBinder stub = Robolectric.setupService(StoreAndForwardService.class)
				.onBind(new Intent("com.intel.ita.snf.SNF").setComponent(component));
		service = IItaSnFComm.Stub.asInterface(stub);
		// A plain Binder has no local interface, so asInterface in the manager wraps it in a
		// Proxy; forwarding transact to the Stub then runs every call through the Parcel code.
		shadowOf(app).setComponentNameAndServiceForBindService(component, new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return stub.transact(code, data, reply, flags);
			}
		});
	}

	private boolean connect() {
		boolean bound = manager.initServiceConnection(states::add);
		// Idling delivers the queued service connection, so states holds the result once connect
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
		return bound;
	}

	private void passSeconds(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** A journal's id is the time of its creation: another journal in the same millisecond is refused. */
	private Journal createJournal(String key) {
		Journal journal;
		// Journal ids come from the clock, so a refused duplicate gives null; the loop tries again
		// until a new millisecond gives a new id.
		while ((journal = manager.createJournal(key)) == null) {
			Thread.yield();
		}
		return journal;
	}

	private static JMessage message(long messageId, long timeStamp) {
		// Journal id 0, priority 1, empty metadata; tests pass the journal id to addMessage
		// separately.
		return new JMessage(0, timeStamp, messageId, "data " + messageId, Status.STATUS_NEW, 1, "");
	}

	private void setNetwork(int type) {
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		// Replaces the active network with a connected one of the given type.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void connectsAndDisconnects() throws RemoteException {
		assertTrue(connect());
		// A successful bind reports true exactly once.
		assertEquals(Arrays.asList(true), states);
		long key = manager.configure(5, 10, "trip", (messages, fileId) -> { });
		assertTrue(service.setNetworkState(key, StoreAndForwardServiceManager.NETWORK_PREF_WIFI));

		manager.deInitServiceConnection();
		assertFalse(manager.isBoundToService());
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		// After disconnect, the service no longer knows the key, so the manager removed its
		// configuration as it unbound.
		assertFalse("configuration removed", service.setNetworkState(key, StoreAndForwardServiceManager.NETWORK_PREF_WIFI));
	}

	@Test
	public void connectFailsWithoutTheService() {
		// With the component gone the bind fails, and the callback reports false.
		shadowOf(app.getPackageManager()).removeService(component);
		assertFalse(connect());
		assertEquals(Arrays.asList(false), states);
	}

	@Test
	public void keepsJournalsAndMessages() {
		String key = "driver's log";
		// Before connect the manager returns null and -1 instead of calling the service.
		assertNull("not connected yet", manager.createJournal(key));
		assertEquals(-1, manager.addMessage(1, message(1, 1)));
		connect();
		Journal journal = createJournal(key);
		long journalId = journal.getJournalID();
		for (int id = 1; id <= 3; id++) {
			assertTrue(manager.addMessage(journalId, message(id, id)) > 0);
		}
		assertEquals(3, manager.getMessageCount(journalId, null));
		assertEquals(3, manager.getMessageCount(journalId, Status.STATUS_NEW));

		assertTrue(manager.updateMetaData(journalId, key, "route 9"));
		assertFalse(manager.updateMetaData(0, key, "route 9"));
		List<Journal> journals = manager.getAllJournals(key);
		assertEquals(1, journals.size());
		assertEquals(journalId, journals.get(0).getJournalID());
		assertEquals("route 9", journals.get(0).getMetaData());

		// Message 1 is acknowledged and message 3 marked deleted, so message 2 alone stays new:
		// one of each status.
		assertTrue(manager.responseJournalMessage(journalId, Arrays.asList(
				new Response(1, Status.STATUS_ACK), new Response(3, Status.STATUS_DELETE))));
		assertEquals(1, manager.getMessageCount(journalId, Status.STATUS_ACK));
		assertEquals(1, manager.getMessageCount(journalId, Status.STATUS_DELETE));
		assertEquals(1, manager.getMessageCount(journalId, Status.STATUS_NEW));

		manager.removeJournal(journalId);
		assertTrue(manager.getAllJournals(key).isEmpty());
		// Removing a journal also removes its messages.
		assertEquals(0, manager.getMessageCount(journalId, null));
	}

	@Test
	public void countsJournalsByKey() {
		connect();
		createJournal("trip");
		createJournal("trip");
		createJournal("other");
		assertEquals(2, manager.getJournalCount("trip"));
		assertEquals(1, manager.getJournalCount("other"));
		// An unknown key counts zero.
		assertEquals(0, manager.getJournalCount("none"));
	}

	@Test
	public void forwardsNewMessagesWhileTheNetworkSuits() {
		connect();
		List<JMessage> received = new ArrayList<JMessage>();
		List<String> fileIds = new ArrayList<String>();
		// A run every 5 seconds, at most 2 messages per run; each passSeconds(5) below reaches
		// exactly one run.
		long key = manager.configure(5, 2, "trip", (messages, fileId) -> {
			received.addAll(messages);
			fileIds.add(fileId);
		});
		assertTrue(key > 0);
		long journalId = createJournal("trip").getJournalID();
		long otherId = createJournal("other").getJournalID();
		// Timestamps 30, 10 and 20 make message 2 the oldest and message 1 the newest; message 4
		// belongs to journal key "other" and is never forwarded here.
		manager.addMessage(journalId, message(1, 30));
		manager.addMessage(journalId, message(2, 10));
		manager.addMessage(journalId, message(3, 20));
		manager.addMessage(otherId, message(4, 5));

		// No active network: the run finds the network unsuitable and sends nothing.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		passSeconds(5);
		assertTrue("no network, nothing goes", received.isEmpty());

		setNetwork(ConnectivityManager.TYPE_WIFI);
		assertTrue(manager.setPreferredNetworkType(key, StoreAndForwardServiceManager.NETWORK_PREF_CELLULAR));
		passSeconds(5);
		assertTrue("Wi-Fi does not suit cellular", received.isEmpty());

		// 4 and 0 are refused as preferences, and key + 1 names no configuration.
		assertFalse(manager.setPreferredNetworkType(key, 4));
		assertFalse(manager.setPreferredNetworkType(key, 0));
		assertFalse(manager.setPreferredNetworkType(key + 1, StoreAndForwardServiceManager.NETWORK_PREF_WIFI));
		assertTrue(manager.setPreferredNetworkType(key, StoreAndForwardServiceManager.NETWORK_PREF_WIFI));
		passSeconds(5);
		// The limit of 2 takes the two oldest, ids 2 and 3, by timestamp; message 1 stays new.
		assertEquals(Arrays.asList(2L, 3L), messageIds(received));
		assertEquals(Arrays.asList("trip"), fileIds);
		assertEquals(2, manager.getMessageCount(journalId, Status.STATUS_SENT));
		assertEquals(1, manager.getMessageCount(journalId, Status.STATUS_NEW));

		assertTrue(manager.removeConfiguration(key));
		// A second removal finds nothing and returns false.
		assertFalse(manager.removeConfiguration(key));
		// Two intervals pass after removal with no further delivery, and message 1 is still new.
		passSeconds(10);
		assertEquals(2, received.size());
		assertEquals(1, manager.getMessageCount(journalId, Status.STATUS_NEW));
	}

	private static List<Long> messageIds(List<JMessage> messages) {
		List<Long> ids = new ArrayList<Long>();
		for (JMessage message : messages) {
			ids.add(message.getMessageID());
		}
		return ids;
	}
}
