package com.jalmenix.gkkdmedan.act.crt;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.cart.CartFragment2;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.model.Order;

/**
 * Purpose        Class used for cart act
 */
public class ctact extends AppCompatActivity {

    // -- Order Header -- //
    public Order header;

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
        // brings it back itself.
        if (savedInstanceState == null) {
            // Fragment
            CartFragment2 cartFragment = new CartFragment2();
            getSupportFragmentManager().beginTransaction()
                    .add(cartFragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow behaves the same as the back button, returning to the
            // previous screen.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
