package com.jalmenix.gkkdmedan.act.ap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.account.AccountFragment;
import com.jalmenix.gkkdmedan.act.crt.chact;
import com.jalmenix.gkkdmedan.appview.AppViewFragment;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.model.AppItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The launcher: loads a shop (the extra's view uid, or the home shop) from the server, stores its
 * theme in the preferences and hosts AppViewFragment, which builds the shop's navigation from the
 * public field app. Its toolbar menu leads to the cart headers and to the account page.
 */
public class AppViewActivity extends AppCompatActivity {
    static final String TAG = AppViewActivity.class.getSimpleName();

    /**
     * Read by AppViewFragment when its view is created, so it is set before the fragment is added.
     */
    public AppItem app;

    SessionManager session;
    String viewUid;
    Toolbar toolbar;
    private StringRequest request;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout holds the drawer views that NavigationHelper looks up on this activity.
        setContentView(R.layout.act_app_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getDelegate().getSupportActionBar() != null) {
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(null);
        }
        // Every start fetches the shop, a recreated one too, so that the restored screen shows it again.
        this.viewUid = getIntent().getStringExtra(AppUtils.extraSelectedAppViewId);
        // Without the extra the home shop of this app is shown.
        if (this.viewUid == null) {
            this.viewUid = getString(R.string.app_view_uid);
        }
        if (AppUtils.isNetworkConnected(this)) {
            this.session = new SessionManager(this);
            this.request = new StringRequest(Request.Method.POST, AppUtils.appViewUrl, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    String res = (String) response;
                    Log.d(TAG, String.format("[%s][%s] %s", "app_view", AppUtils.keyResponse, res));
                    try {
                        JSONObject jObj = new JSONObject(res);
                        if (!jObj.getBoolean(AppUtils.keyError)) {
                            if (!jObj.isNull("app")) {
                                app = new AppItem(jObj.getJSONObject("app"), 7);

                                // The theme is written before anything is themed, since
                                // AppUtils.getLayoutColor and SessionManager.isPremium read it.
                                saveTheme();

                                AppUtils.applyThemeBackground(AppViewActivity.this, toolbar);
                                TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
                                toolbarTitle.setText(app.name);
                                // The cart entry depends on app.purchasable.
                                invalidateOptionsMenu();

                                AppViewFragment appViewFragment = new AppViewFragment();
                                if (savedInstanceState == null)
                                    AppViewActivity.this.getSupportFragmentManager().beginTransaction().add(appViewFragment).commit();
                                else
                                    // The fragment restored with a recreated activity was made without app.
                                    AppViewActivity.this.getSupportFragmentManager().beginTransaction().replace(appViewFragment).commit();
                            }
                        } else {
                            String errorMsg = jObj.getString(AppUtils.keyErrorMessage);
                            Log.e(TAG, String.format("[%s][%s] %s", "app_view", AppUtils.valueError, errorMsg));
                            Toast.makeText(AppViewActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, String.format("[%s][%s] %s", "app_view", AppUtils.valueError, error.getMessage()));
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put(AppUtils.keyToken, session.getUserToken());
                    params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                    params.put(AppUtils.keyAppUid, viewUid);
                    return params;
                }
            };
            AppController.getInstance().addToRequestQueue(this.request, "app_view");
        } else {
            Toast.makeText(this, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass adds the items of the hosted fragments.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.own_app_view, menu);
        // The cart is offered only for a shop that sells.
        menu.findItem(R.id.app_view_cart).setVisible(app != null && app.purchasable);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;
            case R.id.app_view_cart:
                startActivity(new Intent(this, chact.class));
                ret = true;
                break;
            case R.id.app_view_account:
                AccountFragment accountFragment = new AccountFragment();
                getSupportFragmentManager().beginTransaction().replace(accountFragment).addToBackStack(accountFragment.getClass().getName()).commit();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The account page writes its own title, so the shop shown again gets its name back.
        if (app != null && findViewById(R.id.app_view) != null)
            ((TextView) findViewById(R.id.toolbar_title)).setText(app.name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another shop's screen may have written its theme in the meantime.
        if (app != null)
            saveTheme();
    }

    private void saveTheme() {
        session.editor.putInt("layout_color", app.header);
        session.editor.putInt("layout_color_custom", app.colorCustom);
        session.editor.putInt("layout_color_custom_flag", app.colorCustomFlag);
        session.editor.putBoolean("layout_premium_flag", app.premium);
        session.editor.commit();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A screen back from a stop that flagged the request before its shop came starts again,
        // and so fetches the shop anew.
        if (app == null && request != null) recreate();
    }

    @Override
    public void onStop() {
        // Flags the pending request so its response is not acted on while the screen is stopped;
        // onRestart starts again a screen still without its shop.
        if (this.request != null)
            this.request.cancel();
        super.onStop();
    }
}
