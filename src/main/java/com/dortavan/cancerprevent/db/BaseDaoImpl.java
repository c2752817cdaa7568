package com.dortavan.cancerprevent.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reflection DAO over the table of T (see MyDBHelper): columns are T's field names, id is the
 * integer primary key. Each call opens the database and closes it again.
 */
public class BaseDaoImpl<T> implements BaseDao<T> {
	private SQLiteOpenHelper dbHelper;
	private Class<T> clazz;
	private String table;
	private Field idField;

	public BaseDaoImpl(SQLiteOpenHelper dbHelper, Class<T> clazz) {
		this.dbHelper = dbHelper;
		this.clazz = clazz;
		this.table = MyDBHelper.getTableName(clazz);
		try {
			// T must declare its own int field named id. An inherited one is not found, and the
			// constructor then throws IllegalArgumentException.
			idField = clazz.getDeclaredField("id");
			idField.setAccessible(true);
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public SQLiteOpenHelper getDbHelper() {
		return dbHelper;
	}

	@Override
	public void execSql(String sql, Object[] bindArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (bindArgs == null)
			db.execSQL(sql);
		else
			db.execSQL(sql, bindArgs);
		dbHelper.close();
	}

	@Override
	public long insert(T t) {
		return insert(t, false);
	}

	/**
	 * Inserts t; an id of 0 is left to the database and the new id is written back into t.
	 * With checkColumn only the fields that exist as columns are written.
	 */
	@Override
	public long insert(T t, boolean checkColumn) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = toValues(t);
		if (checkColumn) {
			// limit 0 returns no rows, only the table's column names.
			Cursor c = db.rawQuery("select * from " + table + " limit 0", null);
			List<String> columns = Arrays.asList(c.getColumnNames());
			c.close();
			// Fields with no matching column are dropped, so the insert never names an unknown
			// column.
			values.keySet().retainAll(columns);
		}
		// An id above 0 is written as given; 0 or below leaves the id to SQLite.
		if (getId(t) > 0)
			values.put("id", getId(t));
		long rowId = db.insert(table, null, values);
		dbHelper.close();
		// insert returns -1 on failure, and t then keeps its old id.
		if (rowId > 0) {
			try {
				idField.setInt(t, (int) rowId);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return rowId;
	}

	@Override
	public void update(T t) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Every column field is written, nulls included, on the row with t's id.
		db.update(table, toValues(t), "id = ?",
				new String[] { String.valueOf(getId(t)) });
		dbHelper.close();
	}

	@Override
	public void delete(int id) {
		delete(new Integer[] { id });
	}

	@Override
	public void delete(Integer... ids) {
		// No ids means no statement, instead of "id in (?)" with nothing to bind.
		if (ids.length == 0)
			return;
		// One placeholder per id, e.g. three ids give "id in (?,?,?)".
		StringBuilder in = new StringBuilder("?");
		String[] args = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			args[i] = String.valueOf(ids[i]);
			if (i > 0)
				in.append(",?");
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(table, "id in (" + in + ")", args);
		dbHelper.close();
	}

	@Override
	public T get(int id) {
		List<T> list = find(null, "id = ?", new String[] { String.valueOf(id) },
				null, null, null, null);
		return list.size() > 0 ? list.get(0) : null;
	}

	@Override
	public List<T> find() {
		return find(null, null, null, null, null, null, null);
	}

	@Override
	public List<T> find(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query(table, columns, selection, selectionArgs,
				groupBy, having, orderBy, limit);
		return toList(cursor);
	}

	@Override
	public boolean isExist(String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query(table, new String[] { "id" }, selection,
				selectionArgs, null, null, null, "1");
		boolean exist = cursor.getCount() > 0;
		cursor.close();
		dbHelper.close();
		return exist;
	}

	/**
	 * Runs any SQL (select, or delete and the like, which run when the cursor is stepped) and
	 * returns the rows as objects; the list is empty, never null, when there are none.
	 */
	@Override
	public List<T> rawQuery(String sql, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		return toList(db.rawQuery(sql, selectionArgs));
	}

	@Override
	public List<Map<String, String>> query2MapList(String sql,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		while (cursor.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < cursor.getColumnCount(); i++)
				map.put(cursor.getColumnName(i), cursor.getString(i));
			list.add(map);
		}
		cursor.close();
		dbHelper.close();
		return list;
	}

	/**
	 * Maps every row of the cursor to a T (id included), then closes cursor and database.
	 */
	private List<T> toList(Cursor cursor) {
		List<T> list = new ArrayList<T>();
		// Copied, so adding idField leaves the list from MyDBHelper unchanged.
		List<Field> fields = new ArrayList<Field>(MyDBHelper.getColumnFields(clazz));
		fields.add(idField);
		try {
			while (cursor.moveToNext()) {
				// T needs a no-argument constructor that it can reach; reflection failures surface
				// as RuntimeException.
				T t = clazz.getDeclaredConstructor().newInstance();
				for (Field f : fields) {
					int i = cursor.getColumnIndex(f.getName());
					// A column absent from the result, or holding NULL, leaves the field at its
					// default.
					if (i < 0 || cursor.isNull(i))
						continue;
					// Fields of other types, such as float, are not filled; booleans read back as
					// true for any non-zero value.
					Class<?> type = f.getType();
					if (type == String.class)
						f.set(t, cursor.getString(i));
					else if (type == int.class || type == Integer.class)
						f.set(t, cursor.getInt(i));
					else if (type == long.class || type == Long.class)
						f.set(t, cursor.getLong(i));
					else if (type == boolean.class || type == Boolean.class)
						f.set(t, cursor.getInt(i) != 0);
					else if (type == double.class || type == Double.class)
						f.set(t, cursor.getDouble(i));
				}
				list.add(t);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
			dbHelper.close();
		}
		return list;
	}

	/**
	 * Every column field of t as a value; booleans are stored as 0/1, others as their text.
	 */
	private ContentValues toValues(T t) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : MyDBHelper.getColumnFields(clazz)) {
				Object v = f.get(t);
				if (v == null)
					values.putNull(f.getName());
				else if (v instanceof Boolean)
					values.put(f.getName(), (Boolean) v ? 1 : 0);
				else
					values.put(f.getName(), v.toString());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	private int getId(T t) {
		try {
			// id must be a primitive int field, since getInt does not unbox an Integer.
			return idField.getInt(t);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
