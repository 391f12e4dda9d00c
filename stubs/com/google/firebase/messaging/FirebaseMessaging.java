// Stand-in for FirebaseMessaging (com.google.firebase.messaging.FirebaseMessaging), written from this
// app's calls: topic subscriptions are only remembered (in memory). No network.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    /** getInstance(). */
    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /** subscribeToTopic(topic). */
    public synchronized void subscribeToTopic(String topic) {
        // Any string is kept, null included, while Firebase rejects names outside its topic name
        // pattern.
        topics.add(topic);
    }

    /** The topics subscribed so far. */
    public synchronized Set<String> getSubscribedTopics() {
        return new LinkedHashSet<>(topics);
    }
}
