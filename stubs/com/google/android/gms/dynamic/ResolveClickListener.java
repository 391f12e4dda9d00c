// Stand-in for Play services' "resolve" click listener (starts a resolution intent), written from
// this app's calls.
package com.google.android.gms.dynamic;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public final class ResolveClickListener implements View.OnClickListener {
    private final Context context;
    private final Intent intent;

    public ResolveClickListener(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onClick(View view) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // nothing can resolve it
        }
    }
}
