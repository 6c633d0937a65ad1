/*
 * Read-only lookups against the citys table of the city database, used to list provinces and
 * cities and to map between city names, province names and city IDs. Each method opens its own
 * read-only connection at path(), runs one parameterised query, copies the rows into plain Java
 * values, then closes the cursor and the database before returning, so no connection outlives a
 * call. Single-value lookups return the first matching row or null when none matches; list lookups
 * return an empty list when nothing matches.
 */
package com.talretix.easyweather.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talretix.easyweather.application.App;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CityListDao {
    /**
     * The copy SplashActivity makes in the app's files directory, looked up on every query; the
     * database file must already exist there or openDatabase fails.
     */
    private static String path() {
        return new File(App.application.getFilesDir(), "citylist.db").getPath();
    }

    /**
     * 返回数据库中所有省名
     */
    public static ArrayList<String> findProvince() {
        // The result keeps first-seen order; the temp list holds every row, repeats included.
        ArrayList<String> provinceNames = new ArrayList<>();
        ArrayList<String> provinceNamesTemp = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("select provincename from citys", null);
        while (cursor.moveToNext()) {
            String provinceName = cursor.getString(0);
            provinceNamesTemp.add(provinceName);
        }
        cursor.close();
        db.close();
        // Drops repeats while keeping the order rows came back in: rows A, B, A, C give [A, B, C].
        // contains scans the list, so the cost grows with the row count times the number of
        // distinct provinces.
        for (String s : provinceNamesTemp) {
            if (!provinceNames.contains(s)) {
                provinceNames.add(s);
            }
        }
        return provinceNames;
    }

    /**
     * 根据省名返回数据库中该省包含的城市
     */
    public static ArrayList<String> findByProvince(String provincename) {
        ArrayList<String> cityNames = new ArrayList<>();

        SQLiteDatabase db = SQLiteDatabase.openDatabase(path(), null, SQLiteDatabase.OPEN_READONLY);
        // Exact match on provincename; a province absent from the table yields an empty list.
        Cursor cursor = db.rawQuery("select cityname from citys where provincename = ?", new String[]{provincename});

        while (cursor.moveToNext()) {
            String cityName = cursor.getString(0);
            cityNames.add(cityName);
        }

        cursor.close();
        db.close();

        return cityNames;
    }


    /**
     * 根据城市ID返回城市名
     */
    public static String findById(String cityId) {
        String cityName = null;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("select cityname from citys where cityid = ?", new String[]{cityId});
        // Only the first row is read; if several rows share the ID, the rest are ignored.
        if (cursor.moveToNext()) {
            cityName = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return cityName;
    }

    /**
     * 根据城市ID返回省名
     */
    public static String findByCityId(String cityId) {
        String provincename = null;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("select provincename from citys where cityid = ?", new String[]{cityId});
        if (cursor.moveToNext()) {
            provincename = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return provincename;
    }

    /**
     * 根据城市名返回城市ID
     */
    public static String findByCity(final String cityname) {
        String cityId = null;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path(), null, SQLiteDatabase.OPEN_READONLY);
        // City names can repeat across provinces, so without the province this returns whichever
        // matching row SQLite yields first; findByName narrows the match by province as well.
        Cursor cursor = db.rawQuery("select cityid from citys where cityname=?", new String[]{cityname});
        if (cursor.moveToNext()) {
            cityId = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return cityId;
    }

    /**
     * 根据省名和城市名返回城市ID
     */
    public static String findByName(final String cityname, String provincename) {
        String cityId = null;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("select cityid from citys where cityname=? and provincename=?", new String[]{cityname, provincename});
        if (cursor.moveToNext()) {
            cityId = cursor.getString(0);
        }
        cursor.close();
        db.close();
        return cityId;
    }

    /**
     * 根据汉字模糊查询城市名
     */
    public static ArrayList<HashMap<String, String>> findCity(final String cityname) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path(), null, SQLiteDatabase.OPEN_READONLY);
        // Wrapping the input in % makes a substring match, so "州" matches every name containing
        // it; any % or _ in the input also acts as a LIKE wildcard.
        Cursor cursor = db.rawQuery("select cityname,provincename from citys where cityname like ?", new String[]{"%" + cityname + "%"});
        ArrayList<HashMap<String, String>> citys = new ArrayList<>();
        while (cursor.moveToNext()) {
            HashMap<String, String> result = new HashMap<>();
            // Each map holds a single entry, with the province name as key and the city name as
            // value, so two cities of one province never collide. Callers read that one entry.
            // Columns are looked up by name, so the select order does not matter.
            result.put(cursor.getString(cursor.getColumnIndex("provincename")), cursor.getString(cursor.getColumnIndex("cityname")));
            citys.add(result);
        }
        cursor.close();
        db.close();
        return citys;
    }

    /**
     * 根据拼音模糊查询城市名
     */
    public static ArrayList<HashMap<String, String>> findByPY(final String py) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path(), null, SQLiteDatabase.OPEN_READONLY);
        // Same substring match and result shape as findCity, but against the py column.
        Cursor cursor = db.rawQuery("select cityname,provincename from citys where py like ?", new String[]{"%" + py + "%"});
        ArrayList<HashMap<String, String>> citys = new ArrayList<>();
        while (cursor.moveToNext()) {
            HashMap<String, String> result = new HashMap<>();
            result.put(cursor.getString(cursor.getColumnIndex("provincename")), cursor.getString(cursor.getColumnIndex("cityname")));
            citys.add(result);
        }
        cursor.close();
        db.close();
        return citys;
    }

    /**
     * 根据拼音前缀查询城市名
     */
    public static ArrayList<HashMap<String, String>> findByPinYin(final String pinyin) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path(), null, SQLiteDatabase.OPEN_READONLY);
        // Only a trailing % is added, so this is a prefix match: "bei" becomes "bei%" and matches
        // values starting with bei, unlike findByPY, which matches anywhere in the value.
        Cursor cursor = db.rawQuery("select cityname,provincename from citys where pinyin like ?", new String[]{pinyin + "%"});
        ArrayList<HashMap<String, String>> citys = new ArrayList<>();
        while (cursor.moveToNext()) {
            HashMap<String, String> result = new HashMap<>();
            result.put(cursor.getString(cursor.getColumnIndex("provincename")), cursor.getString(cursor.getColumnIndex("cityname")));
            citys.add(result);
        }
        cursor.close();
        db.close();
        return citys;
    }
}
