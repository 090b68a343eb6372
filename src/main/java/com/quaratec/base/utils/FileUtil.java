/*
 * Creates any missing directories above a file so it can then be opened for writing; a bare name
 * such as new File("a.png") has no parent and is skipped.
 */
package com.quaratec.base.utils;

import java.io.File;

/**
 * Description: 文件工具类
 */
public class FileUtil {
    private FileUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 创建文件所在的目录（已存在时不做任何事）
     */
    public static void createParentDirs(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }
}
