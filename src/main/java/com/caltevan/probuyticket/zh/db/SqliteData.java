/*
 * Opens ticket10.db through SQLiteOpenHelper. The first time the helper creates that database, it
 * copies the bundled raw ticket10 resource to a file of the same name in the external storage
 * root. The copy goes to a separate file from the helper's own database, so onCreate leaves the
 * database it is passed untouched, and onUpgrade only adds stationtab to it. The static version is
 * read once per instance, in the constructor.
 */
package com.caltevan.probuyticket.zh.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.caltevan.probuyticket.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SqliteData extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "ticket10.db";
	public static int DATABASE_VERSION = 1;
	private final String DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath(); //获取外部存储设备里路径
	private final String DATABASE_FILENAME = DATABASE_NAME;
	private Context context;



	public SqliteData(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		copyData();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("CREATE TABLE IF NOT EXISTS stationtab(_id INTEGER PRIMARY KEY AUTOINCREMENT, province VARCHAR, city VARCHAR, carry_sta_name VARCHAR, en_name VARCHAR, short_name VARCHAR, stop_name VARCHAR)");
	}
	public void copyData() {
		try {
			final String databaseFilename = DATABASE_PATH + "/" + DATABASE_FILENAME;
			File dir = new File(DATABASE_PATH);			//判断文件夹是否存在，如果不存在则穿件文件夹
			if (!dir.exists()) {
				dir.mkdir();
				Log.i("CopyDate", "dir made:" + DATABASE_PATH);
			} else {
				Log.i("CopyDate", "dir exist:" + DATABASE_PATH);
			}
			
			try {								//文件不存在，打开原始，保存到指定路径文件里来
				// An existing file is kept, so the resource is copied only once and never replaces
				// an earlier copy.
				if (!(new File(databaseFilename)).exists()) {
					Log.i("CopyDate", "file not exist:" + databaseFilename);
					InputStream is = context.getResources().openRawResource(R.raw.ticket10);
					is.available();
					Log.i("CopyDate", "DATABASE_SIZE:1");
					Log.i("CopyDate", "count:0");
					FileOutputStream fos = new FileOutputStream(databaseFilename);
					byte[] buffer = new byte[8192];
					int count = 0;
					Log.i("CopyDate", "count:" + count);
					// read returns -1 at the end of the stream, and each pass writes only count
					// bytes, so a 20000-byte resource goes out as 8192, 8192 and 3616 bytes.
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
					fos.flush();
					fos.close();
					is.close();
				}
			} catch (FileNotFoundException e) {
				Log.e("Database", "File not found");
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("Database", "IO exception");
				e.printStackTrace();
			}
			// Opening and then closing makes sure a database file exists at that path; if the copy
			// failed, this leaves an empty database there.
			SQLiteDatabase.openOrCreateDatabase(databaseFilename, null).close();
		} catch (Exception e) {

		}
	}

}
