/*
 * Reports the external storage path and whether external or system storage has more than a given
 * number of free bytes. Both space checks go through StatFs, multiplying block size by the number
 * of available blocks.
 */
package com.a.io;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;

public class StorageUtility {


    /**
     * get the path with external mounted, if subpath is null, then return external path only 
     */
    public static String getExternalPath(String subpath){

        // Stays empty when external storage is not mounted, so callers must check for an empty
        // result.
        String newPath = "";
        if(!isExternalMounted()){
            // return an empty path for default external path
        } else {
            newPath = Environment.getExternalStorageDirectory().getPath();

            // A null or empty subpath returns the bare storage root.
            if(subpath != null && !TextUtils.isEmpty(subpath)){
                newPath = new StringBuilder(newPath).append(File.separator).append(subpath).toString();
            }
        }

        return newPath;
    }

    @SuppressWarnings("deprecation")
	private static long getTotalSize(String path){
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return blockSize*totalBlocks;
    }

    @SuppressWarnings("deprecation")
	private static long getAvailableSize(String path){
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long availBlocks = stat.getAvailableBlocks();

        // For example, 4096-byte blocks with 1000 available give 4,096,000 bytes. Both factors are
        // long, so large volumes do not overflow int.
        return blockSize*availBlocks;
    }


    public static boolean isExternalMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasExternalSpace(long bytes){
        // Checks the mount state first, so StatFs is not built on an unmounted path. The
        // comparison is strict, so exactly bytes free returns false.
        return isExternalMounted() && getAvailableSize(Environment.getExternalStorageDirectory().getPath()) > bytes;
    }

    public static boolean hasSystemSpace(long bytes){
        // Measures the partition of the system root directory, not app data storage.
        return getAvailableSize(Environment.getRootDirectory().getPath()) > bytes;
    }


}
