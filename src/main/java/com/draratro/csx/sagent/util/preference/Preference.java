/*
 * Stores typed user settings in one named preference file and notifies observers when a setting
 * changes. A key must first be registered with registerSetting. Getters then read the stored value
 * through PreferenceDao, falling back to the registered default. Setters write through the DAO and
 * pass the key to every Observer. Unregistered keys read as false, 0 or an empty string and are
 * ignored by the setters, so nothing is stored for them.
 */
package com.draratro.csx.sagent.util.preference;

import android.content.Context;

import com.draratro.csx.sagent.common.util.Permanent;

import java.util.Map;
import java.util.Observable;
import java.util.TreeMap;

/**
 * ユーザー選択を保持するクラス。使用するときは本クラスを継承した、ファイル名のみがコンストラクタで決まるものを作成するのが簡単だろう。
 */
public abstract class Preference extends Observable implements Permanent {

    /**
     * Pairs a key with its default value. Each typed getter casts the default, so the default's
     * runtime type decides which getter may read the key.
     */
    public static class Setting<T> {
        private String mKey;

        private T mDefaultValue;

        public Setting(final String key, final T defaultValue) {
            mKey = key;
            mDefaultValue = defaultValue;
        }

        public T getDefaultValue() {
            return mDefaultValue;
        }

        public String getKey() {
            return mKey;
        }
    }

    private PreferenceDao mDao;

    /**
     * Registered settings by key. This is a TreeMap with natural String ordering, so looking up or
     * registering a null key throws NullPointerException.
     */
    private Map<String, Setting<?>> mPreferenceMap;

    /**
     * コンストラクタ
     * 
     * @param name ファイル名
     */
    public Preference(final String name, final Context context) {
        mDao = new PreferenceDao(name, context);

        mPreferenceMap = new TreeMap<String, Setting<?>>();
    }

    /**
     * Observable.notifyObservers only calls observers once the changed flag is set, so setChanged
     * must come first. Observers receive the changed key as the argument.
     */
    private void notifyChange(final String key) {
        setChanged();
        super.notifyObservers(key);
        clearChanged();
    }

    /**
     * boolean値を取得する。
     * 
     * @param key キー
     * @return 値。取得できなかった場合はfalse
     */
    public boolean getBooleanValue(final String key) {
        final Setting<?> param = mPreferenceMap.get(key);
        if (param != null) {
            // The default must be a non-null Boolean. Any other type throws ClassCastException,
            // and null throws NullPointerException on unboxing. The same holds for the Float,
            // Integer and Long getters.
            final Boolean defaultValue = (Boolean) param.getDefaultValue();
            return mDao.getBoolean(key, defaultValue.booleanValue());
        }
        // Reached only for an unregistered key, in which case the stored file is not consulted at
        // all.
        return false;
    }

    /**
     * float値を取得する。
     * 
     * @param key キー
     * @return 値。取得できなかった場合は0
     */
    public float getFloatValue(final String key) {
        final Setting<?> param = mPreferenceMap.get(key);
        if (param != null) {
            final Float defaultValue = (Float) param.getDefaultValue();
            return mDao.getFloat(key, defaultValue.floatValue());
        }
        return 0;
    }

    /**
     * int値を取得する。
     * 
     * @param key キー
     * @return 値。取得できなかった場合は0
     */
    public int getIntValue(final String key) {
        final Setting<?> param = mPreferenceMap.get(key);
        if (param != null) {
            final Integer defaultValue = (Integer) param.getDefaultValue();
            return mDao.getInt(key, defaultValue.intValue());
        }
        return 0;
    }

    /**
     * long値を取得する。
     * 
     * @param key キー
     * @return 値。取得できなかった場合は0
     */
    public long getLongValue(final String key) {
        final Setting<?> param = mPreferenceMap.get(key);
        if (param != null) {
            final Long defaultValue = (Long) param.getDefaultValue();
            return mDao.getLong(key, defaultValue.longValue());
        }
        return 0;
    }

    /**
     * String値を取得する。
     * 
     * @param key キー
     * @return 値。取得できなかった場合は空文字
     */
    public String getStringValue(final String key) {
        String result = "";
        final Setting<?> param = mPreferenceMap.get(key);
        if (param != null) {
            // A String default may be null, and then a missing stored value yields null rather
            // than the empty string.
            final String defaultValue = (String) param.getDefaultValue();
            result = mDao.getString(key, defaultValue);
        }
        return result;
    }

    /**
     * 設定値の種類を指定する。
     * 
     * @param param 名前、デフォルト値を指定する。
     */
    public void registerSetting(final Setting<?> param) {
        // A second registration with the same key replaces the first, changing the default that
        // later reads use.
        mPreferenceMap.put(param.getKey(), param);
    }

    /**
     * boolean値を保存する。
     * 
     * @param key キー
     * @param value 値
     */
    public void setBooleanValue(final String key, final boolean value) {
        // The setters check only that the key is registered, not that the value's type matches the
        // registered default, so a key can be written with one type and read with another.
        if (mPreferenceMap.get(key) != null) {
            mDao.setBoolean(key, value);
            notifyChange(key);
        }
    }

    /**
     * float値を保存する。
     * 
     * @param key キー
     * @param value 値
     */
    public void setFloatValue(final String key, final float value) {
        if (mPreferenceMap.get(key) != null) {
            mDao.setFloat(key, value);
            notifyChange(key);
        }
    }

    /**
     * int値を保存する。
     * 
     * @param key キー
     * @param value 値
     */
    public void setIntValue(final String key, final int value) {
        if (mPreferenceMap.get(key) != null) {
            mDao.setInt(key, value);
            notifyChange(key);
        }
    }

    /**
     * long値を保存する。
     * 
     * @param key キー
     * @param value 値
     */
    public void setLongValue(final String key, final long value) {
        if (mPreferenceMap.get(key) != null) {
            mDao.setLong(key, value);
            notifyChange(key);
        }
    }

    /**
     * String値を保存する。
     * 
     * @param key キー
     * @param value 値
     */
    public void setStringValue(final String key, final String value) {
        if (mPreferenceMap.get(key) != null) {
            mDao.setString(key, value);
            notifyChange(key);
        }
    }
}
