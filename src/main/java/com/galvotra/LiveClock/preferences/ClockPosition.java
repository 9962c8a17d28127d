/*
 * Full-screen editor where the user drags the clock over a preview of the chosen background and
 * sets its zoom. onCreate loads the selected clock and the stored offset and zoom. Preferences
 * keep these as whole percentages, while this class keeps them as fractions of the view size.
 * onResume puts the clock face on the view, and onWindowFocusChanged places it once the view has a
 * size. Touch events move the clock by updating offsetX and offsetY, and the back key opens a
 * yes/no dialog whose listeners receive this activity.
 */
package com.galvotra.LiveClock.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotra.LiveClock.AdGate;
import com.galvotra.LiveClock.R;
import com.galvotra.clock.ClockView;
import com.galvotra.clock.data.ClockParameters;
import com.galvotra.clock.data.ClockStorage;

/**
 * Positioning of clock in the wallpaper.
 */
public class ClockPosition extends Activity {

    ClockView clockView = null;
    /**
     * Clock offset as a fraction of the view width, turned into pixels by multiplying by the
     * width.
     */
    float offsetX;
    float offsetY;
    /**
     * Scale factor, where 1.0 is 100 percent.
     */
    float zoom = 1.0F;
    TextView zoomLabel;
    SharedPreferences prefs;
    /**
     * Finger position relative to the clock offset, in pixels, set on ACTION_DOWN.
     */
    private int dragStartX;
    private int dragStartY;
    private ClockParameters clockParams = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * disable status bar
         */
        setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        prefs = getSharedPreferences("1010timeSettings", Context.MODE_PRIVATE);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        setContentView(R.layout.clock_position);

        /*
         * show wallpaper
         */
        this.clockView = (ClockView) findViewById(R.id.Clock2Position);
        // Before layout, the view reports a size of 0, so these start at 0; ACTION_DOWN recomputes
        // them.
        this.dragStartX = this.clockView.getWidth() / 2;
        this.dragStartY = this.clockView.getHeight() / 2;

        // load clock from DB
        int clockType = prefs.getInt(
                "livewallpaper_clock_type",
                this.getResources().getInteger(R.integer.clock_type_default));

        Context appContext = this.getApplicationContext();
        AdGate.isDayPassActive(prefs);
        this.clockParams = ClockStorage.readClock(clockType, appContext, "com.galvotra.LiveClock.clock");

        /*
         * set background
         */
        this.zoom = prefs.getInt("lw_clock_zoom", getResources().getInteger(R.integer.lw_clock_zoom)) / 100.0F;
        this.offsetX = prefs.getInt("lw_clock_x", getResources().getInteger(R.integer.lw_clock_x)) / 100.0F;
        this.offsetY = prefs.getInt("lw_clock_y", getResources().getInteger(R.integer.lw_clock_y)) / 100.0F;
        // The background type is stored as a string and parsed with Integer.decode. Unknown values
        // leave the view's default background.
        switch (Integer.decode(prefs.getString("bkground_type",
                this.getResources().getString(R.string.background_type_default)))) {
            case 1:
                // Solid color: the image layer is fully transparent, and the view background
                // carries bkColor.
                this.clockView.setAlpha(0);
                this.clockView.setImageBitmap(null);
                this.clockView.setBackgroundColor(prefs.getInt("bkColor", Color.BLUE));
                break;
            case 2:
                this.clockView.setAlpha(255);
                this.clockView.setImageBitmap(null);
                // An oversized image is caught by the inner handler and only reported. Any other
                // failure, such as a bad URI, falls back to the gradient in the outer handler.
                try {
                    Uri uriSdCardImg = Uri.parse(prefs.getString("localImagefile", ""));
                    try {
                        this.clockView.setImageURI(uriSdCardImg);
                    } catch (OutOfMemoryError ex) {
                        ex.printStackTrace();
                        Toast.makeText(this, R.string.Image_too_big, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.Image_too_big, Toast.LENGTH_LONG).show();
                    // fall back to the default gradient
                    this.clockView.setAlpha(255);
                    this.clockView.setImageBitmap(null);
                    this.clockView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.green_to_black_gradient));
                }
                break;
            case 3:
                this.clockView.setAlpha(255);
                this.clockView.setImageBitmap(null);
                this.clockView.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.green_to_black_gradient));
                break;
            case 4:
                this.clockView.setAlpha(255);
                this.clockView.setImageBitmap(null);
                // break sits inside the try, so only a successful setImageDrawable leaves the
                // switch.
                if (wallpaperManager.peekFastDrawable() != null) {
                    try {
                        this.clockView.setImageDrawable(wallpaperManager.peekFastDrawable());
                        break;
                    } catch (Exception e2) {
                    }
                }
                // no system wallpaper: use the color gradient
            case 5:
                int[] colors;
                colors = new int[3];
                // The gradient runs black, chosen color, black.
                colors[0] = Color.BLACK;
                colors[1] = prefs.getInt("bkColor", Color.BLUE);
                colors[2] = Color.BLACK;
                this.clockView.setBackgroundDrawable(new GradientDrawable(Orientation.TOP_BOTTOM, colors));
                break;
            case 6:
                int[] gradientColors = new int[4];
                // The gradient runs white, color, color, white.
                gradientColors[0] = Color.WHITE;
                // Both middle stops use the same color, so it fills the central band between the
                // white ends.
                gradientColors[1] = prefs.getInt("bkColor", Color.BLUE);
                gradientColors[2] = prefs.getInt("bkColor", Color.BLUE);
                gradientColors[3] = Color.WHITE;
                this.clockView.setBackgroundDrawable(new GradientDrawable(Orientation.TOP_BOTTOM, gradientColors));
                break;
            default:
                break;
        }

        /*
         * slider zoom
         */
        zoomLabel = (TextView) findViewById(R.id.tvZoom);
        // %.0f rounds the percentage: a zoom of 1.25 shows "zoom (125%):".
        zoomLabel.setText("zoom (" + String.format("%.0f", Float.valueOf(this.zoom * 100.0F)) + "%):");
        findViewById(R.id.bReset).setOnClickListener(new ZoomButtonListener(this));
        SeekBar zoomBar = (SeekBar) findViewById(R.id.sbZoom);
        // The cast truncates, so a zoom of 1.255 sets progress 125.
        zoomBar.setProgress((int) (this.zoom * 100.0F));
        zoomBar.setOnSeekBarChangeListener(new ZoomSeekBarListener(this));
    }

    protected void onResume() {
        super.onResume();
        // load clock from DB
        int clockType = prefs.getInt(
                "livewallpaper_clock_type",
                this.getResources().getInteger(R.integer.clock_type_default));
        // onCreate normally loads the clock already, so the database is read again only when that
        // load returned null.
        if (this.clockParams == null) {
            AdGate.isDayPassActive(prefs);
            this.clockParams = ClockStorage.readClock(clockType, this, "com.galvotra.LiveClock.clock");
        }
        this.clockView.setFaceWithRecreate(this.clockParams, true);
        this.clockView.setDrawEnabled(true);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // Offsets become pixels here once the view has a size: offsetX 0.25 on an 800 pixel wide
        // view puts the clock 200 pixels in.
        this.clockView.updateOffset(
                (int) (this.offsetX * ((float) this.clockView.getWidth())),
                (int) (this.offsetY * ((float) this.clockView.getHeight())), this.zoom, this.zoom);
        super.onWindowFocusChanged(hasFocus);
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        /*
        * when the user touches the screen grab the reference for dragging
	     */
            case MotionEvent.ACTION_DOWN:
                // The finger's distance from the current clock offset is
                // remembered so the clock does not jump when dragging starts.
                this.dragStartX = (int) (event.getX() - (((float) this.clockView.getWidth()) * this.offsetX));
                this.dragStartY = (int) (event.getY() - (((float) this.clockView.getHeight()) * this.offsetY));
                // The clock is redrawn at its current place, so a tap without movement leaves it
                // where it was.
                this.clockView.updateOffset((int) (((float) this.clockView.getWidth()) * this.offsetX),
                        (int) (((float) this.clockView.getHeight()) * this.offsetY), this.zoom, this.zoom);
                return true;
        /*
        * when the user drags the clock:
        * slide the text in a way that keeps the starting point of the drag under
	     * the user's finger
	     */
            case MotionEvent.ACTION_MOVE:
                // For example, a width of 1000, a drag start of 100 and a
                // finger at x 600 gives an offsetX of 0.5.
                this.offsetX = (event.getX() - ((float) this.dragStartX)) / ((float) this.clockView.getWidth());
                // Dividing by the view size keeps the offsets as fractions, matching how they are
                // read from preferences.
                this.offsetY = (event.getY() - ((float) this.dragStartY)) / ((float) this.clockView.getHeight());
                this.clockView.updateOffset((int) (((float) this.clockView.getWidth()) * this.offsetX),
                        (int) (((float) this.clockView.getHeight()) * this.offsetY), this.zoom, this.zoom);
                return true;
            default:
                // Other actions, including ACTION_UP, go to the default handler, and the last
                // offsets stay in the fields.
                return super.onTouchEvent(event);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press opens the dialog, so holding the key does not stack dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // The dialog cannot be cancelled, so the user must pick yes or no. Returning true
            // keeps the default back handling from closing the screen.
            new AlertDialog.Builder(this).setMessage(R.string.back_position_msg).setCancelable(false)
                    .setPositiveButton(R.string.yes, new ClockPositionSaveListener(this))
                    .setNegativeButton(R.string.no, new FinishDialogListener(this)).create().show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
