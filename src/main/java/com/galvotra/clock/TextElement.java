/*
 * Draws one text item on the clock face, chosen by a numeric format code. The item can be a date,
 * literal text, a device reading, a stored weather value, a moon or sun time, or the result of an
 * expression over current readings. loadParameters turns a cursor row into ExtraParameters filed
 * by layer. configure copies that entry's format, expression, pattern and size into the element,
 * sets up only the device managers its format needs, and styles the painter. setPosition then
 * fixes angle, offset and text size, and each draw builds the message anew and paints it unless it
 * comes out empty.
 */
package com.galvotra.clock;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.fendavel.ephemeris.JulianDate;
import com.galvotra.clock.data.ClockParameters;
import com.galvotra.clock.data.ExtraParameters;
import com.galvotra.moon.MoonPhase;
import com.galvotra.solar.GeoPosition;
import com.galvotra.solar.SunCalculator;
import com.galvotra.weather.data.TemperatureConverter;
import com.galvotra.weather.data.ThemeSettings;

import expression.AstroCalculator;
import expression.AstroResult;
import expression.AstroVariable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 *
 * This clock element controls the written information on the clock face.
 * The {@code loadParameters} method gets the parameters from a Cursor.
 *
 */

public final class TextElement extends DeviceStatusElement {

    private ClockPainter painter;

    /**
     * Angle, vertical offset and radius are set by setPosition and handed to the painter on each
     * draw, the radius first scaled by scaleX.
     */
    private float theta;

    private float offsetY;

    private float radius;

    /**
     * Passed to drawTextAtAngle as its rotation argument; configure fills it from the shadow
     * offset.
     */
    private int rotation;

    /**
     * Selects the branch in draw; with the default pattern, format 0 shows the short weekday and
     * the day of month, such as "Tue 04".
     */
    private int format = 0;

    private String formatSource = "";

    private String pattern = "E dd";

    /**
     * Divisor of the radius that gives the text size in setPosition.
     */
    private float scale = 10;

    /**
     * All styling from configure and setPosition goes to this painter, which also does the
     * drawing.
     */
    public TextElement(final ClockPainter p) {
        painter = p;
    }

    /**
     *
     * @param context Application context
     * @param c Cursor whose current row is a text element
     * @param params ClockParameters object where the parsed element gets
     * stored
     */
    public static void loadParameters(final Context context, final Cursor c,
            final ClockParameters params) {
        // The "rotation" column is read into the shadow offset. configure reads it back through
        // the same getter, so both sides must change together.
        ExtraParameters extra = new ExtraParameters();
        extra.setIndex(c.getInt(c.getColumnIndexOrThrow("_id")));
        extra.setName(c.getString(c.getColumnIndexOrThrow("name")));
        extra.setLayer(c.getInt(c.getColumnIndexOrThrow("layer")));
        extra.setIconIndex(c.getInt(c.getColumnIndexOrThrow(
                "layer_icon")));
        extra.setFunction(c.getInt(c.getColumnIndexOrThrow(
                "function")));
        extra.setExpression(c.getString(c.getColumnIndexOrThrow("expr")));
        extra.setText(c.getString(c.getColumnIndexOrThrow("text")));
        extra.setColor(c.getInt(c.getColumnIndexOrThrow("color")));
        extra.setTextSize(c.getFloat(
                c.getColumnIndexOrThrow("size")));
        // Only a stored 1 turns shadow or emboss on; any other number leaves it off.
        extra.setShadow(c.getInt(
                c.getColumnIndexOrThrow("shadow")) == 1);
        extra.setEmbossed(c.getInt(
                c.getColumnIndexOrThrow("emboss")) == 1);
        extra.setRadius(c.getFloat(c.getColumnIndexOrThrow("r")));
        extra.setAngle(c.getFloat(c.getColumnIndexOrThrow("theta")));

        // font 10 means an external font file
        if (c.getInt(c.getColumnIndexOrThrow("font")) == 10) {
            extra.loadFontFile(c.getString(c.getColumnIndexOrThrow(
                    "fontpath")));
        } else {
            // Any other font number is passed on as a style number.
            int font = c.getInt(c.getColumnIndexOrThrow("font"));
            context.getAssets();
            extra.setFontStyle(font);
        }
        extra.setAlignment(c.getInt(c.getColumnIndexOrThrow(
                "alignment")));
        extra.setShadowOffset(c.getInt(c.getColumnIndexOrThrow(
                "rotation")));
        // The parsed element is filed under its own layer number in params.
        params.setElement(extra.getLayer(), extra);
    }

    public final TextElement configure(final Context context,
            final ExtraParameters params, final boolean isPreview) {
        // The function is the format code, the expression serves format 27, and the text holds
        // the date or String.format pattern.
        format = params.getFunction();
        formatSource = params.getExpression();
        pattern = params.getText();
        scale = params.getTextSize();
        // init sets the storage and location manager, which the weather, sun and moon formats need
        // even in a preview.
        init(context, params);
        // A preview gets no wifi, telephony or activity manager, so formats 2, 6, 7, 27 and 30
        // fall back to their error, empty or earlier results there.
        if (!isPreview) {
            switch (format) {
            case 27:
                // The expression may read the wifi, gsm and mem variables.
                initWifi(context);
                initTelephony(context);
                startSignalListener();
                initActivityManager(context);
                break;
            case 2:
                initWifi(context);
                break;
            case 6:
            case 30:
                initTelephony(context);
                startSignalListener();
                break;
            case 7:
                initActivityManager(context);
                break;
            default:
                break;
            }
        }
        painter.setColor(params.getColor());
        painter.setEmboss(params.isEmbossed());
        painter.setShadow(params.hasShadow());
        painter.setAlign(params.getAlignment());
        painter.setTypeface(params.getTypeface());
        rotation = params.getShadowOffset();
        // Returns itself so creation and configuration can be chained.
        return this;
    }

    @Override
    public final void setPosition(final float th, final float offset,
            final float r) {
        theta = th;
        offsetY = offset;
        radius = r;
        // Text size follows the radius: radius 300 with scale 12 gives 25.
        painter.setTextSize(radius / scale);
    }

    /**
     * The element holds no per-cycle state, so there is nothing to reset.
     */
    @Override
    public final void reset() {
    }

    /**
     *
     * @param context Application context
     * @param canvas Canvas object on which the text should be drawn
     * @param currentTime Time used by the date formats and the expression
     * variables
     * @param utc Time used by formats 8 and 9
     * @param text Text shown by format 10, and by format 1 when
     * {@code isPreview} is set
     * @param isTango When set, the weather formats show fixed sample values
     * @param isPreview When set, format 1 shows {@code text}
     * @param isOverlay Passed on to the painter when the text is drawn
     */
    public final void draw(final Context context, final Canvas canvas,
            final Calendar currentTime, final Calendar utc, final String text,
            final boolean isTango, final boolean isPreview,
            final boolean isOverlay) {
        // scaleX comes from the base class; the scaled radius is used only for painting.
        float r = radius * scaleX;
        String message = "";

        switch (format) {
        case 10:
            message = text;
            break;
        case 0:
        case 5:
            message = "Invalid format"; //default text
            try {
                // Locale.US keeps day and month names in English whatever the device locale is; an
                // invalid pattern throws and leaves "Invalid format".
                SimpleDateFormat formatter = new SimpleDateFormat(pattern,
                        Locale.US);
                // Setting the calendar makes the output use currentTime's time zone rather than
                // the default one.
                formatter.setCalendar(currentTime);
                message = formatter.format(currentTime.getTime());
            } catch (Exception e) {
            }
            break;
        case 8:
        case 9:
            message = "Invalid format";
            try {
                SimpleDateFormat dateFormatter = new SimpleDateFormat(pattern,
                        Locale.US);
                // The same steps as formats 0 and 5, but the fields are shown in the utc
                // calendar's zone.
                dateFormatter.setCalendar(utc);
                message = dateFormatter.format(utc.getTime());
            } catch (Exception e) {
            }
            break;
        case 3:
            // The pattern itself is the message, with no formatting applied.
            message = pattern;
            break;
        case 2:
            message = "Error";
            try {
                int rs;
                if (wifiManager != null) {
                    rs = wifiManager.getConnectionInfo().getRssi();
                } else {
                    // Without a wifi manager, as in a preview, the reading is shown as 0.
                    rs = 0;
                }
                // For example, pattern "%d dBm" with RSSI -67 gives "-67 dBm"; a pattern that
                // doesn't fit one int leaves "Error".
                message = String.format(pattern, rs);
            } catch (Exception e) {
            }
            break;
        case 6:
            message = "Error";
            try {
                // 99 is the GSM value for an unknown strength, so each %d placeholder becomes "NA"
                // and "%%" is removed; "GSM %d%%" shows "GSM NA".
                if (signalStrength == 99) {
                    message = pattern.replaceAll("%\\d*d", "NA").replaceAll(
                            "%%", "");
                } else {
                    message = String.format(pattern, signalStrength);
                }
            } catch (Exception e) {
            }
            break;
        case 4:
            message = "Error";
            try {
                // Only the percentage from getBatteryInfo is shown, not voltage or temperature.
                message = String.format(pattern,
                        getBatteryInfo(context)[0]);
                        
            } catch (Exception e) {
            }
            break;
        case 7:
            message = "Error";
            try {
                // getAvailableMemoryMb returns 0 unless configure set the activity manager, so a
                // preview shows 0.
                message = String.format(pattern, getAvailableMemoryMb());
            } catch (Exception e) {
            }
            break;
        case 1:
            // Outside a preview the message stays empty and nothing is drawn.
            if (isPreview && text != null) {
                message = text;
            }
            break;



        case 11:
            // In formats 11 to 17 the Tango flag shows a fixed sample number. Otherwise the stored
            // weather settings are loaded on each draw, and missing settings show "NA".
            if (isTango) {
                message = "Error";
                try {
                    message = String.format(pattern, 60);
                } catch (Exception e) {
                }
            } else {
                ThemeSettings s = storage.loadSettings(context);
                if (s == null) {
                    message = "NA";
                } else {
                    message = "Error";
                    try {
                        message = String.format(pattern, s.getHumidity()); }
                     catch (Exception e) {
                    }
                }
            }
            break;
        case 12:
            if (isTango) {
                message = "Error";
                try {
                    message = String.format(pattern, 20);
                } catch (Exception e) {
                }
            } else {
                ThemeSettings s = storage.loadSettings(context);
                if (s == null) {
                    message = "NA";
                } else {
                    message = "Error";
                    try {
                        message = String.format(pattern, s.getTemperature());
                    } catch (Exception e) {
                    }
                }
            }
            break;
        case 13:
            if (isTango) {
                message = "Error";
                try {
                    message = String.format(pattern, 25);
                } catch (Exception e) {
                }
            } else {
                ThemeSettings s = storage.loadSettings(context);
                if (s == null) {
                    message = "NA";
                } else {
                    message = "Error";
                    try {
                        message = String.format(pattern, s.getHigh());
                    } catch (Exception e) {
                    }
                }
            }
            break;
        case 14:
            if (isTango) {
                message = "Error";
                try {
                    message = String.format(pattern, 18);
                } catch (Exception e) {
                }
            } else {
                ThemeSettings s = storage.loadSettings(context);
                if (s == null) {
                    message = "NA";
                } else {
                    message = "Error";
                    try {
                        message = String.format(pattern, s.getLow());
                    } catch (Exception e) {
                    }
                }
            }
            break;
        case 15:
            if (isTango) {
                message = "Error";
                try {
                    message = String.format(pattern, 68);
                } catch (Exception e) {
                }
            } else {
                ThemeSettings s = storage.loadSettings(context);
                if (s == null) {
                    message = "NA";
                } else {
                    message = "Error";
                    try {
                        // Formats 15 to 17 convert the stored value with toFahrenheit; the sample
                        // 68 matches format 12's sample of 20.
                        message = String.format(pattern,
                            TemperatureConverter.toFahrenheit(s.getTemperature()));
                    } catch (Exception e) {
                    }
                }
            }
            break;
        case 16:
            if (isTango) {
                message = "Error";
                try {
                    message = String.format(pattern, 77);
                } catch (Exception e) {
                }
            } else {
                ThemeSettings s = storage.loadSettings(context);
                if (s == null) {
                    message = "NA";
                } else {
                    message = "Error";
                    try {
                        message = String.format(pattern, TemperatureConverter.toFahrenheit(
                            s.getHigh()));
                    } catch (Exception e) {
                    }
                }
            }
            break;

        case 17:
            if (isTango) {
                message = "Error";
                try {
                    message = String.format(pattern, 64);
                } catch (Exception e) {
                }
            } else {
                ThemeSettings s = storage.loadSettings(context);
                if (s == null) {
                    message = "NA";
                } else {

                    // Unlike formats 11 to 16, a pattern that fails to format here ends draw
                    // without painting anything, and no "Error" text is shown.
                    try {
                        message = String.format(pattern,
                            TemperatureConverter.toFahrenheit(s.getLow()));
                    } catch (Exception e) {
                        return;
                    }
                }
            }
            break;

        case 18:
            Date date;
            if (isTango) {
                // Tango shows the current time; otherwise Date takes the settings' timestamp as
                // epoch milliseconds.
                date = new Date(System.currentTimeMillis());
            } else {
                ThemeSettings s = storage.loadSettings(context);
                if (s == null) {
                    message = "NA";
                    // break leaves the switch with "NA" and skips the formatting below.
                    break;
                }
                date = new Date(s.getTimestamp());
            }
            message = "Invalid format"; //default text
            try {

                // Only IllegalArgumentException from a bad pattern is caught, leaving "Invalid
                // format".
                message = new SimpleDateFormat(pattern, Locale.US)
                        .format(date);
            } catch (IllegalArgumentException e) {
            }
            break;
        case 19:
            if (isTango) {
                message = "Lisbon, Portugal";
            } else {
                ThemeSettings s = storage.loadSettings(context);
                if (s == null) {
                    message = "NA";
                } else {
                    // City and country are joined by a comma and a space.
                    message = s.getCity() + ", " + s.getCountry();
                }
            }
            break;
        case 20:
            if (isTango) {
                message = "Sunny";
            } else {
                ThemeSettings s = storage.loadSettings(context);
                if (s == null) {
                    message = "NA";
                } else {
                    try {
                        // If reading the condition throws, draw returns without painting.
                        message = s.getConditionText();
                    } catch (Exception e) {
                        return;
                    }
                }
            }
            break;
        case 21:
            message = "Error";
            try {
                // For example, pattern "%d%%" with a load of 25 gives "25%".
                message = String.format(pattern, getCpuUsage(context));
            } catch (Exception e) {
            }
            break;
        case 22:
            try {
                // Any failure in the moon calculation or the pattern shows "NA" instead.
                MoonPhase moonPhase = new MoonPhase();
                message = String.format(pattern, moonPhase.getRoundedPercent());
            } catch (Exception e) {
                e.printStackTrace();
                message = "NA";
            }
            break;
        case 23:
            try {
                MoonPhase moonPhase = new MoonPhase();
                message = String.format(pattern, moonPhase.getIlluminatedPercent());
            } catch (Exception e) {
                e.printStackTrace();
                message = "NA";
            }
            break;
        case 24:
            try {
                MoonPhase moon = new MoonPhase();
                message = moon.getPhaseName(context);
            } catch (Exception e) {
                e.printStackTrace();
                message = "NA";
            }
            break;
        case 25:
            try {
                // Uses the last cached fix, and no location shows "NA". Sunrise is for today by
                // the device clock and default zone, not for currentTime.
                location = getLastLocation();
                if (location != null) {

                    GeoPosition geoPosition = new GeoPosition(location.getLatitude(),
                        location.getLongitude());
                    SunCalculator sunCalculator = new SunCalculator(
                        geoPosition, TimeZone.getDefault());
                    Calendar now = Calendar.getInstance();
                    Calendar sunrise = sunCalculator.getSunrise(now);

                    SimpleDateFormat formatter = new SimpleDateFormat(pattern,
                            Locale.US);
                    // The formatter takes sunrise's calendar, so that calendar's time zone is used
                    // for the fields.
                    formatter.setCalendar(sunrise);
                    message = formatter.format(sunrise.getTime());

                } else {
                    message = "NA";
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = "NA";
            }
            break;
        case 26:
            try {
                // The same steps as format 25, for sunset.
                location = getLastLocation();
                if (location != null) {

                    GeoPosition geoPosition = new GeoPosition(location.getLatitude(), location
                        .getLongitude());
                    SunCalculator sunCalculator = new SunCalculator(geoPosition, TimeZone
                        .getDefault());
                    Calendar now = Calendar.getInstance();
                    Calendar sunset = sunCalculator.getSunset(now);

                    SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
                    formatter.setCalendar(sunset);

                    message = formatter.format(sunset.getTime());
                } else {
                    message = "NA";
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = "NA";
            }
            break;
        case 27:
            // the current readings become variables of the expression in formatSource
            AstroCalculator myCalc = new AstroCalculator();
            location = getLastLocation();
            AstroVariable srise = AstroVariable.named("srise");
            AstroVariable sset = AstroVariable.named("sset");
            // srise and sset hold epoch seconds, or -1 when no location is known.
            if (location != null) {
                GeoPosition position = new GeoPosition(location.getLatitude(),
                        location.getLongitude());
                SunCalculator calc = new SunCalculator(position,
                        TimeZone.getDefault());
                Calendar rise = calc.getSunrise(Calendar.getInstance());
                Calendar set = calc.getSunset(Calendar.getInstance());
                srise.set(rise.getTimeInMillis() / 1000);
                sset.set(set.getTimeInMillis() / 1000);
            } else {
                srise.set(-1.0);
                sset.set(-1.0);
            }

            try {
                AstroVariable mrise = AstroVariable.named("mrise");
                AstroVariable mset = AstroVariable.named("mset");

                SharedPreferences prefs = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
                // updateAstroTimes refreshes moonrise and moonset in the "cache" preferences in
                // milliseconds, and they are read back as seconds; an exception here ends draw
                // without painting.
                ClockFileIo.updateAstroTimes(location, prefs);
                mrise.set(prefs.getLong("lastMoonRise", 0) / 1000);
                mset.set(prefs.getLong("lastMoonSet", 0) / 1000);
            } catch (Exception e) {
                System.err.println(e.getMessage());
                return;
            }

            // The settings may be null, and then temp and hum are not assigned here.
            ThemeSettings set = storage.loadSettings(context);
            AstroVariable v = AstroVariable.named("sec");
            // sec is currentTime in epoch seconds and jd is its Julian date; month runs from 1 to
            // 12 because Calendar months start at 0.
            v.set(currentTime.getTimeInMillis() / 1000);
            AstroVariable.named("jd").set(JulianDate.fromCalendar(currentTime));
            AstroVariable.named("month").set((currentTime.get(Calendar.MONTH) + 1));
            AstroVariable wifi = AstroVariable.named("wifi");
            try {
                // RSSI is negated so the variable is positive, and -67 becomes 67; without a wifi
                // manager the exception skips the assignment.
                wifi.set(-wifiManager.getConnectionInfo().getRssi());
            } catch (Exception e) {
            }
            AstroVariable.named("bat").set(getBatteryInfo(context)[0]);
            AstroVariable weatherValue = AstroVariable.named("temp");

            if (set != null) {
                weatherValue.set(set.getTemperature());
            }
            weatherValue = AstroVariable.named("hum");
            if (set != null) {
                weatherValue.set(set.getHumidity());
            }
            AstroVariable moonValue = AstroVariable.named("moon");
            try {
                MoonPhase moonPhase = new MoonPhase();
                moonValue.set(moonPhase.getIlluminatedPercent());
            } catch (Exception e1) {
            }
            // gsm stays 0 until the first signal callback, mem is 0 without an activity manager,
            // and cpu may be the value cached within the last second.
            AstroVariable.named("gsm").set(signalStrength);
            AstroVariable.named("mem").set(getAvailableMemoryMb());
            AstroVariable.named("cpu").set(getCpuUsage(context));
            // Without a location, latitude, longitude and altitude are all 0.
            AstroVariable.named("lat").set(location == null ? 0.0 : location.getLatitude());
            AstroVariable.named("long").set(location == null ? 0.0 : location.getLongitude());
            AstroVariable.named("alt").set(location == null ? 0.0 : location.getAltitude());
            try {
                // The expression is evaluated with the variables set above and its value is
                // formatted by pattern; any failure ends draw without painting.
                AstroResult result = myCalc.calculate(formatSource);
                message = String.format(pattern, result.getValue());
            } catch (Exception e) {
                System.err.println(e.getMessage());
                return;
            }
            break;
        case 28:
            try {
                SharedPreferences prefs = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
                location = getLastLocation();
                if(location != null) {
                    ClockFileIo.updateAstroTimes(location, prefs);
                    // The stored milliseconds are set on a GMT calendar and the zone is then
                    // switched to the default, so the formatter shows local clock time; a missing
                    // entry gives the epoch instant.
                    Calendar time = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                    time.setTimeInMillis(prefs.getLong("lastMoonRise", 0));
                    time.setTimeZone(TimeZone.getDefault());
                    SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
                    formatter.setCalendar(time);
                    message = formatter.format(time.getTime());
                } else {
                    message = "NA";
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = "NA";
            }
            break;
        case 29:
            try {
                SharedPreferences prefs = context.getSharedPreferences("cache", Context.MODE_PRIVATE);
                location = getLastLocation();
                if(location != null) {
                    ClockFileIo.updateAstroTimes(location, prefs);
                    Calendar time = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
                    // The same steps as format 28, using the stored moonset.
                    time.setTimeInMillis(prefs.getLong("lastMoonSet", 0));
                    time.setTimeZone(TimeZone.getDefault());
                    SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
                    formatter.setCalendar(time);
                    message = formatter.format(time.getTime());
                } else {
                    message = "NA";
                }
            } catch (Exception e) {
                e.printStackTrace();
                message = "NA";
            }
            break;
        case 30:
            // operatorName stays empty until the first signal callback, and an empty name draws
            // nothing.
            message = operatorName;
            break;




        default:
            // Unknown format codes leave the message empty, so nothing is drawn.
            break;
        }
        // An empty message skips painting; fraction comes from the base class and is passed along
        // with the position.
        if (!"".equals(message)) {
            painter.setStyle(Paint.Style.FILL);
            painter.drawTextAtAngle(canvas, message, fraction, theta, offsetY, r, rotation,
                isOverlay);
        }
    }
}
