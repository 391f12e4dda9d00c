package com.jalmenix.gkkdmedan.act.act;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.account.AccountProfileFragment;
import com.jalmenix.gkkdmedan.helper.AppUtils;

/**
 * Profile update screen: hosts AccountProfileFragment, which sets RESULT_OK and finishes this
 * activity when the profile is saved.
 */
public class AcctPrfUpdctty extends AppCompatActivity {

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
            AccountProfileFragment profileFragment = new AccountProfileFragment();

            getSupportFragmentManager().beginTransaction()
                    .add(profileFragment)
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
                // Other items (the form's save item) are left to the superclass.
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }
}
