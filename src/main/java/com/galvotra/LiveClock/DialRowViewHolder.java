/*
 * Caches the three child views of a number-and-position row so a recycled row skips findViewById.
 */
package com.galvotra.LiveClock;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

final class DialRowViewHolder
{
	CheckBox cbEnabled;
	EditText etNumber;
	TextView tvPos;
}
