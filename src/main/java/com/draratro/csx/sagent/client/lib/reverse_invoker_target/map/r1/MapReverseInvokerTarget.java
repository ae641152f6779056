/*
 * Answers map requests with the device's last known position. For GET_LATITUDE_LONGITUDE it asks
 * the LocationManager for its best enabled provider under default Criteria and returns that
 * provider's last fix as latitude and longitude. When the manager, a provider or a fix is missing
 * it returns an empty output, unlike the null returned for any other command or input type. No age
 * or accuracy check is applied to the fix.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.map.r1;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.recipe.map.api.a2.MapLocationInfo;
import com.draratro.csx.sagent.recipe.map.reverse_invoker.r1.MapReverseInvokerInput;
import com.draratro.csx.sagent.recipe.map.reverse_invoker.r1.MapReverseInvokerOutput;

import java.util.Locale;

public class MapReverseInvokerTarget<DialogContext> extends ReverseInvokerTarget {
  private MapReverseInvokerOutput invokeMapRequest(final Context context,
      final MapReverseInvokerInput mapInput,
      final Locale currentLocale) {

    switch (mapInput.getCommandType()) {
    case GET_LATITUDE_LONGITUDE:
      final LocationManager locationManager =
          (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      if (locationManager == null) {
        return new MapReverseInvokerOutput();
      }

      final Criteria criteria = new Criteria();
      // The true flag limits the choice to enabled providers; a null result means none is enabled.
      final String provider = locationManager.getBestProvider(criteria, true);
      if (provider == null) {
        return new MapReverseInvokerOutput();
      }

      final Location location = locationManager.getLastKnownLocation(provider);
      if (location == null) {
        return new MapReverseInvokerOutput();
      }

      final double latitude = location.getLatitude();
      final double longitude = location.getLongitude();
      return new MapReverseInvokerOutput(new MapLocationInfo(latitude, longitude));

    default:
      break;
    }

    return null;
  }

  @Override
  public Object invoke(final Context context, final Object input, final Locale currentLocale) {

    if (input instanceof MapReverseInvokerInput) {
      return this.invokeMapRequest(context, (MapReverseInvokerInput) input, currentLocale);
    }
    return null;
  }
}
