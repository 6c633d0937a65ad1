/*
 * Reads an input stream to its end and decodes all the bytes as one UTF-8 string.
 */
package com.talretix.easyweather.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 流工具类
 */
public class StreamTools {
    /**
     * 把输入流读成UTF-8字符串，读完后关闭流
     */
    public static String readStream(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            baos.write(buffer, 0, len);
        }
        is.close();
        // Decoding once after all chunks are collected keeps multi-byte characters that straddle a
        // 1024-byte boundary intact.
        return new String(baos.toByteArray(), StandardCharsets.UTF_8);
    }
}
