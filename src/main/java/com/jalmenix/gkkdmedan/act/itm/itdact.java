/*
 * Hosts an ItemDiscussionFragment under the act_def layout's toolbar, which onCreate turns into
 * the action bar with the up button shown and no title.
 */
package com.jalmenix.gkkdmedan.act.itm;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.blog.ItemDiscussionFragment;
import com.jalmenix.gkkdmedan.helper.AppUtils;

public class itdact extends AppCompatActivity {
	@Override protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_def);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// The up button, cleared title and theme background are set only when the toolbar became
		// the action bar.
		if (getDelegate().getSupportActionBar() != null) {
			getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			setTitle(null);
			AppUtils.applyThemeBackground(this, toolbar);
		}
		// Added on a first start only; on recreation the fragment manager restores it.
		if (savedInstanceState == null) {
			ItemDiscussionFragment itemDiscussionFragment = new ItemDiscussionFragment();
			getSupportFragmentManager().beginTransaction().add(itemDiscussionFragment).commit();
		}
	}
}
