/*
 * Stores saved routes in a favorit table of a SQLite database opened through CopyUserInform. The
 * constructor opens the database and creates the table if it is missing. Each later method reopens
 * the connection when it is null or closed. addSql, delete and queryFavoritSation close it again
 * when they finish, while queryIsFavorit leaves it open. Routes pass in and out as maps keyed
 * basedStation, arriveStation, basedCity, arriveCity and cityId, with temArrive for auto_shift.
 */
package com.caltevan.probuyticket.zh.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**============================================================================== N&R *
 * 收藏数据表管理<br>
 * 
 * -----------------------------------------------------------------------------------------------
 * ==============================================================================         */
public class UserinformBM {
	
	private CopyUserInform copier;
	private SQLiteDatabase db;

	public UserinformBM(Context context) {
		try {
			copier = new CopyUserInform(context);
			db = copier.OpenDataBase();
			// Creating the table only if it is absent lets every new UserinformBM run this without
			// losing rows saved earlier.
			db.execSQL("create table if not exists favorit (id INTEGER PRIMARY KEY AUTOINCREMENT," +
					"start_city string," +
					"start_station string," +
					"end_station string," +
					"end_city string," +
					"auto_shift string," +
					"type string," +
					"price string,"+
					"city_id string" +
					");");


		} catch (Exception e) {
			// If opening fails, db stays null and the next method call tries to open it again
			// through copier.
			e.printStackTrace();
		}
	}

	/**
	 * 执行一条SQL语句（添加数据）
	 *
	 * @param sql
	 */
	public void addSql(String sql) {
		try {
			// Reopens when the constructor could not open db or when an earlier call closed it.
			if (null==db || (null!=db && !db.isOpen()))
				db = copier.OpenDataBase();
			// The statement runs as given, with no bound arguments; closing afterwards means the
			// next call on this object reopens.
			db.execSQL(sql);
			if(null!=db && db.isOpen())
				db.close();
		} catch (Exception e) {
			// Any exception is dropped here, so the caller gets no sign that the statement failed.
			e.toString();
		}

	}

	/**
	 *
	 * @param map
	 *            删除数据表数据
	 */
	public void delete(Map<String, String> map) {

		try {
			if (null==db || (null!=db && !db.isOpen()))
				db = copier.OpenDataBase();
			// Looks up rows on the same five values the delete uses, read from the map keys
			// cityId, basedStation, arriveStation, basedCity and arriveCity.
			Cursor cursor=db.rawQuery("select * FROM favorit WHERE city_id=? and start_station =? and end_station=?" +
					" and start_city=? and end_city=?", new String[]{map.get("cityId"),map.get("basedStation"),map.get("arriveStation"),map.get("basedCity"),map.get("arriveCity")});
			if(cursor!=null){
				if(cursor.getCount()>0){
					// Removes every row matching all five values, so a route saved twice is
					// removed in one step.
					db.execSQL("DELETE FROM favorit WHERE city_id=? AND start_station=? AND end_station=? AND start_city=? AND end_city=?;",
							new Object[]{map.get("cityId"),map.get("basedStation"),map.get("arriveStation"),map.get("basedCity"),map.get("arriveCity")});
				}
				cursor.close();
			}
			if(null!=db && db.isOpen())
				db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}



	/**
	 *
	 * @return 查询数据表信息
	 */
	public Cursor queryIsFavorit(String basedStation,String arriveStation,String basedCity,String arriveCity) {
		// Reopens the connection when an earlier call here closed it, like the other methods. The
		// caller must close the returned cursor. Arguments bind in order to start_station,
		// auto_shift, city_id and end_city. String.valueOf turns a null argument into the text
		// "null".
		if (null==db || (null!=db && !db.isOpen()))
			db = copier.OpenDataBase();
		// The result always has one row, whose count column holds the number of matching
		// favorites; zero means none.
		return db.rawQuery("SELECT count(*) as count FROM favorit  where " +
				"start_station=? and auto_shift=? and city_id=? and end_city=? ",
				new String[]{String.valueOf(basedStation), String.valueOf(arriveStation),
						String.valueOf(basedCity), String.valueOf(arriveCity)});
	}

	/**
	 *
	 * @return 获取常用地点
	 */
	public ArrayList<Map<String,String>> queryFavoritSation()
	{
		ArrayList<Map<String,String>> stationInforms = new ArrayList<>();
		if(null==db || (null!=db && !db.isOpen()))
			db = copier.OpenDataBase();
		// Reads every saved route in table order; auto_shift is handed back under the key
		// temArrive.
		Cursor cursor = db.rawQuery("SELECT city_id,start_station,end_station,start_city,end_city,auto_shift FROM favorit", null);
		if(null!=cursor)
		{
			while (cursor.moveToNext())
			{

				// A new map for each row keeps the entries in the list independent of one another.
				Map<String,String> favorit = new HashMap<String,String>();
				favorit.put("basedStation",cursor.getString(cursor.getColumnIndex("start_station")));
				favorit.put("arriveStation",cursor.getString(cursor.getColumnIndex("end_station")));
				favorit.put("basedCity",cursor.getString(cursor.getColumnIndex("start_city")));
				favorit.put("arriveCity",cursor.getString(cursor.getColumnIndex("end_city")));
				favorit.put("temArrive",cursor.getString(cursor.getColumnIndex("auto_shift")));
				favorit.put("cityId",cursor.getString(cursor.getColumnIndex("city_id")));
				stationInforms.add(favorit);
			}
			cursor.close();
		}
		// The connection is closed only after all rows are copied, so the returned list stays
		// usable without it.
		if(null!=db && db.isOpen())
			db.close();
		return stationInforms;
	}
}
