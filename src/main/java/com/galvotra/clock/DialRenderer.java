package com.galvotra.clock;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.galvotra.clock.data.DialParameters;

/**
 * Draws tick marks and labels spread evenly from startFraction to endFraction around a center set
 * by setPosition.
 */
public final class DialRenderer extends ClockElement {
    private float centerX = 0.f, centerY = 0.f; // center of dial
    private float radius = 0.f; // radius of dial
    private float markerWidth;

    private int elementId = 0; // the layer to place this element
    private int style = 1; // the style of the dial
    private boolean reverse = true; // whether the numeral orientation should be
    // reversed
    private boolean curvedText = false; // whether the text should be drawn
    // along a curve
    private String[] tickMarks = null, labels = null; // the numeral labels and
    // tick marks
    private int fontIndex = -1; // the color of the labels
    private boolean shadow = false; // whether the labels are embossed
    private boolean bold = false; // whether the labels are shadowed
    private ClockPainter painter;
    private float textRadius = 0.f;
    private float innerRadius = 0.f, outerRadius = 0.f; // radii for marker
    // drawing

    private float labelScale = 0.95f, // radius of dial text
            innerScale = 0.9f, // inner radius of dial tick marks
            outerScale = 1.f, // outer radius of dial tick marks
            markerScale = 0.05f, // width of dial tick mark
            markerInset = 0.01f, // height of dial tick mark
            labelSpacing = 10.f; // divides the radius to give the text size

    /*
     * Constructor Parameter painter The ClockPainter object used to draw the
     * components of this object
     */
    public DialRenderer(ClockPainter painter) {
        this.painter = painter;
    }

    /**
     * The dial's style is the tick style, filled becomes reverse, the positions array becomes the
     * tick list and the numbers array becomes the labels.
     */
    public final DialRenderer loadParameters(DialParameters params) {
        this.tickMarks = params.getPositions();
        this.elementId = params.getLayer();
        this.style = params.getStyle();
        this.reverse = params.isFilled();
        this.innerScale = params.getR0();
        this.outerScale = params.getR1();
        this.markerScale = params.getLineWidth();
        this.labels = params.getNumbers();
        // Despite the field name, this value is passed to setColor as the label color.
        this.fontIndex = params.getNumbersColor();
        this.curvedText = params.isNumbersRotated();
        this.labelScale = params.getNumbersRadius();
        this.labelSpacing = params.getNumbersSize();
        this.shadow = params.isNumbersEmbossed();
        this.bold = params.isNumbersShadowed();
        painter.setTypeface(params.getTypeface());
        super.loadParameters(params);
        return this;
    }

    /**
     * Nothing is cached here, so there is nothing to reset.
     */
    @Override
    public final void reset() {
    }

    /*
     * Allocates positions for the dial components Parameter centerX The
     * reference x-coordinate centerY The reference y-coordinate radius The
     * radius of the dial
     */
    @Override
    public final void setPosition(float centerX, float centerY, float radius) {

        // The dial center is displaced from the reference point by radius*scaleX, in the direction
        // of fraction. A fraction of 0 points straight up (angle -π/2), and 0.25 points to the
        // right. For example, fraction 0.25, radius 100 and scaleX 0.5 give centerX + 50.
        this.centerX = (float) (centerX + radius * Math.cos(this.fraction * 2.f * Math.PI - Math.PI / 2) * this.scaleX);
        this.centerY = (float) (centerY + radius * Math.sin(this.fraction * 2.f * Math.PI - Math.PI / 2) * this.scaleX);
        // The dial's own radius is the full reference radius; scaleX affects only the displacement
        // of the center.
        this.radius = radius;
        this.textRadius = this.radius * this.labelScale;
        this.innerRadius = this.radius * this.innerScale;
        this.outerRadius = this.radius * this.outerScale;
        this.markerWidth = this.radius * this.markerScale;
        this.markerHeight = this.radius * this.markerInset;

        // The text size is the radius divided by labelSpacing; with radius 200 and spacing 10 the
        // text is 20. A spacing of 0 gives an infinite size.
        this.painter.setTextSize(this.radius / this.labelSpacing);
    }

    /*
     * Draws the dial Parameter canvas The canvas object to draw on embossed
     * Whether to draw the center mark and embossed labels lastRedraw The time
     * at which the current redraw started
     */
    public final void drawDial(Canvas canvas, boolean embossed, long lastRedraw) {
        // The element's emboss flag controls embossing of the ticks.
        this.painter.setEmboss(this.embossed);
        this.painter.setShadow(false);

        long currentTime = System.currentTimeMillis();
        // The tick count also sets the spacing of the labels, so labels beyond the tick count are
        // never drawn.
        int ticks = (this.tickMarks == null ? 0 : this.tickMarks.length);

        for (int i = 0; i < ticks; i++) {
            // A null entry or the entry "E" leaves a gap at that position while keeping the
            // spacing of the rest. Style 0 draws no ticks but still draws labels.
            if (this.style == 0 || this.tickMarks[i] == null
                    || this.tickMarks[i].equals("E"))
                continue;

            switch (this.style) {
                case 1:
                    // Tick i is placed at startFraction + i/(ticks-1) of the span. With 13 ticks
                    // over 0..1, tick 3 lands at 0.25. A single tick divides 0 by 0 and so gets a
                    // NaN angle.
                    this.painter.drawCappedHand(canvas, this.markerWidth, this.markerHeight,
                            (float) i / (ticks - 1) * (this.endFraction - this.startFraction) + this.startFraction, this.centerX,
                            this.centerY, this.innerRadius, this.outerRadius, this.reverse,
                            false, this.color, this.color, 1);
                    break;

                case 2:
                    // Dots and tapered ticks take the outer and inner radii in swapped order
                    // compared with the other styles.
                    this.painter.drawDot(canvas, this.markerWidth,
                            (float) i / (ticks - 1) * (this.endFraction - this.startFraction) + this.startFraction, this.centerX,
                            this.centerY, this.outerRadius, this.innerRadius, this.reverse, this.color, this.color);
                    break;

                case 3:
                    this.painter.drawTaperedHand(canvas, this.markerWidth, this.markerHeight,
                            (float) i / (ticks - 1) * (this.endFraction - this.startFraction) + this.startFraction, this.centerX,
                            this.centerY, this.outerRadius, this.innerRadius, this.reverse,
                            false, this.color, this.color);
                    break;

                case 4:
                    this.painter.drawCappedHand(canvas, this.markerWidth, this.markerHeight,
                            (float) i / (ticks - 1) * (this.endFraction - this.startFraction) + this.startFraction, this.centerX,
                            this.centerY, this.innerRadius, this.outerRadius, this.reverse,
                            false, this.color, this.color, 4);
                    break;

                case 5:
                    this.painter.drawCappedHand(canvas, this.markerWidth, this.markerHeight,
                            (float) i / (ticks - 1) * (this.endFraction - this.startFraction) + this.startFraction, this.centerX,
                            this.centerY, this.innerRadius, this.outerRadius, this.reverse,
                            false, this.color, this.color, 5);
                    break;

                case 6:
                    this.painter.drawCurvedHand(canvas, this.markerWidth, this.markerHeight,
                            (float) i / (ticks - 1) * (this.endFraction - this.startFraction) + this.startFraction, this.centerX,
                            this.centerY, this.innerRadius, this.outerRadius, this.reverse,
                            false, this.color, this.color);
                    break;

                case 7:
                    this.painter.drawQuadHand(canvas, this.markerWidth, this.markerHeight,
                            (float) i / (ticks - 1) * (this.endFraction - this.startFraction) + this.startFraction, this.centerX,
                            this.centerY, this.innerRadius, this.outerRadius, this.reverse,
                            false, this.color, this.color);
                    break;

                // Style 8, and any style above 10, draws no tick but still runs the time checks.
                case 9:
                    this.painter.drawDiamondHand(canvas, this.markerWidth, this.markerHeight,
                            (float) i / (ticks - 1) * (this.endFraction - this.startFraction) + this.startFraction, this.centerX,
                            this.centerY, this.innerRadius, this.outerRadius, this.reverse,
                            false, this.color, this.color);
                    break;

                case 10:
                    this.painter.drawRoundedHand(canvas, this.markerWidth, this.markerHeight,
                            (float) i / (ticks - 1) * (this.endFraction - this.startFraction) + this.startFraction, this.centerX,
                            this.centerY, this.innerRadius, this.outerRadius, this.reverse,
                            this.color, this.color);
            }

            // Stops the ticks once more than a second has passed since the frame began.
            if (System.currentTimeMillis() - lastRedraw > 1000)
                i = ticks;

            // This only fires if the clock moves backwards by more than 100 ms during the loop.
            if (currentTime - System.currentTimeMillis() > 100)
                i = ticks;
        }

        for (int i = 0; i < ticks; i++) {
            // The paint state is set again on every pass because drawing the ticks changed the
            // emboss and shadow settings.
            this.painter.setColor(this.fontIndex);
            this.painter.setEmboss(this.shadow);
            this.painter.setShadow(this.bold);

            // The labels array may be shorter than the tick list; missing entries, null entries
            // and "E" are skipped.
            if (this.labels != null && i < this.labels.length && this.labels[i] != null
                    && !this.labels[i].equals("E")) {

                this.painter.setStyle(Paint.Style.FILL);

                if (this.curvedText)

                    this.painter.drawTextOnArc(canvas, this.labels[i],
                            this.startFraction + (float) i / (ticks - 1) * (this.endFraction - this.startFraction),
                            this.centerX, this.centerY, this.textRadius, embossed);

                else
                    this.painter.drawTextAtAngle(canvas, this.labels[i],
                            (float) i / (ticks - 1) * (this.endFraction - this.startFraction) + this.startFraction, this.centerX,
                            this.centerY, this.textRadius, 0, embossed);
            }

            if (System.currentTimeMillis() - lastRedraw > 1000)
                i = ticks;

            if (currentTime - System.currentTimeMillis() > 100)
                i = ticks;
        }

        // adjust the center disc to cover up part of the dial hands
        if (embossed) {
            switch (this.style) {
                // Dots pass the radial gap and the sum of the radii rather than the raw radii. The
                // arc angles are converted to degrees with 0 at the top; for example, a fraction
                // of 0.5 gives 90.
                case 2:
                    this.painter.drawCenterMark(canvas, this.centerX, this.centerY,
                            this.outerRadius - this.innerRadius, this.innerRadius + this.outerRadius,
                            this.radius, this.startFraction * 360 - 90, this.endFraction * 360 - 90);
                    break;

                default:

                    this.painter.drawCenterMark(canvas, this.centerX, this.centerY, this.innerRadius,
                            this.outerRadius, this.radius, this.startFraction * 360 - 90, this.endFraction * 360 - 90);
            }
        }
    }

    private float markerHeight = 0;
}
