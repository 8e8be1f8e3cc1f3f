/*
 * Lists where an app came from, each with a report label; several sources share "U/A".
 */
package com.lorsatia.tbird.persistentStore.entity;

/**
 * Enumeration of app source.
 */
public enum AppSource
{
    Unknown("U/A"), System("System"), Oem("System OEM"), Store("U/A"), SideLoaded("Sideload"), Pseudo("U/A");
	
	public String label;
	
	AppSource(String label) {
		this.label = label;
	}
}
