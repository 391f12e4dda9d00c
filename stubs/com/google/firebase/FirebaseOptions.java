// Stand-in for FirebaseOptions (com.google.firebase.FirebaseOptions) and its Builder, written from
// this app's calls: plain value holders.
package com.google.firebase;

/**
 * Unlike the Firebase class, which has a non-public constructor, getters and a Builder with
 * setters and build(), this stub exposes public fields and checks nothing.
 */
public final class FirebaseOptions {
    public final String applicationId;
    public final String apiKey;
    public final String databaseUrl;
    public final String gaTrackingId;
    public final String gcmSenderId;
    public final String storageBucket;
    public final String projectId;

    public FirebaseOptions(String applicationId, String apiKey, String databaseUrl, String gaTrackingId,
             String gcmSenderId, String storageBucket, String projectId) {
        this.applicationId = applicationId;
        this.apiKey = apiKey;
        this.databaseUrl = databaseUrl;
        this.gaTrackingId = gaTrackingId;
        this.gcmSenderId = gcmSenderId;
        this.storageBucket = storageBucket;
        this.projectId = projectId;
    }

    /** FirebaseOptions.Builder. */
    public static final class Builder {
        public String apiKey;
        public String applicationId;
        public String databaseUrl;
        public String gaTrackingId;
        public String gcmSenderId;
        public String storageBucket;
        public String projectId;
    }
}
