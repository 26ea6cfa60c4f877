// Stand-in for the AppLovin ad SDK: the ad handed to listeners.
package com.applovin.mediation;

public class MaxAd {
}
