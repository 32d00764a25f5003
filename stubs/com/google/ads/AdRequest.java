// Stand-in for the AdMob SDK's ad request: an ad service, not rebuilt. It carries nothing.
package com.google.ads;

public class AdRequest {
}
