/*
 * Hands out one PrefixedLogger per logger name, configured by an EgLoggerConfig chosen once per
 * factory instance. The config class is loaded reflectively by name. The tag, mode and displayed
 * class name of each logger come from it. Created loggers are cached in a concurrent map.
 */
package com.velnenor.agent.asset.common.logger.android;

import com.velnenor.agent.asset.common.logger.android.config.EgLoggerConfig;
import com.velnenor.agent.asset.common.logger.android.config.impl.EgLoggerConfigDefault;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

/**
 * Android 用の Logger を生成するファクトリクラスです。
 */
public class AndroidLoggerFactory implements ILoggerFactory {

    private final ConcurrentMap<String, PrefixedLogger> loggers = new ConcurrentHashMap<>();
    private final EgLoggerConfig logConfig = loadConfig("com.velnenor.agent.asset.common.logger.android.config.impl.EgLoggerConfigImpl");

    /**
     * The named class is used only if it is an EgLoggerConfigDefault. A class that implements
     * EgLoggerConfig without extending it is rejected with RuntimeException. A missing or
     * non-instantiable class, or one of any other type, falls back to EgLoggerConfigDefault.
     */
    private static EgLoggerConfig loadConfig(String configClassName) {
        final ClassLoader classLoader = AndroidLoggerFactory.class.getClassLoader();
        if (classLoader == null) {
            throw new RuntimeException();
        }
        try {
            final Class<?> configClass = Class.forName(configClassName, true, classLoader);
            final Object configObject = configClass.newInstance();
            if (configObject instanceof EgLoggerConfigDefault) {
                return EgLoggerConfig.class.cast(configObject);
            }
            if (configObject instanceof EgLoggerConfig) {
                throw new RuntimeException("EgLoggerConfigImpl must extends EgLoggerConfigDefault");
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // ignore
        }
        return new EgLoggerConfigDefault();
    }

    @Override
    public Logger getLogger(String name) {
        final PrefixedLogger cached = loggers.get(name);
        if (cached != null) {
            return cached;
        }

        final Logger logger;

        final String tag;
        tag = logConfig.getTag(name);

        final int mode = logConfig.getMode();

        final String className = logConfig.convertClassName(name);

        logger = new PrefixedLogger(tag, className, mode);

        // If another thread stored a logger for the same name first, that one is returned and this
        // new one is discarded, so each name maps to a single instance.
        final PrefixedLogger old = loggers.putIfAbsent(name, (PrefixedLogger) logger);
        return old == null ? logger : old;
    }

}
