// Stand-in for FirebaseInstanceIdService (com.google.firebase.iid.FirebaseInstanceIdService), written
// from this app's calls: a plain Service; starting it calls onTokenRefresh().
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** onTokenRefresh. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start calls onTokenRefresh, while Firebase calls it only when the token changes.
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
