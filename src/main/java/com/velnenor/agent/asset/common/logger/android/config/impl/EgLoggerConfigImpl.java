/*
 * Keeps the default tag and class-name handling but reports the silent mode instead.
 */
package com.velnenor.agent.asset.common.logger.android.config.impl;

public class EgLoggerConfigImpl extends EgLoggerConfigDefault {

    public EgLoggerConfigImpl() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getMode() {
        return MODE_SILENT;
    }
}
