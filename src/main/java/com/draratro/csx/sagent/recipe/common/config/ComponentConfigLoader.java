/*
 * Loads a component configuration from an Android asset file through one shared instance. The
 * second dash-separated part of the file name selects the ComponentConfigId, which is handed to
 * the inherited getConfig together with an InputSource that opens the asset only when openStream
 * is called.
 */
package com.draratro.csx.sagent.recipe.common.config;

import android.content.Context;

import com.draratro.csx.sagent.fw.common.InputSource;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigMapper;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemList;

import java.io.IOException;
import java.io.InputStream;

/**
 * ComponentConfigのローダ
 *
 */
public class ComponentConfigLoader extends RecipeComponentConfigMapper {
	private static ComponentConfigLoader instance = new ComponentConfigLoader();

	public static synchronized ComponentConfigLoader getInstance() {
		return instance;
	}

	protected ComponentConfigId getComponentConfigIdFromFileName(String fileName) {
		// For "config-clock-x.json" the split gives [config, clock, x.json], so "clock" is looked
		// up; a name with no dash gives null.
		final String[] splited = fileName.split("-");
		if (splited.length > 1) {
			return ComponentConfigId.fromName(splited[1]);
		} else {
			return null;
		}
	}

	public ComponentConfigItemList loadFromAssets(final Context context, final String fileName) {
		final InputSource streamProvider = new InputSource() {
			@Override
			public InputStream openStream() {
				try {
					return context.getResources().getAssets().open(fileName);
				} catch (final IOException e) {
					// A missing or unreadable asset surfaces as an unchecked SAgentException with
					// COMPONENT_CONFIG_RESOURCE_NOT_FOUND instead of IOException.
					throw new SAgentException(SAgentErrorCode.COMPONENT_CONFIG_RESOURCE_NOT_FOUND, "no assets/" +
							fileName);
				}
			}
		};

		return getConfig(getComponentConfigIdFromFileName(fileName), streamProvider);
	}
}
