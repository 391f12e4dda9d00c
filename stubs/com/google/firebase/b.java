// Stand-in for FirebaseOptions (com.google.firebase.FirebaseOptions) and its Builder, written from
// this app's calls: plain value holders.
package com.google.firebase;

public final class b {
    public final String applicationId;
    public final String apiKey;
    public final String databaseUrl;
    public final String gaTrackingId;
    public final String gcmSenderId;
    public final String storageBucket;
    public final String projectId;

    public b(String applicationId, String apiKey, String databaseUrl, String gaTrackingId,
             String gcmSenderId, String storageBucket, String projectId, byte unused) {
        this.applicationId = applicationId;
        this.apiKey = apiKey;
        this.databaseUrl = databaseUrl;
        this.gaTrackingId = gaTrackingId;
        this.gcmSenderId = gcmSenderId;
        this.storageBucket = storageBucket;
        this.projectId = projectId;
    }

    /** FirebaseOptions.Builder: a = apiKey, b = applicationId, c..g = the other options. */
    public static final class a {
        public String a;
        public String b;
        public String c;
        public String d;
        public String e;
        public String f;
        public String g;
    }
}
