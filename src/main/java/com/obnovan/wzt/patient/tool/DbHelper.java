/*
 * Builds a configured xUtils DbUtils handle for one of two local SQLite databases: a shared system
 * database, or a per-user database named after the phone number stored in the "user_info"
 * preferences. Each type has its own schema version, and any version change drops the whole
 * database instead of migrating it.
 */
package com.obnovan.wzt.patient.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class DbHelper {

    public static final short DB_TYPE_SYS = 0;
    public static final short DB_TYPE_USER = 1;

    public static final int DB_VERSION_SYS = 1;
    public static final int DB_VERSION_USER = 2;

    public static DbUtils getDbUtils(short type, Context context) {
        SharedPreferences sp = context.getSharedPreferences(
                "user_info", Context.MODE_PRIVATE);
        String dbName = "";
        int dbVersion = DB_VERSION_SYS;
        switch (type) {
            case DB_TYPE_SYS:
                dbName = "system";
                dbVersion = DB_VERSION_SYS;
                break;
            case DB_TYPE_USER:
                // The user database is keyed by the stored phone number, e.g. telphone "123" opens
                // "user_123", so each account gets its own file.
                dbName = "user_" + sp.getString("telphone", "");
                dbVersion = DB_VERSION_USER;
                break;
            default:
                break;
        }
        DbUtils dbUtils = DbUtils.create(context, dbName, dbVersion, new DbUtils.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                try {
                    // All stored rows are lost here, e.g. raising DB_VERSION_USER from 2 to 3
                    // wipes each user's local data the next time it is opened.
                    db.dropDb();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });

        // Transactions are enabled so that xUtils batch operations run inside a single
        // transaction.
        dbUtils.configAllowTransaction(true);
        dbUtils.configDebug(false);

        return dbUtils;
    }
}
