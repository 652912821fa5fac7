/*
 * Keeps one writable database opened through SqliteData for all table work: batch inserts of
 * station lists into tickettab and based, raw SQL statements, and queries that return cursors. The
 * constructor opens the database at once, so it needs an initialized Context. closeDB ends its
 * use, and the caller must close every cursor it gets back.
 */
package com.caltevan.probuyticket.zh.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBManager {
    private SqliteData helper;
    private SQLiteDatabase db;

    public DBManager(Context context) {
        helper = new SqliteData(context);
        // 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0,mFactory);
        // 所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
       SqliteData.DATABASE_VERSION = 2;
        db = helper.getWritableDatabase();
    }

    public void add(List<StationInform> stations) {
        db.beginTransaction(); // 开始事务
        // If any insert fails, control skips setTransactionSuccessful, so endTransaction rolls
        // back every row from this call and the error is swallowed.
        try {
            for (int i = 0; i < stations.size(); i++) {
                StationInform station = stations.get(i);
                String sql="insert into tickettab(province, city,carry_sta_name,stop_name) values(?, ?,?,?)";
                db.execSQL(sql, new Object[]{String.valueOf(station.province), String.valueOf(station.city), String.valueOf(station.carry_sta_name), String.valueOf(station.stop_name)});
            }
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
        } finally {
            db.endTransaction(); // 处理完成
        }
    }
    public void addBased(List<StationInform> stations) {
        db.beginTransaction(); // 开始事务
        // This works the same as add: one transaction per list, and any failing row discards the
        // whole batch.
        try {
            for (int i = 0; i < stations.size(); i++) {
                StationInform station = stations.get(i);
                String sql="insert into based(province, city,name) values(?, ?,?)";
                db.execSQL(sql, new Object[]{String.valueOf(station.province), String.valueOf(station.city), String.valueOf(station.name)});
            }
            db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
        } finally {
            db.endTransaction(); // 处理完成
        }
    }
   /**
    * Errors from the statement are discarded, so callers cannot tell whether it ran.
    */
   public void addSql(String sql){
       try {
           db.execSQL(sql);
       }catch (Exception e){

       }
   }
    public void deleteTable(StationInform station) {

    }

    public Cursor queryTheCursor(String stName) {
        // The query matches carry_sta_name exactly and returns an open cursor that the caller must
        // close.
        Cursor c = db.rawQuery("SELECT province,city,stop_name FROM tickettab where carry_sta_name = ? ", new String[]{String.valueOf(stName)});
        return c;
    }

    public Cursor queryBased() {
        Cursor c = db.rawQuery("SELECT province,city,name FROM based", null);
        return c;
    }
    public void closeDB() {
        db.close();
    }
}
