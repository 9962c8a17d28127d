/*
 * Draws one clock-face element as a filled or ringed shape, a custom image, a weather-icon frame,
 * a moon-phase icon or a battery-state icon. loadFromCursor turns a database row into a
 * BoxParameters stored in the ClockParameters, and applyParameters copies one BoxParameters into
 * this renderer's fields and loads any image. setPosition must run before draw, because draw and
 * drawShape size and place everything from the centre and radius it stores. The Path, Paint,
 * Matrix and two RectF objects are reused by every draw call, so each branch sets whatever paint
 * state it relies on. Per-state bitmaps are cached and rebuilt only when their state changes or
 * they have been recycled.
 */
package com.galvotra.clock;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.BatteryManager;
import android.util.FloatMath;

import storage.AppStorage;

import com.galvotra.clock.data.BoxParameters;
import com.galvotra.clock.data.ClockParameters;
import com.galvotra.resources.ResourceIds;
import com.galvotra.weather.data.ThemeSettings;
import com.galvotra.moon.MoonPhase;

import java.io.InputStream;

public final class BoxRenderer extends ClockElement {
    private Path path;
    private Paint paint;
    private Matrix matrix;
    private RectF srcRect;
    private RectF dstRect;
    private Bitmap layerBitmap;
    private Bitmap iconBitmap;
    private Bitmap batteryBitmap;
    /**
     * Battery frame index (0 to 2) that batteryBitmap was cut for; a different current state
     * forces a re-cut.
     */
    private int cachedBatteryState;
    /**
     * Weather frame slot that layerBitmap was cut for; a different slot forces a re-cut.
     */
    private int cachedSlot;
    /**
     * Wall-clock time in milliseconds when iconBitmap was last redrawn; it starts at 0, so the
     * first type-14 draw always rebuilds.
     */
    private long cacheTime;
    private int boxId = 0;
    /**
     * Fill mode: 1 draws a fill plus a ring stroke, 2 a linear gradient, 3 a radial gradient, and
     * any other value a plain colour.
     */
    private int fillMode = 1;
    private int secondaryColor = Color.WHITE;
    private boolean embossEnabled = false;
    /**
     * Selects the branch in drawShape; types 13, 14 and 20 also stop draw from treating faceBitmap
     * as a plain frame image.
     */
    private int shapeType = 2;
    private float centerX;
    private float centerY;
    /**
     * Multiplied by radius in draw to give scaledRadius, the half-size of the element's bounding
     * square.
     */
    private float sizeScale;
    /**
     * Multiplied by radius, not scaledRadius, to give the ring stroke width in fill mode 1.
     */
    private float strokeScale;
    private float radius;
    private float scaledRadius;
    private boolean hasImage = false;
    /**
     * Decoded from the image path, or the moon icon for type 14; types 13 and 20 also use it as a
     * source strip to cut frames from.
     */
    private Bitmap faceBitmap;
    private static final MaskFilter embossFilter;

    static {
        // One static filter shared by all instances: light from direction (1, 1, 1), ambient 0.4,
        // specular 6 and blur radius 3.5.
        embossFilter = new EmbossMaskFilter(new float[]{1, 1, 1}, 0.4f, 6, 3.5f);
    }

    /**
     * Drawing objects are made once here and reused every frame; anti-aliasing is set once and
     * never turned off.
     */
    public BoxRenderer() {
        this.path = new Path();
        this.paint = new Paint();
        this.matrix = new Matrix();
        this.srcRect = new RectF();
        this.dstRect = new RectF();
        this.paint.setAntiAlias(true);
    }

    /**
     * Skips null and already-recycled bitmaps. It does not clear the caller's reference, which is
     * why the cache checks elsewhere also test isRecycled.
     */
    private static void recycleBitmap(Bitmap bmp) {
        if(bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    /**
     * Recycles every bitmap, but only faceBitmap is set to null. The three caches keep recycled
     * references, and the isRecycled checks in drawShape make them rebuild on next use.
     */
    @Override
    public final void reset() {
        recycleBitmap(this.layerBitmap);
        recycleBitmap(this.iconBitmap);
        recycleBitmap(this.batteryBitmap);
        if(this.faceBitmap != null && !this.faceBitmap.isRecycled()) {
            this.faceBitmap.recycle();
        }
        this.faceBitmap = null;
    }

    /**
     * Reads one box row into a BoxParameters and stores it under its layer; colours are hex strings
     * decoded through Long so values with the alpha bit set don't overflow int. A null colour
     * keeps the default.
     */
    public static boolean loadFromCursor(Cursor cursor, ClockParameters params) {
        String colorHex;
        boolean embossed = false;
        BoxParameters box = new BoxParameters();
        // Every column is looked up with getColumnIndexOrThrow, so a row missing any of these
        // columns throws IllegalArgumentException instead of loading a partial box.
        box.setIndex(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        colorHex = cursor.getString(cursor.getColumnIndexOrThrow("BackColor"));
        if(colorHex != null) {
            // Example: "0xFF00FF00" decodes to the long 4278255360, and intValue gives -16711936,
            // which is opaque green as an Android colour int.
            box.setColor(Long.decode(colorHex).intValue());
        }
        box.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        box.setLayer(cursor.getInt(cursor.getColumnIndexOrThrow("layer")));
        box.setIconIndex(cursor.getInt(cursor.getColumnIndexOrThrow("layer_icon")));
        box.setStyle(cursor.getInt(cursor.getColumnIndexOrThrow("style")));
        box.setRadius(cursor.getFloat(cursor.getColumnIndexOrThrow("r")));
        box.setTheta(cursor.getFloat(cursor.getColumnIndexOrThrow("theta")));
        box.setStartAngle(cursor.getFloat(cursor.getColumnIndexOrThrow("ai")));
        box.setEndAngle(cursor.getFloat(cursor.getColumnIndexOrThrow("af")));
        box.setEffect(cursor.getInt(cursor.getColumnIndexOrThrow("effect")));
        colorHex = cursor.getString(cursor.getColumnIndexOrThrow("RingBorderColor"));
        if(colorHex != null) {
            box.setRingColor(Long.decode(colorHex).intValue());
        }
        box.setRingWidth(cursor.getFloat(cursor.getColumnIndexOrThrow("lw")));
        box.setRingRadius(cursor.getFloat(cursor.getColumnIndexOrThrow("Cr")));
        box.setRingEmbossed(cursor.getInt(cursor.getColumnIndexOrThrow("emboss_ring")) == 1);
        // Only the value 1 counts as embossed; 0 or any other value leaves the flag false, the
        // same as the emboss_ring test above.
        if(cursor.getInt(cursor.getColumnIndexOrThrow("emboss_center")) == 1) {
            embossed = true;
        }
        box.setEmbossed(embossed);
        // An empty path leaves the image path unset, so applyParameters treats it as having no image.
        if(!"".equals(cursor.getString(cursor.getColumnIndexOrThrow("path")))) {
            box.setImagePath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
        }
        // Always returns true; failures surface as exceptions from the cursor or from Long.decode.
        params.setElement(box.getLayer(), box);
        return true;
    }

    /**
     * Resets first so the previous element's bitmaps are released before new ones load. An image
     * path is opened through the content resolver. Any exception or OutOfMemoryError while loading
     * resets again and returns false before super.loadParameters runs. Otherwise the result is
     * whatever super.loadParameters returns for the inherited fields.
     */
    public final boolean applyParameters(Context ctx, BoxParameters box) {
        boolean success = false;
        this.reset();
        this.boxId = box.getId();
        this.sizeScale = box.getRingRadius();
        this.shapeType = box.getStyle();
        this.fillMode = box.getEffect();
        this.secondaryColor = box.getRingColor();
        this.strokeScale = box.getRingWidth();
        this.embossEnabled = box.isRingEmbossed();
        if(box.getImagePath() != null && !"".equals(box.getImagePath())) {
            this.hasImage = true;
            try {
                InputStream is = ctx.getContentResolver().openInputStream(Uri.parse(box.getImagePath()));
                this.faceBitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch(Exception e) {
                e.printStackTrace();
                this.reset();
                return success;
            } catch(OutOfMemoryError e) {
                e.printStackTrace();
                this.reset();
                return success;
            }
        } else {
            this.hasImage = false;
            // Without a custom image, only type 14 needs a base bitmap: the stock moon icon, which
            // drawShape later copies and paints over.
            if(this.shapeType == 14) {
                this.faceBitmap = MoonPhase.loadMoonIcon(ctx);
            }
        }
        success = super.loadParameters(box);
        return success;
    }

    /**
     * The angle 2π·fraction − π/2 places fraction 0 at twelve o'clock and runs clockwise, since
     * screen y grows downward. Example: fraction 0.25 gives angle 0, so the centre is (cx +
     * r·scaleX, cy), on the right. Both offsets use scaleX. radius keeps the unscaled r for sizing
     * in draw.
     */
    @Override
    public final void setPosition(float cx, float cy, float r) {
        this.centerX = (float) (cx + r * Math.cos(2 * this.fraction * Math.PI - Math.PI / 2) * this.scaleX);
        this.centerY = (float) (cy + r * Math.sin(2 * this.fraction * Math.PI - Math.PI / 2) * this.scaleX);
        this.radius = r;
    }

    /**
     * scaledRadius is recomputed on every call, so a changed radius or sizeScale takes effect at
     * once. Example: radius 100 and sizeScale 0.2 give scaledRadius 20 and a 40 by 40 bounding
     * square around the centre.
     */
    public final void draw(Context ctx, Canvas canvas, boolean isPreview, boolean highlight) {
        this.scaledRadius = this.radius * this.sizeScale;
        if(this.hasImage && this.shapeType != 13 && this.shapeType != 14 && this.shapeType != 20) {
            // Use custom frame image
            if(canvas != null && this.faceBitmap != null && !this.faceBitmap.isRecycled()) {
                this.paint.setColor(this.color);
                this.dstRect.set(this.centerX - this.scaledRadius, this.centerY - this.scaledRadius,
                        this.centerX + this.scaledRadius, this.centerY + this.scaledRadius);
                this.srcRect.set(0, 0, this.faceBitmap.getWidth(), this.faceBitmap.getHeight());
                // CENTER keeps the image's aspect ratio and centres it in the square, so a
                // non-square image leaves bands on two sides.
                this.matrix.setRectToRect(this.srcRect, this.dstRect, Matrix.ScaleToFit.CENTER);
                canvas.drawBitmap(this.faceBitmap, this.matrix, this.paint);
            }
        } else {
            // Use colors to fill frames
            switch(this.fillMode) {
                case 2:
                    this.paint.setShader(new LinearGradient(this.centerX - this.scaledRadius,
                            this.centerY - this.scaledRadius, this.centerX + this.scaledRadius,
                            this.centerY + this.scaledRadius, this.secondaryColor,
                            this.color, Shader.TileMode.MIRROR));
                    break;
                case 3:
                    // RadialGradient rejects a radius of zero or less, so a zero-sized element
                    // keeps whatever shader the paint already held.
                    if(this.scaledRadius > 0) {
                        this.paint.setShader(new RadialGradient(this.centerX, this.centerY, this.scaledRadius,
                                this.color, this.secondaryColor, Shader.TileMode.MIRROR));
                    }
                    break;
                default:
                    this.paint.setShader(null);
                    break;
            }
            // With a shader set, the paint colour only supplies the alpha; without one it is the
            // fill colour.
            this.paint.setColor(this.color);
            this.paint.setStrokeWidth(0);
            // The shape's own emboss follows the inherited embossed flag, independent of the ring
            // emboss chosen below.
            if(this.embossed) {
                this.paint.setMaskFilter(embossFilter);
            } else {
                this.paint.setMaskFilter(null);
            }
            // Mode 1 paints twice: the fill here, then a stroke in secondaryColor through the
            // drawShape call after the switch. Example: radius 100 and strokeScale 0.03 give a
            // 3-pixel ring, which may be embossed because it is wider than 1 pixel. Other modes
            // make one FILL_AND_STROKE pass with stroke width 0, a hairline.
            switch(this.fillMode) {
                case 1:
                    this.paint.setStyle(Paint.Style.FILL);
                    this.drawShape(canvas, ctx, isPreview);
                    this.paint.setStyle(Paint.Style.STROKE);
                    float scaledPadding = this.radius * this.strokeScale;
                    if(this.embossEnabled && scaledPadding > 1.0f) {
                        this.paint.setMaskFilter(embossFilter);
                    } else {
                        this.paint.setMaskFilter(null);
                    }
                    this.paint.setStrokeWidth(scaledPadding);
                    this.paint.setColor(this.secondaryColor);
                    break;
                default:
                    this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    break;
            }
            this.drawShape(canvas, ctx, isPreview);
        }
        // The centre cross has arms scaledRadius/10 long on each side. For example, scaledRadius
        // 20 gives a 4-pixel-wide cross.
        if(highlight) {
            // The highlight outline clears filter, shader and width so it stays a thin plain red
            // line whatever the fill settings were.
            this.paint.setMaskFilter(null);
            this.paint.setShader(null);
            this.paint.setStrokeWidth(0);
            this.paint.setColor(Color.RED);
            this.paint.setStyle(Paint.Style.STROKE);
            this.drawShape(canvas, ctx, isPreview);
            if(canvas != null) {
                canvas.drawLine(this.centerX - this.scaledRadius / 10.0f, this.centerY, this.centerX + this.scaledRadius / 10.0f,
                        this.centerY, this.paint);
                canvas.drawLine(this.centerX, this.centerY - this.scaledRadius / 10.0f, this.centerX,
                        this.centerY + this.scaledRadius / 10.0f, this.paint);
            }
            this.paint.setPathEffect(null);
        }
    }

    /**
     * Always fills. Mode 2 replaces the shader with a vertical top-to-bottom gradient, and any
     * other mode keeps whatever shader and colour the paint already holds.
     */
    private void fillRect(Canvas canvas, float left, float top, float right, float bottom) {
        this.paint.setStyle(Paint.Style.FILL);
        switch(this.fillMode) {
            case 2:
                this.paint.setShader(new LinearGradient((right - left) / 2.0f, top, (right - left) / 2.0f, bottom,
                        this.secondaryColor, this.color, Shader.TileMode.CLAMP));
                break;
            default:
                break;
        }
        this.dstRect.set(left, top, right, bottom);
        canvas.drawRect(this.dstRect, this.paint);
    }

    /**
     * restricted receives draw's isPreview flag and only affects type 13. dstRect is first set to
     * the bounding square, which the shape branches reuse.
     */
    private void drawShape(Canvas canvas, Context ctx, boolean restricted) {
        this.dstRect.set(this.centerX - this.scaledRadius, this.centerY - this.scaledRadius,
                this.centerX + this.scaledRadius, this.centerY + this.scaledRadius);
        switch(this.shapeType) {
            case 1:
                this.dstRect.set(this.centerX - this.scaledRadius, this.centerY - this.scaledRadius,
                        this.centerX + this.scaledRadius, this.centerY + this.scaledRadius);
                // Corners are rounded by scaledRadius/8, for example 2.5 pixels when scaledRadius
                // is 20.
                canvas.drawRoundRect(this.dstRect, this.scaledRadius / 8, this.scaledRadius / 8, this.paint);
                return;
            case 4:
                canvas.drawRect(this.dstRect, this.paint);
                return;
            case 12:
                // Four bars make two half-height columns with a 2-pixel gap at centerX. Example:
                // centre (50, 50) and scaledRadius 20 give left bars over x 30 to 49 and y 40 to
                // 50 and 50 to 60, mirrored on the right from x 51 to 70.
                fillRect(canvas, this.centerX - this.scaledRadius, this.centerY - this.scaledRadius / 2.0f,
                        this.centerX - 1.0f, this.centerY);
                fillRect(canvas, this.centerX - this.scaledRadius, this.centerY,
                        this.centerX - 1.0f, this.centerY + this.scaledRadius / 2.0f);
                fillRect(canvas, this.centerX + 1.0f, this.centerY - this.scaledRadius / 2.0f,
                        this.centerX + this.scaledRadius, this.centerY);
                fillRect(canvas, this.centerX + 1.0f, this.centerY,
                        this.centerX + this.scaledRadius, this.centerY + this.scaledRadius / 2.0f);
                return;
            case 13:
                int index;
                // Settings are loaded from storage on every draw. With no settings, slot 3200 is
                // used, which is then mapped to frame 45. A preview always shows frame 30, and
                // otherwise the stored condition code picks the frame.
                ThemeSettings layer = AppStorage.getInstance(ctx).loadSettings(ctx);
                if(layer == null) {
                    recycleBitmap(this.layerBitmap);
                    index = 3200;
                } else if(restricted) {
                    index = 30;
                } else {
                    index = layer.getConditionCode();
                }
                if(index == 3200) {
                    index = 45;
                }
                // The strip holds 48 equal frames side by side. Example: a 4800-pixel-wide strip
                // gives 100-pixel frames, so slot 30 starts at x 3000. createBitmap needs the
                // region to lie inside the strip, so the slot must be 0 to 47.
                if(index != this.cachedSlot || this.layerBitmap == null || this.layerBitmap.isRecycled()) {
                    if(this.hasImage && canvas != null && this.faceBitmap != null && !this.faceBitmap.isRecycled()) {
                        int height = this.faceBitmap.getHeight();
                        int width = this.faceBitmap.getWidth() / 48;
                        this.layerBitmap = Bitmap.createBitmap(this.faceBitmap, index * width,
                                0, width, height);
                    } else {
                        // The stock strip is decoded, cut, and recycled at once; only the single
                        // frame is kept.
                        Bitmap sprite = BitmapFactory.decodeResource(ctx.getResources(), ResourceIds.ICON_RES_ID);
                        if(sprite != null) {
                            int height = sprite.getHeight();
                            int width = sprite.getWidth() / 48;
                            this.layerBitmap = Bitmap.createBitmap(sprite, index * width,
                                    0, width, height);
                            if(!sprite.isRecycled()) {
                                sprite.recycle();
                            }
                        } else {
                            this.layerBitmap = null;
                        }
                    }
                    this.cachedSlot = index;
                }
                if(this.layerBitmap != null && !this.layerBitmap.isRecycled()) {
                    this.paint.setColor(this.color);
                    this.dstRect.set(this.centerX - this.scaledRadius, this.centerY - this.scaledRadius,
                            this.centerX + this.scaledRadius, this.centerY + this.scaledRadius);
                    this.srcRect.set(0, 0, this.layerBitmap.getWidth(), this.layerBitmap.getHeight());
                    this.matrix.setRectToRect(this.srcRect, this.dstRect, Matrix.ScaleToFit.CENTER);
                    if(canvas != null) {
                        canvas.drawBitmap(this.layerBitmap, this.matrix, this.paint);
                    }
                }
                return;
            case 14:
                try {
                    // The cached moon icon is redrawn once an hour has passed since cacheTime, or
                    // when it is missing or recycled.
                    if(this.cacheTime + 3600000 < System.currentTimeMillis() ||
                            this.iconBitmap == null || this.iconBitmap.isRecycled()) {
                        // The timestamp is updated before drawing, so a failure below does not
                        // trigger a retry until the next hour or until the icon is recycled.
                        this.cacheTime = System.currentTimeMillis();
                        MoonPhase chart = new MoonPhase();
                        if(this.faceBitmap != null && !this.faceBitmap.isRecycled()) {
                            recycleBitmap(this.iconBitmap);
                            // The copy is mutable ARGB_8888 because MoonPhase paints onto it;
                            // faceBitmap stays untouched as the clean base for the next hourly
                            // redraw.
                            this.iconBitmap = this.faceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        }
                        chart.drawMoon(new Canvas(this.iconBitmap));
                    }
                    this.dstRect.set(this.centerX - this.scaledRadius, this.centerY - this.scaledRadius, this.centerX
                            + this.scaledRadius, this.centerY + this.scaledRadius);
                    this.srcRect.set(0, 0, this.iconBitmap.getWidth(), this.iconBitmap.getHeight());
                    this.matrix.setRectToRect(this.srcRect, this.dstRect, Matrix.ScaleToFit.CENTER);
                    canvas.drawBitmap(this.iconBitmap, this.matrix, this.paint);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                return;
            case 16:
                this.path.reset();
                // 0.57735026 is 1/√3. The path has straight top and bottom edges 2r/√3 wide and
                // height 2r. The side curves have their control points pushed out by
                // 2r·endFraction/√3, so endFraction 0 gives a plain rectangle and larger values
                // bulge the sides outward.
                float xLength = this.scaledRadius * -0.57735026f;
                float yNorth = this.scaledRadius;
                this.path.moveTo(-xLength, -yNorth);
                this.path.rLineTo(2.0f * xLength, 0);
                this.path.rQuadTo(2.0f * xLength * this.endFraction, yNorth, 0, 2.0f * yNorth);
                this.path.rLineTo(-2.0f * xLength, 0);
                this.path.rQuadTo(-2.0f * xLength * this.endFraction, -yNorth, 0, -2.0f * yNorth);
                this.path.close();
                canvas.save();
                canvas.translate(this.centerX, this.centerY);
                // The path is built around the origin. The canvas is moved to the centre and
                // flipped vertically, so positive rotation by startFraction·360 degrees turns the
                // shape counterclockwise on screen. restore undoes all three steps.
                canvas.scale(1.0f, -1.0f);
                canvas.rotate(this.startFraction * 360.0f);
                canvas.drawPath(this.path, this.paint);
                canvas.restore();
                return;
            case 17:
                this.path.reset();
                // Star point count is int(4 + 10·endFraction), for example 9 when endFraction is
                // 0.5. Vertices alternate between inner points at r/2, at half steps, and outer
                // points at r. The last outer point lands back on the start at (0, r), which shows
                // at the top after the flip.
                int cursor = (int) (4.0f + 10.0f * this.endFraction);
                this.path.moveTo(0, this.scaledRadius);
                for(index = 0; index < cursor; index++) {
                    float a = 6.2831855f / cursor * (index + 0.5f);
                    float b = 6.2831855f / cursor * (index + 1);
                    this.path.lineTo(this.scaledRadius / 2.0f * FloatMath.sin(a), this.scaledRadius / 2.0f * FloatMath.cos(a));
                    this.path.lineTo(this.scaledRadius * FloatMath.sin(b), this.scaledRadius * FloatMath.cos(b));
                }
                this.path.close();
                canvas.save();
                canvas.translate(this.centerX, this.centerY);
                canvas.scale(1.0f, -1.0f);
                canvas.rotate(this.startFraction * 360.0f);
                canvas.drawPath(this.path, this.paint);
                canvas.restore();
                return;
            case 18:
                this.path.reset();
                // A regular polygon with int(3 + 10·endFraction) vertices: a triangle at
                // endFraction 0 and 13 sides at 1. Its first vertex is at (0, r) and the last step
                // returns there.
                int points = (int) (3.0f + 10.0f * this.endFraction);
                this.path.moveTo(0, this.scaledRadius);
                for(index = 0; index < points; index++) {
                    float c = 6.2831855f / points * (index + 1);
                    this.path.lineTo(this.scaledRadius * FloatMath.sin(c), this.scaledRadius * FloatMath.cos(c));
                }
                this.path.close();
                canvas.save();
                canvas.translate(this.centerX, this.centerY);
                canvas.scale(1.0f, -1.0f);
                canvas.rotate(this.startFraction * 360.0f);
                canvas.drawPath(this.path, this.paint);
                canvas.restore();
                return;
            case 20:
                // A null receiver returns the sticky battery broadcast without registering
                // anything, and the result can be null. In that case both extras fall back to -1
                // and the state reads as not charging.
                Intent batteryIntent = ctx.registerReceiver(null,
                        new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                int batteryStatus = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1) : -1;
                boolean charging = batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING ||
                        batteryStatus == BatteryManager.BATTERY_STATUS_FULL;
                int chargePlug = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) : -1;
                boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
                boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
                // Combined state is 0 when not charging, and otherwise 1 for USB or 2 for AC,
                // since a plug value can't match both; this index picks one of three equal-width
                // frames.
                int combinedState = (charging ? 1 : 0) * ((usbCharge ? 1 : 0) + (acCharge ? 2 : 0));
                if(combinedState != this.cachedBatteryState || this.batteryBitmap == null ||
                        this.batteryBitmap.isRecycled()) {
                    if(this.hasImage && canvas != null && this.faceBitmap != null && !this.faceBitmap.isRecycled()) {
                        int height = this.faceBitmap.getHeight();
                        // The strip holds three equal frames, one per combined state. Example: a
                        // 300-pixel-wide strip gives 100-pixel frames, so charging on AC (state 2)
                        // starts at x 200.
                        int width = this.faceBitmap.getWidth() / 3;
                        recycleBitmap(this.batteryBitmap);
                        this.batteryBitmap = Bitmap.createBitmap(this.faceBitmap, combinedState * width,
                                0, width, height);
                    } else {
                        Bitmap sprite = BitmapFactory.decodeResource(ctx.getResources(), ClockResources.batteryStrip);
                        if(sprite != null) {
                            int height = sprite.getHeight();
                            int width = sprite.getWidth() / 3;
                            this.batteryBitmap = Bitmap.createBitmap(sprite, combinedState * width,
                                    0, width, height);
                            if(!sprite.isRecycled()) {
                                sprite.recycle();
                            }
                        } else {
                            this.batteryBitmap = null;
                        }
                    }
                    this.cachedBatteryState = combinedState;
                }
                if(this.batteryBitmap != null && !this.batteryBitmap.isRecycled()) {
                    this.paint.setColor(this.color);
                    this.dstRect.set(this.centerX - this.scaledRadius, this.centerY - this.scaledRadius,
                            this.centerX + this.scaledRadius, this.centerY + this.scaledRadius);
                    this.srcRect.set(0, 0, this.batteryBitmap.getWidth(), this.batteryBitmap.getHeight());
                    this.matrix.setRectToRect(this.srcRect, this.dstRect, Matrix.ScaleToFit.CENTER);
                    if(canvas != null) {
                        canvas.drawBitmap(this.batteryBitmap, this.matrix, this.paint);
                    }
                }
                return;
            default:
                this.dstRect.set(this.centerX - this.scaledRadius, this.centerY - this.scaledRadius,
                        this.centerX + this.scaledRadius, this.centerY + this.scaledRadius);
                // Android arc angles run clockwise from three o'clock, so subtracting 90 starts
                // fraction 0 at the top. Example: start 0.25 and end 0.5 begin at 0 degrees and
                // sweep 90, from three to six o'clock. useCenter true draws a pie wedge.
                canvas.drawArc(this.dstRect, this.startFraction * 360.0f - 90.0f,
                        360.0f * (this.endFraction - this.startFraction), true, this.paint);
                return;
        }
    }
}
