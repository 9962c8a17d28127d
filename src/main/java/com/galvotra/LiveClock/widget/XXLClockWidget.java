package com.galvotra.LiveClock.widget;

/**
 * The extra-large clock widget; it updates as the small one does, and ClockWidgetService tells them apart
 * by class.
 */
public class XXLClockWidget extends SmallClockWidget {
}
