/*
 * Keeps a map from notification name to an ordered observer list, guarded by the object's lock.
 * Adding ignores duplicates, and removing under an unknown name does nothing.
 */
package com.garbelix.sdk.notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers each posted notification, on the posting thread, to the observers added under its name.
 */
public class GPCNotificationCenter {

    public interface Observer {
        void onNotification(GPCNotification notification);
    }

    private final Map<String, List<Observer>> observers = new HashMap<>();

    public synchronized void addObserver(String name, Observer observer) {
        List<Observer> list = observers.get(name);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(name, list);
        }
        // contains uses equals, so an observer added twice under one name is still called once per
        // post.
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void removeObserver(String name, Observer observer) {
        List<Observer> list = observers.get(name);
        if (list != null) {
            list.remove(observer);
        }
    }

    public void postNotification(GPCNotification notification) {
        List<Observer> list;
        synchronized (this) {
            list = observers.get(notification.getName());
            // The list is copied inside the lock and observers are called outside it, so an
            // observer can add or remove observers during delivery without disturbing the loop. A
            // name with no observers gives an empty copy.
            list = list == null ? new ArrayList<Observer>() : new ArrayList<>(list);
        }
        for (Observer observer : list) {
            observer.onNotification(notification);
        }
    }
}
