/*
 * Immutable record of a client's version, package and user ID and its dialog, confirmation and
 * read settings. The constructor builds it once and the getters read it. Every field is final and
 * is an int, a String or an enum, so clone's field copy from super.clone gives an equal object
 * that shares no mutable state.
 */
package com.draratro.csx.sagent.util.common;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;

/**
 * Transport of service info body from client application
 *
 */
public final class ClientServiceInfo implements SAgentSerializable, Cloneable {

    private final int versionCode;

    private final String versionName;

    private final String packageName;

    private final String userId;

    private final DialogType dialogType;

    private final ConfirmType confirmType;

    private final ReadType readType;

    /**
     * No argument is checked. Any reference may be null, and toString then prints it as null.
     */
    public ClientServiceInfo(final int versionCode, final String versionName, final String packageName,
            final String userId, final DialogType dialogType, final ConfirmType confirmType,
            final ReadType readType) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.packageName = packageName;
        this.userId = userId;
        this.dialogType = dialogType;
        this.confirmType = confirmType;
        this.readType = readType;
    }

    @Override
    public ClientServiceInfo clone() {
        try {
            // getClass().cast gives a typed result. The catch cannot fire, because the class
            // implements Cloneable.
            return getClass().cast(super.clone());
        } catch (final CloneNotSupportedException e) {
            // not supposed
            throw new RuntimeException(e);
        }
    }

    public ConfirmType getConfirmType() {
        return confirmType;
    }

    public DialogType getDialogType() {
        return dialogType;
    }

    public String getPackageName() {
        return packageName;
    }

    public ReadType getReadType() {
        return readType;
    }

    public String getUserId() {
        return userId;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    @Override
    public String toString() {
        // Output looks like
        // clientServiceInfo={versionCode:3,versionName:1.0,packageName:...,dialogType:FULL_DISP,confirmType:NORMAL,readType:READ_ON}.
        final StringBuilder sb = new StringBuilder();
        sb.append("clientServiceInfo={versionCode:");
        sb.append(versionCode);
        sb.append(",versionName:");
        sb.append(versionName);
        sb.append(",packageName:");
        sb.append(packageName);
        sb.append(",userId:");
        sb.append(userId);
        sb.append(",dialogType:");
        sb.append(dialogType);
        sb.append(",confirmType:");
        sb.append(confirmType);
        sb.append(",readType:");
        sb.append(readType);
        sb.append("}");
        return sb.toString();
    }
}
