/*
 * Runs the service's whole life cycle under Robolectric, the way a client app would, and prints
 * each step. The test sets up binding and a connected Wi-Fi network, then through
 * StoreAndForwardServiceManager alone it configures forwarding, creates a journal, adds messages,
 * lets time pass so they are forwarded, acknowledges them, and cleans up.
 */
package com.intel.ita.snf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.intel.ita.snf.doc.JMessage;
import com.intel.ita.snf.doc.Journal;
import com.intel.ita.snf.doc.Response;
import com.intel.ita.snf.lib.Status;
import com.intel.ita.snf.lib.StoreAndForwardService;
import com.intel.ita.snf.lib.StoreAndForwardServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the back end and uses it as a client app would: mvn test -Dtest=StoreAndForwardExample
 */
@RunWith(RobolectricTestRunner.class)
public class StoreAndForwardExample {

	@Test
	public void run() {
		// The host's part: the system binds the service that the manifest declares for the action,
		// the device has a connected Wi-Fi network, and time passes on the main looper.
		Application app = RuntimeEnvironment.getApplication();
		// The action the manifest declares for the service; the component is resolved from the
		// package manager, so the lookup fails if no service declares the action.
		Intent intent = new Intent("com.intel.ita.snf.SNF");
		ComponentName component = new ComponentName(app,
				app.getPackageManager().queryIntentServices(intent, 0).get(0).serviceInfo.name);
		// Hands the service's real binder to any bindService call for this component, so the
		// manager's binding reaches StoreAndForwardService.
		shadowOf(app).setComponentNameAndServiceForBindService(component,
				Robolectric.setupService(StoreAndForwardService.class).onBind(intent.setComponent(component)));
		// A connected Wi-Fi network lets isNetworkSuitable return true under the default
		// preference, so forwarding is not held back.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Looper looper = Looper.getMainLooper();

		// The client app's part, through StoreAndForwardServiceManager alone.
		StoreAndForwardServiceManager manager = new StoreAndForwardServiceManager(app);
		manager.initServiceConnection(connected -> System.out.println("Service connected: " + connected));
		// Binding is delivered through the main looper; idling it runs the connection callback
		// before the manager is used.
		shadowOf(looper).idle();

		List<JMessage> forwarded = new ArrayList<JMessage>();
		// A run every 2 seconds, at most 10 messages per run, for journals with key "trip", the
		// key of the journal created below.
		long configId = manager.configure(2, 10, "trip", (messages, fileId) -> {
			System.out.println("Forwarded for " + fileId + ": " + messages);
			forwarded.addAll(messages);
		});
		System.out.println("Configuration key: " + configId);

		Journal journal = manager.createJournal("trip");
		long journalId = journal.getJournalID();
		System.out.println("Journal created: " + journal);
		// Three messages, ids 1 to 3, all new.
		for (int id = 1; id <= 3; id++) {
			manager.addMessage(journalId, new JMessage(0, System.currentTimeMillis(), id, "reading " + id,
					Status.STATUS_NEW, 1, ""));
		}
		printCounts(manager, journalId);

		// Two seconds reach the first scheduled run; the three new messages are fewer than the
		// limit of 10, so all go to the callback and are marked sent.
		shadowOf(looper).idleFor(Duration.ofSeconds(2));
		printCounts(manager, journalId);

		List<Response> acks = new ArrayList<Response>();
		for (JMessage message : forwarded) {
			// Each forwarded message is answered by its id with an acknowledgement.
			acks.add(new Response(message.getMessageID(), Status.STATUS_ACK));
		}
		System.out.println("Acknowledged: " + manager.responseJournalMessage(journalId, acks));
		printCounts(manager, journalId);

		System.out.println("Metadata updated: " + manager.updateMetaData(journalId, "trip", "route 9"));
		System.out.println("Journals of trip: " + manager.getAllJournals("trip"));
		System.out.println("Journal count of trip: " + manager.getJournalCount("trip"));

		manager.removeJournal(journalId);
		System.out.println("After removal, journal count of trip: " + manager.getJournalCount("trip"));

		manager.deInitServiceConnection();
		System.out.println("Bound after disconnect: " + manager.isBoundToService());
	}

	/**
	 * A null status counts every message of the journal; each other call counts one status.
	 */
	private static void printCounts(StoreAndForwardServiceManager manager, long journalId) {
		System.out.println("Messages: " + manager.getMessageCount(journalId, null)
				+ ", new: " + manager.getMessageCount(journalId, Status.STATUS_NEW)
				+ ", sent: " + manager.getMessageCount(journalId, Status.STATUS_SENT)
				+ ", acknowledged: " + manager.getMessageCount(journalId, Status.STATUS_ACK));
	}
}
