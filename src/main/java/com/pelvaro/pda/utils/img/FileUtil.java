/*
 * Reads an entire file into memory and returns its bytes.
 */
package com.pelvaro.pda.utils.img;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * 读取文件的全部字节
     *
     * @param path 文件路径
     */
    public static byte[] getBytes(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // Reads in 8 KB chunks until read returns -1. Only the len bytes actually read are
            // copied, since the last chunk is usually partial.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
