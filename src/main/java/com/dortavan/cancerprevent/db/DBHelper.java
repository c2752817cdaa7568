/*
 * Names the app's SQLite file and schema version, and passes the Token, WeixinToken and User
 * classes to MyDBHelper, which decides how they are stored.
 */
package com.dortavan.cancerprevent.db;

import android.content.Context;

import com.dortavan.cancerprevent.model.Token;
import com.dortavan.cancerprevent.model.User;
import com.dortavan.cancerprevent.model.WeixinToken;

public class DBHelper extends MyDBHelper {
	private static final String DBNAME = "cancer.db";
	private static final int DBVERSION = 7;
	private static final Class<?>[] clazz = { Token.class, WeixinToken.class,
			User.class };

	public DBHelper(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz);
	}

	/**
	 * 删除数据库
	 * 
	 * @param context
	 */
	public static boolean deleteDatabase(Context context) {
		// Context.deleteDatabase returns true only when the file was actually removed.
		return context.deleteDatabase(DBNAME);
	}
}
