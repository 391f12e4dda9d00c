package com.jalmenix.gkkdmedan.act.itm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.blog.BlogFragment;
import com.jalmenix.gkkdmedan.blog.ProductFragment;
import com.jalmenix.gkkdmedan.blog.ServiceViewFragment;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.model.Product;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Hosts the view of one item fetched from the server; the layout holds a single fragment chosen
 * from the item's type.
 */
public class ItmVActivity extends AppCompatActivity {
	static final String TAG = ItmVActivity.class.getSimpleName();

	public Product item;
	/** The item as the server sent it, kept with the screen's state for a recreated screen. */
	private JSONObject itemData;

	SessionManager session;
	String codename, listId, viewUid;
	private StringRequest request;

	@Override protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_def);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getDelegate().getSupportActionBar() != null) {
			getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			setTitle(null);
			AppUtils.applyThemeBackground(this, toolbar);
		}
		// A recreated screen gets back the item that its restored fragment reads; only a screen
		// without one (a fresh start, or the reply had not come) fetches it and adds a fragment.
		if (savedInstanceState != null && savedInstanceState.getString("item") != null) {
			try {
				this.itemData = new JSONObject(savedInstanceState.getString("item"));
				this.item = new Product(this.itemData, 6);
			} catch (JSONException e) { e.printStackTrace(); }
		}
		if (this.item == null) {
			Intent intent = getIntent();
			this.viewUid = intent.getStringExtra(AppUtils.extraSelectedListViewId);
			// A view id, when present, takes precedence; codename and list id are read only
			// without it, so exactly one way of identifying the item reaches the server.
			if (this.viewUid == null) {
				this.codename = intent.getStringExtra(AppUtils.extraSelectedAppCodename);
				this.listId = intent.getStringExtra(AppUtils.extraSelectedListNumberId);
			}
			if (AppUtils.isNetworkConnected(this)) {
				this.session = new SessionManager(this);
				this.request = new StringRequest(Request.Method.POST, AppUtils.itemViewUrl,
						new Response.Listener() {
					@Override public final void onResponse(final Object response) {
						String res = (String) response;
						Log.d(ItmVActivity.TAG, String.format(
								"[%s][%s] %s", "view_item", AppUtils.keyResponse, res));
						try {
							JSONObject jObj = new JSONObject(res);
							// The item is shown only when the error flag is false and "item" is
							// present and not null; otherwise nothing is added and the screen
							// stays empty.
							if (!jObj.getBoolean(AppUtils.keyError)) {
								if (!jObj.isNull("item")) {
									ItmVActivity.this.itemData = jObj.getJSONObject("item");
									ItmVActivity.this.item = new Product(
											ItmVActivity.this.itemData,
											6);
									// pick the view fragment by item type, unknown types fall back to ProductFragment
									Fragment viewFragment;
									if (ItmVActivity.this.item.type == 0) {
										viewFragment = new ProductFragment();
									} else if (ItmVActivity.this.item.type == 1) {
										viewFragment = new ServiceViewFragment();
									} else if (ItmVActivity.this.item.type == 2) {
										viewFragment = new BlogFragment();
									} else {
										viewFragment = new ProductFragment();
									}
									// The fragment is added after the response arrives, so it is
									// created only once the item field is filled.
									ItmVActivity.this.getSupportFragmentManager().beginTransaction()
											.add(viewFragment).commit();
								}
							} else {
								String errorMsg = jObj.getString(AppUtils.keyErrorMessage);
								Log.e(ItmVActivity.TAG, String.format(
										"[%s][%s] %s",
										"view_item", AppUtils.valueError, errorMsg));
								Toast.makeText(ItmVActivity.this,
										errorMsg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) { e.printStackTrace(); }
					}
				}, new Response.ErrorListener() {
					@Override public final void onErrorResponse(final VolleyError error) {
						Log.e(ItmVActivity.TAG, String.format(
								"[%s][%s] %s", "view_item", AppUtils.valueError,
								error.getMessage()));
					}
				}) {
					// The token and display language are always sent; the item is identified
					// either by view_uid or by codename plus list_id, mirroring the choice made in
					// onCreate.
					@Override protected final Map<String, String> getParams() {
						Map<String, String> params = new HashMap<>();
						params.put(AppUtils.keyToken, ItmVActivity.this.session.getUserToken());
						params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
						if (ItmVActivity.this.viewUid == null) {
							params.put("codename", ItmVActivity.this.codename);
							params.put("list_id", ItmVActivity.this.listId);
						} else {
							params.put("view_uid", ItmVActivity.this.viewUid);
						}
						return params;
					}
				};
				AppController.getInstance().addToRequestQueue(this.request, "view_item");
			} else {
				Toast.makeText(this, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override public boolean onOptionsItemSelected(final MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
			case android.R.id.home: onBackPressed(); ret = true; break;
			default: ret = super.onOptionsItemSelected(item); break;
		}
		return ret;
	}

	@Override protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// The item goes with the screen's state, with its like as it stands now.
		if (this.itemData != null) {
			try {
				outState.putString("item", this.itemData.put("flag_like", this.item.flagLike ? 1 : 0).toString());
			} catch (JSONException e) { e.printStackTrace(); }
		}
	}

	@Override protected void onRestart() {
		super.onRestart();
		// A screen back from a stop that flagged the request before its item came starts again,
		// and so fetches the item anew.
		if (this.item == null && this.request != null)
			recreate();
	}

	@Override public void onStop() {
		// Flags the pending request when the screen stops so its response is not acted on while
		// the activity is stopped or gone; onRestart starts again a screen still without its item.
		if (this.request != null)
			this.request.cancel();
		super.onStop();
	}
}
