/*
 * Gives BaseDaoImpl's generic storage operations for Token, and each instance opens its own
 * DBHelper from the given Context.
 */
package com.dortavan.cancerprevent.db.dao;

import android.content.Context;

import com.dortavan.cancerprevent.db.BaseDaoImpl;
import com.dortavan.cancerprevent.db.DBHelper;
import com.dortavan.cancerprevent.model.Token;

public class TokenDao extends BaseDaoImpl<Token> {

    public TokenDao(Context context) {
        super(new DBHelper(context), Token.class);
    }

}
