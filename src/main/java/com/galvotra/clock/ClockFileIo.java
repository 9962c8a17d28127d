/*
 * Turns clock designs into bytes and back, renders them to images, and caches today's sun and moon
 * rise and set times in SharedPreferences. writeClock writes a "v22" stream: the theme name, then
 * one tagged record per element, with any image, sound or font bytes embedded as chunks. loadClock
 * opens a content, file or http source and hands it to readClock. readClock checks the version tag
 * and either parses a v19–v22 stream itself or passes it to one of two older readers. Embedded
 * files are written to the app's folder on external storage, and progress and errors are reported
 * as Handler messages.
 */
package com.galvotra.clock;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.fendavel.ephemeris.AstroCalculator;
import com.fendavel.ephemeris.AstroEvents;
import com.fendavel.ephemeris.JulianDate;
import com.fendavel.ephemeris.Latitude;
import com.fendavel.ephemeris.Longitude;
import com.fendavel.ephemeris.Observer;
import com.galvotra.clock.data.BoxParameters;
import com.galvotra.clock.data.ClockParameters;
import com.galvotra.clock.data.DialParameters;
import com.galvotra.clock.data.ElementParameters;
import com.galvotra.clock.data.ExtraParameters;
import com.galvotra.clock.data.HandParameters;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class ClockFileIo {

    /**
     * Minimum gap between astronomical recalculations: 60 * 60 * 1000 = 3,600,000 ms.
     * updateAstroTimes does nothing until the stored "lastAstroUpdate" plus this value is in the
     * past.
     */
    private static long astroUpdateInterval = 60 * 60 * 1000; // 1h

    private static ByteBuffer scratchBuffer = null;

    /**
     * Compute today's astronomical times, at most once per update interval.
     * @param location observer's location; nothing is done when null
     * @param preferences the Shared Preferences where the info is stored
     */
    protected static void updateAstroTimes(Location location, SharedPreferences preferences) {
        // A missing "lastAstroUpdate" key reads as 0, so the first call with a non-null location
        // always computes.
        if (location != null && System.currentTimeMillis() > preferences.getLong("lastAstroUpdate", 0) + astroUpdateInterval) {
            // Today's date at 00:00:00 in GMT is the reference day passed to the calculator as a
            // Julian day.
            Calendar now = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), 0, 0, 0);
            double jd = JulianDate.toJulianDay(now);
            Observer observer = new Observer(
                    new Latitude(location.getLatitude()),
                    new Longitude(location.getLongitude()));
            // The result for body index 1 is kept as the moon times, and index 0 is kept as the
            // sun times below.
            AstroEvents moon = AstroCalculator.computeRiseSet(1, jd, observer);
            // Each nested check stops at the first event that has no valid time. In that case
            // nothing is saved and "lastAstroUpdate" keeps its old value, so the next call tries
            // again.
            Calendar moonrise = astroTimeToCalendar(moon.rise);
            if (moonrise != null) {
                Calendar moonset = astroTimeToCalendar(moon.set);
                if (moonset != null) {
                    AstroEvents sun = AstroCalculator.computeRiseSet(0, jd, observer);
                    Calendar sunrise = astroTimeToCalendar(sun.rise);
                    if (sunrise != null) {
                        Calendar sunset = astroTimeToCalendar(sun.set);
                        if (sunset != null) {
                            // All five values go into one editor, so the cached times and the
                            // update stamp are written together or not at all.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putLong("lastAstroUpdate",System.currentTimeMillis());
                            editor.putLong("lastMoonRise", moonrise.getTimeInMillis());
                            editor.putLong("lastMoonSet", moonset.getTimeInMillis());
                            editor.putLong("lastSunRise", sunrise.getTimeInMillis());
                            editor.putLong("lastSunSet", sunset.getTimeInMillis());
                            // commit() writes synchronously and blocks until the preferences are
                            // saved.
                            editor.commit();
                        }
                    }
                }
            }
        }
    }

    /**
     * Converts a time given as a fraction of a day into a GMT Calendar on the current date. A
     * negative input yields null, which the caller treats as "no event".
     */
    private static Calendar astroTimeToCalendar(double astro) {
        Calendar cal = null;
        if (astro >= 0) {
            // Rounds the fraction to whole minutes. For example, 0.25 * 24 * 60 + 0.5 = 360.5,
            // which truncates to 360, giving hour 6 and minute 0.
            int time = (int) (astro * 24 * 60 + 0.5);
            cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            // The date comes from the current GMT day, not from the Julian day used in the
            // calculation. Seconds are set to 0.
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE),
                    time / 60, time % 60, 0);
        }
        return cal;
    }


    /**
     * Render a scene to a PNG file. Render it using the default size and quality.
     *
     * @param context Application context
     * @param outputStream Stream to write to
     * @param clockParameters Clock to be drawn
     * @param configuration Bitmap configuration
     */
    public static void renderToPng(Context context, OutputStream outputStream, ClockParameters clockParameters,Bitmap.Config configuration) throws IOException {
        // The PNG size is always 512 x 512, whatever the caller's display.
        Bitmap bitmap = Bitmap.createBitmap(512, 512, configuration);
        // Clears to transparent so any area the clock does not paint stays transparent in the PNG.
        bitmap.eraseColor(Color.TRANSPARENT);

        Canvas outputCanvas = new Canvas(bitmap);
        ClockRenderer renderer = new ClockRenderer(context);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A fixed time is drawn instead of the current one, so each export of the same clock shows
        // the same hand positions.
        Calendar whatTime = Calendar.getInstance();
        whatTime.set(1970, 9, 9, 10, 10, 36);
        renderer.loadParameters(clockParameters, true);
        // Centres the clock with a radius of 90% of half the shorter side. For 512 x 512 that is
        // 0.9 * 256 = 230.4 pixels.
        renderer.setOrigin(width / 2, height / 2, 0.9f * Math.min(width, height) / 2.0f);

        // The same fixed time is passed as both time arguments.
        renderer.drawElements(outputCanvas,
                null,
                true,
                whatTime,
                whatTime,
                false,
                true,
                false,
                -1,
                false);
        // PNG is lossless, so the quality value 80 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, outputStream);
        outputStream.flush();
        // Frees the pixel memory once the PNG has been written. The caller still owns and must
        // close outputStream.
        bitmap.recycle();
    }

    /**
     * Render a scene to a Bitmap.
     */
    public static Bitmap renderBitmap(Context context, int width, int height, ClockParameters clockParameters,Bitmap.Config configuration) {
        // With null parameters the new, undrawn bitmap is returned as it is.
        Bitmap bitmap = Bitmap.createBitmap(width, height, configuration);
        if (clockParameters != null) {
            Canvas outputCanvas = new Canvas(bitmap);
            ClockRenderer renderer = new ClockRenderer(context);
            // Width and height are read back from the bitmap that was created and used for the
            // centre and radius.
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            renderer.loadParameters(clockParameters);
            renderer.setOrigin(width / 2, height / 2, 0.9f * Math.min(width, height) / 2.0f);
            // Unlike renderToPng, this draws with the device's default time zone rather than a
            // fixed time.
            renderer.draw(outputCanvas, TimeZone.getDefault(), null, true, false, true, false, -1,false);
        }
        return bitmap;
    }


    // Internal ---------------------------------------------------------------

    /**
     * Save content as binary into the output stream.
     * @param context Application context
     * @param out Where to save
     * @param uri Content location
     * @throws IOException
     */
    private static void writeUriContent(Context context, DataOutputStream out, Uri uri) throws IOException {
        // Writes length-prefixed chunks: a signed 16-bit byte count followed by that many bytes,
        // repeated, then -1. For example, 2500 bytes become chunks of 1024, 1024 and 452, then -1.
        // A null uri writes nothing, so callers write the single 0 marker for "no content"
        // themselves.
        if (uri != null) {
            ContentResolver resolver = context.getContentResolver();
            InputStream in = resolver.openInputStream(uri);
            int length = 1024;
            short read;
            byte[] buffer = new byte[length];
            // Each read fills at most 1024 bytes, so every count fits in a short and passes the
            // range check in readChunkSize.
            while ((read = (short) in.read(buffer)) != -1) {
                out.writeShort(read);
                out.write(buffer, 0, read);
            }
            // At this point read is -1, which the readers take as the end of this piece of
            // content.
            out.writeShort(read);
        }
    }

    /**
     * Read from stream and store as a file.
     * @param context Application context
     * @param in Where to read from
     * @param filename to save the file as
     * @param applicationId content authority of the returned URI
     * @return file URI
     * @throws IOException
     */
    private static String readStreamToFileUri(Context context, DataInputStream in, String filename,
                                              String applicationId, Handler handler, String messageText, int baseProgress) throws IOException {
        // A leading size of 0 is the "no content" marker. It returns an empty string and creates
        // no file.
        short bufferSize = readChunkSize(in);
        long count = 0;
        // Target directory: the external storage root plus a folder named by the app-name string
        // resource.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+
                context.getResources().getString(LayoutIds.appNameResId) + File.separator;
        if (bufferSize == 0) {
            return "";
        } else {
            // Any file of the same name is overwritten. Names are built by readClock from the
            // layer and element kind.
            FileOutputStream out = new FileOutputStream(path + filename);
            byte[] buffer = new byte[1024];
            while (bufferSize != -1) {
                in.readFully(buffer, 0, bufferSize);
                out.write(buffer, 0, bufferSize);
                bufferSize = readChunkSize(in);
                // Counts chunks, which are at most 1024 bytes each, so the progress text shows a
                // rough size in kilobytes.
                ++count;
                if (handler != null) {
                    postProgress(handler, baseProgress, messageText + " (" + count + "kb)");
                }
            }
            out.close();
            // The returned content URI contains only the authority passed in and the file name,
            // not the directory.
            return "content://" + applicationId + "/" + filename;
        }
    }

    /**
     * Read from stream and store as a file.
     *
     * @param context Application context
     * @param in Where to read from
     * @param filename to save the file as
     * @return file path
     * @throws IOException
     */
    private static String readStreamToFilePath(Context context, DataInputStream in, String filename, Handler handler, String messageText, int baseProgress) throws IOException {
        // Keep only the last path segment so the name cannot leave the target directory
        filename = filename.substring(filename.lastIndexOf(File.separator) + 1);
        // Reads chunks the same way as readStreamToFileUri, but returns a filesystem path instead
        // of a content URI. readClock uses it for embedded fonts.
        short bufferSize = readChunkSize(in);
        long count = 0;
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+
                context.getResources().getString(LayoutIds.appNameResId) + File.separator;

        // A 0 marker means no font data, and an empty string is returned.
        if (bufferSize == 0) {
            return "";
        } else {
                FileOutputStream out = new FileOutputStream(path + filename);
                byte[] buffer = new byte[1024];
                while (bufferSize != -1) {
                    in.readFully(buffer, 0, bufferSize);
                    out.write(buffer, 0, bufferSize);
                    bufferSize = readChunkSize(in);
                    ++count;
                    if (handler != null) {
                        postProgress(handler, baseProgress, messageText + " (" + count + "kb)");
                    }
                }
                out.close();
            // Returns the absolute path of the file just written.
            return path + filename;
        }
    }

    /**
     * Read the size of the next content chunk, as written by writeUriContent.
     * @param in Where to read from
     * @return chunk size, or -1 at the end of the content
     * @throws IOException if the size is outside the chunk buffer
     */
    private static short readChunkSize(DataInputStream in) throws IOException {
        // Only sizes from -1 (end marker) to 1024 are accepted, so readFully never exceeds the
        // 1024-byte buffers. For example, a size of 2000 raises "Invalid clock file".
        short size = in.readShort();
        if (size < -1 || size > 1024) {
            throw new IOException("Invalid clock file");
        }
        return size;
    }

    /**
     * One-char record tags written before each element. The readers switch on the same chars, so
     * changing one breaks old files.
     */
    private static final char BOX = 'F';

    private static final char DIAL = 'M';

    private static final char EXTRA = 'E';

    private static final char HAND = 'H';

    /**
     * Writes one box record. The field order must match the BOX case in readClock, which reads in
     * the same order. A null box writes nothing, not even the tag.
     */
    private static void writeBox(Context context, DataOutputStream out, BoxParameters f) throws IOException {
        if (f != null) {
            out.writeChar(BOX);
            out.writeUTF(f.getName());
            out.writeInt(f.getLayer());
            out.writeInt(f.getIconIndex());
            out.writeInt(f.getColor());
            out.writeInt(f.getStyle());
            out.writeInt(f.getEffect());
            out.writeInt(f.getRingColor());
            out.writeFloat(f.getRingWidth());
            out.writeFloat(f.getRingRadius());

            String imagePath = f.getImagePath();
            // An empty or missing image path is stored as the single 0 marker, which
            // readStreamToFileUri turns back into "".
            if (imagePath == null || "".equals(imagePath)) out.writeShort(0);
            else writeUriContent(context, out, Uri.parse(imagePath));

            // These fields follow the image chunks, so the reader must use up the whole chunk
            // sequence before it can read them.
            out.writeBoolean(f.isEmbossed());
            out.writeBoolean(f.isRingEmbossed());
            out.writeFloat(f.getRadius());
            out.writeFloat(f.getAngle());
            out.writeFloat(f.getStartAngle());
            out.writeFloat(f.getEndAngle());
        }
    }

    /**
     * Writes one hand record in the order that readClock's HAND case reads it, including the
     * expression string that readers load only from version 21 on.
     */
    private static void writeHand(Context context, DataOutputStream out, HandParameters h) throws IOException {
        if (h != null) {
            out.writeChar(HAND);
            out.writeUTF(h.getName());
            out.writeInt(h.getLayer());
            out.writeInt(h.getIconIndex());
            out.writeInt(h.getFunction());
            out.writeUTF(h.getExpression());
            out.writeInt(h.getDivisions());
            out.writeInt(h.getStyle());
            out.writeFloat(h.getR0());
            out.writeFloat(h.getR1());
            out.writeFloat(h.getLineWidth());
            out.writeFloat(h.getOutlineWidth());
            out.writeInt(h.getColor());
            out.writeInt(h.getOutlineColor());
            out.writeBoolean(h.isFilled());
            out.writeBoolean(h.isOpen());
            out.writeFloat(h.getRadius());
            out.writeFloat(h.getAngle());
            out.writeFloat(h.getStartAngle());
            out.writeFloat(h.getEndAngle());

            // The texture is embedded the same way as a box image: a 0 marker when there is none,
            // otherwise chunked bytes.
            String texturePath = h.getPath();
            if (texturePath == null || "".equals(texturePath)) out.writeShort(0);
            else writeUriContent(context, out, Uri.parse(texturePath));
            out.writeBoolean(h.isEmbossed());
            out.writeBoolean(h.hasShadow());
            // Writes the sound count, then one chunked entry per sound. Null or empty entries keep
            // their slot as a 0 marker. A null array is written as a count of 0.
            String[] frames = h.getSounds();
            if (frames != null) {
                out.writeInt(frames.length);
                for (String frame: frames) {
                    if (frame == null || "".equals(frame)) out.writeShort(0);
                    else writeUriContent(context, out, Uri.parse(frame));
                }
            } else
                out.writeInt(0);
        }
    }

    /**
     * Save the elements of this clock.
     *
     * @param context
     * @param out Where to save
     * @param clockParams Clock to save
     */
    public static void writeClock(Context context, DataOutputStream out, ClockParameters clockParams) throws IOException {
        // Every newly written file carries version 22, which is the highest version readClock
        // accepts.
        out.writeUTF("v22");
        String themeName = clockParams.getThemeName();
        out.writeUTF(themeName);

        // Each element is written as a tagged record in list order. Elements that are none of the
        // four handled kinds are skipped without writing a tag.
        for (ElementParameters p: clockParams.getElements()) {

            if (p instanceof ExtraParameters) {
                ExtraParameters e = (ExtraParameters) p;

                if (e != null) {
                    out.writeChar(EXTRA);
                    out.writeUTF(e.getName());
                    out.writeInt(e.getLayer());
                    out.writeInt(e.getIconIndex());
                    out.writeInt(e.getFunction());
                    out.writeUTF(e.getExpression());
                    out.writeUTF(e.getText());
                    out.writeInt(e.getColor());
                    out.writeFloat(e.getTextSize());
                    out.writeBoolean(e.hasShadow());
                    out.writeBoolean(e.isEmbossed());
                    out.writeFloat(e.getRadius());
                    out.writeFloat(e.getAngle());
                    out.writeInt(e.getFontStyle());
                    // Font style 10 means an external font file. Its bare file name is written,
                    // then its bytes, and the reader restores it with readStreamToFilePath.
                    if(e.getFontStyle() == 10) {
                        // Only the part after the last separator is stored. For example, a path
                        // "/a/b/x.ttf" stores "x.ttf".
                        out.writeUTF(e.getFontPath().substring(e.getFontPath().lastIndexOf(File.separator)+1));
                        // Adds the file: scheme so the ContentResolver opens the font as a local
                        // file path.
                        writeUriContent(context, out, Uri.parse(ContentResolver.SCHEME_FILE + ":" + e.getFontPath()));
                    }
                    out.writeInt(e.getAlignment());
                    out.writeInt(e.getShadowOffset());
                }
            } else if (p instanceof BoxParameters) {
                writeBox(context, out, (BoxParameters) p);
            } else if (p instanceof DialParameters) {
                DialParameters m = (DialParameters) p;
                if (m != null) {
                    out.writeChar(DIAL);
                    out.writeUTF(m.getName());
                    out.writeInt(m.getLayer());
                    out.writeInt(m.getIconIndex());
                    out.writeInt(m.getStyle());
                    out.writeFloat(m.getR0());
                    out.writeFloat(m.getR1());
                    out.writeFloat(m.getLineWidth());
                    out.writeInt(m.getColor());
                    out.writeBoolean(m.isFilled());
                    out.writeInt(m.getNumbersColor());
                    out.writeBoolean(m.isNumbersRotated());
                    out.writeFloat(m.getNumbersRadius());
                    out.writeFloat(m.getNumbersSize());
                    out.writeBoolean(m.isEmbossed());
                    out.writeBoolean(m.isNumbersEmbossed());
                    out.writeBoolean(m.isNumbersShadowed());
                    out.writeFloat(m.getRadius());
                    out.writeFloat(m.getAngle());
                    out.writeFloat(m.getStartAngle());
                    out.writeFloat(m.getEndAngle());
                    out.writeInt(m.getFontStyle());
                    // Same font handling as for extras: style 10 embeds the file name and bytes.
                    if(m.getFontStyle() == 10){
                        out.writeUTF(m.getFontPath().substring(m.getFontPath().lastIndexOf(File.separator)+1));
                        writeUriContent(context, out, Uri.parse(ContentResolver.SCHEME_FILE + ":" +m.getFontPath()));
                    }
                    // Numbers and positions are written as single strings. The reader splits them
                    // on commas.
                    out.writeUTF(m.getNumbersText());
                    out.writeUTF(m.getPositionsText());
                }
            } else if (p instanceof HandParameters) {
                writeHand(context, out, (HandParameters) p);
            }
        }
        // Only flushes. Closing the stream is left to the caller.
        out.flush();
    }

    /**
     * Read in a clock file. Synchronous (can take a long time).
     *
     * @param context
     * @param in Where to read from
     * @return The clock, or null if the file cannot be read.
     * @throws java.io.IOException
     */
    public static ClockParameters readClock(Context context, DataInputStream in, Handler handler, String applicationId) throws IOException {

        // Parsing state: the clock being filled, plus a running progress value that postProgress
        // returns.
        ClockParameters clockParams = new ClockParameters();
        int count = 1;

        // The first string is the version tag. In untagged old files it is the theme name itself,
        // which the v10 reader handles.
        String version = in.readUTF();
        if (version == null) {
            postMessageText(handler, "Invalid clock file");
            clockParams = null;
        } else {
            int versionNum;
            // "v22" becomes 22. A string without a leading 'v' counts as version 1 and goes to the
            // v10-or-earlier reader.
            if (version.startsWith("v")) versionNum = Integer.decode(version.substring(1));
            else versionNum = 1;
            // Files newer than 22 are rejected with a text message, and the method returns null.
            if (versionNum > 22) {
                postMessageText(handler, "File version not supported.\nPlease install 1010ti.me lastest release!");
                return null;
            }
            // Versions up to 10 and 11–18 have their own readers. Only 19–22 are parsed inline
            // below.
            if (versionNum <= 10) {
                clockParams = readClockV10OrEarlier(context, in, handler, applicationId, version);
            } else if(versionNum <=18){
                clockParams = readClockV11To18(context,in,handler,applicationId,version);
            }else{
                clockParams.setThemeName(in.readUTF());
                boolean keepReading = true;
                while (keepReading) {
                    try {
                        // Reads one tagged record per pass until the stream ends. The EOFException
                        // at the end is the normal way out of the loop.
                        switch (in.readChar()) {
                            case BOX: {
                                BoxParameters p = new BoxParameters();
                                p.setName(in.readUTF());
                                p.setLayer(in.readInt());
                                p.setIconIndex(in.readInt());
                                p.setColor(in.readInt());
                                p.setStyle(in.readInt());
                                p.setEffect(in.readInt());
                                p.setRingColor(in.readInt());
                                p.setRingWidth(in.readFloat());
                                p.setRingRadius(in.readFloat());
                                // The image is saved as f<layer>_0.png.pmd, so each box layer gets
                                // its own file.
                                String imagePath = readStreamToFileUri(context, in, "f" + p.getLayer() + "_0.png.pmd",
                                        applicationId, handler, "Loading Face (" + p.getLayer() + ")", count + p.getLayer() * 20 / 40);

                                p.setImagePath(imagePath);
                                // Drops the ring radius to 1.0 when an image exists and the
                                // version is below 12.
                                if (p.getImagePath() != null && !"".equals(p.getImagePath()) && versionNum < 12)
                                    p.setRingRadius(1.0f);
                                p.setEmbossed(in.readBoolean());
                                p.setRingEmbossed(in.readBoolean());
                                p.setRadius(in.readFloat());
                                p.setAngle(in.readFloat());
                                p.setStartAngle(in.readFloat());
                                p.setEndAngle(in.readFloat());

                                // Files before version 22 that use box style 18 have 0.1 added to
                                // their end angle.
                                boolean interfering = (versionNum < 22);
                                if (p.getStyle() == 18 && interfering)
                                    p.setEndAngle(p.getEndAngle() + 0.1f);
                                // The element is stored under the layer number read from the file.
                                clockParams.setElement(p.getLayer(), p);
                                // The running progress value becomes whatever postProgress
                                // returns, which is 0 when there is no handler.
                                count = postProgress(handler, count + p.getLayer() * 20 / 40, "Loading Face (" + p.getLayer() + ")");
                                break;
                            }
                            case HAND: {
                                HandParameters p = new HandParameters();
                                p.setName(in.readUTF());
                                p.setLayer(in.readInt());
                                p.setIconIndex(in.readInt());
                                p.setFunction(in.readInt());
                                // The expression string exists only from version 21 on. Older
                                // records go straight to the divisions field.
                                if (versionNum > 20) p.setExpression(in.readUTF());
                                p.setDivisions(in.readInt());
                                p.setStyle(in.readInt());
                                p.setR0(in.readFloat());
                                p.setR1(in.readFloat());
                                // Before version 20, style 999 forces R0 to 1 and R1 to 0,
                                // whatever the file stores.
                                if (versionNum < 20 && p.getStyle() == 999) {
                                    p.setR0(1);
                                    p.setR1(0);
                                }
                                p.setLineWidth(in.readFloat());
                                p.setOutlineWidth(in.readFloat());
                                p.setColor(in.readInt());
                                p.setOutlineColor(in.readInt());
                                p.setFilled(in.readBoolean());
                                p.setOpen(in.readBoolean());
                                p.setRadius(in.readFloat());
                                p.setAngle(in.readFloat());
                                p.setStartAngle(in.readFloat());
                                p.setEndAngle(in.readFloat());
                                // The hand texture is saved as h<layer>_0.png.pmd.
                                p.setPath(readStreamToFileUri(context, in, "h" + p.getLayer() + "_0.png.pmd",
                                                applicationId, handler, "Loading Hand (" + p.getLayer() + ")", count + p.getLayer() * 20 / 40
                                        )
                                );

                                p.setEmbossed(in.readBoolean());
                                p.setShadow(in.readBoolean());
                                // The sound count comes first. A count of 0 or less leaves the
                                // sounds null rather than an empty array.
                                int frameCount = in.readInt();
                                String[] frames = null;
                                if (frameCount > 0) {
                                    frames = new String[frameCount];
                                    for (int i = 0; i < frameCount; ++i) {
                                        // Each sound is saved as sound.<layer>.<index>_0.pmd, so
                                        // the file names stay unique per hand and slot.
                                        frames[i] = readStreamToFileUri(context, in, "sound" + "." + p.getLayer() + "." + i + "_0.pmd",
                                                applicationId, handler, "Loading Sound (" + i + "/" + frameCount + ")", count + p.getLayer() * 20 / 40);
                                        count = postProgress(handler, count + p.getLayer() * 20 / 40, "Loading Sound (" + i + "/" + frameCount + ")");
                                    }
                                }
                                p.setSounds(frames);
                                clockParams.setElement(p.getLayer(), p);
                                count = postProgress(handler, count + p.getLayer() * 20 / 40, "Loading Hand (" + p.getLayer() + ")");
                                break;
                            }
                            case DIAL: {
                                DialParameters p = new DialParameters();
                                p.setName(in.readUTF());
                                p.setLayer(in.readInt());
                                p.setIconIndex(in.readInt());
                                p.setStyle(in.readInt());
                                p.setR0(in.readFloat());
                                p.setR1(in.readFloat());
                                p.setLineWidth(in.readFloat());
                                p.setColor(in.readInt());
                                p.setFilled(in.readBoolean());
                                p.setNumbersColor(in.readInt());
                                p.setNumbersRotated(in.readBoolean());
                                p.setNumbersRadius(in.readFloat());
                                p.setNumbersSize(in.readFloat());
                                p.setEmbossed(in.readBoolean());
                                p.setNumbersEmbossed(in.readBoolean());
                                p.setNumbersShadow(in.readBoolean());
                                p.setRadius(in.readFloat());
                                p.setAngle(in.readFloat());
                                p.setStartAngle(in.readFloat());
                                p.setEndAngle(in.readFloat());
                                int fontStyle = in.readInt();
                                // Any style other than 10 names a built-in font. Style 10 is
                                // followed by the font's file name and then its bytes.
                                if(fontStyle!=10){
                                    context.getAssets();
                                    p.setFontStyle(fontStyle);
                                }else{
                                    // The file name is read first and used as the target name.
                                    // readStreamToFilePath removes any directory part from it.
                                    String fontPath= readStreamToFilePath(context,in,in.readUTF(),handler,"Loading Font ("+p.getLayer()+")",count+p.getLayer() * 20 / 40);
                                    p.loadFontFile(fontPath);
                                }
                                // The comma-joined strings written by writeClock are split back
                                // into arrays. For example, "12,3,6" becomes ["12","3","6"].
                                p.setNumbers(in.readUTF().split(","));
                                p.setPositions(in.readUTF().split(","));
                                clockParams.setElement(p.getLayer(), p);
                                count = postProgress(handler, count + p.getLayer() * 20 / 40, "Loading Mark (" + p.getLayer() + ")");
                                break;
                            }
                            case EXTRA: {
                                ExtraParameters p = new ExtraParameters();
                                p.setName(in.readUTF());
                                p.setLayer(in.readInt());
                                p.setIconIndex(in.readInt());
                                p.setFunction(in.readInt());
                                if (versionNum > 20) p.setExpression(in.readUTF());
                                p.setText(in.readUTF());
                                p.setColor(in.readInt());
                                p.setTextSize(in.readFloat());
                                p.setShadow(in.readBoolean());
                                p.setEmbossed(in.readBoolean());
                                p.setRadius(in.readFloat());
                                p.setAngle(in.readFloat());
                                int fontStyle = in.readInt();
                                if(fontStyle!=10){
                                    context.getAssets();
                                    p.setFontStyle(fontStyle);
                                }else{
                                    String fontPath= readStreamToFilePath(context,in,in.readUTF(),handler,"Loading Font ("+p.getLayer()+")",count+p.getLayer() * 20 / 40);
                                    p.loadFontFile(fontPath);
                                }
                                p.setAlignment(in.readInt());
                                p.setShadowOffset(in.readInt());
                                // Extras whose function is negative are read fully, so the stream
                                // stays aligned, but are not added to the clock.
                                if (p.getFunction() >= 0)
                                    clockParams.setElement(p.getLayer(), p);
                                count = postProgress(handler, count + p.getLayer() * 20 / 40, "Loading Extra (" + p.getLayer() + ")");
                                break;
                            }


                            // Any other tag is ignored, and the loop reads the next char as a tag.
                            default: {
                                // Ignore
                            }
                        }
                    } catch (EOFException e) {
                        // The end of the stream ends parsing. If it comes partway through a
                        // record, that record is dropped because setElement was not reached.
                        keepReading = false;
                    }
                }
            }
        }
        return clockParams;
    }


    /**
     * Reader for versions 11–18. Layers are stored in a compact form here, and each is scaled: box
     * to layer*4, extra to layer*4+1, dial to layer*4+2, hand to layer*4+3. It parses the version
     * again itself, returns null above 18 and hands 10 and below to the older reader.
     */
    private static ClockParameters readClockV11To18(Context context, DataInputStream in, Handler handler, String applicationId,String version) throws IOException {

        ClockParameters clockParams = new ClockParameters();
        int count = 1;

        int versionNum;
        if (version.startsWith("v")) versionNum = Integer.decode(version.substring(1));
        else versionNum = 1;
        if (versionNum > 18) {
            postMessageText(handler, "File version not supported.\nPlease install 1010ti.me lastest release!");
            return null;
        }
        if (versionNum <= 10) {
            clockParams = readClockV10OrEarlier(context, in, handler, applicationId, version);
        } else {
            clockParams.setThemeName(in.readUTF());
            boolean keepReading = true;
            while (keepReading) {
                try {
                    switch (in.readChar()) {
                        case BOX: {
                            BoxParameters p = new BoxParameters();
                            p.setName(in.readUTF());
                            // Box layers are multiplied by 4. For example, stored layer 9 becomes
                            // layer 36.
                            p.setLayer(in.readInt() * 4);
                            p.setIconIndex(in.readInt());
                            p.setColor(in.readInt());
                            int effect;
                            // From version 12 on, a style int and an effect int are stored.
                            // Earlier files have only a boolean, mapped to effect 1 or 0, and the
                            // style keeps its default.
                            if (versionNum >= 12) {
                                p.setStyle(in.readInt());
                                effect = in.readInt();
                            } else {
                                if (in.readBoolean())
                                    effect = 1;
                                else
                                    effect = 0;
                            }
                            p.setEffect(effect);
                            p.setRingColor(in.readInt());
                            p.setRingWidth(in.readFloat());
                            p.setRingRadius(in.readFloat());
                            String imagePath = readStreamToFileUri(context, in, "f" + p.getLayer() + "_0.png.pmd",
                                    applicationId, handler, "Loading Face (" + p.getLayer() + ")", count + p.getLayer() * 20 / 40);

                            p.setImagePath(imagePath);
                            // For versions below 12, boxes with an image get a ring radius of 1.0.
                            if (p.getImagePath() != null && !"".equals(p.getImagePath()) && versionNum < 12)
                                p.setRingRadius(1.0f);
                            p.setEmbossed(in.readBoolean());
                            p.setRingEmbossed(in.readBoolean());
                            p.setRadius(in.readFloat());
                            p.setAngle(in.readFloat());
                            p.setStartAngle(in.readFloat());
                            p.setEndAngle(in.readFloat());
                            clockParams.setElement(p.getLayer(), p);
                            count = postProgress(handler, count + p.getLayer() * 20 / 40, "Loading Face (" + p.getLayer() + ")");
                            break;
                        }
                        case HAND: {
                            HandParameters p = new HandParameters();
                            p.setName(in.readUTF());
                            // Hand layers map to layer*4+3. For example, stored 6 becomes 27.
                            p.setLayer(in.readInt() * 4 + 3);
                            p.setIconIndex(in.readInt());
                            p.setFunction(in.readInt());
                            p.setDivisions(in.readInt());
                            p.setStyle(in.readInt());
                            p.setR0(in.readFloat());
                            p.setR1(in.readFloat());
                            // Style 999 always forces R0 to 1 and R1 to 0 in this reader.
                            if (p.getStyle() == 999) {
                                p.setR0(1);
                                p.setR1(0);
                            }
                            p.setLineWidth(in.readFloat());
                            p.setOutlineWidth(in.readFloat());
                            p.setColor(in.readInt());
                            p.setOutlineColor(in.readInt());
                            p.setFilled(in.readBoolean());
                            p.setOpen(in.readBoolean());
                            p.setRadius(in.readFloat());
                            p.setAngle(in.readFloat());
                            p.setStartAngle(in.readFloat());
                            p.setEndAngle(in.readFloat());
                            p.setPath(readStreamToFileUri(context, in, "h" + p.getLayer() + "_0.png.pmd",
                                            applicationId, handler, "Loading Hand (" + p.getLayer() + ")", count + p.getLayer() * 20 / 40
                                    )
                            );
                            p.setEmbossed(in.readBoolean());
                            // The shadow flag is read only from version 14 on.
                            if (versionNum > 13) p.setShadow(in.readBoolean());
                            // For versions below 13, when the sweep is under one unit, one
                            // division's width is cut from the far end and the division count
                            // drops by one. For example, with 4 divisions, start 0 and end 0.5:
                            // end = (4 * 0.5 + 0) / 5 = 0.4, and divisions become 3.
                            if (versionNum < 13 && Math.abs(p.getEndAngle() - p.getStartAngle()) < 1.0f) {
                                if (p.getEndAngle() < p.getStartAngle())
                                    p.setStartAngle((p.getDivisions() * p.getStartAngle() + p.getEndAngle()) / (p.getDivisions() + 1));
                                else
                                    p.setEndAngle((p.getDivisions() * p.getEndAngle() + p.getStartAngle()) / (p.getDivisions() + 1));
                                p.setDivisions(p.getDivisions() - 1);
                            }
                            int frameCount = in.readInt();
                            String[] frames = null;
                            if (frameCount > 0) {
                                frames = new String[frameCount];
                                for (int i = 0; i < frameCount; ++i) {
                                    frames[i] = readStreamToFileUri(context, in, "sound" + "." + p.getLayer() + "." + i + "_0.pmd",
                                            applicationId, handler, "Loading Sound (" + i + "/" + frameCount + ")", count + p.getLayer() * 20 / 40);
                                    count = postProgress(handler, count + p.getLayer() * 20 / 40, "Loading Sound (" + i + "/" + frameCount + ")");
                                }
                            }
                            p.setSounds(frames);
                            clockParams.setElement(p.getLayer(), p);
                            count = postProgress(handler, count + p.getLayer() * 20 / 40, "Loading Hand (" + p.getLayer() + ")");
                            break;
                        }
                        case DIAL: {
                            DialParameters p = new DialParameters();
                            p.setName(in.readUTF());
                            // Dial layers map to layer*4+2.
                            p.setLayer(in.readInt() * 4 + 2);
                            p.setIconIndex(in.readInt());
                            p.setStyle(in.readInt());
                            p.setR0(in.readFloat());
                            p.setR1(in.readFloat());
                            p.setLineWidth(in.readFloat());
                            p.setColor(in.readInt());
                            p.setFilled(in.readBoolean());
                            p.setNumbersColor(in.readInt());
                            p.setNumbersRotated(in.readBoolean());
                            p.setNumbersRadius(in.readFloat());
                            p.setNumbersSize(in.readFloat());
                            p.setEmbossed(in.readBoolean());
                            p.setNumbersEmbossed(in.readBoolean());
                            p.setNumbersShadow(in.readBoolean());
                            p.setRadius(in.readFloat());
                            p.setAngle(in.readFloat());
                            p.setStartAngle(in.readFloat());
                            p.setEndAngle(in.readFloat());
                            int fontStyle = in.readInt();
                            if(fontStyle!=10){
                                context.getAssets();
                                p.setFontStyle(fontStyle);
                            }else{
                                String fontPath= readStreamToFilePath(context,in,in.readUTF(),handler,"Loading Font ("+p.getLayer()+")",count+p.getLayer() * 20 / 40);
                                p.loadFontFile(fontPath);
                            }
                            String marks = in.readUTF();
                            // For versions below 13, a non-empty list gets "E," in front, so index
                            // 0 holds a placeholder and the real entries start at 1. For example,
                            // "12,3" becomes ["E","12","3"].
                            p.setNumbers((((versionNum < 13 && !"".equals(marks)) ? "E," : "") + marks).split(","));
                            String nums = in.readUTF();
                            p.setPositions((((versionNum < 13 && !"".equals(nums)) ? "E," : "") + nums).split(","));
                            clockParams.setElement(p.getLayer(), p);
                            count = postProgress(handler, count + p.getLayer() * 20 / 40, "Loading Mark (" + p.getLayer() + ")");
                            break;
                        }
                        case EXTRA: {
                            ExtraParameters p = new ExtraParameters();
                            p.setName(in.readUTF());
                            // Extra layers map to layer*4+1.
                            p.setLayer(in.readInt() * 4 + 1);
                            p.setIconIndex(in.readInt());
                            p.setFunction(in.readInt());
                            p.setText(in.readUTF());
                            p.setColor(in.readInt());
                            p.setTextSize(in.readFloat());
                            p.setShadow(in.readBoolean());
                            p.setEmbossed(in.readBoolean());
                            p.setRadius(in.readFloat());
                            p.setAngle(in.readFloat());
                            int fontStyle = in.readInt();
                            if(fontStyle!=10){
                                context.getAssets();
                                p.setFontStyle(fontStyle);
                            }else{
                                String fontPath= readStreamToFilePath(context,in,in.readUTF(),handler,"Loading Font ("+p.getLayer()+")",count+p.getLayer() * 20 / 40);
                                p.loadFontFile(fontPath);
                            }
                            // The alignment field exists from version 15 on, and the shadow offset
                            // from version 18 on. Older files keep the defaults.
                            if (versionNum >= 15) p.setAlignment(in.readInt());
                            if (versionNum >= 18) p.setShadowOffset(in.readInt());
                            if (p.getFunction() >= 0)
                                clockParams.setElement(p.getLayer(), p);
                            count = postProgress(handler, count + p.getLayer() * 20 / 40, "Loading Extra (" + p.getLayer() + ")");
                            break;
                        }
                        default: {
                            // Ignore
                        }
                    }
                } catch (EOFException e) {
                    keepReading = false;
                }
            }
        }
        return clockParams;
    }


    /**
     * Reader for untagged files and versions 1–10. Versions below 4 have a fixed layout: two
     * faces, three dials and three hands at set layers. Versions 4–10 store counted lists of
     * extras, faces, marks and hands. Sections are read in the order extras, faces, marks, hands,
     * with progress milestones at 20, 40, 60 and 80.
     */
    private static ClockParameters readClockV10OrEarlier(Context context, DataInputStream in, Handler handler, String applicationId, String version) throws IOException {

        ClockParameters clockParams = new ClockParameters();
        int count = 0;


        int versionNum;
        // Only exact tags are recognised. "v1" and "v2" are both treated as version 2, and any
        // other string is treated as an untagged file.
        if ("v10".equals(version)) {
            versionNum = 10;
            clockParams.setThemeName(in.readUTF());
        } else if ("v9".equals(version)) {
            versionNum = 9;
            clockParams.setThemeName(in.readUTF());
        } else if ("v8".equals(version)) {
            versionNum = 8;
            clockParams.setThemeName(in.readUTF());
        } else if ("v7".equals(version)) {
            versionNum = 7;
            clockParams.setThemeName(in.readUTF());
        } else if ("v6".equals(version)) {
            versionNum = 6;
            clockParams.setThemeName(in.readUTF());
        } else if ("v5".equals(version)) {
            versionNum = 5;
            clockParams.setThemeName(in.readUTF());
        } else if ("v4".equals(version)) {
            versionNum = 4;
            clockParams.setThemeName(in.readUTF());
        } else if ("v3".equals(version)) {
            versionNum = 3;
            clockParams.setThemeName(in.readUTF());
        } else if ("v1".equals(version) || "v2".equals(version)) {
            versionNum = 2;
            clockParams.setThemeName(in.readUTF());
        } else {
            // Untagged file: the first string is already the theme name.
            versionNum = 1;
            // The string already read as the version is kept as the theme name.
            clockParams.setThemeName(version);
        }

        // Progress is reported at fixed points, 20, 40, 60 and 80, one for each section.
        count = postProgress(handler, 20, "Loading Extras...");


        if (versionNum < 4) {
            // Upgrade from version 3 or earlier (2, 1, 0 inferred).
            boolean showWeekday = in.readBoolean();
            // Version 3 and earlier store one shared date block: two flags, a colour, a radius, a
            // text size and two angles.
            boolean showMonth = in.readBoolean();
            int date_color = in.readInt();
            float date_radius = in.readFloat();
            float date_text_size = in.readFloat();
            float date_os_angle = in.readFloat();
            float timezone_os_angle = in.readFloat();

            // Timezone
            ExtraParameters ex = new ExtraParameters();
            // The function is set from the Paint.Align ordinal: CENTER (1) here, and LEFT (0) for
            // the date element.
            ex.setFunction(Paint.Align.CENTER.ordinal());
            ex.setColor(date_color);
            // The timezone extra always goes to layer 5, and the date extra below to layer 9.
            ex.setLayer(5);
            ex.setIconIndex(0);
            ex.setName("Timezone");
            ex.setTextSize((int) date_text_size);
            ex.setRadius(date_radius);
            // Old angles are in radians and become fractions of a full turn. For example, π
            // becomes 0.5.
            ex.setAngle((float) (timezone_os_angle / (2 * Math.PI)));
            clockParams.setElement(ex.getLayer(), ex);

            // Date
            if (showWeekday | showMonth) {
                // The date extra is created only when the weekday or month flag is set.
                ex = new ExtraParameters();
                ex.setFunction(Paint.Align.LEFT.ordinal());
                String whatText = "";
                if (showWeekday) whatText = "E ";
                // With both flags set, the text is "E MM". With only the month flag, it is "MM".
                if (showMonth) whatText += "MM";
                ex.setText(whatText);
                ex.setColor(date_color);
                ex.setLayer(9);
                ex.setIconIndex(0);
                ex.setName("Date");
                ex.setTextSize((int) date_text_size);
                ex.setRadius(date_radius);
                ex.setAngle((float) (date_os_angle / (2 * Math.PI)));
                clockParams.setElement(ex.getLayer(), ex);
            }
        } else if (versionNum < 11) {
            // Version 4 or later
            int extrasCount = in.readInt();

            // Each extra is read in full. Its layer is mapped to layer*4+1, as in later versions.
            for (int i = 0; i < extrasCount; ++i) {
                ExtraParameters ex = new ExtraParameters();
                ex.setName(in.readUTF());
                ex.setLayer(in.readInt() * 4 + 1);
                ex.setIconIndex(in.readInt());
                ex.setFunction(in.readInt());
                ex.setText(in.readUTF());
                ex.setColor(in.readInt());
                // The text size is a float from version 9 on and an int in earlier files.
                if (versionNum > 8) ex.setTextSize(in.readFloat());
                else ex.setTextSize(in.readInt());
                // The shadow and emboss flags exist only from version 6 on.
                if (versionNum > 5) {
                    ex.setShadow(in.readBoolean());
                    ex.setEmbossed(in.readBoolean());
                }
                ex.setRadius(in.readFloat());
                ex.setAngle(in.readFloat());
                // A font style int is present only from version 9 on. External fonts are not
                // embedded in these versions.
                if (versionNum > 8) {
                    int fontStyle = in.readInt();
                    context.getAssets();
                    ex.setFontStyle(fontStyle);
                }
                if (ex.getFunction() >= 0) clockParams.setElement(ex.getLayer(), ex);
                // After updating the running progress, a second message reports 20 plus the share
                // done. For example, with 4 extras, i=2 gives 20 + 2 * 20 / 4 = 30.
                count = postProgress(handler, count + i * 20 / extrasCount, "Loading Extra (" + i + "/" + extrasCount + ")");
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    msg.arg1 = 20 + i * 20 / extrasCount;
                    msg.obj = "loading extras...";
                    handler.sendMessage(msg);
                }
            }
        }
        count = postProgress(handler, 40, "Loading Faces...");
        if (versionNum < 4) {
            // Versions below 4 always hold exactly two faces: "under face" at layer 0 and "over
            // face" at layer 36.
            BoxParameters p = new BoxParameters();
            p.setColor(in.readInt());
            p.setEffect(in.readBoolean() ? 1 : 0);
            p.setRingColor(in.readInt());
            p.setRingWidth(in.readFloat());
            p.setRingRadius(in.readFloat());
            // Face images are embedded only from version 2 on. Version 1 faces get an empty path
            // and no embossing.
            if (versionNum > 1) {
                String imagePath = readStreamToFileUri(context, in, "f0_0.png.pmd", applicationId, null, null, 0);
                p.setImagePath(imagePath);
                if (versionNum > 2) {
                    p.setEmbossed(in.readBoolean());
                    p.setRingEmbossed(in.readBoolean());
                } else {
                    p.setEmbossed(false);
                    p.setRingEmbossed(false);
                }
            } else if (versionNum == 1) {
                p.setImagePath("");
                p.setEmbossed(false);
                p.setRingEmbossed(false);
            }
            // Any face with an image gets a ring radius of 1.0.
            if (p.getImagePath() != null && !"".equals(p.getImagePath()))
                p.setRingRadius(1.0f);
            p.setLayer(0);
            p.setName("under face");
            clockParams.setElement(p.getLayer(), p);

            p = new BoxParameters();
            p.setColor(in.readInt());
            p.setEffect(in.readBoolean() ? 1 : 0);
            p.setRingColor(in.readInt());
            p.setRingWidth(in.readFloat());
            p.setRingRadius(in.readFloat());
            if (versionNum > 1) {
                String imagePath = readStreamToFileUri(context, in, "f39_0.png.pmd", applicationId, null, null, 0);
                p.setImagePath(imagePath);
                if (versionNum > 2) {
                    p.setEmbossed(in.readBoolean());
                    p.setRingEmbossed(in.readBoolean());
                } else {
                    p.setEmbossed(false);
                    p.setRingEmbossed(false);
                }
            } else if (versionNum == 1) {
                p.setImagePath("");
                p.setEmbossed(false);
                p.setRingEmbossed(false);
            }
            if (p.getImagePath() != null && !"".equals(p.getImagePath()))
                p.setRingRadius(1.0f);
            p.setLayer(36);
            p.setName("over face");
            clockParams.setElement(p.getLayer(), p);


        } else if (versionNum < 11) {
            // Counted face list. Layers are mapped to layer*4, and images are saved per layer.
            int faceCount = in.readInt();

            for (int i = 0; i < faceCount; ++i) {
                BoxParameters p = new BoxParameters();
                p.setName(in.readUTF());
                p.setLayer(in.readInt() * 4);
                p.setIconIndex(in.readInt());
                p.setColor(in.readInt());
                p.setEffect(in.readBoolean() ? 1 : 0);
                p.setRingColor(in.readInt());
                p.setRingWidth(in.readFloat());
                p.setRingRadius(in.readFloat());
                String imagePath = readStreamToFileUri(context, in, "f" + p.getLayer() + "_0.png.pmd",
                        applicationId, handler, "Loading Face (" + i + "/" + faceCount + ")", count + i * 20 / faceCount);
                p.setImagePath(imagePath);
                // Here the ring radius is set to 1.0 for any image before the emboss flags are
                // read.
                if (p.getImagePath() != null && !"".equals(p.getImagePath()))
                    p.setRingRadius(1.0f);
                p.setEmbossed(in.readBoolean());
                p.setRingEmbossed(in.readBoolean());
                p.setRadius(in.readFloat());
                p.setAngle(in.readFloat());
                p.setStartAngle(in.readFloat());
                p.setEndAngle(in.readFloat());
                clockParams.setElement(p.getLayer(), p);
                count = postProgress(handler, count + i * 20 / faceCount, "Loading Face (" + i + "/" + faceCount + ")");
            }
        }
        count = postProgress(handler, 60, "Loading Marks...");
        if (versionNum < 4) {
            // Creates placeholder dials at layers 2, 6 and 10 and hands at 27, 31 and 35 first, so
            // the casts and divisions below find existing objects. The hands are completed in the
            // hands section.
            clockParams.setElement(2, new DialParameters());
            clockParams.setElement(6, new DialParameters());
            clockParams.setElement(10, new DialParameters());
            clockParams.setElement(27, new HandParameters());
            clockParams.setElement(31, new HandParameters());
            clockParams.setElement(35, new HandParameters());

            DialParameters p = (DialParameters) clockParams.getElement(2);
            p.setLayer(2);
            p.setIconIndex(0);
            p.setName("Marks hour layer 6");
            p.setStyle(in.readInt());
            p.setR0(in.readFloat());
            p.setR1(in.readFloat());
            p.setLineWidth(in.readFloat());
            p.setColor(in.readInt());
            p.setFilled(in.readBoolean());
            p.setNumbersColor(in.readInt());
            p.setNumbersRotated(in.readBoolean());
            p.setNumbersRadius(in.readFloat());
            p.setNumbersSize(in.readFloat());
            if (versionNum > 1) {
                p.setRadius(in.readFloat());
                p.setAngle(in.readFloat());
                if (versionNum > 2) {
                    p.setEmbossed(in.readBoolean());
                    p.setNumbersEmbossed(in.readBoolean());
                } else {
                    p.setEmbossed(false);
                    p.setNumbersEmbossed(false);
                }
            } else if (versionNum == 1) {
                p.setRadius(0);
                p.setAngle(0);
                p.setEmbossed(false);
                p.setNumbersEmbossed(false);
            }
            // Arrays are sized count+1 and filled from index 1, so index 0 stays null as a
            // placeholder slot.
            String[] positions = new String[in.readInt() + 1];
            for (int i = 1; i < positions.length; ++i) {
                positions[i] = Integer.toString(in.readInt());
            }
            p.setPositions(positions);

            HandParameters h = (HandParameters) clockParams.getElement(27);
            // The hour hand's division count is set to the number of hour-dial positions.
            h.setDivisions(positions.length - 1);

            String[] numbers = new String[in.readInt() + 1];
            for (int i = 1; i < numbers.length; ++i) {
                numbers[i] = in.readUTF();
            }
            p.setNumbers(numbers);

            // Version 2 and later embed sound files for the hand after the hour dial. Version 1
            // files have none.
            if (versionNum > 1) {
                int frameCount = in.readInt();
                String[] frames = new String[frameCount];
                for (int i = 0; i < frameCount; ++i) {
                    String path = readStreamToFileUri(
                            context, in, "sound.6." + i + "_0.pmd", applicationId, null, null, 0);
                    frames[i] = path;
                }
                h.setSounds(frames);
            } else {
                h.setSounds((String[])null);
            }

            p = (DialParameters) clockParams.getElement(6);
            p.setLayer(6);
            p.setIconIndex(0);
            p.setName("Marks minute layer 6");
            p.setStyle(in.readInt());
            p.setR0(in.readFloat());
            p.setR1(in.readFloat());
            p.setLineWidth(in.readFloat());
            p.setColor(in.readInt());
            p.setFilled(in.readBoolean());
            p.setNumbersColor(in.readInt());
            p.setNumbersRotated(in.readBoolean());
            p.setNumbersRadius(in.readFloat());
            p.setNumbersSize(in.readFloat());
            if (versionNum > 1) {
                p.setRadius(in.readFloat());
                p.setAngle(in.readFloat());
                if (versionNum > 2) {
                    p.setEmbossed(in.readBoolean());
                    p.setNumbersEmbossed(in.readBoolean());
                } else {
                    p.setEmbossed(false);
                    p.setNumbersEmbossed(false);
                }
            } else if (versionNum == 1) {
                p.setRadius(0);
                p.setAngle(0);
                p.setEmbossed(false);
                p.setNumbersEmbossed(false);
            }

            // The minute dial's positions set the divisions of both the layer-31 and layer-35
            // hands.
            positions = new String[in.readInt() + 1];
            for (int i = 1; i < positions.length; ++i) {
                positions[i] = Integer.toString(in.readInt());
            }
            p.setPositions(positions);

            h = (HandParameters) clockParams.getElement(31);
            h.setDivisions(positions.length - 1);
            h = (HandParameters) clockParams.getElement(35);
            h.setDivisions(positions.length - 1);

            numbers = new String[in.readInt() + 1];
            for (int i = 1; i < numbers.length; ++i) {
                numbers[i] = in.readUTF();
            }
            p.setNumbers(numbers);

            // These are the "second hand".
            if (versionNum > 1) {
                int frameCount = in.readInt();
                String[] frames = new String[frameCount];
                for (int i = 0; i < frameCount; ++i) {
                    String path = readStreamToFileUri(context, in, "sound.7." + i + "_0.pmd", applicationId, null, null, 0);
                    frames[i] = path;
                }
                h.setSounds(frames);
            } else {
                h.setSounds((String[])null);
            }

            p = (DialParameters) clockParams.getElement(10);
            p.setLayer(10);
            p.setIconIndex(0);
            p.setName("Marks second layer 6");
            // The third dial block exists only from version 2 on. Version 1 gets fixed defaults
            // instead.
            if (versionNum > 1) {
                p.setStyle(in.readInt());
                p.setR0(in.readFloat());
                p.setR1(in.readFloat());
                p.setLineWidth(in.readFloat());
                p.setColor(in.readInt());
                p.setFilled(in.readBoolean());
                p.setNumbersColor(in.readInt());
                p.setNumbersRotated(in.readBoolean());
                p.setNumbersRadius(in.readFloat());
                p.setNumbersSize(in.readFloat());
                p.setRadius(in.readFloat());
                p.setAngle(in.readFloat());
                if (versionNum > 2) {
                    p.setEmbossed(in.readBoolean());
                    p.setNumbersEmbossed(in.readBoolean());
                } else {
                    p.setEmbossed(false);
                    p.setNumbersEmbossed(false);
                }

                positions = new String[in.readInt() + 1];
                for (int i = 1; i < positions.length; ++i) {
                    positions[i] = Integer.toString(in.readInt());
                }

                p.setPositions(positions);

                numbers = new String[in.readInt() + 1];
                for (int i = 1; i < numbers.length; ++i) {
                    numbers[i] = in.readUTF();
                }
                p.setNumbers(numbers);

                int frameCount = in.readInt();
                String[] frames = new String[frameCount];
                for (int i = 0; i < frameCount; ++i) {
                    String path = readStreamToFileUri(context, in, "sound.8." + i + "_0.pmd", applicationId, null, null, 0);
                    frames[i] = path;
                }
                // The sounds read here are assigned to the hand held in h, which is the layer-35
                // hand at this point.
                h.setSounds(frames);
            } else if (versionNum == 1) {
                // Version 1 defaults: style 0, radius 0 to 1, white marks, black numbers, no
                // embossing.
                p.setStyle(0);
                p.setR0(0);
                p.setR1(1.0f);
                p.setLineWidth(0.01f);
                p.setColor(Color.WHITE);
                p.setFilled(true);
                p.setNumbersColor(Color.BLACK);
                p.setNumbersRotated(false);
                p.setNumbersRadius(1.0f);
                p.setNumbersSize(5);
                p.setRadius(0);
                p.setAngle(0);
                p.setEmbossed(false);
                p.setNumbersEmbossed(false);
            }
        } else if (versionNum < 11) {
            // Counted mark list. Layers are mapped to layer*4+2, and the numbers-shadow flag
            // exists from version 6 on.
            int markCount = in.readInt();
            for (int i = 0; i < markCount; ++i) {
                DialParameters p = new DialParameters();
                p.setName(in.readUTF());
                p.setLayer(in.readInt() * 4 + 2);
                p.setIconIndex(in.readInt());
                p.setStyle(in.readInt());
                p.setR0(in.readFloat());
                p.setR1(in.readFloat());
                p.setLineWidth(in.readFloat());
                p.setColor(in.readInt());
                p.setFilled(in.readBoolean());
                p.setNumbersColor(in.readInt());
                p.setNumbersRotated(in.readBoolean());
                p.setNumbersRadius(in.readFloat());
                p.setNumbersSize(in.readFloat());
                p.setEmbossed(in.readBoolean());
                p.setNumbersEmbossed(in.readBoolean());
                if (versionNum > 5) p.setNumbersShadow(in.readBoolean());
                p.setRadius(in.readFloat());
                p.setAngle(in.readFloat());
                p.setStartAngle(in.readFloat());
                p.setEndAngle(in.readFloat());

                if (versionNum > 8) {
                    int fontStyle = in.readInt();
                    context.getAssets();
                    p.setFontStyle(fontStyle);
                }

                // Version 4 stores count-prefixed arrays with index 0 left null. Later versions
                // store comma-joined strings, which get the "E," placeholder prefix.
                if (versionNum == 4) {
                    int positionCount = in.readInt() + 1;
                    String[] positions = null;
                    // A count of 0 gives positionCount 1 and leaves the array null.
                    if (positionCount > 1) {
                        positions = new String[positionCount];
                        for (int j = 1; j < positions.length; ++j) positions[j] = Integer.toString(in.readInt());
                    }
                    p.setPositions(positions);

                    int numberCount = in.readInt() + 1;
                    String[] numbers = null;
                    if (numberCount > 1) {
                        numbers = new String[numberCount];
                        for (int j = 1; j < numbers.length; ++j) numbers[j] = in.readUTF();
                    }
                    p.setNumbers(numbers);
                } else {
                    String marks = in.readUTF();
                    // A non-empty string gets the "E," placeholder. An empty string splits to a
                    // single empty entry.
                    p.setNumbers((((!"".equals(marks)) ? "E," : "") + marks).split(","));
                    String nums = in.readUTF();
                    p.setPositions((((!"".equals(nums)) ? "E," : "") + nums).split(","));
                }
                clockParams.setElement(p.getLayer(), p);
                count = postProgress(handler, count + i * 20 / markCount, "Loading Mark (" + i + "/" + markCount + ")");
            }
        }

        count = postProgress(handler, 80, "Loading Hands...");
        // Completes the three placeholder hands: function 0 at layer 27, 1 at layer 31 and 2 at
        // layer 35, each read in the same field order.
        if (versionNum < 4) {
            HandParameters h = (HandParameters) clockParams.getElement(27);
            h.setFunction(0);
            h.setLayer(27);
            h.setIconIndex(0);
            h.setName("Hour hand");
            // Reads the stored style code before it is remapped below.
            int w = in.readInt();
            // Legacy width codes: 2 becomes 3, 3 becomes 999
            if (w == 2) w = 3;
            else if (w == 3) w = 999;
            h.setStyle(w);
            h.setR0(in.readFloat());
            h.setR1(in.readFloat());
            // Style 999 always forces R0 to 1 and R1 to 0.
            if (h.getStyle() == 999) {
                h.setR0(1);
                h.setR1(0);
            }
            h.setLineWidth(in.readFloat());
            h.setColor(in.readInt());
            // Old files have no outline colour, so the fill colour is reused.
            h.setOutlineColor(h.getColor());
            h.setFilled(in.readBoolean());
            h.setOpen(in.readBoolean());
            // Radius, angle and texture are stored from version 2 on. Version 1 hands get 0, 0 and
            // an empty path.
            if (versionNum > 1) {
                h.setRadius(in.readFloat());
                h.setAngle(in.readFloat());
                // Each fixed hand has its own texture file: h6, h7 and h8.
                String path = readStreamToFileUri(context, in, "h6_0.png.pmd", applicationId, null, null, 0);
                h.setPath(path);
                if (versionNum > 2) {
                    h.setEmbossed(in.readBoolean());
                } else {
                    h.setEmbossed(false);
                }
            } else if (versionNum == 1) {
                h.setRadius(0);
                h.setAngle(0);
                h.setEmbossed(false);
                h.setPath("");
            }
            // The same sweep narrowing as in the newer readers. It applies to the angles the hand
            // holds when this line runs, and lowers the division count by one.
            if (Math.abs(h.getEndAngle() - h.getStartAngle()) < 1) {
                if (h.getEndAngle() < h.getStartAngle()) h.setStartAngle((h.getDivisions() * h.getStartAngle() + h.getEndAngle()) / (h.getDivisions() + 1));
                else h.setEndAngle((h.getDivisions() * h.getEndAngle() + h.getStartAngle()) / (h.getDivisions() + 1));
                h.setDivisions(h.getDivisions() - 1);
            }

            h = (HandParameters) clockParams.getElement(31);
            h.setFunction(1);
            h.setLayer(31);
            h.setIconIndex(0);
            h.setName("Minute hand");
            w = in.readInt();
            // Legacy width codes: 2 becomes 3, 3 becomes 999
            if (w == 2) w = 3;
            else if (w == 3) w = 999;
            h.setStyle(w);
            h.setR0(in.readFloat());
            h.setR1(in.readFloat());
            if (h.getStyle() == 999) {
                h.setR0(1);
                h.setR1(0);
            }
            h.setLineWidth(in.readFloat());
            h.setColor(in.readInt());
            h.setOutlineColor(h.getColor());
            h.setFilled(in.readBoolean());
            h.setOpen(in.readBoolean());
            if (versionNum > 1) {
                h.setRadius(in.readFloat());
                h.setAngle(in.readFloat());
                String path = readStreamToFileUri(context, in, "h7_0.png.pmd", applicationId, null, null, 0);
                h.setPath(path);
                if (versionNum > 2) {
                    h.setEmbossed(in.readBoolean());
                } else {
                    h.setEmbossed(false);
                }
            } else if (versionNum == 1) {
                h.setRadius(0);
                h.setAngle(0);
                h.setEmbossed(false);
                h.setPath("");
            }
            if (Math.abs(h.getEndAngle() - h.getStartAngle()) < 1) {
                if (h.getEndAngle() < h.getStartAngle()) h.setStartAngle((h.getDivisions() * h.getStartAngle() + h.getEndAngle()) / (h.getDivisions() + 1));
                else h.setEndAngle((h.getDivisions() * h.getEndAngle() + h.getStartAngle()) / (h.getDivisions() + 1));
                h.setDivisions(h.getDivisions() - 1);
            }
            // Stores the minute hand again under its layer.
            clockParams.setElement(h.getLayer(), h);

            h = (HandParameters) clockParams.getElement(35);
            h.setFunction(2);
            h.setLayer(35);
            h.setIconIndex(0);
            h.setName("Second hand");
            w = in.readInt();
            // Legacy width codes: 2 becomes 3, 3 becomes 999
            if (w == 2) w = 3;
            else if (w == 3) w = 999;
            h.setStyle(w);
            h.setR0(in.readFloat());
            h.setR1(in.readFloat());
            if (h.getStyle() == 999) {
                h.setR0(1);
                h.setR1(0);
            }
            h.setLineWidth(in.readFloat());
            h.setColor(in.readInt());
            h.setOutlineColor(h.getColor());
            h.setFilled(in.readBoolean());
            h.setOpen(in.readBoolean());
            if (versionNum > 1) {
                h.setRadius(in.readFloat());
                h.setAngle(in.readFloat());
                String path = readStreamToFileUri(context, in, "h8_0.png.pmd", applicationId, null, null, 0);
                h.setPath(path);
                if (versionNum > 2) {
                    h.setEmbossed(in.readBoolean());
                } else {
                    h.setEmbossed(false);
                }
            } else if (versionNum == 1) {
                h.setRadius(0);
                h.setAngle(0);
                h.setEmbossed(false);
                h.setPath("");
            }
            if (Math.abs(h.getEndAngle() - h.getStartAngle()) < 1) {
                if (h.getEndAngle() < h.getStartAngle()) h.setStartAngle((h.getDivisions() * h.getStartAngle() + h.getEndAngle()) / (h.getDivisions() + 1));
                else h.setEndAngle((h.getDivisions() * h.getEndAngle() + h.getStartAngle()) / (h.getDivisions() + 1));
                h.setDivisions(h.getDivisions() - 1);
            }

        } else if (versionNum < 11) {
            // Counted hand list. Layers are mapped to layer*4+3.
            int handCount = in.readInt();
            for (int i = 0; i < handCount; ++i) {
                HandParameters h = new HandParameters();
                h.setName(in.readUTF());
                h.setLayer(in.readInt() * 4 + 3);
                h.setIconIndex(in.readInt());
                h.setFunction(in.readInt());
                h.setDivisions(in.readInt());
                h.setStyle(in.readInt());
                h.setR0(in.readFloat());
                h.setR1(in.readFloat());
                if (h.getStyle() == 999) {
                    h.setR0(1);
                    h.setR1(0);
                }
                h.setLineWidth(in.readFloat());
                // An outline width and colour exist from version 7 on. Earlier hands reuse the
                // fill colour as the outline.
                if (versionNum > 6)
                    h.setOutlineWidth(in.readFloat());
                h.setColor(in.readInt());
                if (versionNum > 6)
                    h.setOutlineColor(in.readInt());
                else
                    h.setOutlineColor(h.getColor());
                h.setFilled(in.readBoolean());
                h.setOpen(in.readBoolean());
                h.setRadius(in.readFloat());
                h.setAngle(in.readFloat());
                h.setStartAngle(in.readFloat());
                h.setEndAngle(in.readFloat());
                String texturePath = readStreamToFileUri(context, in, "h" + h.getLayer() + "_0.png.pmd",
                        applicationId, handler, "Loading Hand (" + i + "/" + handCount + ")", count + i * 20 / handCount);
                h.setPath(texturePath);
                h.setEmbossed(in.readBoolean());
                // v4 and v8 or later store the sound data itself.
                if (versionNum == 4 || versionNum > 7) {
                    int frameCount = in.readInt();
                    String[] frames = null;
                    if (frameCount > 0) {
                        frames = new String[frameCount];
                        for (int j = 0; j < frameCount; ++j) {
                            frames[j] = readStreamToFileUri(context, in, "sound." + h.getLayer() + "." + j + "_0.pmd",
                                    applicationId, handler, "Loading Sound (" + j + "/" + frameCount + ")", count + i * 20 / handCount);
                            count = postProgress(handler, count + i * 20 / handCount, "Loading Sound (" + j + "/" + frameCount + ")");
                        }
                    }
                    h.setSounds(frames);
                } else {
                    // Other versions store sound as comma separated strings.
                    String path = in.readUTF();
                    // Split on commas, so "a,b" gives two entries and "" gives one empty entry.
                    h.setSounds(path.split(","));
                }
                // When the sweep is under one unit, one division's width is cut from the far end
                // and the count drops by one. For example, with 4 divisions, start 0 and end 0.5,
                // end becomes 0.4 and divisions become 3.
                if (Math.abs(h.getEndAngle() - h.getStartAngle()) < 1) {
                    if (h.getEndAngle() < h.getStartAngle())
                        h.setStartAngle((h.getDivisions() * h.getStartAngle() + h.getEndAngle()) / (h.getDivisions() + 1));
                    else
                        h.setEndAngle((h.getDivisions() * h.getEndAngle() + h.getStartAngle()) / (h.getDivisions() + 1));
                    h.setDivisions(h.getDivisions() - 1);
                }
                // Each hand is stored under its mapped layer, and progress is reported per hand.
                clockParams.setElement(h.getLayer(), h);
                count = postProgress(handler, count + i * 20 / handCount, "Loading Hand (" + i + "/" + handCount + ")");
            }
        }


        return clockParams;
    }


    /**
     * Sends a text-only message. arg1 = -1 tells the receiver it holds text rather than a progress
     * value. With no handler nothing is sent.
     */
    private static void postMessageText(final Handler handler, final String message) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.arg1 = -1;
            msg.obj = message;
            handler.sendMessage(msg);
        }
    }

    /**
     * Sends progress in arg1 and text in obj, and returns the progress value. With no handler it
     * returns 0, so readers that add to it start again from 0.
     */
    private static int postProgress(final Handler handler, final int progress, final String message) {
        int v;
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.arg1 = progress;
            v = progress;
            msg.obj = message;
            handler.sendMessage(msg);
        } else v = 0;
        return v;
    }

    /**
     * Load a clock from a URI. Synchronous
     *
     * @return The clock, or null if nothing could be read.
     * @throws java.io.IOException
     */
    public static ClockParameters loadClock(Intent intent, Context context, Handler handler, String applicationId) throws IOException {
        // Opens the intent's data as content, file or http, then parses it with readClock. Both
        // streams are closed after a successful parse.
        InputStream in = null;
        try {
            // Offset added to the first parse progress value. It becomes 0 when "Connecting..." is
            // posted, or stays 0 when there is no handler.
            int incoproot = 0;
            // Only the content, file and http schemes are accepted. Any other scheme throws an
            // IOException.
            if (ContentResolver.SCHEME_CONTENT.equals(intent.getScheme())) {
                ContentResolver resolver = context.getContentResolver();
                in = resolver.openInputStream(intent.getData());
            } else if (ContentResolver.SCHEME_FILE.equals(intent.getScheme())) {
                in = new FileInputStream(intent.getData().getPath());
            } else if ("http".equals(intent.getScheme())) {
                String urlText = intent.getDataString();
                URL url = new URL(urlText);
                incoproot = postProgress(handler, 0, "Connecting...");
                final URLConnection urlConnection = url.openConnection();
                if (urlConnection instanceof HttpURLConnection) {
                    try {
                        final HttpURLConnection connection = (HttpURLConnection) urlConnection;
                        // The read timeout is 2000 ms. A stalled download raises
                        // SocketTimeoutException.
                        connection.setReadTimeout(2000);  // two seconds
                        connection.setAllowUserInteraction(false);
                        connection.setInstanceFollowRedirects(true);
                        connection.setRequestMethod("GET");
                        connection.connect();
                        // Any status other than 200 leaves in null, so the method returns null
                        // instead of throwing.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            in = connection.getInputStream();
                        }
                    } catch (SocketTimeoutException e) {
                        // Timeouts are rethrown unchanged so callers can tell them apart. Every
                        // other failure here becomes "Error connecting".
                        throw e;
                    } catch (Exception e) {
                        throw new IOException("Error connecting");
                    }
                } else {
                    // A URL that does not open an HttpURLConnection is rejected.
                    throw new IOException("Not an HTTP connection");
                }
            } else {
                throw new IOException();
            }

            if (in != null) {
                DataInputStream din = new DataInputStream(in);
                // Posts "Downloading clock..." with progress 1 plus the offset before parsing
                // starts.
                postProgress(handler, 1 + incoproot, "Downloading clock...");
                // readClock may return null for an unsupported version. That null is passed
                // straight to the caller.
                ClockParameters parameters = readClock(context, din, handler, applicationId);
                // Closing din also closes in, so the second close has no further effect.
                din.close();
                in.close();
                return parameters;
            }
        } catch (SocketTimeoutException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure is printed and then rethrown to the caller.
            e.printStackTrace();
            throw e;
        }
        // Reached only when the http response was not 200 and no stream was opened.
        return null;
    }
}
