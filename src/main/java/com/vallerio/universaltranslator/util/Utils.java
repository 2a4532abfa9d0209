package com.vallerio.universaltranslator.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.vallerio.universaltranslator.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {
	
	public static final float NETWORK_TRESHOULD = 1f;
	
	public static int NO_CONNECTION = -1;
	
	private static String DATA_PATH;
	
	private static Context context;

	public static void setContext(Context context) {
		Utils.context = context;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			DATA_PATH = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + 
					packageInfo.packageName + "/";
		} 
		catch (PackageManager.NameNotFoundException e) {
			//impossible to happen
		}
	}
	
	/**
	 * Creates the Data path used to save the data 
	 * @param context the context 
	 * @throws IOException
	 */
	public static void createDataPath(Context context) throws IOException {
		File file = new File(DATA_PATH);
		if(!file.exists()){			
			file.mkdirs(); 
		}
	}
	
	/**
	 * Transforms the input string to proper case
	 * @param string
	 * @return the proper case string
	 */
	public static String toProperCase(String string) {
		return string.substring(0, 1).toUpperCase() + string.substring(1).toLowerCase();
	}
	
	/**
	 * Returns the default data path
	 * @return the data path
	 */
	public static String getDataPath() {
		return DATA_PATH;
	}
	
	/**
	 * Saves a file in the default path whose filename is fileName
	 * @param fileName the filename of the path
	 * @param bytes the content
	 * @return the filepath
	 * @throws IOException
	 */
	public static String saveToFile(String fileName, byte[] bytes) throws IOException {
		
		String filePath = DATA_PATH + fileName;
		FileOutputStream out = new FileOutputStream(filePath);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
		return filePath;
	}
	
	/**
	 * Shows a message dialog
	 * @param context the context in which the dialog is showed
	 * @param message the message of the dialog
	 */
	public static void showMessageDialog(Context context, String message) {
		String appName = context.getString(R.string.app_name);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
		.setTitle(appName);
		
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();   		
	}	
	
	/**
	 * @return the network connectivity
	 */
	public static int getNetworkConnectivity() {
	
		try {
			boolean connected = false;
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected())
				connected = true;
			
			if(connected)
				return networkInfo.getType();
			else 
				return NO_CONNECTION;		
		}
		catch(Exception e) {
			e.printStackTrace();
			return NO_CONNECTION;
		}
	
	}
	
	public static float getNetworkMeasure() {
		if(getNetworkConnectivity() == NO_CONNECTION)
			return 0f;
		else 
			return NETWORK_TRESHOULD;
	}
}
