/*
 * Shows OrderAcceptedPaymentFragment under the shared act_def layout. onCreate installs the
 * layout's toolbar as the action bar with an up arrow and no title, then adds the fragment once,
 * and onOptionsItemSelected maps the up arrow to a back press.
 */
package com.jalmenix.gkkdmedan.act.ord;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.order.OrderAcceptedPaymentFragment;
import com.jalmenix.gkkdmedan.helper.AppUtils;

public class ordacpac extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_def);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // If no action bar is present, the up arrow, the cleared title and the theme background
        // are all skipped together.
        if (getDelegate().getSupportActionBar() != null) {
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle(null);
            AppUtils.applyThemeBackground(this, toolbar);
        }

        // Add the fragment only on first creation, not on restore
        if (savedInstanceState == null) {
            OrderAcceptedPaymentFragment orderAcceptedFragment = new
                    OrderAcceptedPaymentFragment();

            getSupportFragmentManager().beginTransaction()
                    .add(orderAcceptedFragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so the home case reports the click as consumed; only other items take the
        // superclass's answer.
        boolean retVal = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                retVal =  super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }
}
