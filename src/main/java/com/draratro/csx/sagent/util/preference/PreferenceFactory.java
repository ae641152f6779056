/*
 * Keeps one reference-counted factory that creates and caches one Preference per subclass. The
 * first obtain call creates the factory, and every obtain call adds one to the count.
 * destroyFactory counts down and drops the factory at zero. getPreference builds each subclass by
 * reflection through its (String, Context) constructor and reuses that instance afterwards, keyed
 * by the name prefix plus the class's simple name.
 */
package com.draratro.csx.sagent.util.preference;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 各種Preferenceクラスのsingleton管理を行う
 */
public final class PreferenceFactory {
    /** インスタンス */
    private static PreferenceFactory instance;

    /** 本インスタンスにアクセスしている数 */
    private static int refCount = 0;

    /**
     * Entries are keyed by prefixed simple name, so two subclasses with the same simple name in
     * different packages share one entry.
     */
    private final Map<String, Preference> mPreferenceMap = new ConcurrentHashMap<String, Preference>();

    private final Context mContext;

    private final String keyPrefix;

    private PreferenceFactory(final Context context, final String name) {
        mContext = context;
        // Example: name "app" gives prefix "app.", so class UserPref maps to "app.UserPref". A
        // null name gives no prefix.
        keyPrefix = name == null ? "" : name + ".";
    }

    /**
     * @return 保持しているインスタンス。
     */
    public static synchronized PreferenceFactory getInstance() {
        return instance;
    }

    /**
     * 本インスタンス使用を終了する。購読しているクラスが全て使用を終了したらインスタンスを破棄する。
     */
    public static synchronized void destroyFactory() {
        // Calls beyond the number of obtain calls are ignored, so the count never goes below zero.
        if (refCount > 0) {
            --refCount;
            if (refCount == 0) {
                instance = null;
            }
        }
    }

    /**
     * 本インスタンス使用を開始する。
     * 
     * @param context Context
     * @return PreferenceFactory
     */
    public static synchronized PreferenceFactory obtain(final Context context, final String name) {
        // Only the first call uses its context and name. Later calls get the existing factory
        // regardless of their arguments.
        if (instance == null) {
            instance = new PreferenceFactory(context, name);
        }
        ++refCount;
        return instance;
    }

    /**
     * @param clazz 生成するPreferenceのクラス
     * @return factoryが保持しているpreferenceクラスのインスタンスを返す。未登録だったら新しく作る。
     */
    public <T extends Preference> T getPreference(final Class<? extends Preference> clazz) {
        try {
            synchronized (this) {
                Preference pref = mPreferenceMap.get(keyPrefix + clazz.getSimpleName());
                if (pref == null) {
                    // The prefixed key is also passed as the preference file name, so each
                    // subclass gets its own file.
                    pref = clazz.getConstructor(new Class<?>[] {
                        String.class,
                        Context.class,
                    }).newInstance(new Object[] {
                        keyPrefix + clazz.getSimpleName(),
                        mContext,
                    });
                    mPreferenceMap.put(keyPrefix + clazz.getSimpleName(), pref);
                }
                return (T) pref;
            }

        } catch (final NoSuchMethodException e) {
            // Reflection failures, including an exception thrown by the constructor, are rethrown
            // unchecked.
            throw new RuntimeException(e);
        } catch (final IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (final InstantiationException e) {
            throw new RuntimeException(e);
        } catch (final IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (final InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @param key Preferenceのクラス名
     * @return factoryが保持しているpreferenceクラスのインスタンスを返す。未登録だったらnull。
     */
    public synchronized Preference findPreference(final String key) {
        // key is the simple class name; the prefix is added here.
        return mPreferenceMap.get(keyPrefix + key);
    }
}
