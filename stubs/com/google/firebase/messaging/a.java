// Stand-in for FirebaseMessaging (com.google.firebase.messaging.FirebaseMessaging), written from this
// app's calls: topic subscriptions are only remembered (in memory). No network.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class a {
    private static final a instance = new a();

    private final Set<String> topics = new LinkedHashSet<>();

    /** getInstance(). */
    public static a a() {
        return instance;
    }

    /** subscribeToTopic(topic). */
    public synchronized void a(String topic) {
        topics.add(topic);
    }

    /** The topics subscribed so far. */
    public synchronized Set<String> getSubscribedTopics() {
        return new LinkedHashSet<>(topics);
    }
}
