// Stand-in for the AppLovin ad SDK: an ad error (the stand-in's ads never fail).
package com.applovin.mediation;

/**
 * Declares no methods, unlike the SDK's getCode and getMessage.
 */
public interface MaxError {
}
