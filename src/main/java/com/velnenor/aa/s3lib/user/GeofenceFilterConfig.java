/*
 * Gives the base geofence filter a fixed parameter array, a fixed version string and low-latency
 * mode switched on. The base class receives the Context unchanged.
 */
package com.velnenor.aa.s3lib.user;

import android.content.Context;

public class GeofenceFilterConfig extends com.velnenor.aa.s3lib.i.GeofenceFilterConfig {
  public GeofenceFilterConfig(Context context) {
    super(context);
  }

  @Override
  public double[] geofenceFilterParameters() {
    // A new array of 82 values is built on every call, so a caller that edits its copy does not
    // change what later callers get. Each literal carries an f suffix, so it is a float that is
    // widened into the double array and keeps only float precision.
    return new double[]{
        .2430905998f, .3490156829f, .6858502626f, .8516812921f, .8123444319f, .1403592229f,
        .2426374555f, -.05883137137f, -.06368789077f, .3408261836f, .6591807604f, .36815187335f,
        .4851733446f, .5250055194f, .002935111523f, .1303009093f, .00820442848f, .3631114066f,
        .6543618441f, 1.067771077f, .08465836942f, .5304008126f, .1582525522f, .5022603273f,
        .6135023832f, .3430976868f, .1911704391f, .5614182949f, .3953511417f, .5882095099f,
        .9216168523f, .6786009669f, .3142885864f, .5197554231f, .49995792f, .7536038161f,
        .6953666210f, .2480101883f, .2777565122f, .5204344392f, .6754473448f, .8549096584f,
        .3160526156f, .3322968781f, .5398074389f, .4483870268f, .4471491575f, .5062937140f,
        .3934745193f, .4410514832f, .6678696871f, .5151450634f, .5466057062f, .6643399f,
        .9450626373f, .9190220237f, .5809329748f, .4966263473f, .6026085019f, .2581551671f,
        .6259946823f, .2960602939f, .4000690281f, .397704542f, .3585896194f, .6187241674f,
        .2843693197f, .6199468971f, .1766704917f, .04132990167f, .05148177594f, .5791395903f,
        .9672911763f, .2043249011f, .1436509490f, .8695752025f, .000719291158f, .361659318f,
        .0933310539f, .7161035538f, .2833585143f, .6422191858f
    };
  }

  @Override
  public String geofenceFilterVersion() {
    // Constant version identifier returned alongside the parameter array.
    return "20180313";
  }

  @Override
  public boolean lowLatencyMode() {
    return true;
  }
}
