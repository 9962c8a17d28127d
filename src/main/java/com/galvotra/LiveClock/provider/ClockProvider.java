package com.galvotra.LiveClock.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.text.TextUtils;

import com.galvotra.LiveClock.AppPreferences;
import com.galvotra.LiveClock.R;
import com.galvotra.clock.ClockUtils;
import com.galvotra.clock.data.ClockDatabase;
import com.galvotra.clock.data.ClockStorage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

/**
 * Provides access to a database of clocks.
 */
public class ClockProvider extends ContentProvider{

  private static HashMap clockProjection;
  private static HashMap boxProjection;
  private static HashMap extraProjection;
  private static HashMap dialProjection;
  private static HashMap handProjection;

  // used by the UriMatcher
  private static final int CLOCKS = 2;
  private static final int CLOCK_ID = 3;
  private static final int BOXES = 4;
  private static final int BOX_ID = 5;
  private static final int EXTRAS = 7;
  private static final int EXTRA_ID = 8;
  private static final int DIALS = 9;
  private static final int DIAL_ID = 10;
  private static final int HANDS = 12;
  private static final int HAND_ID = 13;
  private static final int LICENSE = 21;
  
  

  private static final UriMatcher uriMatcher;

  private ClockDatabase dbHelper;

  private final Handler handler = new android.os.Handler();


  @Override
  public String getType(Uri uri) {
    switch (uriMatcher.match(uri)) {
      case CLOCKS:
        return "vnd.android.cursor.dir/vnd.galvotra.clock";

      case CLOCK_ID:
        return "vnd.android.cursor.item/vnd.galvotra.clock";

      default:
        // Other URIs, such as the files that openFile serves, have no type.
        return null;
    }
  }

  private static final byte[] licenseSalt = new byte[20];
  private static final String[] licenseColumns = new String[] { "HardLicense",
                                                            "License"};

  private static long lastCheckTime = 0;

  @Override
  public boolean onCreate() {
    
    dbHelper = new ClockDatabaseHelper(getContext());
    
    SharedPreferences settings = getContext().getSharedPreferences(
        "1010timeSettings", 0);

    if (settings.getBoolean("firstRun", true)) {
      try {
        
        ClockUtils.copyAssetsToStorage(getContext(), getContext().getResources()
                    .getString(R.string.app_dir)); 
          
        AppPreferences.initialize(getContext(), settings, 777600000L);
        
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("firstRun", false);
        editor.commit();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    Settings.Secure
        .getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

    return true;
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    File file = null;

    // A ".." segment could lead out of the app's folders, so such a path is refused.
    if (uri.getPathSegments().contains("..")) {
      throw new FileNotFoundException("Invalid path " + uri);
    }
    if (uri.getFragment() != null) {
      if ("internal".equals(uri.getFragment())) {

        File directory = new File(File.separatorChar + "data"
            + File.separatorChar + "data" + File.separatorChar
            + getContext().getPackageName());
        if (!directory.exists()) {
          directory.mkdirs();
        }
        file = new File(File.separatorChar + "data" + File.separatorChar
            + "data" + File.separatorChar + getContext().getPackageName(), uri
            .getEncodedPath());
      } else if ("cache".equals(uri.getFragment())) {

        file = new File(getContext().getCacheDir(), uri.getEncodedPath());
      } else {

        File directory = new File(Environment
            .getExternalStorageDirectory().getPath()
            + File.separatorChar
            + getContext().getResources().getString(R.string.app_dir));
        if (!directory.exists()) {
          directory.mkdirs();
        }

        file = new File(Environment.getExternalStorageDirectory()
            .getPath()
            + File.separatorChar
            + getContext().getResources().getString(R.string.app_dir), uri
            .getEncodedPath());
      }
    } else {

      File directory = new File(Environment
          .getExternalStorageDirectory().getPath()
          + File.separatorChar
          + getContext().getResources().getString(R.string.app_dir));
      if (!directory.exists()) {
        directory.mkdirs();
      }

      file = new File(Environment.getExternalStorageDirectory()
          .getPath()
          + File.separatorChar
          + getContext().getResources().getString(R.string.app_dir), uri
          .getEncodedPath());
    }

    int modem = 0;
    if (mode.contains("w")) {
      modem = ParcelFileDescriptor.MODE_WRITE_ONLY;
      // "w", as openOutputStream asks, and "wt" replace what the file held.
      if (mode.equals("w") || mode.contains("t")) {
        modem |= ParcelFileDescriptor.MODE_TRUNCATE;
      }
      if (!file.exists()) {
        try {
          file.createNewFile();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    if (mode.contains("r")) {
      modem |= ParcelFileDescriptor.MODE_READ_ONLY;
    }
    if (mode.contains("+")) {
      modem |= ParcelFileDescriptor.MODE_APPEND;
    }

    ParcelFileDescriptor parcel = ParcelFileDescriptor.open(file, modem);

    return parcel;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {
    Cursor c;

    if (uriMatcher.match(uri) == LICENSE) {
      System.currentTimeMillis();
      c = new MatrixCursor(licenseColumns);
      ((MatrixCursor) c).addRow(new Integer[] { 0, 0});
    } else {
      SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

      switch (uriMatcher.match(uri)) {
        case CLOCKS:
          qb.setTables("clock");
          qb.setProjectionMap(clockProjection);
          break;

        case CLOCK_ID:
          qb.setTables("clock");
          qb.setProjectionMap(clockProjection);
          qb.appendWhere("_id" + "="
              + uri.getPathSegments().get(1));
          break;

        case BOXES:
          qb.setTables("box");
          qb.setProjectionMap(boxProjection);
          break;

        case BOX_ID:
          qb.setTables("box");
          qb.setProjectionMap(boxProjection);
          qb.appendWhere("_id" + "="
              + uri.getPathSegments().get(1));
          break;

        case EXTRAS:
          qb.setTables("extra");
          qb.setProjectionMap(extraProjection);
          break;

        case EXTRA_ID:
          qb.setTables("extra");
          qb.setProjectionMap(extraProjection);
          qb.appendWhere("_id" + "="
              + uri.getPathSegments().get(1));
          break;

        case DIALS:
          qb.setTables("dial");
          qb.setProjectionMap(dialProjection);
          break;

        case DIAL_ID:
          qb.setTables("dial");
          qb.setProjectionMap(dialProjection);
          qb.appendWhere("_id" + "="
              + uri.getPathSegments().get(1));
          break;

        case HANDS:
          qb.setTables("hand");
          qb.setProjectionMap(handProjection);
          break;

        case HAND_ID:
          qb.setTables("hand");
          qb.setProjectionMap(handProjection);
          qb.appendWhere("_id" + "="
              + uri.getPathSegments().get(1));
          break;

        default:
          return null;
      }

      String orderBy;
      if (TextUtils.isEmpty(sortOrder)) {
        orderBy = "_id ASC";
      } else {
        orderBy = sortOrder;
      }

      try {
        // Get the database and run the query
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        c = qb.query(db, projection, selection, selectionArgs, null, null,
            orderBy);

        // Tell the cursor what uri to watch, so it knows when its source data
        // changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
      } catch (Exception e) {
        c = null;
      }
    }
    return c;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    long rowId;

    switch (uriMatcher.match(uri)) {
      case BOXES:
        SQLiteDatabase boxdb = dbHelper.getWritableDatabase();
        rowId = boxdb.insert("box",
            "clock", values);
        if (rowId > 0) {
          Uri newUri = ContentUris.withAppendedId(
              ClockStorage.getBoxesUri(
                  "com.galvotra.LiveClock.clock"),
              rowId);
          getContext().getContentResolver().notifyChange(newUri, null);
          boxdb.close();
          return newUri;
        }
        boxdb.close();
        throw new SQLException("Failed to insert row into " + uri);
      case EXTRAS:
        SQLiteDatabase extradb = dbHelper.getWritableDatabase();
        rowId = extradb.insert("extra",
            "clock", values);
        if (rowId > 0) {
          Uri newUri = ContentUris.withAppendedId(
              ClockStorage.getExtrasUri(
                  "com.galvotra.LiveClock.clock"),
              rowId);
          getContext().getContentResolver().notifyChange(newUri, null);
          extradb.close();
          return newUri;
        }
        extradb.close();
        throw new SQLException("Failed to insert row into " + uri);

      case DIALS:
        SQLiteDatabase dialdb = dbHelper.getWritableDatabase();
        rowId = dialdb.insert("dial",
            "clock", values);
        if (rowId > 0) {
          Uri newUri = ContentUris.withAppendedId(
              ClockStorage.getDialsUri(
                  "com.galvotra.LiveClock.clock"),
              rowId);
          getContext().getContentResolver().notifyChange(newUri, null);
          dialdb.close();
          return newUri;
        }
        dialdb.close();
        throw new SQLException("Failed to insert row into " + uri);

      case HANDS:
        SQLiteDatabase handdb = dbHelper.getWritableDatabase();
        rowId = handdb.insert("hand",
            "clock", values);
        if (rowId > 0) {
          Uri newUri = ContentUris.withAppendedId(
              ClockStorage.getHandsUri(
                  "com.galvotra.LiveClock.clock"),
              rowId);
          getContext().getContentResolver().notifyChange(newUri, null);
          handdb.close();
          return newUri;
        }
        handdb.close();
        throw new SQLException("Failed to insert row into " + uri);

    }

    throw new IllegalArgumentException("Unknown URI " + uri);
  }

  @Override
  public int delete(Uri uri, String where, String[] whereArgs) {
    int count;

    SQLiteDatabase db = dbHelper.getWritableDatabase();

    switch (uriMatcher.match(uri)) {
      case BOXES:
        count = db.delete("box", where, whereArgs);
        break;

      case EXTRAS:
        count = db.delete("extra", where, whereArgs);
        break;

      case DIALS:
        count = db.delete("dial", where, whereArgs);
        break;

      case HANDS:
        count = db.delete("hand", where, whereArgs);
        break;

      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    getContext().getContentResolver().notifyChange(uri, null);
    db.close();
    return count;
  }

  @Override
  public int update(Uri uri, ContentValues values, String where,
      String[] whereArgs) {
    int count = 0;
    SQLiteDatabase db = dbHelper.getWritableDatabase();

    switch (uriMatcher.match(uri)) {
      case CLOCKS:
        count = db.update("clock", values, where,
            whereArgs);
        break;
      case CLOCK_ID:
        String clockId = uri.getPathSegments().get(1);

        // Constrain the where clause by the clock ID
        where = "_id"
            + " = "
            + clockId
            + (!TextUtils.isEmpty(where) ? " AND ("
            + where + ')' : "");

        count = db.update("clock", values, where,
            whereArgs);
        break;

      case BOXES:
        count = db.update("box", values, where,
            whereArgs);
        break;
      case BOX_ID:
        String boxId = uri.getPathSegments().get(1);

        // Constrain the where clause by the box ID
        where = "_id"
            + " = "
            + boxId
            + (!TextUtils.isEmpty(where) ? " AND ("
            + where + ')' : "");

        count = db.update("box", values, where,
            whereArgs);
        break;

      case EXTRAS:
        count = db.update("extra", values, where,
            whereArgs);
        break;
      case EXTRA_ID:
        String extraId = uri.getPathSegments().get(1);

        // Constrain the where clause by the extra ID
        where = "_id"
            + " = "
            + extraId
            + (!TextUtils.isEmpty(where) ? " AND ("
            + where + ')' : "");

        count = db.update("extra", values, where,
            whereArgs);
        break;

      case DIALS:
        count = db.update("dial", values, where,
            whereArgs);
        break;
      case DIAL_ID:
        String dialId = uri.getPathSegments().get(1);

        // Constrain the where clause by the dial ID
        where = "_id"
            + " = "
            + dialId
            + (!TextUtils.isEmpty(where) ? " AND ("
            + where + ')' : "");

        count = db.update("dial", values, where,
            whereArgs);
        break;

      case HANDS:
        count = db.update("hand", values, where,
            whereArgs);
        break;
      case HAND_ID:
        String handId = uri.getPathSegments().get(1);

        // Constrain the where clause by the hand ID
        where = "_id"
            + " = "
            + handId
            + (!TextUtils.isEmpty(where) ? " AND ("
            + where + ')' : "");

        count = db.update("hand", values, where,
            whereArgs);
        break;

      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    getContext().getContentResolver().notifyChange(uri, null);
    db.close();
    return count;
  }

  static {
    // initialize our UriMatcher
    uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    uriMatcher.addURI("com.galvotra.LiveClock.clock",
        "clock/", CLOCKS);
    uriMatcher.addURI("com.galvotra.LiveClock.clock",
        "clock/#",
        CLOCK_ID);

    uriMatcher.addURI("com.galvotra.LiveClock.clock",
        "clock_boxes/", BOXES);
    uriMatcher.addURI("com.galvotra.LiveClock.clock",
        "clock_boxes/#", BOX_ID);

    uriMatcher.addURI("com.galvotra.LiveClock.clock",
        "clock_extras/", EXTRAS);
    uriMatcher.addURI("com.galvotra.LiveClock.clock",
        "clock_extras/#",
        EXTRA_ID);

    uriMatcher.addURI("com.galvotra.LiveClock.clock",
        "clock_dials/", DIALS);
    uriMatcher.addURI("com.galvotra.LiveClock.clock",
        "clock_dials/#", DIAL_ID);

    uriMatcher.addURI("com.galvotra.LiveClock.clock",
        "clock_hands/", HANDS);
    uriMatcher.addURI("com.galvotra.LiveClock.clock",
        "clock_hands/#", HAND_ID);

    uriMatcher.addURI("com.galvotra.LiveClock.clock",
        "license/", LICENSE);
    // projection maps
    clockProjection = new HashMap();
    clockProjection.put("_id", "_id");
    clockProjection.put("Name", "Name");
    clockProjection.put("LastUpdate", "LastUpdate");

    extraProjection = new HashMap();
    extraProjection.put("_id", "_id");
    extraProjection.put("clock", "clock");
    extraProjection.put("name", "name");
    extraProjection.put("layer", "layer");
    extraProjection.put("layer_icon", "layer_icon");
    extraProjection.put("function", "function");
    extraProjection.put("expr", "expr");
    extraProjection.put("text", "text");
    extraProjection.put("color", "color");
    extraProjection.put("size", "size");
    extraProjection.put("shadow", "shadow");
    extraProjection.put("emboss", "emboss");
    extraProjection.put("r", "r");
    extraProjection.put("theta", "theta");
    extraProjection.put("font", "font");
    extraProjection.put("alignment", "alignment");
    extraProjection.put("rotation", "rotation");
    extraProjection.put("fontpath", "fontpath");

    dialProjection = new HashMap();
    dialProjection.put("_id", "_id");
    dialProjection.put("clock", "clock");
    dialProjection.put("name", "name");
    dialProjection.put("layer", "layer");
    dialProjection.put("layer_icon", "layer_icon");
    dialProjection.put("tickType", "tickType");
    dialProjection.put("tickType", "tickType");
    dialProjection.put("tickFilled", "tickFilled");
    dialProjection.put("tickColor", "tickColor");
    dialProjection.put("r0", "r0");
    dialProjection.put("r1", "r1");
    dialProjection.put("lw", "lw");
    dialProjection.put("numbersColor", "numbersColor");
    dialProjection.put("rotateNumbers", "rotateNumbers");
    dialProjection.put("rn", "rn");
    dialProjection.put("Div", "Div");
    dialProjection.put("r", "r");
    dialProjection.put("theta", "theta");
    dialProjection.put("emboss_pos", "emboss_pos");
    dialProjection.put("emboss_number", "emboss_number");
    dialProjection.put("shadow_number", "shadow_number");
    dialProjection.put("ai", "ai");
    dialProjection.put("af", "af");
    dialProjection.put("numbers", "numbers");
    dialProjection.put("marks", "marks");
    dialProjection.put("font", "font");
    dialProjection.put("fontpath", "fontpath");

    handProjection = new HashMap();
    handProjection.put("_id", "_id");
    handProjection.put("clock", "clock");
    handProjection.put("name", "name");
    handProjection.put("layer", "layer");
    handProjection.put("layer_icon", "layer_icon");
    handProjection.put("function", "function");
    handProjection.put("expr", "expr");
    handProjection.put("divisions", "divisions");
    handProjection.put("handsType", "handsType");
    handProjection.put("fill", "fill");
    handProjection.put("color", "color");
    handProjection.put("outline", "outline");
    handProjection.put("open", "open");
    handProjection.put("r0", "r0");
    handProjection.put("r1", "r1");
    handProjection.put("lw", "lw");
    handProjection.put("ow", "ow");
    handProjection.put("path", "path");
    handProjection.put("r", "r");
    handProjection.put("theta", "theta");
    handProjection.put("emboss", "emboss");
    handProjection.put("shadow", "shadow");
    handProjection.put("ai", "ai");
    handProjection.put("af", "af");
    handProjection.put("sounds", "sounds");

    boxProjection = new HashMap();
    boxProjection.put("_id", "_id");
    boxProjection.put("clock", "clock");
    boxProjection.put("name", "name");
    boxProjection.put("layer", "layer");
    boxProjection.put("layer_icon", "layer_icon");
    boxProjection.put("style", "style");
    boxProjection.put("effect", "effect");
    boxProjection.put("BackColor", "BackColor");
    boxProjection.put("RingBorderColor", "RingBorderColor");
    boxProjection.put("lw", "lw");
    boxProjection.put("Cr", "Cr");
    boxProjection.put("path", "path");
    boxProjection.put("emboss_center", "emboss_center");
    boxProjection.put("emboss_ring", "emboss_ring");
    boxProjection.put("r", "r");
    boxProjection.put("theta", "theta");
    boxProjection.put("ai", "ai");
    boxProjection.put("af", "af");

  }
  
 
}
