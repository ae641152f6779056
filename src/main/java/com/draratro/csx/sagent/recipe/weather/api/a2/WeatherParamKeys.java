/*
 * Holds the weather component's parameter keys. Each key is a ComponentKeyImpl created once, when
 * the class loads, from the WEATHER id and a fixed name string. The final class exposes these as
 * shared static instances, used for the location id, the location name, the temperature type and
 * the service permission.
 */
package com.draratro.csx.sagent.recipe.weather.api.a2;

import com.draratro.csx.sagent.recipe.common.api.RecipeKeyable;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemId;
import com.draratro.csx.sagent.recipe.common.api.impl.ComponentKeyImpl;

public final class WeatherParamKeys {

	public static final RecipeKeyable locationIdParamKey = new ComponentKeyImpl(
	    RecipeComponentConfigItemId.WEATHER, "weather_location_id_param_key");

	public static final RecipeKeyable locationNameParamKey = new ComponentKeyImpl(
	    RecipeComponentConfigItemId.WEATHER, "weather_location_name_param_key");

	public static final RecipeKeyable temperatureTypeParamKey = new ComponentKeyImpl(
		    RecipeComponentConfigItemId.WEATHER, "weather_temperature_type_param_key");

	/**
	 * Unlike the other three names, this name string has no _param_key suffix.
	 */
	public static final RecipeKeyable permissionAccuweatherParamKey = new ComponentKeyImpl(
		    RecipeComponentConfigItemId.WEATHER, "weather_permission_accuweather");
}
