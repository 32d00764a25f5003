// Stand-in for the AdMob SDK's banner sizes: an ad service, not rebuilt.
package com.google.ads;

public final class AdSize {

    /** A 320 x 50 dp banner; the stand-in banner takes its height. */
    public static final AdSize BANNER = new AdSize(50);

    /**
     * Only the height is held, unlike the SDK's AdSize, which also has a width.
     */
    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
