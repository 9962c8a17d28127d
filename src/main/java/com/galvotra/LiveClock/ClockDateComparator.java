/*
 * Orders clockEntries indexes newest first by comparing each entry's created string (field 7),
 * with the arguments swapped to make the order descending.
 */
package com.galvotra.LiveClock;

import java.util.Comparator;

final class ClockDateComparator implements Comparator {
    final ClockListFetchThread fetchThread;
    
    ClockDateComparator(ClockListFetchThread fetchThread) {
        this.fetchThread = fetchThread;
    }
    
    @Override
    public final int compare(Object o1, Object o2) {
        Integer i1 = (Integer)o1;
        Integer i2 = (Integer)o2;
        // An empty created string, stored when the field is missing, sorts below any non-empty
        // text and so lands last.
        return fetchThread.gallery.clockEntries.get(i2)[7].compareTo(this.fetchThread.gallery.clockEntries.get(i1)[7]);
    }
}
