package com.galvotra.LiveClock.widget;

/**
 * The big clock widget; it updates as the small one does, and ClockWidgetService tells them apart
 * by class.
 */
public class BigClockWidget extends SmallClockWidget {
}
