package com.dravavia.init.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in the app's SharedPreferences under its own name; [default] is read when it
 * was never set, and its type picks how it is stored (Int, Long, Boolean, String or a set of
 * strings). init must run first.
 */
open class Preference<T>(private val default: T) : ReadWriteProperty<Any?, T> {

    companion object {
        private const val FILE_NAME = "preference"

        private lateinit var preferences: SharedPreferences

        fun init(context: Context) {
            preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        }
    }

    protected open fun key(property: KProperty<*>) = property.name

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(preferences) {
        val key = key(property)
        when (default) {
            is Int -> getInt(key, default)
            is Long -> getLong(key, default)
            is Boolean -> getBoolean(key, default)
            is String -> getString(key, default)
            is Set<*> -> getStringSet(key, default as Set<String>)?.toSet()
            else -> throw IllegalArgumentException("${property.name}: type not stored")
        } as T
    }

    @Suppress("UNCHECKED_CAST")
    @SuppressLint("ApplySharedPref")
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val key = key(property)
        preferences.edit().apply {
            when (value) {
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Boolean -> putBoolean(key, value)
                is String -> putString(key, value)
                is Set<*> -> putStringSet(key, (value as Set<String>).toSet())
                else -> throw IllegalArgumentException("${property.name}: type not stored")
            }
        }.apply()
    }
}

/**
 * A [Preference] stored under [name] (the property's name when null) that tells [onChange] of each
 * value set, with the old value and the new one.
 */
class PreferenceX<T>(
    default: T,
    private val name: String?,
    private val onChange: (property: KProperty<*>, oldValue: T, newValue: T) -> Unit
) : Preference<T>(default) {

    override fun key(property: KProperty<*>) = name ?: property.name

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val old = getValue(thisRef, property)
        super.setValue(thisRef, property, value)
        onChange(property, old, value)
    }
}
