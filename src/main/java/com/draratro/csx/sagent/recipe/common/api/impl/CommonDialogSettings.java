/*
 * Collects the names of shared settings: plain string constants for permission names, and
 * RecipeTyped keys built from those and from other setting names. Each RecipeTyped constant is a
 * StringSettingKey whose getType returns the string it was made with. The class holds no instance
 * state.
 */
package com.draratro.csx.sagent.recipe.common.api.impl;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.common.api.RecipeTyped;

public class CommonDialogSettings implements Transportable {

    /**
     * Permission names as plain strings. Each one is also wrapped below in a COMMON_PERMISSION_
     * key, so changing a value here changes both.
     */
    public static final String PERMISSION_CALL_PHONE = "permission_call_phone";
    public static final String PERMISSION_READ_CALL_LOG = "permission_read_call_log";
    public static final String PERMISSION_READ_PHONE_STATE = "permission_read_phone_state";
    public static final String PERMISSION_READ_CONTACTS = "permission_read_contacts";
    public static final String PERMISSION_SEND_SMS = "permission_send_sms";
    public static final String PERMISSION_READ_SMS = "permission_read_sms";
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = "permission_read_external_storage";
    public static final String PERMISSION_READ_CALENDAR = "permission_read_calendar";
    public static final String PERMISSION_WRITE_CALENDAR = "permission_write_calendar";
    public static final String PERMISSION_ACCESS_FINE_LOCATION = "permission_access_fine_location";
    public static final String PERMISSION_ACCESS_COARSE_LOCATION = "permission_access_coarse_location";
    public static final String PERMISSION_MUSIC_SERVICE = "permission_music_service";

    /**
     * StringSettingKey does not override equals, so these keys compare by identity. Code matching
     * a setting must use these same instances or compare getType values.
     */
    public static final RecipeTyped MESSAGE_KEY_ENABLED = new StringSettingKey("message_key_enabled");
    public static final RecipeTyped CLOSED_CAPTION_LANGUAGES = new StringSettingKey("closed_caption_languages");
    public static final RecipeTyped ACCESSORY_BATTERY_ENABELED = new StringSettingKey("accessory_battery_enabled");
    public static final RecipeTyped RESPONSE_COMPLEXITY_ENABLED = new StringSettingKey("response_complexity_enabled");
    public static final RecipeTyped PERMISSION_PRESENTATION_ENABLED = new StringSettingKey("permission_presentation_enabled");
    public static final RecipeTyped PHONE_OWNER_NAME = new StringSettingKey("phone_owner_name");
    /**
     * COMMON_PERMISSION_CALL_PHONE.getType() returns permission_call_phone, the same string as
     * PERMISSION_CALL_PHONE; the other permission keys follow the same pattern.
     */
    public static final RecipeTyped COMMON_PERMISSION_CALL_PHONE =
            new StringSettingKey(PERMISSION_CALL_PHONE);
    public static final RecipeTyped COMMON_PERMISSION_READ_PHONE_STATE =
            new StringSettingKey(PERMISSION_READ_PHONE_STATE);
    public static final RecipeTyped COMMON_PERMISSION_READ_CALL_LOG =
            new StringSettingKey(PERMISSION_READ_CALL_LOG);
    public static final RecipeTyped COMMON_PERMISSION_READ_CONTACTS =
            new StringSettingKey(PERMISSION_READ_CONTACTS);
    public static final RecipeTyped COMMON_PERMISSION_SEND_SMS =
            new StringSettingKey(PERMISSION_SEND_SMS);
    public static final RecipeTyped COMMON_PERMISSION_READ_SMS =
            new StringSettingKey(PERMISSION_READ_SMS);
    public static final RecipeTyped COMMON_PERMISSION_READ_EXTERNAL_STORAGE =
            new StringSettingKey(PERMISSION_READ_EXTERNAL_STORAGE);
    public static final RecipeTyped COMMON_PERMISSION_READ_CALENDAR =
            new StringSettingKey(PERMISSION_READ_CALENDAR);
    public static final RecipeTyped COMMON_PERMISSION_WRITE_CALENDAR =
            new StringSettingKey(PERMISSION_WRITE_CALENDAR);
    public static final RecipeTyped COMMON_PERMISSION_ACCESS_FINE_LOCATION =
            new StringSettingKey(PERMISSION_ACCESS_FINE_LOCATION);
    public static final RecipeTyped COMMON_PERMISSION_ACCESS_COARSE_LOCATION =
            new StringSettingKey(PERMISSION_ACCESS_COARSE_LOCATION);
    public static final RecipeTyped COMMON_PERMISSION_MUSIC_SERVICE =
            new StringSettingKey(PERMISSION_MUSIC_SERVICE);
}
