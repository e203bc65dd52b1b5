/*
 * Holds one process-wide instance with three Rx PublishSubjects that signal bank updates. The
 * subjects carry no value and replay nothing, so a subscriber sees only events emitted after it
 * subscribes. Any code holding a subject can both emit and subscribe.
 */
package com.torromex.rupee.controller.core;

import rx.subjects.PublishSubject;

public class EventManager {
    private static EventManager instance;

    private PublishSubject<Void> bankUdpdated;
    private PublishSubject<Void> bankUdpdatedPPS;
    private PublishSubject<Void> bankUdpdatedCapacity;


    static {
        // Created once when the class loads, so getInstance never returns null.
        instance = new EventManager();
    }

    public EventManager() {
        bankUdpdated = PublishSubject.create();
        bankUdpdatedPPS = PublishSubject.create();
        bankUdpdatedCapacity = PublishSubject.create();
    }

    public PublishSubject<Void> getBankUdpdatedEvent() {
        return bankUdpdated;
    }

    public PublishSubject<Void> getBankUdpdatedPPSEvent() {
        return bankUdpdatedPPS;
    }

    public PublishSubject<Void> getBankUdpdatedCapacityEvent() {
        return bankUdpdatedCapacity;
    }

    public static EventManager getInstance() {
        return instance;
    }
}
