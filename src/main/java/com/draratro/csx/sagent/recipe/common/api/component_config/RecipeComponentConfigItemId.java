/*
 * Defines a fixed set of recipe component config item ids as shared singletons, each pairing a
 * lowercase code with a hand-assigned ordinal, and publishes them to
 * RecipeComponentConfigItemIdHolder. Java runs static initializers top to bottom, so the constants
 * are built in source order. Each constructor call registers its new id in sCodeToId under its
 * code. The static block then hands COMMON, DEFAULT and that same map to the holder. Code that
 * reads the holder sees these ids only after this class has been loaded, and the order of the
 * declarations below must be kept.
 */
package com.draratro.csx.sagent.recipe.common.api.component_config;

import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class RecipeComponentConfigItemId extends ComponentConfigItemId {

    /**
     * Map from machine-readable code to id, preserving insertion order.
     */
    protected static final Map<String, ComponentConfigItemId> sCodeToId =
            new LinkedHashMap<String, ComponentConfigItemId>();

    /**
     * The ordinal.
     */
    @Deprecated
    private int mOrdinal;

    /**
     * COMMON and DEFAULT are also handed to the holder on their own, apart from the map, by
     * initialize().
     */
    public static final ComponentConfigItemId COMMON = new RecipeComponentConfigItemId("common", 1);

    public static final ComponentConfigItemId DEFAULT = new RecipeComponentConfigItemId("default", 2);

    public static final ComponentConfigItemId MESSAGE = new RecipeComponentConfigItemId(
            "message", 3);

    public static final ComponentConfigItemId CAMERAEX = new RecipeComponentConfigItemId(
            "cameraex", 4);

    public static final ComponentConfigItemId PHONE = new RecipeComponentConfigItemId(
            "phone", 5);

    public static final ComponentConfigItemId SNS = new RecipeComponentConfigItemId(
            "sns", 6);

    public static final ComponentConfigItemId APPLAUNCH = new RecipeComponentConfigItemId(
            "applaunch", 7);

    public static final ComponentConfigItemId WEBSEARCH = new RecipeComponentConfigItemId(
            "websearch", 8);

    public static final ComponentConfigItemId ALBUM = new RecipeComponentConfigItemId(
            "album", 9);

    public static final ComponentConfigItemId COMMUNICATION = new RecipeComponentConfigItemId(
            "communication", 10);

    public static final ComponentConfigItemId MPLAYER = new RecipeComponentConfigItemId(
            "mplayer", 11);

    public static final ComponentConfigItemId TRAIN = new RecipeComponentConfigItemId(
            "train", 12);

    public static final ComponentConfigItemId SHIRITORI = new RecipeComponentConfigItemId(
            "shiritori", 13);

    public static final ComponentConfigItemId TEST = new RecipeComponentConfigItemId(
            "test", 14);

    public static final ComponentConfigItemId TEST2 = new RecipeComponentConfigItemId(
            "test2", 15);

    public static final ComponentConfigItemId TEST3 = new RecipeComponentConfigItemId(
            "test3", 16);

    public static final ComponentConfigItemId SCHEDULE = new RecipeComponentConfigItemId(
            "schedule", 17);

    public static final ComponentConfigItemId TVS = new RecipeComponentConfigItemId(
            "tvs", 18);

    public static final ComponentConfigItemId WEATHER = new RecipeComponentConfigItemId(
            "weather", 19);

    public static final ComponentConfigItemId GREETING = new RecipeComponentConfigItemId(
            "greeting", 20);

    public static final ComponentConfigItemId MAP = new RecipeComponentConfigItemId(
            "map", 21);

    public static final ComponentConfigItemId CLOCK = new RecipeComponentConfigItemId(
            "clock", 22);

    public static final ComponentConfigItemId BATTERYCHECK = new RecipeComponentConfigItemId(
            "batterycheck", 23);

    public static final ComponentConfigItemId FINDPHONE = new RecipeComponentConfigItemId(
            "findphone", 24);

    public static final ComponentConfigItemId HELP = new RecipeComponentConfigItemId(
            "help", 25);

    // 26,27 is unassigned
    public static final ComponentConfigItemId ADDRESSBOOK = new RecipeComponentConfigItemId(
            "addressbook", 28);

    public static final ComponentConfigItemId TODO = new RecipeComponentConfigItemId(
            "todo", 29);

    public static final ComponentConfigItemId DEVICECONTROL = new RecipeComponentConfigItemId(
            "devicecontrol", 30);

    public static final ComponentConfigItemId NEWS = new RecipeComponentConfigItemId(
            "news", 31);

    public static final ComponentConfigItemId MEMO = new RecipeComponentConfigItemId(
            "memo", 32);

    public static final ComponentConfigItemId AREAGUIDE = new RecipeComponentConfigItemId(
            "areaguide", 33);

    public static final ComponentConfigItemId FORTUNE = new RecipeComponentConfigItemId(
            "fortune", 34);

    public static final ComponentConfigItemId TAXI = new RecipeComponentConfigItemId(
            "taxi", 35);

    public static final ComponentConfigItemId STOCKINFO = new RecipeComponentConfigItemId(
            "stockinfo", 36);

    public static final ComponentConfigItemId VOICEMESSAGE = new RecipeComponentConfigItemId(
            "voicemessage", 37);

    public static final ComponentConfigItemId VIDEOCHAT = new RecipeComponentConfigItemId(
            "videochat", 38);

    public static final ComponentConfigItemId CYCLING = new RecipeComponentConfigItemId(
            "cycling", 39);

    public static final ComponentConfigItemId ROADINFO = new RecipeComponentConfigItemId(
            "roadinfo", 40);

    public static final ComponentConfigItemId FOOD = new RecipeComponentConfigItemId(
            "food", 41);

    public static final ComponentConfigItemId GARDEN = new RecipeComponentConfigItemId(
            "garden", 42);

    public static final ComponentConfigItemId RUNNING = new RecipeComponentConfigItemId(
            "running", 43);

    public static final ComponentConfigItemId FAMILY = new RecipeComponentConfigItemId(
            "family", 44);

    public static final ComponentConfigItemId KAMISHIBAI = new RecipeComponentConfigItemId(
            "kamishibai", 45);

    public static final ComponentConfigItemId URANAI = new RecipeComponentConfigItemId(
            "uranai", 46);

    public static final ComponentConfigItemId MORNING = new RecipeComponentConfigItemId(
            "morning", 47);

    public static final ComponentConfigItemId QUIZ = new RecipeComponentConfigItemId(
            "quiz", 48);

    public static final ComponentConfigItemId PROJECTOR = new RecipeComponentConfigItemId(
            "projector", 49);

    public static final ComponentConfigItemId ALARMEVENT = new RecipeComponentConfigItemId(
            "alarmevent", 50);

    public static final ComponentConfigItemId OOYEVENT = new RecipeComponentConfigItemId(
            "ooyevent", 51);

    public static final ComponentConfigItemId OOYGREETING = new RecipeComponentConfigItemId(
            "ooygreeting", 52);

    public static final ComponentConfigItemId OOY = new RecipeComponentConfigItemId(
            "ooy", 53);

    public static final ComponentConfigItemId NOTIFICATION = new RecipeComponentConfigItemId(
            "notification", 54);

    public static final ComponentConfigItemId KNOWLEDGE = new RecipeComponentConfigItemId(
            "knowledge", 55);

    public static final ComponentConfigItemId SUMMARYINFO = new RecipeComponentConfigItemId(
            "summaryinfo", 56);

    public static final ComponentConfigItemId ASUNAGREETING = new RecipeComponentConfigItemId(
            "asunagreeting", 57);

    public static final ComponentConfigItemId SKYPE = new RecipeComponentConfigItemId(
            "skype", 58);

    public static final ComponentConfigItemId SHOP = new RecipeComponentConfigItemId(
            "shop", 59);

    public static final ComponentConfigItemId MEGUMIGREETING = new RecipeComponentConfigItemId(
            "megumigreeting", 60);

    /**
     * From here the ordinals jump to 1000 and then to 2000, so an ordinal cannot be used as an
     * index into the declaration order or as an array size.
     */
    public static final ComponentConfigItemId OOYLIKO = new RecipeComponentConfigItemId(
            "ooyliko", 1000);

    public static final ComponentConfigItemId OOYKMEGUMI = new RecipeComponentConfigItemId(
            "ooykmegumi", 1001);

    public static final ComponentConfigItemId CAFE = new RecipeComponentConfigItemId(
            "cafe", 2000);

    public static final ComponentConfigItemId CAFEMESSAGE = new RecipeComponentConfigItemId(
            "cafemessage", 2001);

    public static final ComponentConfigItemId CAFEGREETING = new RecipeComponentConfigItemId(
            "cafegreeting", 2002);

    public static final ComponentConfigItemId CAFEWATSON = new RecipeComponentConfigItemId(
            "cafewatson", 2003);

    public static final ComponentConfigItemId CAFEASSIST = new RecipeComponentConfigItemId(
            "cafeassist", 2004);

    // 定数定義の後でHolderに登録する
    static {
        // Must stay after every constant. By this point all of them have been constructed and put
        // into sCodeToId. A block placed earlier would pass null for COMMON and DEFAULT and fail
        // the holder's null checks.
        initialize();
    }

    /**
     * Instantiates a new recipe component config item id.
     *
     * @param code the code
     * @param ordinal
     */
    private RecipeComponentConfigItemId(final String code, final int ordinal) {
        super(code);
        // Registration happens inside the constructor, so no id exists without a map entry. The
        // holder keeps a reference to this same map, not a copy.
        sCodeToId.put(code, this);
        mOrdinal = ordinal;
    }

    /**
     * COMMON, DEFAULTとコード対応表をRecipeComponentConfigItemIdHolderに登録する.
     */
    public static void initialize() {
        // Can be called again. It re-registers the same COMMON, DEFAULT and map, replacing
        // whatever another caller of initializeIds had stored in the holder.
        RecipeComponentConfigItemIdHolder.initializeIds(COMMON, DEFAULT, sCodeToId);
    }

    @Override
    @Deprecated
    public int ordinal() {
        // Returns the hand-assigned number, not the declaration position; for example, ADDRESSBOOK
        // gives 28 although it is only the 26th constant declared.
        return mOrdinal;
    }

    @Override
    public String toString() {
        // Uses Locale.US so the uppercase form does not depend on the default locale, whose case
        // rules can map letters such as i differently; for example, cafewatson gives CAFEWATSON.
        // The holder's debug log prints ids in this form.
        return super.getCode().toUpperCase(Locale.US);
    }

}
