/*
 * Keeps a browse history of businesses in one SQLite table keyed by business_id. Each BusinessBean
 * is stored in the form AppUtils.serialize gives, next to a browse_time stamp. The static methods
 * share one lazily created helper and reach the database only through database, so callers never
 * build an instance.
 */
package com.talrolio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talrolio.data.BusinessBean;
import com.talrolio.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 场馆浏览记录。每个场馆一行，按最近浏览排序。
 */
public class SqliteHelper extends SQLiteOpenHelper {
	/**
	 * Created once in database under the class lock and kept for the life of the process.
	 */
	private static SqliteHelper instance;

	private SqliteHelper(Context context) {
		super(context, "talrolio.db", null, 1);
	}

	/**
	 * synchronized so that concurrent first calls build only one helper. Using the application
	 * context means a passed Activity is not kept alive by the static field.
	 */
	private static synchronized SQLiteDatabase database(Context context) {
		if (instance == null) {
			instance = new SqliteHelper(context.getApplicationContext());
		}
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Making business_id the PRIMARY KEY is what lets CONFLICT_REPLACE in addBusinessHistory
		// turn a repeat visit into a replacement instead of a second row.
		db.execSQL("CREATE TABLE business_history (business_id TEXT PRIMARY KEY, business TEXT, browse_time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static void addBusinessHistory(Context context, BusinessBean business) {
		ContentValues values = new ContentValues();
		values.put("business_id", business.getBusiness_id());
		values.put("business", AppUtils.serialize(business));
		values.put("browse_time", System.currentTimeMillis());
		// With CONFLICT_REPLACE, an existing row with the same business_id is deleted and this one
		// inserted. Visiting business A, then B, then A again leaves two rows, with A newest.
		database(context).insertWithOnConflict("business_history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static List<BusinessBean> getBusinessHistory(Context context) {
		List<BusinessBean> history = new ArrayList<BusinessBean>();
		// Newest first by browse_time. With no rows the loop never runs and an empty list is
		// returned.
		Cursor cursor = database(context).rawQuery("SELECT business FROM business_history ORDER BY browse_time DESC", null);
		while (cursor.moveToNext()) {
			BusinessBean business = AppUtils.deserialize(cursor.getString(0));
			history.add(business);
		}
		cursor.close();
		return history;
	}

	public static void clearBusinessHistory(Context context) {
		// Removes every row but keeps the table, so later adds work without recreating it.
		database(context).delete("business_history", null, null);
	}
}
