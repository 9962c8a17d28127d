/*
 * Draws one configurable clock or gauge hand. readHandParameters copies a database row into a
 * HandParameters entry. applyParameters turns those settings into fields: arc limits, style, a
 * loaded bitmap and the system listeners. setPosition fixes the pivot and scales the radii by the
 * dial length, and draw computes a value for the selected function each frame, maps it onto the
 * arc and passes it to the ClockPainter. Call applyParameters and setPosition before draw, since
 * draw reads the angles, scaled sizes and pivot they set; across frames draw keeps the last whole
 * step and plays a per-step sound through a reused MediaPlayer, which reset releases along with
 * any bitmap.
 */
package com.galvotra.clock;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.fendavel.ephemeris.JulianDate;
import com.galvotra.clock.data.ClockParameters;
import com.galvotra.clock.data.HandParameters;
import com.galvotra.moon.MoonPhase;
import com.galvotra.solar.GeoPosition;
import com.galvotra.solar.SunCalculator;
import com.galvotra.weather.data.ThemeSettings;
import com.galvotra.weather.data.TemperatureConverter;

import expression.AstroCalculator;
import expression.AstroVariable;
import expression.ValueParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class ClockHand extends DeviceStatusElement {
    /**
     * Layer number taken from the parameters in applyParameters.
     */
    private int handId = 0;
    /**
     * Numeric code choosing where draw takes its value from, e.g. 0 local hours, 1 local minutes,
     * 33 the user expression; a code draw does not handle leaves the value at 0.
     */
    private int function = 0;
    /**
     * Expression text, evaluated only when function is 33.
     */
    private String expression = "h";
    /**
     * Number of steps in one pass over the arc; draw takes the value modulo this count, so values
     * wrap after it.
     */
    private int divisions = 60;
    /**
     * Style code: 999 is an image from a content URI, 14 the moon icon, and the others pick a
     * painter routine in draw.
     */
    private int handsType = 1;
    private boolean filled = true;
    private int outlineColor = Color.BLACK;
    private boolean open = false;
    private boolean shadow = false;
    private String[] sounds = null;
    /**
     * Decoded image for styles 999 and 14; null for every other style and after reset.
     */
    private Bitmap bitmap = null;
    /**
     * Arc limits as fractions of a turn, derived from the start and end fractions in
     * applyParameters.
     */
    private float minAngle = 0f;
    private float maxAngle = 0f;
    /**
     * Last whole step drawn; -1 means nothing has been drawn yet, so the first frame records a
     * step without playing a sound.
     */
    private int lastTick = -1;
    /**
     * Set during draw when the step differs from the one of the previous frame.
     */
    private boolean tickChanged = false;
    /**
     * Radii, line and outline widths stored relative to the dial length; setPosition multiplies
     * them by it.
     */
    private float r0;
    private float r1;
    private float lineWidth;
    private float outlineWidth;
    private ClockPainter renderer;
    /**
     * Pivot point of the hand on the canvas, computed in setPosition.
     */
    private float handX;
    private float handY;
    private float length;
    /**
     * Pixel sizes from setPosition that draw passes to the painter.
     */
    private float scaledR0;
    private float scaledR1;
    private float scaledLineWidth;
    private float scaledOutlineWidth;
    /**
     * Sound player kept between frames; reset releases it, and draw releases it once it has
     * stopped while no new step is sounding.
     */
    private MediaPlayer player;

    /**
     * Each constructor first refreshes the static memoryDivisor from getTotalMemory.
     */
    public ClockHand() { initStatics(); }
    /**
     * Keeps the painter that every draw call forwards to.
     */
    public ClockHand(ClockPainter painter) {
        initStatics();
        this.renderer = painter;
    }

    /**
     * Any exception from getTotalMemory is swallowed, leaving memoryDivisor unchanged.
     */
    private static void initStatics() {
        try { memoryDivisor = getTotalMemory(); } catch (Exception e) { }
    }

    /**
     * Copies one cursor row into a new HandParameters and files it in parameters under its layer.
     * Each column is looked up by name, so a missing column throws IllegalArgumentException from
     * getColumnIndexOrThrow; otherwise the method returns true.
     */
    public static boolean readHandParameters(Cursor cursor, ClockParameters parameters) {
        HandParameters hand = new HandParameters();
        hand.setIndex(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        hand.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        hand.setLayer(cursor.getInt(cursor.getColumnIndexOrThrow("layer")));
        hand.setIconIndex(cursor.getInt(cursor.getColumnIndexOrThrow("layer_icon")));
        hand.setFunction(cursor.getInt(cursor.getColumnIndexOrThrow("function")));
        hand.setExpression(cursor.getString(cursor.getColumnIndexOrThrow("expr")));
        hand.setDivisions(cursor.getInt(cursor.getColumnIndexOrThrow("divisions")));
        hand.setStyle(cursor.getInt(cursor.getColumnIndexOrThrow("handsType")));
        hand.setRadius(cursor.getFloat(cursor.getColumnIndexOrThrow("r")));
        hand.setAngle(cursor.getFloat(cursor.getColumnIndexOrThrow("theta")));
        hand.setStartAngle(cursor.getFloat(cursor.getColumnIndexOrThrow("ai")));
        hand.setEndAngle(cursor.getFloat(cursor.getColumnIndexOrThrow("af")));
        hand.setFilled(cursor.getInt(cursor.getColumnIndexOrThrow("fill")) == 1);
        // Colors are stored as text and parsed with Long.decode, which accepts 0x, # and decimal
        // forms. Parsing as a long lets an opaque ARGB value such as 0xFF000000 (4278190080,
        // beyond int range) parse, and intValue keeps the low 32 bits, giving -16777216, the same
        // as Color.BLACK.
        hand.setColor(Long.decode(cursor.getString(cursor.getColumnIndexOrThrow("color"))).intValue());
        hand.setOutlineColor(Long.decode(cursor.getString(cursor.getColumnIndexOrThrow("outline"))).intValue());
        hand.setOpen(cursor.getInt(cursor.getColumnIndexOrThrow("open")) == 1);
        hand.setR0(cursor.getFloat(cursor.getColumnIndexOrThrow("r0")));
        hand.setR1(cursor.getFloat(cursor.getColumnIndexOrThrow("r1")));
        hand.setLineWidth(cursor.getFloat(cursor.getColumnIndexOrThrow("lw")));
        hand.setOutlineWidth(cursor.getFloat(cursor.getColumnIndexOrThrow("ow")));
        hand.setEmbossed(cursor.getInt(cursor.getColumnIndexOrThrow("emboss")) == 1);
        hand.setShadow(cursor.getInt(cursor.getColumnIndexOrThrow("shadow")) == 1);
        // Image hands carry the path of their picture
        if (cursor.getInt(cursor.getColumnIndexOrThrow("handsType")) == 999) {
            hand.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
        }
        // Sound paths are a comma-separated list with one entry per step; draw treats empty
        // entries and "E" as silence.
        hand.setSounds(cursor.getString(cursor.getColumnIndexOrThrow("sounds")).split(","));
        parameters.setElement(hand.getLayer(), hand);
        return true;
    }

    /**
     * Loads the settings into fields and prepares resources; returns false only when loading the
     * image or the moon icon fails, and the bitmap is already cleared by then. super.init runs
     * first, and the arc calculation below reads startFraction and endFraction after it. When
     * initialize is false, the listeners that the chosen function reads in draw are also started.
     */
    public final boolean applyParameters(Context context, HandParameters parameters, boolean initialize) {
        super.init(context, parameters);

        handId = parameters.getLayer();
        function = parameters.getFunction();
        expression = parameters.getExpression();
        divisions = parameters.getDivisions();
        // Arc shorter than a full turn: widen it by one step so the last value gets its own position
        if (Math.abs(endFraction - startFraction) < 1f) {
            divisions++;
            if (endFraction > startFraction) {
                // E.g. start 0, end 0.5, 10 divisions: divisions becomes 11 and maxAngle 0.5 +
                // 0.5/11 ≈ 0.545, so a value of 10 maps to 10/11 of that span, ≈ 0.496, instead of
                // wrapping to 0 under the modulo in draw.
                maxAngle = endFraction + (endFraction - startFraction) / (float) divisions;
                minAngle = startFraction;
            } else {
                // Reversed arc: the extra step is added beyond the start, and maxAngle - minAngle
                // is negative, so draw sweeps the hand in the other direction.
                minAngle = startFraction + (startFraction - endFraction) / (float) divisions;
                maxAngle = endFraction;
            }
        } else {
            // A full turn or more needs no extra step, because the last value and 0 share one
            // spot, as minute 60 does with minute 0.
            minAngle = startFraction;
            maxAngle = endFraction;
        }
        sounds = parameters.getSounds();
        switch (parameters.getStyle()) {
            case 999:
                // Hand drawn from a user-chosen image
                handsType = 999;
                // Releases any earlier player and bitmap before the new image is decoded.
                reset();
                try {
                    // With no path the bitmap stays null, so draw skips the image while this
                    // method still returns true.
                    if (parameters.getPath() != null && !"".equals(parameters.getPath())) {
                        InputStream stream = context.getContentResolver().openInputStream(Uri.parse(parameters.getPath()));
                        bitmap = BitmapFactory.decodeStream(stream);
                        stream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reset();
                    return false;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    reset();
                    return false;
                }
                // The width is halved here and doubled again in draw for style 999, so the image
                // gets the full r0 times the dial length.
                r0 = parameters.getR0() / 2f;
                r1 = parameters.getR1();
                break;
            case 14:
                // Hand drawn from the moon icon
                handsType = 14;
                reset();
                try {
                    bitmap = MoonPhase.loadMoonIcon(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    reset();
                    return false;
                }
                r0 = parameters.getR0();
                r1 = parameters.getR1();
                break;
            default:
                // Vector styles need no image, so any bitmap left from an earlier image style is
                // recycled; the player is left as it is.
                if (bitmap != null) {
                    bitmap.recycle();
                }
                bitmap = null;
                handsType = parameters.getStyle();
                // Only vector styles refresh fill, outline, widths, emboss and shadow; the image
                // styles keep whatever these fields held before.
                filled = parameters.isFilled();
                outlineColor = parameters.getOutlineColor();
                open = parameters.isOpen();
                r0 = parameters.getR0();
                r1 = parameters.getR1();
                lineWidth = parameters.getLineWidth();
                outlineWidth = parameters.getOutlineWidth();
                visible = parameters.isEmbossed();
                shadow = parameters.hasShadow();
                break;
        }
        if (!initialize) {
            // Starts the sources each function reads in draw: 3 wifi, 5 telephony with its signal
            // listener, 8 and 18 the activity manager, 33 all of them; other functions need none.
            switch (function) {
                case 33:
                    // The expression may read the wifi, gsm and mem variables.
                    initWifi(context);
                    initTelephony(context);
                    startSignalListener();
                    initActivityManager(context);
                    break;
                case 3:
                    initWifi(context);
                    break;
                case 5:
                    initTelephony(context);
                    startSignalListener();
                    break;
                case 8:
                case 18:
                    initActivityManager(context);
                    break;
            }
        }
        return true;
    }

    @Override
    public final void reset() {
        if (player != null && player.isPlaying()) {
            player.stop();
        }
        if (player != null) {
            player.release();
            player = null;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }

    @Override
    public final void setPosition(float x, float y, float length) {
        // Places the pivot at length from (x, y) in the direction of fraction of a turn, with 0 at
        // twelve o'clock and angles growing clockwise on the y-down canvas. E.g. fraction 0.25,
        // length 100 and scaleX 1 give cos 0 = 1, so the pivot sits at (x+100, y). Both offsets
        // use scaleX.
        handX = (float) (x + length * Math.cos(fraction * 2.0F * Math.PI - Math.PI / 2.0) * scaleX);
        handY = (float) (y + length * Math.sin(fraction * 2.0F * Math.PI - Math.PI / 2.0) * scaleX);
        this.length = length;
        scaledR0 = this.length * r0;
        scaledR1 = this.length * r1;
        scaledLineWidth = this.length * lineWidth;
        scaledOutlineWidth = this.length * outlineWidth;
    }

    /**
     * Hour of the day from 0 to 24, with minutes (and seconds when fractional) as the fraction.
     * E.g. 14:30:30 fractional gives 30.5 minutes, 30.5/60 ≈ 0.508, so 14.508; a 12-division dial
     * folds this to 2.508 in draw.
     */
    private static float hoursWithFraction(Calendar calendar, boolean fractional) {
        float seconds = calendar.get(Calendar.SECOND);
        float minutes = calendar.get(Calendar.MINUTE) + (fractional ? (seconds % 60) / 60 : 0);
        return (minutes % 60) / 60 + calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Minutes of the hour plus seconds/60 when fractional; 14:30:30 gives 30.5, or 30 when not
     * fractional.
     */
    private static float minutesWithFraction(Calendar calendar, boolean fractional) {
        float seconds = calendar.get(Calendar.SECOND);
        return calendar.get(Calendar.MINUTE) + (fractional ? (seconds % 60) / 60 : 0);
    }

    /**
     * Per frame: picks the value for function, maps it onto the arc, draws it in the selected
     * style, then plays the step sound when the whole step has changed. Any early return skips
     * drawing, the arc marker and the sound logic, so lastTick keeps its old value. intense swaps
     * live weather for fixed sample values, and mute suppresses sounds.
     */
    public final void draw(Context context, Canvas canvas, Calendar localTime, Calendar utcTime, boolean mute, boolean fractional, boolean utcZero, boolean intense, boolean showArc) {
        double tick = 0;
        // Cleared each frame so that a sound plays only on the frame where the step changes.
        tickChanged = false;

        switch (function) {
            case 0:
                tick = hoursWithFraction(localTime, fractional);
                break;
            case 1:
                tick = minutesWithFraction(localTime, fractional);
                break;
            case 2:
                // The seconds hand is drawn only when fractional is set, and utcZero pins it at 0.
                if (fractional) {
                    tick = utcZero ? 0 : localTime.get(Calendar.SECOND);
                } else {
                    return;
                }
                break;
            case 3:
                tick = 0;
                // RSSI is a negative dBm figure, so it is negated into a positive value, e.g. -65
                // becomes 65; any failure leaves 0.
                try { tick = -wifiManager.getConnectionInfo().getRssi(); } catch (Exception e) { }
                break;
            case 4:
                tick = getBatteryInfo(context)[0];
                break;
            case 5:
                tick = signalStrength;
                break;
            case 6:
                // Calendar days start at 1, so 1 is subtracted to give a 0-based position, e.g.
                // Sunday (1) at 0; the numeral style 11 keeps the number as it appears on the
                // dial.
                tick = localTime.get(Calendar.DAY_OF_WEEK) - (handsType != 11 ? 1 : 0);
                break;
            case 7:
                tick = localTime.get(Calendar.DAY_OF_MONTH) - (handsType != 11 ? 1 : 0);
                break;
            case 18:
                tick = getAvailableMemoryPercent();
                break;
            case 8:
                tick = getAvailableMemoryMb();
                break;
            case 9:
                tick = hoursWithFraction(utcTime, fractional);
                break;
            case 10:
                tick = minutesWithFraction(utcTime, fractional);
                break;
            case 19:
                tick = getCpuUsage(context);
                break;
            case 20:
                tick = localTime.get(Calendar.DAY_OF_YEAR) - (handsType != 11 ? 1 : 0);
                break;
            case 21:
                tick = localTime.get(Calendar.WEEK_OF_YEAR) - (handsType != 11 ? 1 : 0);
                break;
            case 22:
                // MONTH is 0-based, so January becomes 1 for every style.
                tick = localTime.get(Calendar.MONTH) + 1;
                break;
            case 23: {
                tick = 0;
                try { tick = new MoonPhase().getRoundedPercent(); } catch (Exception e) { }
                break;
            }
            case 24: {
                tick = 0;
                try { tick = (float) new MoonPhase().getIlluminatedPercent(); } catch (Exception e) { }
                break;
            }
            case 25: {
                tick = 0;
                try { tick = new MoonPhase().isWaning() ? 1 : 0; } catch (Exception e) { }
                break;
            }
            case 26: {
                tick = 0;
                try {
                    // Uses the last known location; any failure, including having no location,
                    // leaves the value at 0.
                    location = getLastLocation();
                    GeoPosition position = new GeoPosition(location.getLatitude(), location.getLongitude());
                    // Sunrise for today in the default time zone, shown as hours of the day
                    // without a seconds fraction.
                    Calendar sunrise = new SunCalculator(position, TimeZone.getDefault()).getSunrise(Calendar.getInstance());
                    tick = hoursWithFraction(sunrise, false);
                } catch (Exception e) { }
                break;
            }
            case 27: {
                tick = 0;
                try {
                    location = getLastLocation();
                    GeoPosition position = new GeoPosition(location.getLatitude(), location.getLongitude());
                    Calendar sunset = new SunCalculator(position, TimeZone.getDefault()).getSunset(Calendar.getInstance());
                    tick = hoursWithFraction(sunset, false);
                } catch (Exception e) { }
                break;
            }
            case 28:
                // Hours since the start of the week: DAY_OF_WEEK 1 is Sunday, so Tuesday (3) at
                // 06:00 gives 6 + 2 × 24 = 54.
                tick = hoursWithFraction(localTime, fractional) + (localTime.get(Calendar.DAY_OF_WEEK) - 1) * 24;
                break;
            case 29:
                // Minutes since midnight, e.g. 14:30:30 fractional gives 870.5.
                tick = hoursWithFraction(localTime, fractional) * 60;
                break;
            case 30:
                if (fractional) {
                    // Seconds of the hour, e.g. 30:30 gives 1830; with utcZero whole minutes are
                    // used, giving 1800, so the value moves only in steps of 60.
                    tick = utcZero ? minutesWithFraction(localTime, false) * 60 : minutesWithFraction(localTime, true) * 60;
                } else {
                    return;
                }
                break;
            case 31:
                tick = localTime.get(Calendar.HOUR_OF_DAY);
                break;
            case 32:
                tick = localTime.get(Calendar.MINUTE);
                break;
            case 12: {
                // intense draws a fixed sample value instead of reading the weather; without saved
                // settings nothing is drawn this frame.
                if (intense) { tick = 20; } else {
                    ThemeSettings n = storage.loadSettings(context);
                    if (n != null) { tick = n.getTemperature(); } else { return; }
                }
                break;
            }
            case 13: {
                if (intense) { tick = 25; } else {
                    ThemeSettings n = storage.loadSettings(context);
                    if (n != null) {
                        // A failing high or low reading also skips the frame.
                        try { tick = n.getHigh(); } catch (Exception e) { return; }
                    } else { return; }
                }
                break;
            }
            case 14: {
                if (intense) { tick = 18; } else {
                    ThemeSettings n = storage.loadSettings(context);
                    if (n != null) {
                        try { tick = n.getLow(); } catch (Exception e) { return; }
                    } else { return; }
                }
                break;
            }
            case 11: {
                if (intense) { tick = 60; } else {
                    ThemeSettings n = storage.loadSettings(context);
                    if (n != null) { tick = n.getHumidity(); } else { return; }
                }
                break;
            }
            case 15: {
                if (intense) { tick = 68; } else {
                    ThemeSettings n = storage.loadSettings(context);
                    if (n != null) { tick = TemperatureConverter.toFahrenheit(n.getTemperature()); } else { return; }
                }
                break;
            }
            case 16: {
                if (intense) { tick = 77; } else {
                    ThemeSettings n = storage.loadSettings(context);
                    if (n != null) {
                        try { tick = TemperatureConverter.toFahrenheit(n.getHigh()); } catch (Exception e) { return; }
                    } else { return; }
                }
                break;
            }
            case 17: {
                if (intense) { tick = 64; } else {
                    ThemeSettings n = storage.loadSettings(context);
                    if (n != null) {
                        try { tick = TemperatureConverter.toFahrenheit(n.getLow()); } catch (Exception e) { return; }
                    } else { return; }
                }
                break;
            }
            case 109:
                // These read the instant through Date getters, which use the default time zone.
                tick = localTime.getTime().getSeconds();
                break;
            case 110:
                tick = localTime.getTime().getMinutes() + localTime.getTime().getSeconds() / 60f;
                break;
            case 111:
                // E.g. 14:30:30 gives 14 + 30/60 + 30/3600 ≈ 14.508.
                tick = localTime.getTime().getHours() + localTime.getTime().getMinutes() / 60f + localTime.getTime().getSeconds() / 3600f;
                break;
            case 34: {
                tick = 0;
                try {
                    location = getLastLocation();
                    // Refreshes the cached rise and set times for the location, then reads the
                    // moonrise instant from that cache.
                    SharedPreferences prefs = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
                    location = getLastLocation();
                    ClockFileIo.updateAstroTimes(location, prefs);
                    // The cached milliseconds are an instant set on a GMT calendar, then moved to
                    // the default zone so that HOUR_OF_DAY is local; a missing key gives instant
                    // 0.
                    Calendar moon = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                    moon.setTimeInMillis(prefs.getLong("lastMoonRise", 0L));
                    moon.setTimeZone(TimeZone.getDefault());
                    tick = hoursWithFraction(moon, false);
                } catch (Exception e) { }
                break;
            }
            case 35: {
                tick = 0;
                try {
                    location = getLastLocation();
                    SharedPreferences prefs = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
                    location = getLastLocation();
                    ClockFileIo.updateAstroTimes(location, prefs);
                    Calendar moon = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                    moon.setTimeInMillis(prefs.getLong("lastMoonSet", 0L));
                    moon.setTimeZone(TimeZone.getDefault());
                    tick = hoursWithFraction(moon, false);
                } catch (Exception e) { }
                break;
            }
            case 33: {
                // User expression evaluated over the current device, weather and astronomy values
                location = getLastLocation();
                SharedPreferences cache = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
                ClockFileIo.updateAstroTimes(location, cache);
                ThemeSettings weather = storage.loadSettings(context);
                // Each variable is registered by name through AstroVariable.named before calculate
                // runs. sec, srise, sset, mrise and mset are epoch seconds (milliseconds / 1000),
                // and jd is the Julian date of the local time.
                AstroCalculator calculator = new AstroCalculator();
                AstroVariable.named("sec").set(localTime.getTimeInMillis() / 1000);
                AstroVariable.named("jd").set(JulianDate.fromCalendar(localTime));
                AstroVariable.named("month").set(localTime.get(Calendar.MONTH) + 1);
                AstroVariable wifiVar = AstroVariable.named("wifi");
                // A failing wifi read, missing weather or a failing moon phase just skips setting
                // that variable this frame.
                try { wifiVar.set(-wifiManager.getConnectionInfo().getRssi()); } catch (Exception e) { }
                AstroVariable.named("bat").set(getBatteryInfo(context)[0]);
                try {
                    AstroVariable sunrise = AstroVariable.named("srise");
                    AstroVariable sunset = AstroVariable.named("sset");
                    sunrise.set(cache.getLong("lastSunRise", 0L) / 1000);
                    sunset.set(cache.getLong("lastSunSet", 0L) / 1000);
                    AstroVariable moonrise = AstroVariable.named("mrise");
                    AstroVariable moonset = AstroVariable.named("mset");
                    moonrise.set(cache.getLong("lastMoonRise", 0L) / 1000);
                    moonset.set(cache.getLong("lastMoonSet", 0L) / 1000);
                } catch (Exception e) {
                    System.err.println(e.getMessage());
                    return;
                }
                AstroVariable temp = AstroVariable.named("temp");
                if (weather != null) { temp.set(weather.getTemperature()); }
                AstroVariable hum = AstroVariable.named("hum");
                if (weather != null) { hum.set(weather.getHumidity()); }
                AstroVariable moon = AstroVariable.named("moon");
                try { moon.set(new MoonPhase().getIlluminatedPercent()); } catch (Exception e) { }
                AstroVariable.named("gsm").set(signalStrength);
                AstroVariable.named("mem").set(getAvailableMemoryMb());
                AstroVariable.named("cpu").set(getCpuUsage(context));
                AstroVariable.named("lat").set(location == null ? 0 : location.getLatitude());
                AstroVariable.named("long").set(location == null ? 0 : location.getLongitude());
                AstroVariable.named("alt").set(location == null ? 0 : location.getAltitude());
                // A parse error in the expression prints its details and skips the frame.
                try { tick = calculator.calculate(expression).getValue(); } catch (ValueParseException e) {
                    System.err.println(e.getDetails());
                    return;
                }
                break;
            }
        }

        // Emboss and shadow come from the visible and shadow fields as set in applyParameters.
        renderer.setEmboss(visible);
        renderer.setShadow(shadow);
        // sx and sy are the scaled line and outline widths, and w and h the scaled radii.
        float sx = scaledLineWidth;
        float sy = scaledOutlineWidth;
        float w = scaledR0;
        float h = scaledR1;
        boolean fill = filled;
        boolean open = this.open;
        int c = color;
        int c2 = outlineColor;
        // Map the value onto the hand's arc, one step per division
        double sweep = Math.signum(tick) * (tick % divisions) / divisions * (maxAngle - minAngle);
        // E.g. minute 15 with 60 divisions on a full turn from 0 to 1 gives 15/60 × 1 = 0.25, a
        // quarter turn. signum times the remainder yields its magnitude, so a value of -15 also
        // sweeps 0.25.
        double angle = minAngle + sweep;

        // A style code not listed here draws nothing, but the arc marker and the sound logic still
        // run.
        switch (handsType) {
            case 1:
                // Styles 1, 4 and 5 share drawCappedHand and differ only by its last argument.
                renderer.drawCappedHand(canvas, sx, sy, angle, handX, handY, w, h, filled, this.open, c, c2, 1);
                break;
            case 2:
                renderer.drawDot(canvas, sx, angle, handX, handY, w, h, fill, c, c2);
                break;
            case 3:
                renderer.drawTaperedHand(canvas, sx, sy, angle, handX, handY, w, h, filled, this.open, c, c2);
                break;
            case 4:
                renderer.drawCappedHand(canvas, sx, sy, angle, handX, handY, w, h, filled, this.open, c, c2, 4);
                break;
            case 5:
                renderer.drawCappedHand(canvas, sx, sy, angle, handX, handY, w, h, filled, this.open, c, c2, 5);
                break;
            case 6:
                renderer.drawCurvedHand(canvas, sx, sy, angle, handX, handY, w, h, filled, this.open, c, c2);
                break;
            case 7:
                renderer.drawQuadHand(canvas, sx, sy, angle, handX, handY, w, h, filled, this.open, c, c2);
                break;
            case 8:
                renderer.drawSweepArc(canvas, sx, sy, angle, handX, handY, w, r1, filled, this.open, c, c2);
                break;
            case 9:
                renderer.drawDiamondHand(canvas, sx, sy, angle, handX, handY, w, h, filled, this.open, c, c2);
                break;
            case 11:
                // The numeral style also receives the value itself, which is why the day, week and
                // date values keep their 1-based numbers for it.
                renderer.drawNumeral(canvas, sx, sy, tick, angle, handX, handY, h, filled, c, c2);
                break;
            case 10:
                renderer.drawRoundedHand(canvas, sx, sy, angle, handX, handY, w, h, filled, c, c2);
                break;
            case 14:
                if (bitmap != null) {
                    renderer.drawBitmapAtAngle(canvas, bitmap, angle, handX, handY, w, h, false);
                }
                break;
            case 15:
                // Styles 15 and 19 also receive minAngle and maxAngle alongside the current angle.
                renderer.drawGradientArc(canvas, sx, sy, angle, handX, handY, w, h, minAngle, maxAngle, fill, open, c, c2);
                break;
            case 19:
                renderer.drawWrappedArc(canvas, sx, sy, angle, handX, handY, w, h, minAngle, maxAngle, fill, open, c, c2);
                break;
            case 999:
                if (bitmap != null) {
                    // The width halved in applyParameters is doubled back here, and the last
                    // argument is true only for the user image.
                    renderer.drawBitmapAtAngle(canvas, bitmap, angle, handX, handY, w * 2f, h, true);
                }
                break;
        }

        if (showArc) {
            // Fractions become canvas degrees with 0 at three o'clock: fraction 0 maps to -90,
            // twelve o'clock, and 0.25 maps to 0.
            renderer.drawCenterMark(canvas, handX, handY, w, h, length, startFraction * 360.0F - 90.0F, endFraction * 360.0F - 90.0F);
        }

        // Compares whole steps: with 60 divisions, 14.99 and 15.0 fall in steps 14 and 15 and
        // count as a change, while the first frame only records the step.
        if (lastTick != (int) (tick % divisions)) {
            if (lastTick != -1) {
                tickChanged = true;
            }
            lastTick = (int) (tick % divisions);
        }
        if (!mute && tickChanged) {
            // Step n plays entry n-1 and step 0 plays the last entry, e.g. with 12 sounds step 3
            // plays sounds[2] and step 0 plays sounds[11].
            int soundIndex = lastTick - 1;
            if (soundIndex < 0) {
                soundIndex = sounds.length - 1;
            }
            String soundPath = null;
            if (sounds != null && soundIndex >= 0) {
                try {
                    if (soundIndex < sounds.length) {
                        soundPath = sounds[soundIndex];
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
            // "E" and empty entries mean silence for that step.
            if (soundPath != null && !"E".equals(soundPath) && !"".equals(soundPath)) {
                if (player == null) {
                    player = new MediaPlayer();
                } else {
                    // An existing player is reset so that it can take a new data source.
                    player.reset();
                }
                player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                try {
                    player.setDataSource(context, Uri.parse(soundPath));
                    // prepare is synchronous, so the sound loads on the drawing thread before
                    // start.
                    player.prepare();
                    player.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (player != null && !player.isPlaying()) {
            // When no new sound is due, a player that has finished is released instead of being
            // held until the next step.
            player.release();
            player = null;
        }
    }
}
