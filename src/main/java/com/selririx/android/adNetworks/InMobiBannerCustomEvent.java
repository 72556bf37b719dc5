/*
 * Declares an empty public class with no fields or methods.
 */
package com.selririx.android.adNetworks;

public class InMobiBannerCustomEvent{
}
