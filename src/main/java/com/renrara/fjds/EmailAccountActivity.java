/*
 * Fills one list from the account store, accounts first and providers after, and rebuilds it
 * whenever the accounts broadcast arrives. A tap packs the item's fields into a Bundle and opens
 * EmailAccountMiscActivity. The receiver lives from onCreate to onDestroy.
 */
package com.renrara.fjds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrara.fjds.analytics.Analytics;
import com.renrara.fjds.dao.DAOFactory;
import com.renrara.fjds.mail.MessagingException;
import com.renrara.fjds.mail.ServerSettings;
import com.renrara.fjds.mail.store.ImapStore;

/**
 * Lists the stored mail accounts, then the mail providers. Tapping an account edits it, tapping a
 * provider adds an account of that provider.
 */
public class EmailAccountActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Holds EmailAccount and EmailProvider items mixed; getView and onItemClick tell them apart
	 * with instanceof.
	 */
	private ArrayAdapter<Object> adapter;
	
	private BroadcastReceiver accountsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateItems();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_account);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Resource id 0 is never used, because getView inflates its own two-line row.
		adapter = new ArrayAdapter<Object>(this, 0) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = convertView;
				if (v == null) {
					v = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
				}
				TextView title = (TextView) v.findViewById(android.R.id.text1);
				TextView summary = (TextView) v.findViewById(android.R.id.text2);
				Object item = getItem(position);
				// Anything that is not an account is cast to EmailProvider, so no other type may
				// be added to the adapter.
				if (item instanceof EmailAccount) {
					EmailAccount account = (EmailAccount) item;
					title.setText(account.nickname);
					summary.setText(account.mailAddress);
					// Visibility is set in both branches because a recycled row may come from the
					// other kind.
					summary.setVisibility(View.VISIBLE);
				} else {
					title.setText(((EmailProvider) item).showName);
					summary.setVisibility(View.GONE);
				}
				return v;
			}
		};
		ListView list = (ListView) findViewById(R.id.email_account_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		updateItems();
		
		// Any broadcast with this action rebuilds the list.
		registerReceiver(accountsReceiver, new IntentFilter("com.renrara.fjds.AppIntent.BOARDCAST_EMAIL_ACCOUNTS"));
	}
	
	private void updateItems() {
		// Clearing first keeps repeated refreshes from duplicating items.
		adapter.clear();
		adapter.addAll(DAOFactory.getEmailAccountManager(this).getAccounts());
		// The cast spreads the provider array as separate items after the accounts.
		adapter.addAll((Object[]) EmailProvider.values());
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		Bundle args = new Bundle();
		if (item instanceof EmailAccount) {
			EmailAccount account = (EmailAccount) item;
			// Editing an account passes its address and nickname, plus the password, host, port
			// and security decoded from its URI.
			args.putString(EmailAccountMiscActivity.KEY_MAIL_ADDRESS, account.mailAddress);
			args.putString(EmailAccountMiscActivity.KEY_MAIL_NICKNAME, account.nickname);
			try {
				// If the stored URI cannot be decoded, the exception is logged and the next screen
				// opens with the address and nickname only.
				ServerSettings settings = ImapStore.decodeUri(account.uri);
				args.putString(EmailAccountMiscActivity.KEY_MAIL_PASSWORD, settings.password);
				args.putString(EmailAccountMiscActivity.KEY_MAIL_IMAP_HOST, settings.host);
				args.putInt(EmailAccountMiscActivity.KEY_MAIL_IMAP_PORT, settings.port);
				args.putSerializable(EmailAccountMiscActivity.KEY_MAIL_IMAP_SECURITY, settings.connectionSecurity);
			} catch (MessagingException e) {
				DebugConfig.w(e);
			}
		} else {
			EmailProvider provider = (EmailProvider) item;
			// A new account starts from the provider's address postfix, host and security, with no
			// port.
			args.putString(EmailAccountMiscActivity.KEY_MAIL_ADDRESS_POSTFIX, provider.postfix);
			args.putString(EmailAccountMiscActivity.KEY_MAIL_IMAP_HOST, provider.imapHost);
			args.putSerializable(EmailAccountMiscActivity.KEY_MAIL_IMAP_SECURITY, provider.security);
			// Advanced fields are hidden for every provider except Other.
			args.putBoolean(EmailAccountMiscActivity.KEY_MAIL_HIDE_ADVANCE, provider != EmailProvider.Other);
		}
		Intent intent = new Intent(this, EmailAccountMiscActivity.class);
		intent.putExtras(args);
		startActivity(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Analytics.onActivityStart(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onActivityResume(this);
	}
	
	@Override
	protected void onPause() {
		Analytics.onActivityPause(this);
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		Analytics.onActivityStop(this);
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it the activity would leak the
		// receiver.
		unregisterReceiver(accountsReceiver);
		super.onDestroy();
	}
}
