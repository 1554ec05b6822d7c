// Stand-in for the ad service's publisher banner (not served, not rebuilt): the app only names the type.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdView
{
}
