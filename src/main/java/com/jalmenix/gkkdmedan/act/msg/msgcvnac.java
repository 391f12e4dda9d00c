package com.jalmenix.gkkdmedan.act.msg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.chat.ChatFragment;
import com.jalmenix.gkkdmedan.helper.AppUtils;

/**
 * Conversation screen that reloads its chat fragment whenever a message broadcast arrives.
 */
public class msgcvnac extends AppCompatActivity {
	private BroadcastReceiver receiver;

	@Override protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_def_ctr);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getDelegate().getSupportActionBar() != null) {
			getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			setTitle(null);
			AppUtils.applyThemeBackground(this, toolbar);
		}
		// Every start, a recreated one too, puts a new chat fragment in place of any restored one,
		// so that the receiver reloads the fragment on screen.
		final ChatFragment chat = new ChatFragment();
		getSupportFragmentManager().beginTransaction().replace(chat).commit();
		// reload the conversation whenever a message broadcast arrives
		this.receiver = new BroadcastReceiver() {
			@Override public final void onReceive(final Context context,
					final Intent intent) {
				chat.loadMessages();
			}
		};
	}

	@Override protected void onStart() {
		super.onStart();
		// The receiver holds the chat fragment it reloads; it is registered while the screen is
		// started and unregistered in onStop.
		registerReceiver(this.receiver, new IntentFilter(AppUtils.keyMessageBroadcast));
	}

	@Override public boolean onOptionsItemSelected(final MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
			case android.R.id.home: onBackPressed(); ret = true; break;
			default: ret = super.onOptionsItemSelected(item); break;
		}
		return ret;
	}

	@Override protected void onStop() {
		// The receiver stays for the next onStart, which registers it again.
		if (this.receiver != null) {
			unregisterReceiver(this.receiver);
		}
		super.onStop();
	}
}
