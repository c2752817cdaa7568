/*
 * Exposes BaseDaoImpl's generic storage operations for WeixinToken, backed by a fresh DBHelper
 * built from the given Context.
 */
package com.dortavan.cancerprevent.db.dao;

import android.content.Context;

import com.dortavan.cancerprevent.db.BaseDaoImpl;
import com.dortavan.cancerprevent.db.DBHelper;
import com.dortavan.cancerprevent.model.WeixinToken;

public class WeixinTokenDao extends BaseDaoImpl<WeixinToken> {

    public WeixinTokenDao(Context context) {
        super(new DBHelper(context), WeixinToken.class);
    }

}
