/*
 * Keeps JSON objects as files in an ACache folder under the cache directory, one per key, each
 * starting with an absolute expiry time in milliseconds. Reads return null for a missing, expired
 * or unreadable entry and delete an expired file.
 */
package com.talretix.easyweather.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * File cache in the app's cache directory: one file per key, holding the expiry time on its first
 * line and the JSON after it.
 */
public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        dir.mkdirs();
        return new ACache(dir);
    }

    /**
     * 保存JSONObject，saveTime秒后过期
     */
    public void put(String key, JSONObject value, int saveTime) {
        // The 1000L makes the product a long; saveTime 60 at time T stores T+60000, and a negative
        // saveTime stores a time already past.
        String data = (System.currentTimeMillis() + saveTime * 1000L) + "\n" + value;
        try (FileOutputStream fos = new FileOutputStream(new File(dir, key))) {
            fos.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取JSONObject，不存在或已过期时返回null（过期的文件随之删除）
     */
    public JSONObject getAsJSONObject(String key) {
        File file = new File(dir, key);
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream fis = new FileInputStream(file)) {
            String data = StreamTools.readStream(fis);
            // Without a newline split is -1, substring throws, and the catch returns null.
            int split = data.indexOf('\n');
            // Strict comparison: an entry is still returned at its exact expiry millisecond.
            if (System.currentTimeMillis() > Long.parseLong(data.substring(0, split))) {
                file.delete();
                return null;
            }
            return new JSONObject(data.substring(split + 1));
        } catch (IOException | JSONException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
