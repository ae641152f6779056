/*
 * Holds an app's display name, package name and class name, with static helpers that convert an
 * item to and from SIMPLEJSON_1 text through the framework's character-based serializer. The
 * fields are set only by the constructors, because there are no setters.
 */
package com.draratro.csx.sagent.recipe.applaunch.presentation.p1.container;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializers;
import com.draratro.csx.sagent.fw.serialize.SerializationFormat;

import java.io.Serializable;

public final class AppLaunchItem implements Transportable, Serializable {
	private String mDispName;
	private String mPackageName;
	private String mClassName;

	/**
	 * デフォルトコンストラクタ
	 */
	public AppLaunchItem() {
		// The no-argument constructor uses empty strings, so an item built this way never returns
		// null from its getters.
		this.mDispName    = "";
		this.mPackageName = "";
		this.mClassName   = "";
	}

	public AppLaunchItem(String dispName, String packageName, String className){
		this.mDispName = dispName;
		this.mClassName = className;
		this.mPackageName = packageName;
	}

  public static AppLaunchItem fromJsonString(String json) {
  	AppLaunchItem appLaunchItem = SAgentSerializers.createCharacterBasedSerializer(
  									SerializationFormat.SIMPLEJSON_1)
                            .deserialize(json, AppLaunchItem.class);
    // If deserialization yields null, an empty-string item is returned instead, so this method
    // does not return null.
    if (appLaunchItem == null) {
    	appLaunchItem = new AppLaunchItem();
    }

    return appLaunchItem;
  }

  /**
   * Takes any Object but serializes it with AppLaunchItem as its declared type.
   */
  public static String toJsonString(final Object obj) {
  	final String json = SAgentSerializers.createCharacterBasedSerializer(
  								SerializationFormat.SIMPLEJSON_1)
                            .serializeWithType(obj, AppLaunchItem.class);

    return json;
  }

	public String getClassName() {
	  return mClassName;
	}
	public String getDispName() {
	  return mDispName;
	}
	public String getPackageName() {
	  return mPackageName;
	}
}
