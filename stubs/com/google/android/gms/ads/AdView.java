// Stand-in for the ad service's banner view (not served, not rebuilt): the app only names the type.
package com.google.android.gms.ads;

public class AdView
{
}
