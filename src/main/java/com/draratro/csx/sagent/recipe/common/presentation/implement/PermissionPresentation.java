/*
 * A BasePresentation carrying the list of Permission values given to its constructor. The list is
 * stored and returned as the same object, so changes the caller makes to it later show through
 * getPermissionList, and a null list is kept as null.
 */
package com.draratro.csx.sagent.recipe.common.presentation.implement;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.util.List;

/**
 * Permission message if PackageManager need permission(s).
 *
 */
public final class PermissionPresentation extends BasePresentation {

    private List<Permission> mPermissionList;

    public PermissionPresentation(List<Permission> permissionList) {
        mPermissionList = permissionList;
    }

    public List<Permission> getPermissionList() {
        return mPermissionList;
    }

    public enum Permission implements Transportable {
        CALL_PHONE,
        READ_PHONE_STATE,
        READ_CALL_LOG,
        READ_CONTACTS,
        SEND_SMS,
        READ_SMS,
        READ_EXTERNAL_STORAGE,
        READ_CALENDAR,
        WRITE_CALENDAR,
        ACCESS_FINE_LOCATION,
        ACCESS_COARSE_LOCATION,
        MUSIC_SERVICE,
    }
}
