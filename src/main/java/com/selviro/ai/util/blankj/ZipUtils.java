package com.selviro.ai.util.blankj;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * 压缩工具（委托 utilcode 的 ZipUtils）
 */
public final class ZipUtils {

    private ZipUtils() {
    }

    public static boolean zipFiles(Collection<File> srcFiles, File zipFile) throws IOException {
        return com.blankj.utilcode.util.ZipUtils.zipFiles(srcFiles, zipFile);
    }
}
