/*
 * Measures storage: sums file sizes recursively, reads free and total bytes of the data partition
 * and of external storage through StatFs, and turns byte counts into short text with a unit.
 * External queries first check that the medium is mounted and return -1 otherwise.
 */
package com.quaratec.base.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

/**
 * @Description: 内存存储工具类
 */
public class StorageUtils {
    private final static long ERROR              = -1;
    private final static long KB                 = 1024;
    private final static long MB                 = 1024*KB;
    private final static long GB                 = 1024*MB;

    /**
     * 获取文件大小
     * @param file
     * @return
     */
    public static long getFileSize(File file) {
        // Recurses through subdirectories; a directory that is empty, or whose listFiles returns
        // null as when it cannot be read, contributes 0.
        if (!file.isDirectory()) {
            return file.length();
        }
        else {
            long folderSize = 0;
            File[] filesList = file.listFiles();
            if(null == filesList || filesList.length <=0){
                return folderSize;
            }
            for (File f : filesList) {
                folderSize += getFileSize(f);
            }
            return folderSize;
        }
    }

    /**
     * 是否存在SDCARD
     * @return
     */
    public static boolean externalMemoryAvailable() {
        // Only the MEDIA_MOUNTED state counts; read-only or removed media report false.
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取可用内部内存空间
     * @return
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        return getAvailableMemorySize(path.getPath());
    }

    /**
     * 获取所有内部内存空间
     * @return
     */
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        return getTotalMemorySize(path.getPath());
    }

    /**
     * 获取可用外部内存空间
     * @return
     */
    public static long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            return getAvailableMemorySize(path.getPath());
        } else {
            // -1 marks unavailable storage; getSizeText has no special case for it and renders it
            // as "-1B".
            return ERROR;
        }
    }

    /**
     * 获取所有外部内存空间
     * @return
     */
    public static long getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            return getTotalMemorySize(path.getPath());
        } else {
            return ERROR;
        }
    }

    /**
     * 获取可用的内存空间
     * @param path
     * @return
     */
    private static long getAvailableMemorySize(String path) {
        StatFs stat = new StatFs(path);
        // getBlockSize and the block counts return ints that are widened to long here, so the
        // product is computed in long and large partitions do not overflow.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 获取所有内存大小
     * @param path
     * @return
     */
    private static long getTotalMemorySize(String path) {
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * 格式化内存数据结构
     * @param size
     * @return
     */
    public static String getSizeText(long size){
        String sizeText;
        // Zero takes the M unit, unlike other small values, which fall through to bytes.
        if(size ==0){
            sizeText = "0M";
        }else {
            DecimalFormat df = new DecimalFormat("#.#");
            // Comparisons are strict and the format keeps at most one decimal: exactly 1024 bytes
            // prints "1024B", 1536 prints "1.5K", and 1,572,864 prints "1.5M".
            if (size > GB) {
                sizeText = df.format(size / (double)GB) + "G";
            } else if (size > MB) {
                sizeText = df.format(size / (double) MB) + "M";
            } else if (size > KB) {
                sizeText = df.format(size / (double) KB) + "K";
            } else {
                sizeText = size + "B";
            }
        }

        return sizeText;
    }
}
