/*
 * Declares an interface with no members, so implementing it requires nothing.
 */
package com.obnelio.wifi.map.inter;

public interface IMapDataHelper {}
