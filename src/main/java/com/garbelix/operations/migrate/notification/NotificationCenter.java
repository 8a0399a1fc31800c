/*
 * Keeps an observer list per name; posting looks up the list for the notification's name and calls
 * each observer in the order it was added.
 */
package com.garbelix.operations.migrate.notification;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers each posted notification, on the posting thread, to the observers of its name.
 */
public class NotificationCenter {

    public interface Observer {
        void onNotification(Notification notification);
    }

    private final Map<String, List<Observer>> observers = new ConcurrentHashMap<>();

    public void addObserver(String name, Observer observer) {
        // computeIfAbsent creates the list atomically, so two first adders under one name share
        // one list; an observer added twice is called twice.
        observers.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>()).add(observer);
    }

    public void removeObserver(String name, Observer observer) {
        List<Observer> list = observers.get(name);
        if (list != null) {
            list.remove(observer);
        }
    }

    public void postNotification(Notification notification) {
        List<Observer> list = observers.get(notification.getName());
        if (list != null) {
            // CopyOnWriteArrayList iterates a snapshot, so an observer that removes itself or adds
            // others during delivery does not break the loop; the change applies from the next
            // post.
            for (Observer observer : list) {
                observer.onNotification(notification);
            }
        }
    }
}
