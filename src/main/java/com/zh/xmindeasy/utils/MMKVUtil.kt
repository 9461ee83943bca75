/*
 * Reads and writes single values by key in one SharedPreferences file, storing objects as JSON
 * text.
 */
package com.zh.xmindeasy.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.zh.xmindeasy.global.XEApp

/**
 * The app's key-value store. Values live in the SharedPreferences "mmkv" of [XEApp.context], not in
 * MMKV, whose native library cannot load under Robolectric. Writes use commit(), so a read from
 * another thread right after sees them.
 */
object MMKVUtil {
    /**
     * Looked up on each use. The framework returns the same instance for the same name, so this
     * creates no extra copies.
     */
    private val sp: SharedPreferences
        get() = XEApp.context.getSharedPreferences("mmkv", Context.MODE_PRIVATE)

    /** The stored string, or null when missing. */
    @JvmStatic
    fun getStr(key: String): String? = sp.getString(key, null)

    @JvmStatic
    fun addStr(key: String, value: String?) {
        // Putting a null value acts as removing the key, so getStr then gives null.
        sp.edit().putString(key, value).commit()
    }

    @JvmStatic
    fun remove(key: String) {
        sp.edit().remove(key).commit()
    }

    @JvmStatic
    fun getLong(key: String, def: Long): Long? = sp.getLong(key, def)

    @JvmStatic
    fun addLong(key: String, value: Long) {
        sp.edit().putLong(key, value).commit()
    }

    @JvmStatic
    fun addInteger(key: String, value: Int) {
        sp.edit().putInt(key, value).commit()
    }

    @JvmStatic
    fun getBool(key: String, def: Boolean): Boolean? = sp.getBoolean(key, def)

    @JvmStatic
    fun addBool(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).commit()
    }

    /** Stores obj as a Gson JSON string. */
    @JvmStatic
    fun addObj(key: String, obj: Any) {
        addStr(key, Gson().toJson(obj))
    }
}
