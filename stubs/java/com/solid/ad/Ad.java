// Stand-in for the ad SDK com.solid.ad (not served): an ad that a request would deliver.
package com.solid.ad;

public class Ad {
}
