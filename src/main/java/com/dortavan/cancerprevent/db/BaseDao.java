/*
 * Generic data-access contract for an entity type T stored through an SQLiteOpenHelper. Inserts
 * return a long. Reads come back either as lists of T or, through query2MapList, as rows keyed by
 * column name with String values. The long find overload takes the same selection, grouping,
 * ordering and limit arguments as SQLiteDatabase.query, and isExist reports whether a selection
 * matches.
 */
package com.dortavan.cancerprevent.db;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;
import java.util.Map;

public interface BaseDao<T> {

    public abstract SQLiteOpenHelper getDbHelper();

    public abstract void execSql(String sql, Object[] bindArgs);

    public abstract long insert(T t);

    public abstract long insert(T t, boolean checkColumn);

    public abstract void update(T t);

    public abstract void delete(int id);

    public abstract T get(int id);

    public abstract List<T> find();

    public abstract List<T> find(String[] columns, String selection,
                                 String[] selectionArgs, String groupBy, String having,
                                 String orderBy, String limit);

    public abstract boolean isExist(String selection, String[] selectionArgs);

    public abstract void delete(Integer... ids);

    public abstract List<T> rawQuery(String sql, String[] selectionArgs);

    public abstract List<Map<String, String>> query2MapList(String sql, String[] selectionArgs);

}
