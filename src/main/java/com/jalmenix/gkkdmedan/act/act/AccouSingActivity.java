package com.jalmenix.gkkdmedan.act.act;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.account.AccountSettingFragment;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.model.UserProfile2;

/**
 * Account settings screen: hosts AccountSettingFragment (shipping address and password tabs) and
 * the province, city and district pickers that the address tab replaces into it.
 */
public class AccouSingActivity extends AppCompatActivity {

    /**
     * Public, so the hosted fragments can read or set it directly; the address tab fills it and the
     * pickers edit it in place. Nothing in this activity assigns it.
     */
    public UserProfile2 accountInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_def);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getDelegate().getSupportActionBar() != null) {
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(null);
            AppUtils.applyThemeBackground(this, toolbar);
        }

        // Add the fragment only on first creation, not on restore
        if (savedInstanceState == null) {
            AccountSettingFragment settingFragment = new AccountSettingFragment();

            getSupportFragmentManager().beginTransaction()
                    .add(settingFragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home item behaves like the back key.
                onBackPressed();
                break;
            default:
                // Other items (the forms' save item) are left to the superclass.
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }
}
