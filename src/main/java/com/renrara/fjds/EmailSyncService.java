/*
 * Runs a background thread that repeatedly picks an email account due for a check, connects to its
 * IMAP inbox and records the application/octet-stream attachments of messages it has not seen yet.
 * The service starts the thread in onCreate and interrupts it in onDestroy, and the thread checks
 * for that interrupt between IMAP steps, which ends its loop. Each account keeps a UID range that
 * is already synced, uidLow to uidHigh. sync searches only outside that range, fetches each new
 * message's body structure, and widens the range one message at a time so a stop midway still
 * saves progress. Attachment rows go through the attachment manager and are announced by a
 * broadcast posted through a Handler.
 */
package com.renrara.fjds;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.renrara.fjds.dao.DAOFactory;
import com.renrara.fjds.dao.EmailAccountManager;
import com.renrara.fjds.dao.EmailAttachmentManager;
import com.renrara.fjds.mail.MessagingException;
import com.renrara.fjds.mail.internet.DecoderUtil;
import com.renrara.fjds.mail.store.ImapResponseParser;
import com.renrara.fjds.mail.store.ImapResponseParser.ImapResponse;
import com.renrara.fjds.mail.store.ImapStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class EmailSyncService extends Service {
	
	private Thread workThread;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is refused; the work thread lives from onCreate to onDestroy.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The application context is passed so the long-lived thread keeps no reference to the
		// service itself.
		workThread = new WorkThread(this.getApplicationContext());
		workThread.start();
	}
	
	@Override
	public void onDestroy() {
		workThread.interrupt();
		super.onDestroy();
	}
	
	/**
	 * Orders UIDs by numeric value, so "9" comes before "10", which string order would reverse.
	 */
	static private class UIDComparator implements Comparator<String> {
		public final static UIDComparator INSTANCE = new UIDComparator();
		@Override
		public int compare(String lhs, String rhs) {
			return (int)(Long.parseLong(lhs) - Long.parseLong(rhs));
		}
	}
	
	static class WorkThread extends Thread {
		
		/**
		 * Created in the constructor, which runs on the thread calling onCreate, so posts from
		 * parseBodyStructure run on that thread's looper rather than on the work thread.
		 */
		private Handler handler = new Handler(); 
		Context context;
		private EmailAccountManager accounts;
		private EmailAttachmentManager attachments;
		
		public WorkThread(Context context) {
			super("EmailSyncWorkThread");
			this.context = context;
			
			accounts = DAOFactory.getEmailAccountManager(context);
			attachments = DAOFactory.getEmailAttachmentManager(context);
		}
		
		@Override
		public void run() {
			EmailAccount account;
			for (;;) {
				account = null;
				long now = System.currentTimeMillis();
				// Takes the first account whose last check is at least 60 seconds from now in
				// either direction, so a clock set back also counts as due. Only one account is
				// synced per pass, then the list is read again.
				for (EmailAccount thisAccount : accounts.getAccounts()) {
					long timeDiff =  Math.abs(now - thisAccount.lastCheck.getTime());
					if (timeDiff >= 60* 1000) {
						account = thisAccount;
						break;
					}
				}
				try {
					if (account != null) {
						sync(account);
					} else {
						// No account is due, so wait a minute; an interrupt here ends the loop
						// through the catch below.
						Thread.sleep(60 * 1000);
					}
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		
		private void sync(EmailAccount emailAccount) throws InterruptedException {
			Account account = new Account(emailAccount.uri);
			String uidLow = emailAccount.uidLow;
			String uidHigh = emailAccount.uidHigh;
			ImapStore.ImapConnection conn = null;
			
			try {
				conn = new ImapStore(account).getConnection();
				checkInterrupted();
				// The untagged "* n EXISTS" reply gives the number of messages in the mailbox;
				// with zero, no search is sent and uids stays empty.
				List<ImapResponse> selectResponse = conn.executeSimpleCommand("SELECT INBOX");
				int messageCount = 0;
				for (ImapResponse response : selectResponse) {
					if (response.mTag == null 
							&& response.size() == 2
							&& ImapResponseParser.equalsIgnoreCase(response.get(1), "EXISTS")) {
						messageCount = response.getNumber(0);
						break;
					}
				}
				checkInterrupted();
				// Search only UIDs outside the range that was already synced
				List<String> uids = new ArrayList<String>();
				if (messageCount > 0) {
					List<ImapResponse> searchResponse;
					// With a saved range, e.g. 100:200, the server returns UIDs below 100 or above
					// 200; without one, sequence numbers 1 to messageCount cover every message.
					if (uidLow != null) {
						searchResponse = conn.executeSimpleCommand(
								String.format("UID SEARCH NOT (UID %s:%s)", uidLow, uidHigh));
					} else {
						searchResponse = conn.executeSimpleCommand(
								String.format("UID SEARCH 1:%s", messageCount));
					}
					for (ImapResponse response : searchResponse) {
						if (response.mTag == null 
								&& ImapResponseParser.equalsIgnoreCase(response.get(0), "SEARCH")) {
							// Element 0 is the word SEARCH; the rest are the UIDs.
							for (int i = 1; i < response.size(); ++i) {
								uids.add(response.getString(i));
							}
							break;
						}
					}
				}
				checkInterrupted();
				List<String> missingUids = null, lowerUids = null, higherUids = null;
				if (uidLow != null) {
					for (String uid : uids) {
						// A UID inside the saved range is logged and left out.
						if (UIDComparator.INSTANCE.compare(uid, uidLow) < 0) {
							if (lowerUids == null) {
								lowerUids = new ArrayList<String>();
							}
							lowerUids.add(uid);
						} else if (UIDComparator.INSTANCE.compare(uid, uidHigh) > 0) {
							if (higherUids == null) {
								higherUids = new ArrayList<String>();
							}
							higherUids.add(uid);
						} else {
							DebugConfig.w("Missing message : " + uid);
							continue;
						}
					}
					uids.clear();
					if (lowerUids != null) {
						Collections.sort(lowerUids, UIDComparator.INSTANCE);
					}
					if (higherUids != null) {
						Collections.sort(higherUids, UIDComparator.INSTANCE);
					}
				} else {
					higherUids = uids;
					Collections.sort(higherUids, UIDComparator.INSTANCE);
				}
				checkInterrupted();
				if (missingUids != null) {
					for (String uid : missingUids) {
						previewMessage(emailAccount.mailAddress, conn, uid);
						checkInterrupted();
					}
				}
				if (lowerUids != null) {
					// Lower UIDs go from highest to lowest so uidLow steps down one message at a
					// time and the range stays contiguous; higher ones go upward for the same
					// reason. Example: range 100:200 and search result 50, 300, 250 give lower
					// [50] and higher [250, 300], ending with range 50:300.
					for (int i = lowerUids.size() - 1; i >= 0; --i) {
						String uid = lowerUids.get(i);
						previewMessage(emailAccount.mailAddress, conn, uid);
						uidLow = uid;
						if (uidHigh == null) {
							uidHigh = uid;
						}
						checkInterrupted();
					}
				}
				if (higherUids != null) {
					// On a first sync every UID lands here; sorted as 3, 5, 9 they set uidLow to 3
					// and move uidHigh from 3 to 9.
					for (String uid : higherUids) {
						previewMessage(emailAccount.mailAddress, conn, uid);
						uidHigh = uid;
						if (uidLow == null) {
							uidLow = uid;
						}
						checkInterrupted();
					}
				}
			} catch (InterruptedException e) {
				// Rethrown so run() stops. Any other error is only printed, and the finally block
				// still closes the connection and saves the range.
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.close();
				}
				// Runs on success, error and interrupt alike, storing the check time and whatever
				// range was reached before the stop.
				accounts.updateSync(emailAccount.mailAddress, new Date(), 
						uidLow, uidHigh);
			}
		}
		
		private void previewMessage(String mailAddress,
				ImapStore.ImapConnection conn, String uid) throws IOException, MessagingException {
			// A message already recorded for this address is not fetched again.
			if (attachments.isMessageExists(mailAddress, uid)) {
				return;
			}
			List<ImapResponse> result = conn.executeSimpleCommand(
					String.format("UID FETCH %s (INTERNALDATE BODYSTRUCTURE)", uid));
			for (ImapResponse response : result) {
				// An untagged reply looks like "* n FETCH (...)": element 1 is FETCH and element 2
				// the data list. The structure is parsed only when both the date and the structure
				// came back.
				if (response.mTag == null && 
						ImapResponseParser.equalsIgnoreCase(response.get(1), "FETCH")) { 
					ImapResponseParser.ImapList fetchList = response.getList(2);
					Date date = fetchList.getKeyedDate("INTERNALDATE");
					ImapResponseParser.ImapList bs = fetchList.getKeyedList("BODYSTRUCTURE");
					if (date != null && bs != null) {
						// Parsing starts with section "TEXT", which a single-part message keeps.
						parseBodyStructure(mailAddress, date, uid, bs, "TEXT");
					}
				}
			}
		}
		
		private void parseBodyStructure(String mailAddress,
				Date date, String uid, ImapResponseParser.ImapList bs,
				String section) throws MessagingException {
			// A multipart structure begins with its child parts as lists, followed by plain values
			// such as the subtype, so the loop stops at the first non-list. Child sections number
			// from 1 and nest with dots: the second part inside the third top-level part is "3.2".
			if (bs.get(0) instanceof ImapResponseParser.ImapList) {
				int count = bs.size();
				for (int i = 0; i < count; ++i) {
					if (bs.get(i) instanceof ImapResponseParser.ImapList) {
						if ("TEXT".equals(section)) {
							parseBodyStructure(mailAddress, date, uid, 
									bs.getList(i), Integer.toString(i + 1));
						} else {
							parseBodyStructure(mailAddress, date, uid, 
									bs.getList(i), section + "." + (i + 1));
						}
					} else {
						break;
					}
				}
			} else {
				// A single part follows the IMAP BODYSTRUCTURE field order: type, subtype,
				// parameter list, id, description, encoding, size in bytes.
				String type = bs.getString(0);
				if ("APPLICATION".equalsIgnoreCase(type)) {
					String subType = bs.getString(1);
					
					ImapResponseParser.ImapList bodyParams = null;
					// The parameter slot may hold NIL instead of a list, so it is read only when
					// it is a list.
					if (bs.get(2) instanceof ImapResponseParser.ImapList) {
						bodyParams = bs.getList(2);
					}
					final String encoding = bs.getString(5);
					final int size = bs.getNumber(6);

					// Only APPLICATION/OCTET-STREAM parts with a NAME parameter are recorded;
					// every other part is ignored.
					if ("OCTET-STREAM".equalsIgnoreCase(subType)) {
						if (bodyParams != null) {
							final String name = bodyParams.getKeyedString("NAME");
							if (name != null) {
								final String realName = DecoderUtil.decodeEncodedWords(name, null);
								// If the account was removed during the sync, this exception
								// reaches the generic catch in sync instead of the attachment
								// being added.
								if (!accounts.existsAccount(mailAddress)) {
									throw new IllegalStateException();
								}
								attachments.addAttachment(mailAddress,
										date, uid, realName, size, encoding, section);
								// The broadcast is sent from the handler's thread and carries the
								// mail address as an extra.
								handler.post(new Runnable() {
									@Override
									public void run() {
										Intent intent = new Intent(
												"com.renrara.fjds.AppIntent.BOARDCAST_EMAIL_ATTACHMENTS");
										intent.putExtra("com.renrara.fjds.AppIntent.KEY_EMAIL_ATTACHMENTS_ADDRESS", mailAddress);
										context.sendBroadcast(intent);
									}
								});
							}
						}
					}
				}
			}
		}
		
		private void checkInterrupted() throws InterruptedException {
			// isInterrupted leaves the flag set; turning it into an exception lets sync unwind and
			// run() leave its loop.
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
		}
	}
}
