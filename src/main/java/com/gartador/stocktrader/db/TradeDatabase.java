package com.gartador.stocktrader.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartador.stocktrader.util.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

/**
 * The chart's reference database "sl_v2" (the indicator menu: chart_tech_section and chart_tech)
 * and the file steps that put it in place. The database is built from the SQL asset of the same
 * name, copied into the "Org" directory and opened from there.
 */
public final class TradeDatabase {

	private static TradeDatabase instance = null;

	private SQLiteDatabase database;

	/** Closes the open database, so the next use opens the file in place now. */
	public static synchronized void init() {
		if (instance != null && instance.database != null) {
			instance.database.close();
		}
		instance = null;
	}

	public static synchronized TradeDatabase getInstance() {
		if (instance == null) {
			instance = new TradeDatabase();
		}
		return instance;
	}

	/** Null when the database cannot be opened. */
	public Cursor rawQuery(String sql) {
		return rawQuery(sql, null);
	}

	public Cursor rawQuery(String sql, String[] args) {
		if (database == null) {
			File file = new File(AppContext.getInstance().getContext().getDir("Org", Context.MODE_PRIVATE), "sl_v2");
			if (!file.exists()) {
				return null;
			}
			database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
		}
		return database.rawQuery(sql, args);
	}

	/** Deletes everything inside the directory. */
	public static void clearDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				clearDirectory(f);
			}
			f.delete();
		}
	}

	/**
	 * Builds the database file named {@code name} at {@code target} from the asset
	 * {@code name + ".sql"}. Null when there is no such asset.
	 */
	public static File prepareCachedFile(String name, File target) {
		InputStream in;
		try {
			in = AppContext.getInstance().getContext().getAssets().open(name + ".sql");
		} catch (IOException e) {
			return null;
		}
		target.delete();
		Scanner statements = new Scanner(in, "UTF-8").useDelimiter(";\\s*\n");
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openOrCreateDatabase(target, null);
			while (statements.hasNext()) {
				String sql = statements.next().trim();
				if (sql.length() > 0) {
					db.execSQL(sql);
				}
			}
		} finally {
			if (db != null) {
				db.close();
			}
			statements.close();
		}
		return target;
	}

	/** False when the source is missing or the copy fails. */
	public static boolean copyFile(File from, File to) {
		if (from == null || !from.exists()) {
			return false;
		}
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean copyFileByPath(String from, String to) {
		return copyFile(new File(from), new File(to));
	}

	/** Does nothing when the source is missing. */
	public static void moveFile(String from, String to) {
		File source = new File(from);
		if (source.exists() && !source.renameTo(new File(to)) && copyFileByPath(from, to)) {
			source.delete();
		}
	}
}
