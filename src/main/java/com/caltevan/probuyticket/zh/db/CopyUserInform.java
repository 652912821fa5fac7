/*
 * Copies raw resource userinform into a "carbuyticket" folder on external storage, then opens it
 * as a SQLite database. Unlike the ticket database, the copy happens only when the file is absent,
 * so an existing file and its data are kept. Failures while copying are logged, and the database
 * is still opened. Failures while opening print a stack trace and return null.
 */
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
	/**
	 * The path ends with a slash, so the file name is appended directly without a separator.
	 */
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
			String databaseFilename = DATABASE_PATH + USER_INFORM_DATABASE;
			File database_dir = new File(DATABASE_PATH);
			if (!database_dir.exists()) {
				// mkdir creates only the final folder. It succeeds only if the external storage
				// root already exists.
				database_dir.mkdir();
				Log.i("CopyDate", "dir made:" + DATABASE_PATH);
			} else {
				Log.i("CopyDate", "dir exist:" + DATABASE_PATH);
			}
			try {
				File database_file = new File(databaseFilename);
				if (!database_file.exists()) {
					// The empty file is created first and then filled by the stream below.
					database_file.createNewFile();
					InputStream is = context.getResources().openRawResource(
							R.raw.userinform);
					is.available();
					// Output stream to write database file
					int count = 0;
					OutputStream os = new FileOutputStream(database_file);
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

			// If the copy failed after the file was created, this opens that file as it stands
			// rather than the bundled content.
			return SQLiteDatabase.openOrCreateDatabase(
					databaseFilename, null);
		} catch (Exception e) {
			e.printStackTrace();

		}

		return null;
	}
}
