/*
 * Makes sure the bundled SQLite database from raw resource ticket10 is in the app's database
 * directory, then opens it. The copy runs when the file is missing or while the "dbFirst"
 * preference is still true, and it overwrites any file already there. After that the flag is
 * stored as false. OpenDataBase returns null when opening throws.
 */
package com.caltevan.probuyticket.zh.db;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.caltevan.probuyticket.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyDate {
	private final String DATABASE_PATH;
	 private final String DATABASE_FILENAME = "ticket10.db";
	private Context context;
	private SharedPreferences sp;
	public CopyDate(Context context) {
		this.context = context;	
		// Takes the parent directory of the path Android gives for ticket10.db. That path has no
		// trailing slash, so "/" is inserted when the file path is built.
		DATABASE_PATH = context.getDatabasePath(DATABASE_FILENAME).getParent();
	}
	public SQLiteDatabase OpenDataBase() {
		// From API 24 the flag is read from the default preferences, and before that from the
		// "userInfo" file. A device therefore always uses one of the two stores.
		if (Build.VERSION.SDK_INT>=24) {
			sp=PreferenceManager.getDefaultSharedPreferences(context);
		}else {
			sp = context.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		}
		try {
			File database_dir = new File(DATABASE_PATH);
			if (!database_dir.exists()) {
				database_dir.mkdir();
				Log.i("CopyDate", "dir made:" + DATABASE_PATH);
			} else {
				Log.i("CopyDate", "dir exist:" + DATABASE_PATH);
			}
			try {
				String databaseFilename = DATABASE_PATH + "/" + DATABASE_FILENAME;
				File database_file = new File(databaseFilename);
				// The flag is committed before the copy starts. Later calls copy again only if the
				// file itself is absent.
				if (!database_file.exists() || sp.getBoolean("dbFirst", true)) {
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("dbFirst", false);
					editor.commit();
					Log.i("CopyDate",
							"file not exist:" + databaseFilename);

					// open the database resource in the raw folder
					InputStream is = context.getResources().openRawResource(
							R.raw.ticket10);
					is.available();
					Log.i("CopyDate", "DATABASE_SIZE:" + 1);

					// Output stream to write database file
					int count = 0;
					Log.i("CopyDate", "count:" + count);
					// Opening the FileOutputStream truncates any existing file, so the resource
					// content replaces it completely.
					OutputStream os = new FileOutputStream(database_file);
					byte[] buffer = new byte[8192];
					Log.i("CopyDate", "count:" + count);
					// read returns -1 at the end of the stream, which stops the loop. Each pass
					// writes only the bytes actually read, up to 8192.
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
			// If the copy failed and no file exists, this creates a new empty database instead of
			// the bundled one.
			return SQLiteDatabase.openOrCreateDatabase(
					DATABASE_PATH + "/" + DATABASE_FILENAME, null);
		} catch (Exception e) {

		}

		return null;
	}
}
