package com.dortavan.cancerprevent.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Creates one table per model class: "t_" + simple name lower-cased, an integer id primary key
 * and a column named after each other field.
 */
public class MyDBHelper extends SQLiteOpenHelper {
	private Class<?>[] clazz;

	public MyDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version, Class<?>[] clazz) {
		super(context, name, factory, version);
		this.clazz = clazz;
	}

	public static String getTableName(Class<?> c) {
		return "t_" + c.getSimpleName().toLowerCase(Locale.ENGLISH);
	}

	/**
	 * The fields stored as columns besides id: no static, transient or synthetic ones.
	 */
	public static List<Field> getColumnFields(Class<?> c) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : c.getDeclaredFields()) {
			int m = f.getModifiers();
			if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
					|| f.getName().equals("id"))
				continue;
			f.setAccessible(true);
			fields.add(f);
		}
		return fields;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> c : clazz) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS "
					+ getTableName(c) + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : getColumnFields(c)) {
				Class<?> t = f.getType();
				String type = t == String.class ? "TEXT"
						: (t == double.class || t == float.class) ? "REAL" : "INTEGER";
				sql.append(", ").append(f.getName()).append(' ').append(type);
			}
			db.execSQL(sql.append(")").toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> c : clazz) {
			db.execSQL("DROP TABLE IF EXISTS " + getTableName(c));
		}
		onCreate(db);
	}
}
