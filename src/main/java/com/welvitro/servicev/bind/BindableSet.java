package com.welvitro.servicev.bind;

import groovy.util.ObservableSet;

/**
 * An observable set that follows another one: once bound, it holds the same elements and fires
 * its own events whenever the source changes.
 */
public class BindableSet<T> extends ObservableSet<T> {

    public void bind(ObservableSet<T> source) {
        addAll(source);
        source.addPropertyChangeListener(event -> {
            retainAll(source);
            addAll(source);
        });
    }
}
