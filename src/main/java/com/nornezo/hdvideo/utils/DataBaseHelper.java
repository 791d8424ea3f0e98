/*
 * Provides one lazily created DbUtils database shared across the app and migrates its schema when
 * the stored version is older than DATABASE_VERSION. getInstance builds the database on first call
 * and registers an upgrade listener. From version 2 the listener renames five tables to tb_ names
 * and adds any missing play-history columns, and from version 4 it drops the live program table.
 * Each migration step prints or swallows its SQL errors, so a failed statement does not stop the
 * upgrade.
 */
package com.nornezo.hdvideo.utils;

import android.content.Context;
import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.nornezo.hdvideo.MyApplication;
import com.nornezo.hdvideo.model.PlayHistoryDO;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataBaseHelper {
    static final String DATABASE_NAME = "xUtils.db";
    static final int DATABASE_VERSION = 5;

    static DbUtils mDb = null;

    /**
     * synchronized so two threads cannot both see mDb as null and create two instances; a null
     * context falls back to MyApplication.context. After the first call the context argument is
     * unused and the same instance is returned.
     */
    public static synchronized DbUtils getInstance(Context context) {
        if (context == null)
            context = MyApplication.context;

        if (mDb == null) {
            mDb = DbUtils.create(context, DATABASE_NAME, DATABASE_VERSION, new DbUtils.DbUpgradeListener() {
                @Override
                public void onUpgrade(DbUtils database, int oldVersion, int newVersion) {
                    MyLog.e("database = newVersion = " + newVersion + " oldVersion=" + oldVersion);
                    //升级数据库
                    if (oldVersion == 2 && newVersion >= 3) {
                        // Runs for any upgrade starting from version 2 to version 3 or later as
                        // reported by DbUtils.
                        updateDb1_2(database);
                    }

                    // This check is separate from the version 2 one, so only a stored version of
                    // exactly 4 loses tb_live_program: 4 to 5 drops it, 2 to 5 only renames, and 3
                    // to 5 runs neither step.
                    if(oldVersion==4){
                        dropLiveProgramTable(database);
                    }
                }
            });
        }

        // Applied on every call, not only at creation, so transactions stay enabled on the shared
        // instance.
        mDb.configAllowTransaction(true);

        return mDb;
    }

    private static void dropLiveProgramTable(DbUtils db){
        String drop = "DROP TABLE tb_live_program";
        try {
            db.execNonQuery(drop);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private static void updateDb1_2(DbUtils db){
        // Each rename runs in its own try, so a missing source table only prints a stack trace and
        // the remaining renames still run; the column sync on tb_play_history follows once that
        // name is in place.
        String[] alterTables = new String[]{"ALTER TABLE com_nornezo_wasuvideoplayer_model_DownloadStoreSubDO RENAME TO tb_download_store_sub",
                "ALTER TABLE com_nornezo_wasuvideoplayer_model_DownloadStoreDO RENAME TO tb_download_store",
                "ALTER TABLE com_nornezo_wasuvideoplayer_model_DownloadingDO RENAME TO tb_downloading",
                "ALTER TABLE com_nornezo_wasuvideoplayer_model_CollectDO RENAME TO tb_collects",
                "ALTER TABLE com_nornezo_wasuvideoplayer_model_PlayHistoryDO RENAME TO tb_play_history"};

        for(String tb:alterTables){
            try {
                db.execNonQuery(tb);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }

        updateDb(db,new PlayHistoryDO(),"tb_play_history");
    }

    /**
     * Compares the table's column names, read from a SELECT * cursor, with the declared fields of
     * tableObj's class, and adds each missing field as a column: String as TEXT, and int, long and
     * boolean as INTEGER, while other field types are skipped. tableIsExist checks the class while
     * the ALTER statements target tableName, so both must describe the same table. Any exception
     * ends the sync silently.
     */
    private static void updateDb(DbUtils db,Object tableObj,String tableName){
        try{
        if(db.tableIsExist(tableObj.getClass())){
            List<String> dbFildsList = new ArrayList<>();
            String str = "SELECT * FROM "+tableName;
            Cursor cursor = db.execQuery(str);
            int i = 0;
            int count = cursor.getColumnCount();
            for(;i<count;i++){
                dbFildsList.add(cursor.getColumnName(i));
            }

            // The cursor is only needed for its column names and is closed before any ALTER runs.
            cursor.close();
            String fildName;
            String fildType;

            Field[] f = tableObj.getClass().getDeclaredFields();
            for (i = 0; i < f.length; i++) {
                fildName = f[i].getName();
                // serialVersionUID is a class constant rather than a column, so it is never added.
                if(fildName.equals("serialVersionUID")){
                    continue;
                }
                fildType = f[i].getType().toString();
                if(!isExist(dbFildsList,fildName)){
                    if(fildType.equals("class java.lang.String")){
                        db.execNonQuery("ALTER TABLE "+tableName+" ADD "+fildName+" TEXT ");
                    }else if(fildType.equals("int") || fildType.equals("long") || fildType.equals("boolean")){
                        db.execNonQuery("ALTER TABLE "+tableName+" ADD "+fildName+" INTEGER ");
                    }
                }
            }
        }
        }catch (Exception e){

        }
    }

    /**
     * Uses an exact String.equals match against the column names; a null list or null name gives
     * false.
     */
    private static boolean isExist(List<String> filds,String fildName){
        boolean flag = false;
        if (filds!=null&&fildName!=null) {
            for (String f:filds){
                if (f.equals(fildName)){
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
}
