/*
 * User data access over BaseDaoImpl that adds an upsert keyed by user name. It keeps the Context
 * so that updateUser can build further UserDao instances for its lookup and its write.
 */
package com.dortavan.cancerprevent.db.dao;

import android.content.Context;

import com.dortavan.cancerprevent.db.BaseDaoImpl;
import com.dortavan.cancerprevent.db.DBHelper;
import com.dortavan.cancerprevent.model.User;

import java.util.List;

public class UserDao extends BaseDaoImpl<User> {

    private Context context;

    public UserDao(Context context) {
        super(new DBHelper(context), User.class);
        this.context = context;
    }

    public void updateUser(User user) {
        // Only the first row matching the name is changed, and an empty result inserts the given
        // user as a new row.
        List<User> users = new UserDao(context).rawQuery("select * from t_user where name = ?", new String[]{user.getName()});
        if (users.size() == 0) {
            new UserDao(context).insert(user);
        } else {
            users.get(0).setName(user.getName());
            users.get(0).setPwd(user.getPwd());
            // A null or empty openId leaves the stored one in place, so callers without an openId
            // don't clear one already saved.
            if (user.getOpenId() != null && !user.getOpenId().equals("")) {
                users.get(0).setOpenId(user.getOpenId());
            }
            new UserDao(context).update(users.get(0));
        }
    }

}
