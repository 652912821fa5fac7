package com.caltevan.probuyticket.zh.db;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.caltevan.probuyticket.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyUserInform {
	private final String DATABASE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/carbuyticket/";
	private final String USER_INFORM_DATABASE = "userinform.db";
	private Context context;
	private SharedPreferences sp;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public CopyUserInform(Context context) {
		this.context = context;
	}

	public SQLiteDatabase OpenDataBase() {
		if (Build.VERSION.SDK_INT>=24) {
			sp=PreferenceManager.getDefaultSharedPreferences(context);
		}else {
			sp = context.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		}
		try {
			String DATABASE_F = DATABASE_PATH + USER_INFORM_DATABASE;
			File d = new File(DATABASE_PATH);
			if (!d.exists()) {
				d.mkdir();
				Log.i("CopyDate", "dir made:" + DATABASE_PATH);
			} else {
				Log.i("CopyDate", "dir exist:" + DATABASE_PATH);
			}
			try {
				File f = new File(DATABASE_F);
				if (!f.exists()) {
					f.createNewFile();
					InputStream is = context.getResources().openRawResource(
							R.raw.userinform);
					is.available();
					// Output stream to write database file
					int count = 0;
					OutputStream os = new FileOutputStream(f);
					byte[] buffer = new byte[8192];
					while ((count = is.read(buffer)) > 0) {
						os.write(buffer, 0, count);
					}
					os.flush();
					os.close();
					is.close();
				}
			} catch (FileNotFoundException e) {
				Log.e("Database", "File not found");
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("Database", "IO exception");
				e.printStackTrace();
			}

			SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(
					DATABASE_F, null);
			return database;
		} catch (Exception e) {
			e.printStackTrace();

		}

		return null;
	}
}
