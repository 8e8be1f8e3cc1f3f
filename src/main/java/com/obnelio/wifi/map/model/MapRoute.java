/*
 * Declares a class with no fields or methods, so instances carry no data.
 */
package com.obnelio.wifi.map.model;

public class MapRoute {
}
