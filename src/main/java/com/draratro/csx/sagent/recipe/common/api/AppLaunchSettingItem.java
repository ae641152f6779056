/*
 * Describes one app-launch entry: a display name, the package and class that identify the app, the
 * launch keywords, and two flags for server origin and local edits. Static helpers convert single
 * items or lists to and from JSON through the SIMPLEJSON_1 character serializer, and substitute an
 * empty item or list when deserializing yields null. clone gives a copy with its own keyword list,
 * while the list getter and setter share the caller's list itself.
 */
package com.draratro.csx.sagent.recipe.common.api;

import com.google.common.reflect.TypeToken;
import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.fw.serialize.spi.StreamSerializer;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializers;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AppLaunchSettingItem implements Transportable, Serializable, Cloneable {

	/**
	 * アプリ操作の表示名
	 */
	private String mDispName;

	/**
	 * アプリのパッケージ名
	 */
	private String mPackageName;

	/**
	 * アプリのクラス名
	 */
	private String mClassName;

	/**
	 * The add, remove and clear methods change this list in place, so it must be non-null and
	 * mutable when they run.
	 */
	private List<String> mLaunchKeywords;

	/**
	 * サーバ設定かローカル設定か
	 */
	private boolean mServerSetting;

	/**
	 * 操作して新たに編集が行われたもの
	 */
	private boolean mModified;

	/**
	 * Uses empty strings rather than nulls, so equalsApplication on a default item does not throw.
	 */
	public AppLaunchSettingItem() {
		this("", "", "", new ArrayList<String>(), false, false);
	}

	public AppLaunchSettingItem(String aDispName, String aPackageName, String aClassName) {
		this(aDispName, aPackageName, aClassName, new ArrayList<String>(), false, false);
	}

	public AppLaunchSettingItem(String aDispName, String aPackageName, String aClassName,
			List<String> aLaunchKeywords, boolean aServerSetting, boolean aModified) {
		this.mDispName = aDispName;
		this.mPackageName = aPackageName;
		this.mClassName = aClassName;
		// The list is stored as given, not copied, so later changes by the caller show up in this
		// item.
		this.mLaunchKeywords = aLaunchKeywords;
		this.mServerSetting = aServerSetting;
		this.mModified = aModified;
	}

	public static AppLaunchSettingItem fromJsonStringToItem(final String aJSONString) {
		final StreamSerializer serializer =
				SAgentSerializers.createCharacterBasedSerializer(SerializationFormat.SIMPLEJSON_1);
		final AppLaunchSettingItem result = serializer.deserialize(aJSONString, AppLaunchSettingItem.class);
		// A null result from the serializer becomes a default item, so this method does not return
		// null.
		return result != null ? result : new AppLaunchSettingItem();
	}

	public static List<AppLaunchSettingItem> fromJsonStringToList(final String aJSONString) {
		final StreamSerializer serializer =
				SAgentSerializers.createCharacterBasedSerializer(SerializationFormat.SIMPLEJSON_1);
		// A TypeToken captures the generic List<AppLaunchSettingItem> type, which a class literal
		// cannot express, so the elements are deserialized as items.
		Type listType = new TypeToken<List<AppLaunchSettingItem>>() {
		}.getType();
		List<AppLaunchSettingItem> result = (List<AppLaunchSettingItem>) serializer.deserialize(aJSONString, listType);
		return result != null ? result : new ArrayList<>();
	}

	/**
	 * Takes any object, so single items and lists serialize alike.
	 */
	public static String toJsonString(final Object obj) {
		final StreamSerializer serializer =
				SAgentSerializers.createCharacterBasedSerializer(SerializationFormat.SIMPLEJSON_1);

		return serializer.serializeToString(obj);
	}

	public void addAllLaunchKeywords(List<String> keywords) {
		mLaunchKeywords.addAll(keywords);
	}

	public void addLaunchKeywords(String keyword) {
		mLaunchKeywords.add(keyword);
	}

	public void clearLaunchKeywords() {
		mLaunchKeywords.clear();
	}

	@Override
	public AppLaunchSettingItem clone() {
		try {
			// super.clone copies the fields shallowly. The lines below then replace the strings
			// and build a new keyword list, so editing the clone's keywords leaves this item
			// unchanged.
			AppLaunchSettingItem clone = getClass().cast(super.clone());
			clone.mDispName = mDispName != null ? new String(mDispName) : null;
			clone.mPackageName = (mPackageName != null) ? new String(mPackageName) : null;
			clone.mClassName = (mClassName != null) ? new String(mClassName) : null;
			// A null keyword list stays null in the clone, because the shallow copy already holds
			// that null.
			if (mLaunchKeywords != null) {
				clone.mLaunchKeywords = new ArrayList<String>();
				for (String keyword : mLaunchKeywords) {
					clone.addLaunchKeywords(new String(keyword));
				}
			}
			clone.mServerSetting = mServerSetting;
			clone.mModified = mModified;
			return clone;
		} catch (CloneNotSupportedException e) {
			// Rethrown unchecked so that clone declares no checked exception.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Two entries count as the same app when both package and class names match; the display name,
	 * keywords and flags are ignored.
	 */
	public boolean equalsApplication(AppLaunchSettingItem aAppLaunchSettingItem) {
		if (aAppLaunchSettingItem == null) {
			return false;
		}

		// This item's package and class names must be non-null or equals throws. A null name in
		// the argument just gives false.
		if (!mPackageName.equals(aAppLaunchSettingItem.mPackageName)) {
			return false;
		}

		if (!mClassName.equals(aAppLaunchSettingItem.mClassName)) {
			return false;
		}

		return true;
	}

	public String getClassName() {
		return mClassName;
	}

	public String getDispName() {
		return mDispName;
	}

	/**
	 * Returns the live list, so changes made by the caller alter this item.
	 */
	public List<String> getLaunchKeywords() {
		return mLaunchKeywords;
	}

	public boolean getModified() {
		return mModified;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public boolean getServerSetting() {
		return mServerSetting;
	}

	public void removeLaunchKeywords(String keyword) {
		mLaunchKeywords.remove(keyword);
	}

	public void setClassName(String aClassName) {
		this.mClassName = aClassName;
	}

	public void setDispName(String aDispName) {
		this.mDispName = aDispName;
	}

	public void setLaunchKeywords(List<String> aLaunchKeywords) {
		this.mLaunchKeywords = aLaunchKeywords;
	}

	public void setModified(boolean aModified) {
		this.mModified = aModified;
	}

	public void setPackageName(String aPackageName) {
		this.mPackageName = aPackageName;
	}

	public void setServerSetting(boolean aSettings) {
		this.mServerSetting = aSettings;
	}

}
