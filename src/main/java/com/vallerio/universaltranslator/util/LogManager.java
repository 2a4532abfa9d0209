/*
 * Dumps the device log into a text file under the app's external-storage data folder and can
 * upload that file. Both public actions hand their work to Runner.run. The folder is built from
 * packageName, so setPackageName must be called before saving for the file to land in the intended
 * folder. An upload first re-saves the log and then rebuilds the same path, so it sends a fresh
 * dump. Each uploaded name joins a prefix, a stored username, the device ANDROID_ID and a random
 * UUID.
 */
package com.vallerio.universaltranslator.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class LogManager  {

	private static final String LOGTAG = LogManager.class.getSimpleName();
	
	private static final String LOGFILE = "log.txt";
	
	private static LogManager instance;

	private String packageName = "com.example.napolicalcio";
	
	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized LogManager getInstance(){
		if(instance == null)
			instance = new LogManager();
		return instance;
	}

	private LogManager() {	
	}
	
	public void saveLogFile() {
		Runner.run(new Runnable() {

			@Override
			public void run() {
				try {
					saveLog();
				} 
				catch (IOException e) {
					e.printStackTrace();
				} 
				catch (InterruptedException e) {
					e.printStackTrace();			
				}
			}
		});
	}
	
	private void saveLog() throws IOException, InterruptedException {
		File sd = Environment.getExternalStorageDirectory();
		String rootPath = sd.getPath() + "/Android/data/" + packageName + "/log";
		File rootdir = new File(rootPath);
		// mkdirs also creates any missing parent folders on first use.
		if(!rootdir.exists()) //devo creare la directory		
			rootdir.mkdirs();
		File logfile = new File(rootdir + "/" + LOGFILE);
		Log.d(LOGTAG, "filename " + logfile.getAbsolutePath());
		// createNewFile returns false when the file already exists. That result is only logged and
		// not treated as an error.
		Log.d(LOGTAG, "File Created " + logfile.createNewFile());
		// The -d flag dumps the current buffer and exits, so waitFor returns. Blocking on it
		// ensures the file is complete before saveLog returns.
		Process process = Runtime.getRuntime().exec("logcat -v time -d -f " + logfile.getAbsolutePath());											
		Log.d(LOGTAG, "SaveLog ExitValue " + process.waitFor());
	}
	
	public void sendLogToServer(Activity activity) {
		// Falls back to "undefined" when no username is stored, so the upload name is never
		// missing that part.
		SharedPreferences preferences = activity.getSharedPreferences("alicevpa", Context.MODE_PRIVATE);
		String username = preferences.getString("username", "undefined");	

    	String android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);		
		sendLogToServer("https://logs.example/uploadlog", "napoligoal_"+ username + "_" +  android_id);
	}
	
	private void sendLogToServer(final String url, final String logFileName) {
		Runner.run(new Runnable() {

			@Override
			public void run() {
				try {
					// Saves again first so the upload contains the log as it is now.
					saveLog();
					final File externalStorage = Environment.getExternalStorageDirectory();
					String rootPath = externalStorage.getPath() + "/Android/data/" + packageName + "/log";
					File rootdir = new File(rootPath);
					File logfile = new File(rootdir + "/" + LOGFILE);
					HTTPConnection client = new HTTPConnection();
					// The random UUID suffix keeps repeated uploads from the same device and user
					// from sharing a name.
					String filename = logFileName + "-" + UUID.randomUUID().toString();
					// The boolean result is only logged, with no retry.
					if(client.uploadFile(url, "text/plain", filename, logfile.getAbsolutePath()))
						Log.d(LOGTAG, "Upload Log ok");
					else 
						Log.d(LOGTAG, "Upload Log nok");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


	public String getPackageName() {
		return packageName;
	}


	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}	
}
