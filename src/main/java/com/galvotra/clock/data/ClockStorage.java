/*
 * Moves clock themes between a content provider and in-memory ClockParameters objects; every
 * method is static and builds its URIs from the given provider authority. The read methods pick
 * one row of the clock table by _id. readClockFromCursor then queries the extras, hands, dials and
 * boxes tables with the filter clock=<id> and hands each row to a loader, which fills the
 * ClockParameters. saveClock reverses this. It sets the clock row's LastUpdate to -1, deletes
 * every child row of that clock, and reinserts one row per non-null element in layers 0 to 39.
 * Before the insert, textures are renamed and sounds copied to per-clock file names. Finally it
 * writes the name and the current time.
 */
package com.galvotra.clock.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.galvotra.clock.BoxRenderer;
import com.galvotra.clock.ClockHand;
import com.galvotra.clock.ClockUtils;
import com.galvotra.clock.LayoutIds;
import com.galvotra.clock.TextElement;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ClockStorage {

    // ── Content URI builders ──────────────────────────────────────────────────

    public static Uri getClocksUri(String authority) {
        return Uri.parse("content://" + authority + "/clock");
    }

    public static Uri getExtrasUri(String authority) {
        return Uri.parse("content://" + authority + "/clock_extras");
    }

    public static Uri getDialsUri(String authority) {
        return Uri.parse("content://" + authority + "/clock_dials");
    }

    public static Uri getHandsUri(String authority) {
        return Uri.parse("content://" + authority + "/clock_hands");
    }

    public static Uri getBoxesUri(String authority) {
        return Uri.parse("content://" + authority + "/clock_boxes");
    }

    // ── Read: next / given clock ──────────────────────────────────────────────

    /**
     * Reads the clock following the given one, wrapping around to the first clock.
     *
     * @return The read clock, or the given clock if none could be read
     */
    public static ClockParameters readNextClock(final ClockParameters previousParameters, final Context context, final String authority) {
        ContentResolver cr = context.getContentResolver();
        String[] proj = {"_id", "Name"};
        Cursor clocks;
        ClockParameters clock = previousParameters;
        // With no previous clock the filter becomes _id>0, so the first row returned is the clock
        // with the lowest positive id.
        int lastIndex = previousParameters == null ? 0 : previousParameters.getClockIndex();
        // Ascending order makes the first row the clock with the next higher id; with rows 1, 3
        // and 7 and a previous index of 3, the result is clock 7.
        clocks = cr.query(getClocksUri(authority), proj, "_id>" + lastIndex, null,
                "_id ASC");

        // If the filtered query gives no cursor, the whole table is queried instead and its first
        // row is read.
        if (clocks == null) {
            clocks = cr.query(getClocksUri(authority), proj, null, null, "_id ASC");
            if (clocks != null && clocks.moveToFirst()) {
                clock = readClockFromCursor(context, clocks, cr, authority);
            }
        } else if (clocks.moveToFirst()) {
            clock = readClockFromCursor(context, clocks, cr, authority);
        } else {
            // An empty result means the previous clock had the highest id, so the table is queried
            // again without a filter to wrap around; previous index 7 with rows 1, 3 and 7 gives
            // clock 1.
            clocks.close();
            clocks = cr.query(getClocksUri(authority), proj, null, null, "_id ASC");
            if (clocks.moveToFirst()) {
                clock = readClockFromCursor(context, clocks, cr, authority);
            }
        }
        // Closes whichever cursor is still open; if no row could be read, clock is still
        // previousParameters, which may be null.
        if (clocks != null) {
            clocks.close();
        }
        return clock;
    }

    /**
     * @param clockIndex The index of clock to read
     * @param context    The Context
     * @param authority  The String with the clock ContentProvider Authority
     * @return The read clock object or null
     */
    public static ClockParameters readClock(final int clockIndex, final Context context, final String authority) {
        ContentResolver cr = context.getContentResolver();
        String[] proj = {"_id", "Name"};
        Cursor clocks;
        ClockParameters clock = null;
        // The id is appended as a path segment, so the provider is asked for that single row; a
        // null or empty cursor leaves the result null.
        clocks = cr.query(Uri.withAppendedPath(getClocksUri(authority), String.valueOf(clockIndex)
        ),
                proj,
                null, null, null);

        if (clocks != null) {
            if (clocks.moveToFirst()) {
                clock = readClockFromCursor(context, clocks, cr, authority);
            }
            clocks.close();
        }
        return clock;
    }

    /**
     * Load all Clock elements from the argument cursor.
     *
     * @param context Activity context, needed for creating elements
     * @param clocks  The (positioned) cursor with the clock data
     * @param cr      The ContentResolver for this contexts
     * @return The newly created ClockParameters, with all elements
     */
    public static ClockParameters readClockFromCursor(final Context context,
                                                      final Cursor clocks, final ContentResolver cr, final String authority) {
        // The cursor must already be on a row holding _id and Name columns; getColumnIndexOrThrow
        // throws IllegalArgumentException if either is missing.
        ClockParameters clock = new ClockParameters();
        int index = clocks.getInt(clocks.getColumnIndexOrThrow("_id"));
        clock.setClockIndex(index);
        clock.setThemeName(clocks.getString(clocks.getColumnIndexOrThrow("Name")));
        // The same clock=<id> filter selects this clock's rows in all four child tables, which are
        // read in the order extras, hands, dials, boxes.
        String where = "clock=" + index;
        // A null projection returns every column, which the per-type loaders and the dial code
        // below read by name.
        Cursor elements = cr.query(getExtrasUri(authority), null, where, null, null);
        if (elements != null) {
            while (elements.moveToNext()) {
                // Each extras row goes to TextElement.loadParameters together with the clock it
                // belongs to.
                TextElement.loadParameters(context, elements, clock);
            }
            elements.close();
        }
        elements = cr.query(getHandsUri(authority), null, where, null, null);
        if (elements != null) {
            while (elements.moveToNext()) {
                ClockHand.readHandParameters(elements, clock);
            }
            elements.close();
        }
        elements = cr.query(getDialsUri(authority), null, where, null, null);
        if (elements != null) {
            while (elements.moveToNext()) {
                DialParameters el = new DialParameters();
                el.setIndex(elements.getInt(elements.getColumnIndexOrThrow("_id")));
                el.setName(elements.getString(elements.getColumnIndexOrThrow("name")));
                el.setLayer(elements.getInt(elements.getColumnIndexOrThrow("layer")));
                el.setIconIndex(elements.getInt(elements.getColumnIndexOrThrow("layer_icon")));
                el.setStyle(elements.getInt(elements.getColumnIndexOrThrow("tickType")));
                // Flags are read as integers where only 1 means true; 0 or any other value gives
                // false.
                el.setFilled(elements.getInt(elements.getColumnIndexOrThrow("tickFilled")) == 1);
                // Long.decode accepts decimal text as well as 0x or # hex, and intValue keeps the
                // low 32 bits. For example "0xFF000000" decodes to 4278190080 and becomes
                // -16777216, the same int that "-16777216" gives.
                el.setColor(Long.decode(elements.getString(elements.getColumnIndexOrThrow("tickColor"))).intValue());
                el.setR0(elements.getFloat(elements.getColumnIndexOrThrow("r0")));
                el.setR1(elements.getFloat(elements.getColumnIndexOrThrow("r1")));
                el.setLineWidth(elements.getFloat(elements.getColumnIndexOrThrow("lw")));
                // The numbersColor column holds the numbers' colour, while tickColor above holds
                // the main colour; saveClock writes them the same way round.
                el.setNumbersColor(Long.decode(elements.getString(elements.getColumnIndexOrThrow("numbersColor"))).intValue());
                el.setNumbersRotated(elements.getInt(elements.getColumnIndexOrThrow("rotateNumbers")) == 1);
                el.setNumbersRadius(elements.getFloat(elements.getColumnIndexOrThrow("rn")));
                el.setNumbersSize(elements.getFloat(elements.getColumnIndexOrThrow("Div")));
                el.setRadius(elements.getFloat(elements.getColumnIndexOrThrow("r")));
                el.setAngle(elements.getFloat(elements.getColumnIndexOrThrow("theta")));
                el.setStartAngle(elements.getFloat(elements.getColumnIndexOrThrow("ai")));
                el.setEndAngle(elements.getFloat(elements.getColumnIndexOrThrow("af")));
                el.setEmbossed(elements.getInt(elements.getColumnIndexOrThrow("emboss_pos")) == 1);
                el.setNumbersEmbossed(elements.getInt(elements.getColumnIndexOrThrow("emboss_number")) == 1);
                el.setNumbersShadow(elements.getInt(elements.getColumnIndexOrThrow("shadow_number")) == 1);
                // A font value of 10 means the font comes from the file named in fontpath; any
                // other value is passed on as a style number.
                if (elements.getInt(elements.getColumnIndexOrThrow("font")) == 10) {
                    String path = elements.getString(elements.getColumnIndexOrThrow("fontpath"));
                    el.loadFontFile(path);
                } else {
                    int fontStyle = elements.getInt(elements.getColumnIndexOrThrow("font"));
                    context.getAssets();
                    el.setFontStyle(fontStyle);
                }
                // Positions are stored as comma-separated text; "0,3,6,9" gives four entries, and
                // String.split drops trailing empty entries.
                String[] marks = elements.getString(elements.getColumnIndexOrThrow("marks")).split(",");
                el.setPositions(marks);
                String ticks = elements.getString(elements.getColumnIndexOrThrow("numbers"));
                // A null numbers column skips setNumbers, so the dial keeps whatever numbers it
                // was created with.
                if (ticks != null)
                    el.setNumbers(elements.getString(elements.getColumnIndexOrThrow("numbers")).split(","));
                // The dial is stored in the clock slot named by its own layer value.
                clock.setElement(el.getLayer(), el);
            }
            elements.close();
        }
        elements = cr.query(getBoxesUri(authority), null, where, null, null);
        if (elements != null) {
            while (elements.moveToNext()) {
                // Each boxes row is handed to BoxRenderer.loadFromCursor with the clock being
                // filled.
                BoxRenderer.loadFromCursor(elements, clock);
            }
            elements.close();
        }
        return clock;

    }

    // ── Save clock ────────────────────────────────────────────────────────────

    public static void saveClock(final ClockParameters clockParameters, final Context context, final String authority) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues key = new ContentValues();
        // LastUpdate is set to -1 before the child rows are deleted and only becomes a real
        // timestamp at the end. If the save stops part-way, the row therefore keeps -1.
        key.put("LastUpdate", -1);
        resolver.update(Uri.withAppendedPath(getClocksUri(authority), "" + clockParameters.getClockIndex()), key, null, null);
        int cId = clockParameters.getClockIndex();
        // Every child row of this clock is deleted first, so the inserts below cannot duplicate
        // rows, and layers that are now empty leave no rows behind.
        context.getContentResolver().delete(
                getExtrasUri(authority),
                "clock=" + cId,
                null
        );
        context.getContentResolver().delete(
                getHandsUri(authority),
                "clock=" + cId,
                null
        );
        context.getContentResolver().delete(
                getDialsUri(authority),
                "clock=" + cId,
                null
        );
        context.getContentResolver().delete(
                getBoxesUri(authority),
                "clock=" + cId,
                null
        );
        // Only slots 0 to 39 are saved; empty slots and elements of any type not tested below are
        // skipped.
        for (int i = 0; i < 40; i++) {

            // The four instanceof branches below pick the target table, with one inserted row per
            // element.
            ElementParameters element = clockParameters.getElement(i);
            if (element == null) continue;
            if (element instanceof ExtraParameters) {
                ExtraParameters el = (ExtraParameters) element;
                ContentResolver cr = context.getContentResolver();
                ContentValues cv = new ContentValues();
                cv.put("clock", cId);
                cv.put("name", el.getName());
                cv.put("layer", el.getLayer());
                cv.put("layer_icon", el.getIconIndex());
                cv.put("function", el.getFunction());
                cv.put("expr", el.getExpression());
                cv.put("text", el.getText());
                cv.put("color", el.getColor());
                cv.put("size", el.getTextSize());
                cv.put("emboss", el.isEmbossed());
                cv.put("shadow", el.hasShadow());
                cv.put("r", el.getRadius());
                cv.put("theta", el.getAngle());
                cv.put("font", el.getFontStyle());
                cv.put("fontpath", el.getFontPath());
                cv.put("alignment", el.getAlignment());
                cv.put("rotation", el.getShadowOffset());
                cr.insert(getExtrasUri(authority), cv);
            } else if (element instanceof DialParameters) {
                DialParameters el = (DialParameters) element;
                ContentResolver cr = context.getContentResolver();
                ContentValues cv = new ContentValues();
                cv.put("clock", cId);
                cv.put("name", el.getName());
                cv.put("layer", el.getLayer());
                cv.put("layer_icon", el.getIconIndex());
                cv.put("tickType", el.getStyle());
                cv.put("r0", el.getR0());
                cv.put("r1", el.getR1());
                cv.put("lw", el.getLineWidth());
                // Colours are written as ints; readClockFromCursor gets them back as text and
                // parses it with Long.decode.
                cv.put("tickColor", el.getColor());
                cv.put("tickFilled", el.isFilled());
                cv.put("numbersColor", el.getNumbersColor());
                cv.put("rotateNumbers", el.isNumbersRotated());
                cv.put("rn", el.getNumbersRadius());
                cv.put("Div", el.getNumbersSize());
                cv.put("r", el.getRadius());
                cv.put("theta", el.getAngle());
                cv.put("emboss_pos", el.isEmbossed());
                cv.put("emboss_number", el.isNumbersEmbossed());
                cv.put("shadow_number", el.isNumbersShadowed());
                cv.put("ai", el.getStartAngle());
                cv.put("af", el.getEndAngle());
                cv.put("marks", el.getPositionsText());
                cv.put("numbers", el.getNumbersText());
                cv.put("font", el.getFontStyle());
                cv.put("fontpath", el.getFontPath());
                cr.insert(getDialsUri(authority), cv);
            } else if (element instanceof HandParameters) {
                // Hands go through insertHand, which also renames the hand texture and copies the
                // hand sounds.
                insertHand(clockParameters.getClockIndex(), (HandParameters) element,
                        context, authority);
            } else if (element instanceof BoxParameters) {
                BoxParameters el = (BoxParameters) element;
                ContentResolver cr = context.getContentResolver();
                ContentValues cv = new ContentValues();
                cv.put("clock", cId);
                cv.put("name", el.getName());
                cv.put("layer", el.getLayer());
                cv.put("layer_icon", el.getIconIndex());
                cv.put("style", el.getStyle());
                cv.put("BackColor", el.getColor());
                cv.put("effect", el.getEffect());
                cv.put("RingBorderColor", el.getRingColor());
                cv.put("lw", el.getRingWidth());
                cv.put("Cr", el.getRingRadius());
                // A box with a non-empty image path has its texture renamed from the per-layer "_0"
                // file to a per-clock file name. The path is then stored as a content URI built
                // from the provider authority and that file name.
                if (el.getImagePath() != null && !"".equals(el.getImagePath())) {
                    // The texture folder is the external storage root plus a subfolder named by
                    // the appNameResId string resource.
                    String dirName = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + File.separator +
                            context.getResources().getString(LayoutIds.appNameResId) + File.separator;
                    File textureFile = new File(dirName + "f" + el.getLayer() + "_0.png.pmd");
                    File newTextureFile = new File(dirName + "f" + el.getLayer() + "_" + cId + ".png.pmd");
                    textureFile.renameTo(newTextureFile);
                    cv.put("path", ContentResolver.SCHEME_CONTENT + "://" + authority + "/" + newTextureFile.getName());
                } else {
                    // Boxes without an image store an empty path rather than null.
                    cv.put("path", "");
                }

                cv.put("emboss_center", el.isEmbossed());
                cv.put("emboss_ring", el.isRingEmbossed());
                cv.put("r", el.getRadius());
                cv.put("theta", el.getAngle());
                cv.put("ai", el.getStartAngle());
                cv.put("af", el.getEndAngle());
                cr.insert(getBoxesUri(authority), cv);
            }
        }
        ContentValues values = new ContentValues();
        values.put("Name", clockParameters.getThemeName());
        // The final update stores the theme name and the current time in milliseconds, replacing
        // the -1 written at the start.
        values.put("LastUpdate", System.currentTimeMillis());
        resolver.update(Uri.withAppendedPath(getClocksUri(authority), "" + clockParameters.getClockIndex()), values, null, null);
    }

    /**
     * Builds and inserts one hands row for the given clock index and returns the URI the provider
     * gives for the new row.
     */
    private static Uri insertHand(final int cIndex, final HandParameters handParameters, final Context context, final String authority) {
        ContentResolver cr = context.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("clock", cIndex);
        cv.put("name", handParameters.getName());
        cv.put("layer", handParameters.getLayer());
        cv.put("layer_icon", handParameters.getIconIndex());
        cv.put("function", handParameters.getFunction());
        cv.put("expr", handParameters.getExpression());
        cv.put("divisions", handParameters.getDivisions());
        cv.put("handsType", handParameters.getStyle());
        cv.put("r0", handParameters.getR0());
        cv.put("r1", handParameters.getR1());
        cv.put("lw", handParameters.getLineWidth());
        cv.put("ow", handParameters.getOutlineWidth());
        cv.put("color", handParameters.getColor());
        cv.put("outline", handParameters.getOutlineColor());
        cv.put("fill", handParameters.isFilled());
        cv.put("open", handParameters.isOpen());
        // Uses the same renaming scheme as boxes but with an h prefix; layer 1 of clock 4 turns
        // h1_0.png.pmd into h1_4.png.pmd.
        if (handParameters.getPath() != null && !"".equals(handParameters.getPath())) {
            String dirName = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator +
                    context.getResources().getString(LayoutIds.appNameResId) + File.separator;
            File textureFile = new File(dirName + "h" + handParameters.getLayer() + "_" + "0.png.pmd");
            File newTextureFile = new File(dirName + "h" + handParameters.getLayer() + "_" + cIndex + ".png.pmd");
            textureFile.renameTo(newTextureFile);
            cv.put("path", ContentResolver.SCHEME_CONTENT + "://" + authority + "/" + newTextureFile.getName());
        } else {
            cv.put("path", "");
        }

        cv.put("r", handParameters.getRadius());
        cv.put("theta", handParameters.getAngle());
        cv.put("emboss", handParameters.isEmbossed());
        cv.put("shadow", handParameters.hasShadow());
        cv.put("ai", handParameters.getStartAngle());
        cv.put("af", handParameters.getEndAngle());
        // Sounds are stored as one string with a comma after each array entry, so each entry keeps
        // its index position.
        String txt = "";
        String[] sounds = handParameters.getSounds();
        if (sounds != null) {
            for (int i = 0; i < sounds.length; i++) {
                try {
                    if (sounds[i] != null && !"E".equals(sounds[i]) && !"".equals(sounds[i])) {
                        String sound = sounds[i];
                        // The copy's name carries the layer, clock index and array position, so
                        // clocks or layers that share a source sound never share a copy.
                        String fileName = "sound." + handParameters.getLayer() + "_" + cIndex + "." + i + ".pmd";
                        String soundUri;
                        if (sound != null && !sound.equals("")) {
                            // copy the sound into the provider under a per-clock file name
                            InputStream in = context.getContentResolver().openInputStream(Uri.parse(sound));
                            OutputStream out = context.getContentResolver()
                                    .openOutputStream(Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/" + fileName));
                            // The sound is copied byte for byte from its source URI into the
                            // provider. The output is flushed and closed before the provider URI
                            // is recorded.
                            ClockUtils.copyStream(in, out);
                            out.flush();
                            out.close();
                            in.close();
                            soundUri = ContentResolver.SCHEME_CONTENT + "://" + authority + "/" + fileName;
                        } else {
                            soundUri = null;
                        }
                        txt += soundUri;
                    }
                    txt += ",";
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    // A frame that could not be copied stays empty, so later frames keep their
                    // positions. The streams are left open when that happens.
                    txt += ",";
                }
            }
        }
        // Without any sounds the column gets an empty string.
        cv.put("sounds", txt);
        return cr.insert(getHandsUri(authority), cv);
    }
}
