/*
 * Provides the base for the mail tests: one dovecot with four test mailboxes per class, DAO
 * managers cleared before every test, and bounded waits for background work. It also offers an
 * IMAP URI builder for a mailbox, a count of connections to the server that are still open, and a
 * way to read every item from a list's adapter.
 */
package com.renrara.fjds;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.renrara.fjds.mail.Dovecot;
import com.renrara.fjds.mail.store.ImapStore;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared by the mail job tests: one dovecot per class, a fresh DAOFactory per test (its cached
 * managers would keep the previous test's database), and a bounded wait for background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MailTestBase {
	protected static Dovecot dovecot;

	@BeforeClass
	public static void startDovecot() throws Exception {
		// The mailboxes are created once per class, so tests in a class share them and each test
		// delivers its own messages.
		dovecot = new Dovecot("bob@example.com", "carol@example.com", "ann@example.com", "ben@example.com");
	}

	@AfterClass
	public static void stopDovecot() throws Exception {
		// Null when startDovecot failed, so stopping is skipped.
		if (dovecot != null) {
			dovecot.stop();
		}
	}

	@Before
	public void resetDao() throws Exception {
		MainActivityTest.freshDao();
	}

	protected static String uri(String user, String password) {
		return ImapStore.createUri(dovecot.settings(user, password));
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 1000 rounds of 20 ms sleep give the 20 s bound; the main looper is idled before each
		// check so posted results are seen.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** The client connections to dovecot that are still open, as the kernel lists them. */
	protected static int openConnections() throws IOException {
		int open = 0;
		for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" }) {
			for (String line : Files.readAllLines(Paths.get(table))) {
				// Columns are split on whitespace: field 2 is the remote address as hex IP:port,
				// and field 3 is the TCP state.
				String[] row = line.trim().split("\\s+");
				// The port is matched as four upper-case hex digits, e.g. port 143 becomes
				// ":008F". State "01" is an established connection. The header line never matches.
				if (row[2].endsWith(String.format(":%04X", dovecot.port)) && row[3].equals("01")) {
					open++;
				}
			}
		}
		return open;
	}

	protected static List<Object> items(ListView list) {
		List<Object> items = new ArrayList<Object>();
		// Items are read from the adapter, not from child views, so rows scrolled off screen are
		// included.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			items.add(list.getAdapter().getItem(i));
		}
		return items;
	}
}
