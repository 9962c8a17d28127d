/*
 * Confirm handler for the expression input: checks the entered text with WatchMaker's shared
 * parser, then stores it as the expression of the hand on the selected layer. It rebuilds the
 * clock face and shows the text on the target view.
 */
package com.galvotra.LiveClock;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvotra.clock.data.ClockParameters;

import expression.ValueParseException;

final class TextInputConfirmListener implements DialogInterface.OnClickListener {
    
    final WatchMaker watchMaker;
    final EditText   input;
    final View       target;
    
    TextInputConfirmListener(WatchMaker watchMaker, EditText input, View target) {
        this.watchMaker = watchMaker;
        this.input = input;
        this.target = target;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String newValue = input.getText().toString();
        try {
            try {
                // The parse result is discarded; only the check matters, and the raw string is
                // what gets stored.
                WatchMaker.expressionParser.parse(newValue);
            } catch (ValueParseException ex) {
                // On a parse error, the parser's details appear in a left-aligned CustomMessage
                // and the hand stays unchanged.
                Intent intent = new Intent( watchMaker.getApplicationContext() , CustomMessage.class);
                intent.putExtra("msg", ex.getDetails());
                intent.putExtra("gravity", Gravity.LEFT);
                watchMaker.startActivity(intent);
                return;
            }
            ClockParameters clp = watchMaker.clockView.getFaceParameters();
            clp.getHand(watchMaker.selectedLayer).setExpression(newValue);
            watchMaker.clockView.setFaceWithRecreate(clp, false);
            ((TextView) target).setText(newValue);            
        } catch (Exception e) {
            // Any other failure, including a target that is not a TextView, is only printed.
            e.printStackTrace();
        }
    }
}
