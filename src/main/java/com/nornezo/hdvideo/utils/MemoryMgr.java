/*
 * Reads memory and storage figures: free RAM from ActivityManager and total RAM from
 * /proc/meminfo, both in kilobytes, and free bytes on external storage and the data partition from
 * StatFs block counts. It also checks whether external storage is mounted.
 */
package com.nornezo.hdvideo.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * 内存管理
 */
public class MemoryMgr {

    /**
     * Returned by getAvailableExternalMemorySize when external storage is not mounted; a real size
     * is never negative.
     */
    public static  final int ERROR=-1;
    static public long getmem_UNUSED(Context mContext) {
        long MEM_UNUSED;
     // 得到ActivityManager
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
     // 创建ActivityManager.MemoryInfo对象
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
     // 取得剩余的内存空间
        MEM_UNUSED = mi.availMem / 1024;
        return MEM_UNUSED;
    }

    static public long getmem_TOLAL() {
        long mTotal;
     // /proc/meminfo读出的内核信息进行解释
        String path = "/proc/meminfo";
        String content = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(path), 8);
            String line;
            // Only the first line is read, which in /proc/meminfo is the MemTotal entry.
            if ((line = br.readLine()) != null) {
                content = line;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

     // beginIndex
        int begin = content.indexOf(':');
     // endIndex
        int end = content.indexOf('k');
        // Keeps the number between the colon and the first 'k', so "MemTotal:  3882456 kB" yields
        // 3882456. parseInt then limits the result to the int range.
        content = content.substring(begin + 1, end).trim();
        mTotal = Integer.parseInt(content);
        return mTotal;
    }

    /**
     * Unlike getAvailableExternalMemorySize, this does not check that the card is mounted first.
     */
    public static long getSDSize() {
        File sdcardDir = Environment.getExternalStorageDirectory();// 外存sdcard存储空间
        StatFs sf = new StatFs(sdcardDir.getPath());
        long BlockSize = sf.getBlockSize();
        long AvailCount = sf.getAvailableBlocks();

        // BlockSize is a long, so the product is computed in long and does not overflow int on
        // large volumes.
        return AvailCount * BlockSize;
    }


    /**
     * 判断sd卡是否存在
     */
    public static boolean checkSDCard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取系统存储可用空间
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    public static long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return ERROR;
        }
    }

    public static boolean externalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
}
