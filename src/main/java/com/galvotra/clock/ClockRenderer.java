package com.galvotra.clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.galvotra.clock.data.BoxParameters;
import com.galvotra.clock.data.ClockParameters;
import com.galvotra.clock.data.DialParameters;
import com.galvotra.clock.data.ElementParameters;
import com.galvotra.clock.data.ExtraParameters;
import com.galvotra.clock.data.HandParameters;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * <p>This class contains the basic code for rendering each type of element
 * that appears on the clock face. The elements of a theme are stored in an
 * array at the index of their layer, and the draw methods draw them in a
 * single pass, from the first array position to the last.</p>
 */

public final class ClockRenderer {
    /**
     * Both calendars are reused on every frame and re-pointed at the current time in draw(), so no
     * Calendar is allocated per redraw.
     */
    private final Calendar primaryCalendar = Calendar.getInstance();
    private final Calendar secondaryCalendar = Calendar.getInstance();
    /**
     * Indexed by layer number, so a layer must lie in 0..39; a larger layer throws
     * ArrayIndexOutOfBoundsException while loading. Empty slots stay null and are skipped when
     * drawing.
     */
    private ClockElement[] elements = new ClockElement[40];
    private final Matrix transform = new Matrix();
    private boolean smoothMotion = true; /*
										 * indicates whether the motion of hand
										 * should be continuous
										 */
    private static long lastDrawTime = 0; // timing for redraws
    /**
     * Kept so that setTransform can scale about the clock center, offset by the translation.
     */
    float originX = 0.0f, originY = 0.0f, angle = 0.0f;
    protected Context context = null;
    private String name = ""; // the theme name

    private int highlightIndex = -1; // the index of the element under
    // adjustment

    /*
     * Constructor Parameter context The activity context
     */
    public ClockRenderer(Context context) {
        this.context = context;
    }

    /*
     * Sets up the parameters for displaying elements Parameter The theme
     * parameters Returns Whether the assets were loaded successfully
     */
    public final boolean loadParameters(ClockParameters params) {

        return this.loadParameters(params, false);
    }

    /**
     * Rebuilds the element table from the theme. A null params leaves the current elements
     * untouched and still reports success.
     */
    public final boolean loadParameters(ClockParameters params, boolean showGuide) {
        boolean success = true; // indicates whether assets were correctly
        // loaded

        if (params == null)
            success = true;
        else {
            // Existing elements are reset before the array is replaced, so the old theme gets to
            // release its state.
            this.resetElements();
            this.name = params.getThemeName();
            elements = new ClockElement[40];
            // Elements share slots by layer, so a later element with the same layer overwrites an
            // earlier one.
            for (ElementParameters param : params.getElements()) {
                if (param == null)
                    continue;

                // Hidden layers are left null, so they are never positioned or drawn.
                if (!params.isElementVisible(param.getLayer()))
                    continue;

                if (param instanceof DialParameters) {
                    this.elements[param.getLayer()] = new DialRenderer(new ClockPainter()).loadParameters((DialParameters) param);
                }
                else

                    if (param instanceof ExtraParameters) {
                        this.elements[param.getLayer()] = new TextElement(new ClockPainter())
                                .configure(context, (ExtraParameters) param, showGuide);
                    }

                    else if (param instanceof HandParameters) {
                        ClockHand hand = new ClockHand(new ClockPainter());

                        // success is placed on the right of && so that every hand is still loaded
                        // after an earlier one has failed.
                        success = hand.applyParameters(context, (HandParameters) param, showGuide) && success;
                        this.elements[param.getLayer()] = hand;
                    }

                    else if (param instanceof BoxParameters) {
                        BoxRenderer box = new BoxRenderer();

                        // A failed box is still stored and drawn; only the returned flag reports
                        // the failure.
                        success = box.applyParameters(context, (BoxParameters) param) && success;
                        this.elements[param.getLayer()] = box;
                    }

            }
            // The new elements take the origin kept by setOrigin.
            this.setOrigin(this.originX, this.originY, this.angle);
        }

        return success;
    }

    /*
     * Resets the current theme
     */
    public final void resetElements() {

        if (elements != null) {
            for (ClockElement element : elements)
                if (element != null)
                    element.reset();
        }
    }

    /*
     * Sets the whether the motion of the hand should be continuous setEnabled
     * The smoothMotion is true if the motion is continuous
     */
    public final void setSmoothMotion(boolean setEnabled) {

        this.smoothMotion = setEnabled;
    }

    /*
     * Sets the origin of the coordinate origin xPoint The x-coordinate of the
     * origin yPoint The y-coordinate of the origin alpha The third value
     * passed on to the position of each element
     */
    public final void setOrigin(float xPoint, float yPoint, float alpha) {
        // The origin is kept so that elements loaded later and setTransform can use it. Elements
        // already present are re-positioned at once.
        this.originX = xPoint;
        this.originY = yPoint;
        this.angle = alpha;

        if (this.elements != null) {
            for (ClockElement element : this.elements)
                if (element != null)
                    element.setPosition(this.originX, this.originY, this.angle);
        }
    }

    /*
     * Sets the transform for offset and scaling offsetX, offsetY The offset
     * scaleX, scaleY The scaling factors about the center of the clock
     */
    public final void setTransform(int offsetX, int offsetY, float scaleX, float scaleY) {
        // The translate is applied first and the scale second, about the shifted center. For
        // example, an offset of (10,0), scale 2 and origin (100,100) give a pivot of (110,100).
        this.transform.reset();
        this.transform.setTranslate(offsetX, offsetY);
        this.transform.postScale(scaleX, scaleY, offsetX + this.originX, offsetY + this.originY);
    }

    /*
     * Resets the current transform
     */
    public final void resetTransform() {
        this.transform.reset();
    }

    /*
     * Draws all the elements of a theme at the current time Parameter canvas
     * The canvas object to draw on timeZone The time zone of the secondary
     * time, and of the primary time when overLap is set highlightIndex The
     * index of the element to be highlighted, or -2 to highlight all stopHour
     * Whether drawing should stop after one second
     */
    public final void draw(Canvas canvas, TimeZone timeZone, String date, boolean showDate, boolean overLap,
                           boolean overLap2, boolean showDate2, int highlightIndex, boolean stopHour) {
        if (canvas != null) {
            // With overLap set, both calendars show the given zone; otherwise the primary calendar
            // follows the device default.
            if (overLap)
                this.primaryCalendar.setTimeZone(timeZone);

            else
                this.primaryCalendar.setTimeZone(TimeZone.getDefault());

            this.secondaryCalendar.setTimeZone(timeZone);
            this.primaryCalendar.setTimeInMillis(System.currentTimeMillis());
            this.secondaryCalendar.setTimeInMillis(System.currentTimeMillis());
            this.drawElements(canvas, date, showDate, this.primaryCalendar, this.secondaryCalendar, overLap, overLap2,
                    showDate2, highlightIndex, stopHour);
        }
    }

    /*
     * Draws all elements of the theme Parameter canvas The canvas object to
     * draw on primaryTime The primary time to be drawn secondaryTime The
     * secondary time to be drawn highLight The index of the element to be
     * highlighted, or -2 to highlight all stopHour Whether drawing should stop
     * after one second
     */
    public final void drawElements(Canvas canvas, String date, boolean embossed, Calendar primaryTime,
                                   Calendar secondaryTime, boolean overLap, boolean showDate, boolean showDate2, int highLight, boolean stopHour) {
        if (canvas != null) {

            // make sure the translation and scaling factors are applied to
            // each element
            canvas.save();

            // Android's getMatrix returns a copy. The clock transform is pre-concatenated, so it
            // acts in element space before any transform already on the canvas. save/restore
            // undoes this once drawing is done.
            Matrix canvasTransform = canvas.getMatrix();

            canvasTransform.preConcat(this.transform);
            canvas.setMatrix(canvasTransform);

            // Static, so it is shared by all renderers. When stopHour is set, dials receive this
            // start time, so their own one-second cutoff is measured from the same moment.
            lastDrawTime = System.currentTimeMillis();
            for (int i = 0; i < this.elements.length; i++) {

                ClockElement element = this.elements[i];

                // Only the four known subclasses are drawn. A highLight of -2 highlights every
                // element, and -1 highlights none.
                if (element instanceof BoxRenderer)
                    ((BoxRenderer) element).draw(this.context, canvas, embossed, i == highLight || highLight == -2);

                else if (element instanceof TextElement)
                    ((TextElement) element).draw(this.context, canvas, primaryTime, secondaryTime, date, embossed, overLap,
                            i == highLight || highLight == -2);

                else if (element instanceof DialRenderer)
                    ((DialRenderer) element).drawDial(canvas, i == highLight || highLight == -2, stopHour ? lastDrawTime : System.currentTimeMillis());

                else if (element instanceof ClockHand)
                    ((ClockHand) element).draw(this.context, canvas, primaryTime, secondaryTime, showDate, smoothMotion, showDate2, embossed, i == highLight || highLight == -2);

                // Setting i past the end stops the loop early. The check runs after each element,
                // so the element that crosses the limit is still drawn in full.
                if (stopHour && System.currentTimeMillis() - lastDrawTime > 1000)
                    i = this.elements.length; // stop after 1 second
            }

            canvas.restore();
        }
    }
}
