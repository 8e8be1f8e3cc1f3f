// Stand-in for the ad SDK com.solid.ad (not served): a native ad's content.
package com.solid.ad;

public class AdNative {
}
