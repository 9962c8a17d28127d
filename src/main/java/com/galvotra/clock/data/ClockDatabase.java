package com.galvotra.clock.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The clocks database: a row per clock in "clock", and its elements in "box", "dial", "hand" and
 * "extra", linked by their "clock" column. Clock rows are never inserted by the app, which saves
 * over existing rows, so onCreate seeds a fixed set of faces. onCreate also resets a live
 * database, so it drops the tables first.
 */
public class ClockDatabase extends SQLiteOpenHelper {
	/**
	 * These are the columns every element table starts with. Each table's own columns follow, so
	 * the string ends in a comma and a space.
	 */
	private static final String ELEMENT = "_id INTEGER PRIMARY KEY, clock INTEGER, name TEXT NOT NULL DEFAULT '', "
			+ "layer INTEGER, layer_icon INTEGER, ";

	/** Name; face, ring, marks and hands, and second-hand colours; the face's shape (1 square, 2 disc). */
	private static final Object[][] FACES = {
		{ "Classic", 0xFFFFFFFF, 0xFF303030, 0xFF202020, 0xFFD32F2F, 2 },
		{ "Night", 0xFF0D1B3E, 0xFF90A4AE, 0xFFECEFF1, 0xFFFFC107, 2 },
		{ "Meadow", 0xFF2E7D32, 0xFFC8E6C9, 0xFFFFFFFF, 0xFFFF7043, 1 },
	};

	public ClockDatabase(Context context) {
		// This is version 1. Raising it runs onUpgrade, which rebuilds every table and loses the
		// saved faces.
		super(context, "clocks.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The tables are dropped first, because onUpgrade calls this on a database that already
		// has them.
		for (String table : new String[] { "clock", "box", "dial", "hand", "extra" }) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		// Its _id is the clock number that element rows carry in their clock column.
		db.execSQL("CREATE TABLE clock (_id INTEGER PRIMARY KEY, Name TEXT, LastUpdate INTEGER)");
		db.execSQL("CREATE TABLE box (" + ELEMENT + "style INTEGER, effect INTEGER, BackColor TEXT, "
				+ "RingBorderColor TEXT, lw REAL, Cr REAL, path TEXT, emboss_center INTEGER, emboss_ring INTEGER, "
				+ "r REAL, theta REAL, ai REAL, af REAL)");
		db.execSQL("CREATE TABLE dial (" + ELEMENT + "tickType INTEGER, tickFilled INTEGER, tickColor TEXT, "
				+ "numbersColor TEXT, r0 REAL, r1 REAL, lw REAL, rn REAL, Div REAL, r REAL, theta REAL, ai REAL, af REAL, "
				+ "rotateNumbers INTEGER, emboss_pos INTEGER, emboss_number INTEGER, shadow_number INTEGER, "
				+ "font INTEGER, fontpath TEXT, marks TEXT NOT NULL DEFAULT '', numbers TEXT)");
		db.execSQL("CREATE TABLE hand (" + ELEMENT + "function INTEGER, expr TEXT NOT NULL DEFAULT 'h', "
				+ "divisions INTEGER, handsType INTEGER, fill INTEGER, color TEXT, outline TEXT, open INTEGER, "
				+ "r0 REAL, r1 REAL, lw REAL, ow REAL, path TEXT, r REAL, theta REAL, emboss INTEGER, shadow INTEGER, "
				+ "ai REAL, af REAL, sounds TEXT NOT NULL DEFAULT '')");
		db.execSQL("CREATE TABLE extra (" + ELEMENT + "function INTEGER, expr TEXT NOT NULL DEFAULT '', "
				+ "text TEXT NOT NULL DEFAULT '', color INTEGER, size REAL, shadow INTEGER, emboss INTEGER, r REAL, "
				+ "theta REAL, font INTEGER, fontpath TEXT, alignment INTEGER, rotation INTEGER)");
		// Clock ids start at 1, so the first face is clock 1.
		for (int i = 0; i < FACES.length; i++) {
			seedFace(db, i + 1, FACES[i]);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards all faces and seeds the defaults again.
		onCreate(db);
	}

	/** A plain face: a disc or rounded square, twelve marks with numbers, a date and three hands. */
	private static void seedFace(SQLiteDatabase db, int clock, Object[] face) {
		ContentValues values = new ContentValues();
		// The id is fixed, so the element rows below can refer to it.
		values.put("_id", clock);
		values.put("Name", (String) face[0]);
		values.put("LastUpdate", 0);
		db.insert("clock", null, values);

		// Layers 0 to 5 order this face's elements, from the face itself up to the second hand.
		values = element(clock, "Face", 0);
		values.put("style", (Integer) face[5]);
		values.put("effect", 1);
		// Colours go in as decimal text of the signed ARGB int, so 0xFFFFFFFF becomes "-1".
		values.put("BackColor", Integer.toString((Integer) face[1]));
		values.put("RingBorderColor", Integer.toString((Integer) face[2]));
		values.put("lw", 0.04f);
		values.put("Cr", 0.98f);
		values.put("path", "");
		values.put("emboss_center", 0);
		values.put("emboss_ring", 0);
		values.put("ai", 0f);
		values.put("af", 1f);
		db.insert("box", null, values);

		values = element(clock, "Hours", 1);
		values.put("tickType", 1);
		values.put("tickFilled", 1);
		values.put("tickColor", Integer.toString((Integer) face[3]));
		values.put("numbersColor", Integer.toString((Integer) face[3]));
		values.put("r0", 0.84f);
		values.put("r1", 0.92f);
		values.put("lw", 0.03f);
		values.put("rn", 0.7f);
		values.put("Div", 7f);
		values.put("ai", 0f);
		values.put("af", 11f / 12);
		values.put("rotateNumbers", 0);
		values.put("emboss_pos", 0);
		values.put("emboss_number", 0);
		values.put("shadow_number", 0);
		values.put("font", 0);
		// The marks and numbers lists have twelve entries each, one per mark, and both start at
		// 12.
		values.put("marks", "1,1,1,1,1,1,1,1,1,1,1,1");
		values.put("numbers", "12,1,2,3,4,5,6,7,8,9,10,11");
		db.insert("dial", null, values);

		values = element(clock, "Date", 2);
		values.put("function", 0);
		values.put("text", "EEE dd");
		// This table's color column is an INTEGER, so it takes the int itself, not text.
		values.put("color", (Integer) face[3]);
		values.put("size", 12f);
		values.put("shadow", 0);
		values.put("emboss", 0);
		values.put("r", 0.4f);
		values.put("theta", 0.5f);
		values.put("font", 0);
		values.put("alignment", 0);
		values.put("rotation", 0);
		db.insert("extra", null, values);

		hand(db, clock, "Hour", 3, 0, 12, 0.5f, 0.06f, (Integer) face[3]);
		hand(db, clock, "Minute", 4, 1, 60, 0.75f, 0.04f, (Integer) face[3]);
		// The second hand alone takes the fifth colour.
		hand(db, clock, "Second", 5, 2, 60, 0.85f, 0.015f, (Integer) face[4]);
	}

	private static void hand(SQLiteDatabase db, int clock, String name, int layer, int function, int divisions,
			float length, float width, int color) {
		ContentValues values = element(clock, name, layer);
		values.put("function", function);
		values.put("divisions", divisions);
		values.put("handsType", 1);
		values.put("fill", 1);
		values.put("color", Integer.toString(color));
		values.put("outline", Integer.toString(color));
		values.put("open", 0);
		values.put("r0", -0.1f);
		values.put("r1", length);
		values.put("lw", width);
		values.put("ow", 0.005f);
		values.put("path", "");
		values.put("emboss", 0);
		values.put("shadow", 0);
		values.put("ai", 0f);
		values.put("af", 1f);
		db.insert("hand", null, values);
	}

	/** The columns every element has; all seeded elements sit at the centre. */
	private static ContentValues element(int clock, String name, int layer) {
		ContentValues values = new ContentValues();
		values.put("clock", clock);
		values.put("name", name);
		values.put("layer", layer);
		values.put("layer_icon", 0);
		values.put("r", 0f);
		values.put("theta", 0f);
		return values;
	}
}
