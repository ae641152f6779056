/*
 * Stores the user's mapping from spoken utterances to app packages and resolves an utterance to a
 * package. The mapping is a list of string rows, one per app slot: cell 0 holds the package name
 * and cells 1 to MAX_UTTRANCE_NUM hold utterances. The table is round-tripped through JSON with
 * fromJsonStringToItem and toJsonString. utteranceTarget2Package searches those rows first and
 * then falls back to the labels of installed launcher activities.
 */
package jp.co.draratro.agent.client.model.recipe.applaunch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.common.reflect.TypeToken;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializers;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for application name and package name setting
 */
public class AppLunchNamePackage {
    private static class AppData {
        String pname;
        String label;
    }

    /**
     * These constants size the default table: 3 rows of 3 + 1 = 4 cells each.
     */
    private final int MAX_APP_NUM = 3;
    private final int MAX_UTTRANCE_NUM = 3;
    /**
     * Rows made by the constructor start with every cell null.
     */
    private List<String[]> mPackageAndAppNameList = new ArrayList<String[]>();
    public AppLunchNamePackage(){
        for(int i = 0; i < MAX_APP_NUM; i++){
            // MAX_UTTRANCE_NUM + 1, for package name column in addition to utterance
            String[] string = new String[MAX_UTTRANCE_NUM + 1];
            mPackageAndAppNameList.add(string);
        }
    }
    public void fromJsonStringToItem(String str) {
        Type type = new TypeToken<List<String[]>>() {
        }.getType();
        // Replaces the whole table with the deserialized list, whose row count and row lengths
        // come from the JSON rather than from the constants.
        mPackageAndAppNameList = (List<String[]>) SAgentSerializers
                .createCharacterBasedSerializer(SerializationFormat.SIMPLEJSON_1)
                .deserialize(str, type);
        // When deserialization yields null, a default table of the same shape as the constructor's
        // is rebuilt.
        if ( mPackageAndAppNameList == null) {
            mPackageAndAppNameList = new ArrayList<String[]>();
            for(int i = 0; i < MAX_APP_NUM; i++){
                // MAX_UTTRANCE_NUM + 1, for package name column in addition to utterance
                String[] string = new String[MAX_UTTRANCE_NUM + 1];
                mPackageAndAppNameList.add(string);
            }
        }
    }

    /**
     * Returns one entry per activity found by a MAIN/LAUNCHER query, pairing its application
     * package with its loaded display label; a null context gives an empty list.
     */
    public List<AppData> getInstalledAppData(Context mContext) {
        List<AppData> mAppData = new ArrayList<AppData>();
        List<String> mAppNames = new ArrayList<String>();

        if(mContext == null)
            return mAppData;

        String pkgName;
        AppData mTmpAppData;
        PackageManager manager = mContext.getPackageManager();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> availableActivities = manager.queryIntentActivities(i, 0);
        for(ResolveInfo ri:availableActivities) {
            pkgName = ri.activityInfo.applicationInfo.packageName;
            if (mAppNames.contains(pkgName)) {
                continue;
            }
            mTmpAppData = new AppData();
            mTmpAppData.label = ri.loadLabel(manager).toString();
            mTmpAppData.pname = pkgName;
            mAppData.add(mTmpAppData);
        }
        return mAppData;
    }

    /**
     * number is 1-based, so getPackageName(1) reads row 0, cell 0; numbers above MAX_APP_NUM and
     * null rows give null.
     */
    public String getPackageName(int number){
        if(number > MAX_APP_NUM){
            return null;
        }
        if( mPackageAndAppNameList.get(number-1) == null){
            return null;
        }
        return mPackageAndAppNameList.get(number-1)[0];
    }

    /**
     * number is a 1-based row, while appNumber picks the cell directly, so appNumber 0 returns the
     * package cell and 1 to 3 return utterances; getUtterance(2, 1) reads row 1, cell 1.
     */
    public String getUtterance(int number, int appNumber){
        if(number > MAX_APP_NUM){
            return null;
        }
        if( appNumber > MAX_UTTRANCE_NUM){
            return null;
        }
        if( mPackageAndAppNameList.get(number-1) == null){
            return null;
        }
        return mPackageAndAppNameList.get(number-1)[appNumber];
    }

    /**
     * Unlike the getters, target indexes the row directly from 0. The row is copied into a fresh
     * array before cell 0 is replaced, so the other cells keep their values.
     */
    public void set(String name, int target){
        String[] utterance;
        if(target > MAX_APP_NUM){
            return;
        }
        utterance = new String[MAX_UTTRANCE_NUM+1];
        for(int i = 0; i < mPackageAndAppNameList.get(target).length; i++){
            utterance[i] = mPackageAndAppNameList.get(target)[i];
        }
        utterance[0] = name;
        mPackageAndAppNameList.set(target, utterance);
    }

    /**
     * utteranceNum counts from 0 and is shifted one past the package cell, so set(name, 0, 1)
     * writes row 1, cell 1 and keeps the rest of that row.
     */
    public void set(String name, int utteranceNum, int target){
        String[] utterance;
        if(target > MAX_APP_NUM){
            return;
        }
        if(utteranceNum > MAX_UTTRANCE_NUM){
            return;
        }
        utterance = new String[MAX_UTTRANCE_NUM+1];
        for(int i = 0; i < mPackageAndAppNameList.get(target).length; i++){
            utterance[i] = mPackageAndAppNameList.get(target)[i];
        }
        utterance[utteranceNum+1] = name;
        mPackageAndAppNameList.set(target, utterance);
    }

    /**
     * Builds the row from scratch: cell 0 gets name, and the first MAX_UTTRANCE_NUM entries of utt
     * fill cells 1 to 3. Extra entries are dropped and missing ones stay null.
     */
    public void set(String name, String[] utt, int target){
        String[] utterance;
        if(target > MAX_APP_NUM){
            return;
        }
        utterance = new String[MAX_UTTRANCE_NUM+1];
        utterance[0] = name;
        int i = 0;
        for(String uter:utt){
            if(i >= MAX_UTTRANCE_NUM) break;
            // Add 1 for utterance, 0 cell is for package name
            utterance[i+1] = uter;
            i++;
        }
        mPackageAndAppNameList.set(target, utterance);
    }

    public String toJsonString() {
        return SAgentSerializers.createCharacterBasedSerializer(SerializationFormat.SIMPLEJSON_1)
                .serializeToString(mPackageAndAppNameList);
    }

    public String utteranceTarget2Package(String target, Context context){
        if(mPackageAndAppNameList == null){
            return null;
        }
        // User setting utterance ?
        for (String[] item : mPackageAndAppNameList){
            for(String utter : item){
                if(target.equalsIgnoreCase(utter)){
                    return item[0];
                }
                // ignore space
                if((utter != null) && (target.equalsIgnoreCase(utter.trim()))){
                    return item[0];
                }
            }
        }

        // Does package exist ??
        List<AppData> mAppData = getInstalledAppData(context);
        for (AppData item : mAppData){
            if(target.equalsIgnoreCase(item.label)){
                return item.pname;
            }
            // ignore space
            if((item.label != null) && (target.equalsIgnoreCase(item.label.trim()))){
                return item.pname;
            }
        }
        // Returns null when neither the stored table nor the installed labels match.
        return null;
    }
}
