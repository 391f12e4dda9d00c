package com.jalmenix.gkkdmedan.act.crt;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.cart.ServiceFormFragment;
import com.jalmenix.gkkdmedan.helper.AppUtils;

/**
 * Purpose        Class used for service form
 */
public class csact extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_def);

        // Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getDelegate().getSupportActionBar() != null) {
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(null);

            AppUtils.applyThemeBackground(this, toolbar);
        }

        // The fragment is added only on a fresh start. After a restore, the fragment manager
        // recreates it, so adding it here again would produce a duplicate.
        if (savedInstanceState == null) {
            // Fragment
            ServiceFormFragment serviceFormFragment = new ServiceFormFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(serviceFormFragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow behaves the same as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
