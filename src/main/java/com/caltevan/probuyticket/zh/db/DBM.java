/*
 * Wraps the ticket database opened through CopyDate, with batched station writes and read queries
 * that return Cursors. Each batch method runs its whole list in one transaction. If any row
 * throws, the loop stops, setTransactionSuccessful is skipped, and endTransaction rolls back every
 * row of that call. The five HashMap batch methods add one to GlobalVariable.intoLen per executed
 * row, and the count is not undone on rollback. Returned cursors stay open until the caller closes
 * them. closeDB closes the single shared connection.
 */
package com.caltevan.probuyticket.zh.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBM {


	private SQLiteDatabase db = null;
	private CopyDate copier;

	/**
	 * db is null when CopyDate could not open the file. Every method then throws
	 * NullPointerException on first use.
	 */
	public DBM(Context context) {
		copier = new CopyDate(context);
		db = copier.OpenDataBase();
	}
	/**
	 * Inserts one row per station into table based (province, city, name). An empty list commits
	 * an empty transaction.
	 */
	public void addBased(List<StationInform> stations) {
		db.beginTransaction();
		try {
			for (int i = 0; i < stations.size(); i++) {
				StationInform station = stations.get(i);
				String sql = "insert into based(province, city,name) values(?, ?,?)";
				db.execSQL(sql, new Object[]{
						String.valueOf(station.province),
						String.valueOf(station.city),
						String.valueOf(station.name)});
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * Same batch pattern as addBased, writing four columns into stationtab.
	 */
	public void add(List<StationInform> stations) {
		db.beginTransaction();
		try {
			for (int i = 0; i < stations.size(); i++) {
				StationInform station = stations.get(i);
				String sql = "insert into stationtab(province, city,carry_sta_name,stop_name) values(?, ?,?,?)";
				db.execSQL(sql, new Object[]{
						String.valueOf(station.province),
						String.valueOf(station.city),
						String.valueOf(station.carry_sta_name),
						String.valueOf(station.stop_name)});
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Inserts each map as a ZORIGIN_STATIONS row, mapping lowercase keys to the Z-prefixed
	 * columns. A missing key reaches String.valueOf as null and is stored as the text "null".
	 */
	public void beginTran(ArrayList<HashMap<String, String>> lists) {
		db.beginTransaction();
		try {
			for (int i = 0; i < lists.size(); i++) {
				HashMap<String, String> hashMap = lists.get(i);

				String sql = "insert into ZORIGIN_STATIONS(ZVERSION,ZCITY_NAME,ZCITY_ID,id,ZEN_NAME,ZFULL_NAME,ZIS_CONNECTED,"
						+ "  ZIS_PRE_SELL,ZPARENT_ID,ZPROVINCE_ALIAS,ZPROVINCE_ID,ZPROVINCE_NAME,ZSHORT_NAME) "
						+ "values (?,?,?,?,?,?,?,?,?,?,?,?,?)";

				db.execSQL(sql, new Object[]{
						String.valueOf(hashMap.get("version")),
						String.valueOf(hashMap.get("city_name")),
						String.valueOf(hashMap.get("city_id")),
						String.valueOf(hashMap.get("id")),
						String.valueOf(hashMap.get("en_name")),
						String.valueOf(hashMap.get("full_name")),
						String.valueOf(hashMap.get("is_connected")),
						String.valueOf(hashMap.get("is_pre_sell")),
						String.valueOf(hashMap.get("parent_id")),
						String.valueOf(hashMap.get("province_alias")),
						String.valueOf(hashMap.get("province_id")),
						String.valueOf(hashMap.get("province_name")),
						String.valueOf(hashMap.get("short_name"))});
				GlobalVariable.intoLen++;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Rows are matched by city_id, which is bound twice: once as the new ZCITY_ID and again in the
	 * WHERE clause. A map whose city_id matches no row changes nothing and raises no error.
	 */
	public void beginUpTran(ArrayList<HashMap<String, String>> lists) {
		db.beginTransaction();
		try {
			for (int i = 0; i < lists.size(); i++) {
				HashMap<String, String> hashMap = lists.get(i);

				String sql = "update ZORIGIN_STATIONS set ZVERSION=?" +
						",ZCITY_NAME=?" +
						",ZCITY_ID=?" +
						",id=?" +
						",ZEN_NAME=?" +
						",ZFULL_NAME=?" +
						",ZIS_CONNECTED=?" +
						",ZIS_PRE_SELL=?" +
						",ZPARENT_ID=?" +
						",ZPROVINCE_ALIAS=?" +
						",ZPROVINCE_ID=?" +
						",ZPROVINCE_NAME=?" +
						",ZSHORT_NAME=?" +
						" where ZCITY_ID=? ";

				db.execSQL(sql, new Object[]{
						String.valueOf(hashMap.get("version")),
						String.valueOf(hashMap.get("city_name")),
						String.valueOf(hashMap.get("city_id")),
						String.valueOf(hashMap.get("id")),
						String.valueOf(hashMap.get("en_name")),
						String.valueOf(hashMap.get("full_name")),
						String.valueOf(hashMap.get("is_connected")),
						String.valueOf(hashMap.get("is_pre_sell")),
						String.valueOf(hashMap.get("parent_id")),
						String.valueOf(hashMap.get("province_alias")),
						String.valueOf(hashMap.get("province_id")),
						String.valueOf(hashMap.get("province_name")),
						String.valueOf(hashMap.get("short_name")),
						String.valueOf(hashMap.get("city_id"))});
				GlobalVariable.intoLen++;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Inserts each map into ZTARGET_STATIONS. The map's "id" value goes to ZTABLEID.
	 */
	public void endTran(ArrayList<HashMap<String, String>> lists) {
		db.beginTransaction();
		try {
			for (int i = 0; i < lists.size(); i++) {
				HashMap<String, String> hashMap = lists.get(i);

				String sql = "insert into ZTARGET_STATIONS(ZVERSION,ZCITY_ID,ZTABLEID,ZEN_NAME,ZFULL_NAME," +
						"ZSHORT_NAME,ZCARRY_STA_NAME,ZSTOP_NAME,ZCARRY_STA_ID,ZSTARTING_CITY_ID) values " +
						"(?,?,?,?,?,?,?,?,?,?)";

				db.execSQL(sql, new Object[]{
						String.valueOf(hashMap.get("version")),
						String.valueOf(hashMap.get("city_id")),
						String.valueOf(hashMap.get("id")),
						String.valueOf(hashMap.get("en_name")),
						String.valueOf(hashMap.get("full_name")),
						String.valueOf(hashMap.get("short_name")),
						String.valueOf(hashMap.get("carry_sta_name")),
						String.valueOf(hashMap.get("stop_name")),
						String.valueOf(hashMap.get("carry_sta_id")),
						String.valueOf(hashMap.get("starting_city_id"))});
				GlobalVariable.intoLen++;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Updates the ZTARGET_STATIONS rows whose ZTABLEID equals the map's "id". That same value is
	 * also written back to ZTABLEID.
	 */
	public void endUpTran(ArrayList<HashMap<String, String>> lists) {
		db.beginTransaction();
		try {
			for (int i = 0; i < lists.size(); i++) {
				HashMap<String, String> hashMap = lists.get(i);

				String sql = "update ZTARGET_STATIONS set ZVERSION=?" +
						",ZCITY_ID=?" +
						",ZTABLEID=?" +
						",ZEN_NAME=?" +
						",ZFULL_NAME=?" +
						",ZSHORT_NAME=?" +
						",ZCARRY_STA_NAME=?" +
						",ZSTOP_NAME=?" +
						",ZCARRY_STA_ID=?" +
						",ZSTARTING_CITY_ID=?" +
						" where ZTABLEID=? ";

				db.execSQL(sql, new Object[]{
						String.valueOf(hashMap.get("version")),
						String.valueOf(hashMap.get("city_id")),
						String.valueOf(hashMap.get("id")),
						String.valueOf(hashMap.get("en_name")),
						String.valueOf(hashMap.get("full_name")),
						String.valueOf(hashMap.get("short_name")),
						String.valueOf(hashMap.get("carry_sta_name")),
						String.valueOf(hashMap.get("stop_name")),
						String.valueOf(hashMap.get("carry_sta_id")),
						String.valueOf(hashMap.get("starting_city_id")),
						String.valueOf(hashMap.get("id"))});
				GlobalVariable.intoLen++;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
	}

	public void endInNet(ArrayList<HashMap<String, String>> lists) {
		db.beginTransaction();
		try {
			for (int i = 0; i < lists.size(); i++) {
				HashMap<String, String> hashMap = lists.get(i);

				String sql = "insert into s_stationNetInfo(ID,infoID,netName,netAddress,netTel,latitude,longitude) values " +
						"(?,?,?,?,?,?,?)";

				// The ID is infoid with the loop index appended as text. For example, infoid "12"
				// at index 3 becomes "123".
				db.execSQL(sql, new Object[]{
						String.valueOf(hashMap.get("infoid")) + i,
						String.valueOf(hashMap.get("infoid")),
						String.valueOf(hashMap.get("netinfoname")),
						String.valueOf(hashMap.get("netaddress")),
						String.valueOf(hashMap.get("nettel")),
						String.valueOf(hashMap.get("latitude")),
						String.valueOf(hashMap.get("longitude"))});
				GlobalVariable.intoLen++;
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Unlike the other batches, this one prints the failure before the rollback.
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	public void deleteBeginTab() {

	}

	public void deleteTable(StationInform station) {
	}

	/**
	 * Runs any raw statement. Failures are caught here, so the caller gets no signal.
	 */
	public void addSql(String sql) {
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			e.toString();
		}
	}

	/**
	 * The SELECT returns last_insert_rowid() for this connection once per row of passenger, so the
	 * caller reads the first row. With an empty passenger table the cursor has no rows.
	 */
	public Cursor addSqlAndGetId(String sql) {
		db.execSQL(sql);
		String sqlId="SELECT last_insert_rowid() from passenger";
        Cursor cursor = db.rawQuery(sqlId, null);
        return cursor;
    }
	public Cursor queryTheCursor(String stName) {
		Cursor cursor = null;
		String sql = "SELECT zprovince,zcity,zstop_name,zen_name,ZSHORT_NAME " +
				"FROM ztarget_stations where zcarry_sta_name = ? ";
		cursor = db.rawQuery(sql, new String[]{String.valueOf(stName)});
		return cursor;
	}

	// the argument is a complete where clause built by the caller
	public Cursor queryArrive(String where) {
		Cursor cursor = null;
		String sql = "SELECT distinct ZTABLEID,ZSTOP_NAME,ZFULL_NAME,ZCITY_ID,ZCARRY_STA_NAME,Z_PK,ZEN_NAME,ZSHORT_NAME,ZCARRY_STA_ID " +
				"FROM ZTARGET_STATIONS where " + where + " group by ZSTOP_NAME ";
		cursor = db.rawQuery(sql, null);
		return cursor;
	}

	public Cursor queryBased() {
		Cursor cursor = null;
		String sql = "SELECT distinct ZCITY_NAME,ZFULL_NAME,ZCITY_ID FROM ZORIGIN_STATIONS ";
		cursor = db.rawQuery(sql, null);
		return cursor;
	}

	public Cursor queryPassenger() {
		Cursor cursor = null;
		String sql = "SELECT id,name,id_type,id_num,ticket_type FROM passenger";
		cursor = db.rawQuery(sql, null);
		return cursor;
	}
	/**
	 * Returns one row whose count column holds the number of matches. carry_sta_id is compared
	 * with auto_shift and end_sta_id with end_city.
	 */
	public Cursor queryIsFavorit(String start_sta_id,String carry_sta_id,String city_id,String end_sta_id) {
		Cursor cursor = null;
		String sql = "SELECT count(*) as count FROM favorit  " +
				"where start_station=? " +
						"and auto_shift=? "+
						"and city_id=? "+
						"and end_city=? ";
		cursor = db.rawQuery(sql, new String[]{
				String.valueOf(start_sta_id),
				String.valueOf(carry_sta_id),
				String.valueOf(city_id),
				String.valueOf(end_sta_id)});
		return cursor;
	}

	public Cursor queryFavorit() {
		Cursor cursor = null;
		String sql = "SELECT COUNT(id) as count FROM favorit";
		cursor = db.rawQuery(sql, null);
		return cursor;
	}

	public Cursor queryVersion() {
		Cursor cursor = null;
		String sql = "SELECT ZVERSION FROM ZD_VERSION";
		cursor = db.rawQuery(sql, null);
		return cursor;
	}

	public Cursor queryFavoritSation() {
		Cursor cursor = null;
		String sql = "SELECT city_id,start_station,end_station,start_city,end_city,auto_shift FROM favorit";
		cursor = db.rawQuery(sql, null);
		return cursor;
	}

	/**
	 * Ends the connection shared by all methods here, so any later call on this instance fails.
	 */
	public void closeDB() {
		db.close();
	}

	// table is the name of the table to count in
	public Cursor queryId(String id, String table) {
		Cursor cursor = null;
		String sql = "SELECT COUNT(*) as count FROM " + table + " where" +
				" ZTABLEID = ? ";
		cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
		return cursor;
	}
	/**
	 * Returns one row with a count column, 0 when no origin row has this ZCITY_ID.
	 */
	public Cursor queryStartId(String id) {
		Cursor cursor = null;
		String sql = "SELECT COUNT(*) as count FROM ZORIGIN_STATIONS where" +
				" ZCITY_ID = ? ";
		cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
		return cursor;
	}
	/**
	 * The cast sorts ids as numbers, so "10" ranks above "9". The result has at most one row, the
	 * highest id, and none for an empty table.
	 */
	public Cursor selectAllBegin() {
		Cursor cursor = null;
		String sql = "SELECT id FROM ZORIGIN_STATIONS  order by cast(id as int) desc limit 1";
		cursor = db.rawQuery(sql, null);
		return cursor;
	}
	/**
	 * Same numeric ordering as selectAllBegin, applied to ZTABLEID of the target table.
	 */
	public Cursor selectAllEnd() {
		Cursor cursor = null;
		String sql = "SELECT ZTABLEID FROM ZTARGET_STATIONS  order by cast(ZTABLEID as int) desc limit 1";
		cursor = db.rawQuery(sql, null);
		return cursor;
	}
	/**
	 * Same count as queryId, fixed to ZTARGET_STATIONS.
	 */
	public Cursor queryTargetId(String id) {
		Cursor cursor = null;
		String sql = "SELECT COUNT(*) as count FROM ZTARGET_STATIONS where" +
				" ZTABLEID = ? ";
		cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
		return cursor;
	}
	public Cursor queryMap() {
		Cursor cursor = null;
		String sql = "SELECT id,netname,netaddress,nettel,latitude,longitude FROM s_stationNetInfo";
		cursor = db.rawQuery(sql, null);
		return cursor;
	}
	public Cursor queryStationMessage(String zname) {
		Cursor cursor = null;
		String sql = "SELECT ZADDRESS,ZNAME,ZOPENTIME,ZOTHERNAME,ZTELNUMBER,ZTRAFFICROTE " +
				"FROM ZSTATIONINFO where ZNAME = ?";
		cursor = db.rawQuery(sql, new String[]{String.valueOf(zname)});
		return cursor;
	}
}
