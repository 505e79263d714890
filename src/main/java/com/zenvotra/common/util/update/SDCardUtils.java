/*
 * Reads the primary external storage: its path, its mount state, and its total and free bytes.
 * getRootDirectory and getRootPath return null, and the size methods return -1, whenever the state
 * is not MEDIA_MOUNTED.
 */
package com.zenvotra.common.util.update;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class SDCardUtils {
		
		public static String getPath(){
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
	    public static String getState(){
	        return Environment.getExternalStorageState();
	    }
	 
	    public static boolean isAvailable(){
	        // Only MEDIA_MOUNTED counts as available. A read-only mount reports a different state
	        // and gives false.
	        return getState().equals(Environment.MEDIA_MOUNTED);
	    }
	 
	    public static File getRootDirectory(){
	        return isAvailable() ? Environment.getExternalStorageDirectory() : null;
	    }
	 
	    public static String getRootPath(){
	        File root = getRootDirectory();
	 
	        return root != null ? root.getPath() : null;
	    }
	 
	    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	    @SuppressWarnings("deprecation")
	    public static long getTotalSize(){
	    	long ret = -1;
	    	if(isAvailable()){
	    		StatFs stat = new StatFs(getRootDirectory().getPath());
	    		// The block count is cast to long before multiplying. For example, 1,000,000
	    		// blocks of 4096 bytes is 4,096,000,000, which is beyond the int range.
	    		ret = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? (long) stat.getBlockCount() * stat.getBlockSize() : (long) stat.getBlockCount() * stat.getBlockSize();
	    	}
	    	return ret;
	    }
	 
	    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	    @SuppressWarnings("deprecation")
	    public static long getAvailableSize(){
	    	long ret = -1;
	    	if(isAvailable()){
	    		StatFs stat = new StatFs(getRootDirectory().getPath());
	    		// Free bytes are computed the same way, from the available block count times the
	    		// block size.
	    		ret = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? (long) stat.getAvailableBlocks() * stat.getBlockSize() : (long) stat.getAvailableBlocks() * stat.getBlockSize();
	    	}
	    	return ret;
	    }

}
