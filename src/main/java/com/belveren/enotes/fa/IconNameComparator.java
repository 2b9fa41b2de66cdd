/*
 * Compares names in natural String order, so "Zebra" sorts before "apple"; any element that is not
 * an IconEntry fails the cast.
 */
package com.belveren.enotes.fa;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// Orders icon entries by name.
public final class IconNameComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t1, T t2) {
        return ComparisonsKt.compareValues(((FaActivity.IconEntry) t1).getName(), ((FaActivity.IconEntry) t2).getName());
    }
}
