/*
 * Brings the local station tables up to date with the server each time the service is started. A
 * worker thread reads the stored version from ZD_VERSION and requests the changes since that
 * version; handler parses the JSON into four lists (start cities to upsert, target stations to
 * upsert, start ids and target ids to delete) and tracks the highest version seen. It then runs
 * the two delete threads, and only after both report does it start the two upsert threads;
 * stepsDone, changed only on the main thread, counts these reports. The lists are built on the
 * main thread and read by the workers, and each worker reports back only through a handler
 * message.
 */
package com.caltevan.probuyticket.zh.carbyticket;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.caltevan.probuyticket.zh.db.BasicString;
import com.caltevan.probuyticket.zh.db.DBM;
import com.caltevan.probuyticket.zh.db.HttpWeather;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 车站更新服务
 */
public class MoreService extends Service {
	/**
	 * Counts finished worker steps for the current answer: 2 means both deletes are done and
	 * triggers the inserts, 4 means both inserts are done too and triggers saveVersion. Reset to 0
	 * just before the delete threads start.
	 */
	private int stepsDone = 0;
	/**
	 * Starts at 1 and only grows; each non-empty version string in any parsed row raises it. It is
	 * never reset, so a later start keeps an earlier, larger value.
	 */
	private int versionNum = 1;
	/**
	 * Recreated in case 1 for every answer and read later by insertData; the other three lists
	 * work the same way for insertTarget, delData and delTarget.
	 */
	private ArrayList<HashMap<String, String>> startList;
	private ArrayList<HashMap<String, String>> targetList;
	private ArrayList<HashMap<String, String>> delStart;
	private ArrayList<HashMap<String, String>> delTarget;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Every start runs one full update cycle.
		upDate();
	}

	/*
	 * 更新车站接口
	 */
	private void upDate() {
		// 开启一个新线程，在新线程里执行耗时的方法
		new Thread(new Runnable() {// new Runnable(){}会实现Runnable接口
					public void run() {
						// 获取数据库里的版本号
						int searchVersion = 6;
						DBM dm_allData = new DBM(MoreService.this);
						Cursor cursor = dm_allData.queryVersion();
						while (cursor.moveToNext()) {
							searchVersion = cursor.getInt(cursor.getColumnIndex("ZVERSION"));
						}
						cursor.close();
						dm_allData.closeDB();
						final Message message = handler.obtainMessage();
						String retStr = "";
						String url = BasicString.baseUrl + "server/stations.aspx?load=update&&version="
								+ searchVersion;
						HttpWeather httpWeaConn = new HttpWeather();
						// The response text is passed to handler unchanged; parsing happens on the
						// main thread.
						retStr = httpWeaConn.connServerForResult(url,
								MoreService.this);
						message.what = 1;
						message.obj = retStr;
						message.sendToTarget();

					}
				}).start();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 更新车站数据
				// Fresh lists per answer so rows from an earlier answer are never applied a second
				// time.
				startList = new ArrayList<HashMap<String, String>>();
				targetList = new ArrayList<HashMap<String, String>>();
				delStart = new ArrayList<HashMap<String, String>>();
				delTarget = new ArrayList<HashMap<String, String>>();
				
				String retStr = msg.obj.toString();
				// An empty body or "{}" skips everything: no thread starts, stepsDone is untouched
				// and no version is saved.
				if (retStr.equals("{}") || retStr.equals("")) {// 如果返回的是{}或者为空的时候，则直接不解析
					
				} else {
					JSONObject jsonObj = null;
					try {
						jsonObj = new JSONObject(retStr);
						// Expected shape: update.start, update.target and update.del, each an
						// object whose rows are keyed row0, row1 and so on.
						JSONObject jsonObj_updata = jsonObj
								.getJSONObject("update");// 更新数据结构
						// 对于起始城市部分
						JSONObject jsonObj_stCity = new JSONObject(
								jsonObj_updata.getString("start"));
						// 对于目的城市部分
						JSONObject jsonObj_tagCity = new JSONObject(
								jsonObj_updata.getString("target"));

						// ----------------存储起始城市json------------------------
						for (int i = 0; i < jsonObj_stCity.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();

							// The loop uses length() as the row count, so keys must run from row0
							// without gaps; a missing key throws JSONException, which abandons the
							// answer before any thread starts.
							JSONObject obj_Start = (JSONObject) jsonObj_stCity
									.get("row" + i);

							map.put("alias_name",
									obj_Start.getString("alias_name"));
							map.put("city_id", obj_Start.getString("city_id"));
							map.put("city_name",
									obj_Start.getString("city_name"));
							map.put("en_name", obj_Start.getString("en_name"));
							map.put("full_name",
									obj_Start.getString("full_name"));
							map.put("is_connected",
									obj_Start.getString("is_connected"));
							map.put("is_pre_sell",
									obj_Start.getString("is_pre_sell"));
							map.put("parent_id",
									obj_Start.getString("parent_id"));
							map.put("province_alias",
									obj_Start.getString("province_alias"));
							map.put("province_id",
									obj_Start.getString("province_id"));
							map.put("province_name",
									obj_Start.getString("province_name"));
							map.put("short_name",
									obj_Start.getString("short_name"));
							map.put("version", obj_Start.getString("version"));
							// Example: with versionNum 1 and rows carrying "3", "" and "7", the
							// empty one is skipped and versionNum ends at 7.
							String ver = obj_Start.getString("version");
							if (!ver.equals("")) {
								int mVer = Integer.parseInt(ver);
								if (mVer > versionNum) {
									versionNum = mVer;
								}
							}

							startList.add(map);
						}
						
						// ---------------存储目的城市（车站）-------------------------
						for (int i = 0; i < jsonObj_tagCity.length(); i++) {

							HashMap<String, String> map = new HashMap<String, String>();

							JSONObject obj_Target = (JSONObject) jsonObj_tagCity
									.get("row" + i);

							// Target rows are identified by id, which becomes ZTABLEID when they
							// are written in insertTarget.
							map.put("id", obj_Target.getString("id"));
							map.put("city_id", obj_Target.getString("city_id"));
							map.put("en_name", obj_Target.getString("en_name"));
							map.put("full_name",
									obj_Target.getString("full_name"));
							map.put("short_name",
									obj_Target.getString("short_name"));
							map.put("carry_sta_name",
									obj_Target.getString("carry_sta_name"));
							map.put("stop_name",
									obj_Target.getString("stop_name"));
							map.put("carry_sta_id",
									obj_Target.getString("carry_sta_id"));
							map.put("version", obj_Target.getString("version"));
							map.put("starting_city_id", obj_Target.getString("starting_city_id"));
							
							String ver = obj_Target.getString("version");
							if (!ver.equals("")) {
								int mVer = Integer.parseInt(ver);
								if (mVer > versionNum) {
									versionNum = mVer;
								}
							}
							targetList.add(map);
						}

						// --------------存储需要删除的数据---------------------------
						JSONObject jsonObj_del = new JSONObject(
								jsonObj_updata.getString("del"));
						for (int i = 0; i < jsonObj_del.length(); i++) {
							HashMap<String, String> map_start = new HashMap<String, String>();
							HashMap<String, String> map_target = new HashMap<String, String>();
							JSONObject obj_Del = (JSONObject) jsonObj_del
									.get("row" + i);
							// dtable "d_startcity" goes to delStart; any other dtable value is
							// treated as a target deletion.
							if (obj_Del.getString("dtable").equals("d_startcity")) {//属于起始
								// dtableid is matched against ZCITY_ID for start deletes and
								// against ZTABLEID for target deletes.
								map_start.put("dtableid", obj_Del.getString("dtableid"));
								map_start.put("version", obj_Del.getString("version"));
								
								String ver = obj_Del.getString("version");
								if (!ver.equals("")) {
									int mVer = Integer.parseInt(ver);
									if (mVer > versionNum) {
										versionNum = mVer;
									}
								}
								delStart.add(map_start);
							}else {
								map_target.put("dtableid", obj_Del.getString("dtableid"));
								map_target.put("version", obj_Del.getString("version"));
								
								String ver = obj_Del.getString("version");
								if (!ver.equals("")) {
									int mVer = Integer.parseInt(ver);
									if (mVer > versionNum) {
										versionNum = mVer;
									}
								}
								delTarget.add(map_target);
							}
						}

						// Each answer counts its four steps (cases 2 to 5) from 0, so a later
						// start stores its version too.
						stepsDone = 0;
						// 先删除，两个删除都完成后（case 4、5）再插入或更新，改名的行才不会被删掉
						delData();
						delTarget();
						
					} catch (JSONException e) {
						// Parse failures are only logged; the service then waits for the next
						// start, and any version already raised here is saved only by a later
						// complete run.
						e.printStackTrace();
					}
				}
				break;
			// Cases 2 and 3 arrive only after the inserts, so they raise the counter from 2 to 4.
			// Trace: the deletes finish in either order (1, 2), the inserts start, and then they
			// finish (3, 4), so saveVersion runs once.
			case 2://起始更新成功
				stepsDone ++ ;
				if (stepsDone == 4) {
					saveVersion();//更新版本号
				}
				break;
			case 3://目的更新成功
				stepsDone ++ ;
				if (stepsDone == 4) {
					saveVersion();//更新版本号
				}
				break;
			// Whichever delete finishes second triggers both inserts, so an insert never runs
			// while a delete for the same answer is still pending.
			case 4://删除起始更新成功
				stepsDone ++ ;
				if (stepsDone == 2) {
					insertData();//插入起始城市数据
					insertTarget();//插入目的城市（车站）数据
				}
				break;
			case 5://删除目的更新成功
				stepsDone ++ ;
				if (stepsDone == 2) {
					insertData();//插入起始城市数据
					insertTarget();//插入目的城市（车站）数据
				}
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 更新服务器版本号
	 */
	private void saveVersion(){
		// Runs on the main thread from handler; the update has no where clause, so every row of
		// ZD_VERSION gets versionNum, for example 7 after the trace above.
		DBM dm_allData = new DBM(MoreService.this);
		dm_allData.addSql("update ZD_VERSION set ZVERSION='"+versionNum+"' ");
		dm_allData.closeDB();
	}
	
	/**
	 * 插入起始城市数据
	 */
	private void insertData(){		
		// 开启一个新线程，在新线程里执行耗时的方法
        new Thread(new Runnable() {// new Runnable(){}会实现Runnable接口
                    public void run() {
                    	// The message is taken at the start but sent only after closeDB, so the
                    	// counter advances after the database is closed.
                    	final Message message = handler.obtainMessage();
					    DBM dm_allData = new DBM(MoreService.this);
                    	for (int i = 0; i < startList.size(); i++) {        			
                    		String update_sql = "";
                			HashMap<String, String> map = startList.get(i);
                			
                        	String cityId = map.get("city_id");
                        	
                        	// Reads the count column of the last returned row, keeping "0" when
                        	// the cursor is empty; a positive count means the city already exists.
                        	Cursor cursor = dm_allData.queryStartId(cityId);//对原始城市做查询
                        	String countText = "0";
                        	while (cursor.moveToNext()) {
                        		countText = cursor.getString(cursor.getColumnIndex("count"));
    		        		}
                        	cursor.close();
                        	int count = Integer.parseInt(countText);
                        	if(count>0){//存在更新
                        		// Updates every row with this ZCITY_ID; sqlEscapeString quotes
                        		// each value, so text with quote marks stays a literal.
                        		update_sql = "update ZORIGIN_STATIONS set " +
                        				"ZVERSION="+DatabaseUtils.sqlEscapeString(map.get("version"))+"," +
                        				"ZCITY_NAME="+DatabaseUtils.sqlEscapeString(map.get("city_name"))+"," +
                        				"ZCITY_ID="+DatabaseUtils.sqlEscapeString(map.get("city_id"))+"," +
                        				"ZEN_NAME="+DatabaseUtils.sqlEscapeString(map.get("en_name"))+"," +
                        				"ZFULL_NAME="+DatabaseUtils.sqlEscapeString(map.get("full_name"))+"," +
                        				"ZIS_CONNECTED="+DatabaseUtils.sqlEscapeString(map.get("is_connected"))+"," +
                        				"ZIS_PRE_SELL="+DatabaseUtils.sqlEscapeString(map.get("is_pre_sell"))+"," +
                        				"ZPARENT_ID="+DatabaseUtils.sqlEscapeString(map.get("parent_id"))+"," +
                        				"ZPROVINCE_ALIAS="+DatabaseUtils.sqlEscapeString(map.get("province_alias"))+"," +
                        				"ZPROVINCE_ID="+DatabaseUtils.sqlEscapeString(map.get("province_id"))+"," +
                        				"ZPROVINCE_NAME="+DatabaseUtils.sqlEscapeString(map.get("province_name"))+"," +
                        				"ZSHORT_NAME="+DatabaseUtils.sqlEscapeString(map.get("short_name")) +
                        				" where ZCITY_ID="+DatabaseUtils.sqlEscapeString(cityId)+" ";  
                            }else {//不存在插入
                        		// Column order here must match the value order below, one value
                        		// per column.
                        		update_sql = "insert into ZORIGIN_STATIONS(" +
                           				"ZVERSION," +
                           				"ZCITY_NAME," +
                           				"ZCITY_ID," +
                           				"ZEN_NAME," +
                           				"ZFULL_NAME," +
                           				"ZIS_CONNECTED," +
                           				"  ZIS_PRE_SELL," +
                           				"ZPARENT_ID," +
                           				"ZPROVINCE_ALIAS," +
                           				"ZPROVINCE_ID," +
                           				"ZPROVINCE_NAME," +
                           				"ZSHORT_NAME"+") values (" 
                           				+ DatabaseUtils.sqlEscapeString(map.get("version"))
                           				+ ","
                           				+ DatabaseUtils.sqlEscapeString(map.get("city_name"))
                           				+ ","
                           				+ DatabaseUtils.sqlEscapeString(map.get("city_id"))
                           				+ ","
                           				+ DatabaseUtils.sqlEscapeString(map.get("en_name"))
                           				+ ","
                           				+ DatabaseUtils.sqlEscapeString(map.get("full_name"))
                           				+ ","
                           				+ DatabaseUtils.sqlEscapeString(map.get("is_connected"))
                           				+ ","
                           				+ DatabaseUtils.sqlEscapeString(map.get("is_pre_sell"))
                           				+ ","
                           				+ DatabaseUtils.sqlEscapeString(map.get("parent_id"))
                           				+ ","
                           				+ DatabaseUtils.sqlEscapeString(map.get("province_alias"))
                           				+ ","
                           				+ DatabaseUtils.sqlEscapeString(map.get("province_id"))
                           				+ ","
                           				+ DatabaseUtils.sqlEscapeString(map.get("province_name"))
                           				+ ","
                           				+ DatabaseUtils.sqlEscapeString(map.get("short_name")) 
                           				+ ")";

	                        }
                        	// One statement per row, run in list order.
                        	dm_allData.addSql(update_sql);
                		}
                    	
                    	dm_allData.closeDB();
                    	// Sent even when startList is empty, so the counter still reaches 4.
                    	message.what = 2;
						message.sendToTarget();
                    }
                }).start();
	}
	
	/*
	 * 将目的城市插入数据库
	 */
	private void insertTarget(){
		// 开启一个新线程，在新线程里执行耗时的方法
        new Thread(new Runnable() {// new Runnable(){}会实现Runnable接口
                    public void run() {
                    	final Message message = handler.obtainMessage();
					    DBM dm_allData = new DBM(MoreService.this);
                    	for (int i = 0; i < targetList.size(); i++) {        			
                    		String update_target_sql = "";
                			HashMap<String, String> map = targetList.get(i);
                        	
                			String tableId = map.get("id");     
                        	
                        	// Same count check as insertData, but keyed by the row's id against
                        	// ZTARGET_STATIONS.
                        	Cursor cursor = dm_allData.queryTargetId(tableId);//对查询目的城市是否存在
                        	String countText = "0";
                        	while (cursor.moveToNext()) {
                        		countText = cursor.getString(cursor.getColumnIndex("count"));
    		        		}
                        	cursor.close();
                        	int count = Integer.parseInt(countText);
                        	if(count > 0){
                        		// Updates every row with this ZTABLEID, including
                        		// ZSTARTING_CITY_ID.
                        		update_target_sql = "update ZTARGET_STATIONS set " +
            					"ZVERSION="+DatabaseUtils.sqlEscapeString(map.get("version"))+"," +//版本号
            					"ZCITY_ID="+DatabaseUtils.sqlEscapeString(map.get("city_id"))+"," +//城市id
            					"ZTABLEID="+DatabaseUtils.sqlEscapeString(map.get("id"))+"," +//插入当前表id
            					"ZEN_NAME="+DatabaseUtils.sqlEscapeString(map.get("en_name"))+"," +//结束地点拼音
            					"ZFULL_NAME="+DatabaseUtils.sqlEscapeString(map.get("full_name"))+"," +//结束地点全名
            					"ZSHORT_NAME="+DatabaseUtils.sqlEscapeString(map.get("short_name"))+"," +//结束地点简写
            					"ZCARRY_STA_NAME="+DatabaseUtils.sqlEscapeString(map.get("carry_sta_name"))+"," +//承载站名称
            					"ZSTOP_NAME="+DatabaseUtils.sqlEscapeString(map.get("stop_name"))+"," +//停靠站名称
            					"ZCARRY_STA_ID="+DatabaseUtils.sqlEscapeString(map.get("carry_sta_id"))+"," +//承载站ID
            					"ZSTARTING_CITY_ID="+DatabaseUtils.sqlEscapeString(map.get("starting_city_id")) +//起始地点的city_id
            					" where ZTABLEID="+DatabaseUtils.sqlEscapeString(tableId)+" ";
                            }else {//不存在插入
                            	update_target_sql = "insert into ZTARGET_STATIONS(" +
                            			"ZVERSION," +//版本号
                            			"ZCITY_ID," +//城市id
                            			"ZTABLEID," +//插入当前表id
                            			"ZEN_NAME," +//结束地点拼音
                            			"ZFULL_NAME," +//结束地点全名
                            			"ZSHORT_NAME," +//结束地点简写
                            			"ZCARRY_STA_NAME," +//承载站名称
                            			"ZSTOP_NAME," +//停靠站名称
                            			"ZCARRY_STA_ID," +//承载站ID
                            			"ZSTARTING_CITY_ID"+//起始地点的city_id
                           				") values (" 
                           				+ DatabaseUtils.sqlEscapeString(map.get("version"))//版本号
                           				+ ","
                           				+ DatabaseUtils.sqlEscapeString(map.get("city_id"))//城市id
                           				+ ","
                           				+ DatabaseUtils.sqlEscapeString(map.get("id"))//插入当前表id
                           				+ ","
                           				+ DatabaseUtils.sqlEscapeString(map.get("en_name"))//结束地点拼音
                           				+ ","
                           				+ DatabaseUtils.sqlEscapeString(map.get("full_name"))//结束地点全名
                           				+ ","
                           				+ DatabaseUtils.sqlEscapeString(map.get("short_name"))//结束地点简写
                           				+ ","
                           				+ DatabaseUtils.sqlEscapeString(map.get("carry_sta_name"))//承载站名称
                           				+ ","
                           				+ DatabaseUtils.sqlEscapeString(map.get("stop_name"))//停靠站名称
                           				+ ","
                           				+ DatabaseUtils.sqlEscapeString(map.get("carry_sta_id"))//承载站ID
                           				+ ","
                           				+ DatabaseUtils.sqlEscapeString(map.get("starting_city_id"))//起始地点的city_id
                           				+ ")";
	                        }
                        	// One statement per target row, in list order, on this thread's own
                        	// DBM.
                        	dm_allData.addSql(update_target_sql);
                		}
                    	dm_allData.closeDB();
                    	// what 3 feeds the same counter as case 2; sent even for an empty list.
                    	message.what = 3;
						message.sendToTarget();
                    }
                }).start();
	}
	
	/*
	 * 删除起始老的数据
	 */
	private void delData() {
		// 开启一个新线程，在新线程里执行耗时的方法
        new Thread(new Runnable() {// new Runnable(){}会实现Runnable接口
                    public void run() {
                    	DBM dm_allData = new DBM(MoreService.this);
                    	for (int i = 0; i < delStart.size(); i++) {
                    		// Removes every origin row whose ZCITY_ID equals the deleted id.
                    		String sql = "delete from ZORIGIN_STATIONS where ZCITY_ID = "+DatabaseUtils.sqlEscapeString(delStart.get(i).get("dtableid"))+" ";
        					dm_allData.addSql(sql);
						}
                    	dm_allData.closeDB();
                    	
                    	final Message message = handler.obtainMessage();
						// Sent even when delStart is empty, so the inserts still start once the
						// other delete also reports.
						message.what = 4;
						message.sendToTarget();
                    }
                }).start();
	}
	
	/*
	 * 删除目的老的数据
	 */
	private void delTarget() {
		// 开启一个新线程，在新线程里执行耗时的方法
        new Thread(new Runnable() {// new Runnable(){}会实现Runnable接口
                    public void run() {
                    	DBM dm_allData = new DBM(MoreService.this);
                    	for (int i = 0; i < delTarget.size(); i++) {
                    		// Removes every target row whose ZTABLEID equals the deleted id.
                    		String sql = "delete from ZTARGET_STATIONS where ZTABLEID = "+DatabaseUtils.sqlEscapeString(delTarget.get(i).get("dtableid"))+" ";
        					dm_allData.addSql(sql);
						}
                    	dm_allData.closeDB();
                    	
                    	final Message message = handler.obtainMessage();
						// Pairs with message 4; the second of the two to arrive starts the
						// inserts.
						message.what = 5;
						message.sendToTarget();
                    }
                }).start();
	}
}
