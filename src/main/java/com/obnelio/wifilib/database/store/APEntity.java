/*
 * Holds one row of the APENTITY table as a mutable object, with one private field per column and a
 * plain getter and setter for each. APEntityDao reads and writes it only through these accessors
 * and the full constructor. It builds new instances by passing cursor values in column order to
 * the 25-argument constructor, and it refills existing ones through the setters. BSSID serves as
 * the primary key. The four other String fields may be null, while every primitive field maps to a
 * NOT NULL column and defaults to zero or false.
 */
package com.obnelio.wifilib.database.store;

/**
 * Entity mapped to table APENTITY.
 */
public class APEntity {

    /**
     * Primary key of the row. APEntityDao binds it with no null check and the column is NOT NULL,
     * so it must be set before an insert or update.
     */
    private String BSSID;
    private String SSID;
    private int rssi;
    private int security;
    private int pskType;
    private String password;
    private String macAddress;
    private int networkId;
    /**
     * Kept as a 32-bit int. The DAO widens it to a long when binding and reads it back with
     * getInt, so the value round-trips unchanged.
     */
    private int ipAddress;
    private int linkSpeed;
    /**
     * This boolean and the others below are written as 1 or 0 and read back as true for any
     * nonzero value.
     */
    private boolean hidden;
    private boolean manualAdd;
    private double latitude;
    private double longitude;
    private String language;
    private boolean hasUpload;
    private long lastUploadTime;
    private boolean pwdOrValidHasModified;
    private long pwdOrValidModifiedTime;
    private long lastDownloadTime;
    private int apTag;
    private boolean isNewPasswordForEvent;
    private int category;
    private int localConnectCount;
    /**
     * An int rather than a boolean, so any integer value is stored and returned as it is.
     */
    private int isValid;

    /**
     * Leaves every String field null, every number 0 and every boolean false, so BSSID has to be
     * set before the object is persisted.
     */
    public APEntity() {
    }

    /**
     * Sets only the key and leaves every other field at its default.
     */
    public APEntity(String BSSID) {
        this.BSSID = BSSID;
    }

    /**
     * The argument order matches column positions 0 to 24, which readEntity relies on when it
     * passes cursor values by position. If parameters are reordered here without changing
     * readEntity, values land in the wrong fields. Swaps between two parameters of the same type
     * still compile, so nothing flags the mistake.
     */
    public APEntity(String BSSID, String SSID, int rssi, int security, int pskType, String password, String macAddress, int networkId, int ipAddress, int linkSpeed, boolean hidden, boolean manualAdd, double latitude, double longitude, String language, boolean hasUpload, long lastUploadTime, boolean pwdOrValidHasModified, long pwdOrValidModifiedTime, long lastDownloadTime, int apTag, boolean isNewPasswordForEvent, int category, int localConnectCount, int isValid) {
        this.BSSID = BSSID;
        this.SSID = SSID;
        this.rssi = rssi;
        this.security = security;
        this.pskType = pskType;
        this.password = password;
        this.macAddress = macAddress;
        this.networkId = networkId;
        this.ipAddress = ipAddress;
        this.linkSpeed = linkSpeed;
        this.hidden = hidden;
        this.manualAdd = manualAdd;
        this.latitude = latitude;
        this.longitude = longitude;
        this.language = language;
        this.hasUpload = hasUpload;
        this.lastUploadTime = lastUploadTime;
        this.pwdOrValidHasModified = pwdOrValidHasModified;
        this.pwdOrValidModifiedTime = pwdOrValidModifiedTime;
        this.lastDownloadTime = lastDownloadTime;
        this.apTag = apTag;
        this.isNewPasswordForEvent = isNewPasswordForEvent;
        this.category = category;
        this.localConnectCount = localConnectCount;
        this.isValid = isValid;
    }

    public String getBSSID() {
        return BSSID;
    }

    public void setBSSID(String BSSID) {
        this.BSSID = BSSID;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getSecurity() {
        return security;
    }

    public void setSecurity(int security) {
        this.security = security;
    }

    public int getPskType() {
        return pskType;
    }

    public void setPskType(int pskType) {
        this.pskType = pskType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public int getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(int ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getLinkSpeed() {
        return linkSpeed;
    }

    public void setLinkSpeed(int linkSpeed) {
        this.linkSpeed = linkSpeed;
    }

    /**
     * Named getHidden rather than isHidden. APEntityDao calls the get form for every boolean
     * field, so a rename of any of these accessors has to be made there as well.
     */
    public boolean getHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean getManualAdd() {
        return manualAdd;
    }

    public void setManualAdd(boolean manualAdd) {
        this.manualAdd = manualAdd;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean getHasUpload() {
        return hasUpload;
    }

    public void setHasUpload(boolean hasUpload) {
        this.hasUpload = hasUpload;
    }

    public long getLastUploadTime() {
        return lastUploadTime;
    }

    public void setLastUploadTime(long lastUploadTime) {
        this.lastUploadTime = lastUploadTime;
    }

    public boolean getPwdOrValidHasModified() {
        return pwdOrValidHasModified;
    }

    public void setPwdOrValidHasModified(boolean pwdOrValidHasModified) {
        this.pwdOrValidHasModified = pwdOrValidHasModified;
    }

    public long getPwdOrValidModifiedTime() {
        return pwdOrValidModifiedTime;
    }

    public void setPwdOrValidModifiedTime(long pwdOrValidModifiedTime) {
        this.pwdOrValidModifiedTime = pwdOrValidModifiedTime;
    }

    public long getLastDownloadTime() {
        return lastDownloadTime;
    }

    public void setLastDownloadTime(long lastDownloadTime) {
        this.lastDownloadTime = lastDownloadTime;
    }

    public int getApTag() {
        return apTag;
    }

    public void setApTag(int apTag) {
        this.apTag = apTag;
    }

    public boolean getIsNewPasswordForEvent() {
        return isNewPasswordForEvent;
    }

    public void setIsNewPasswordForEvent(boolean isNewPasswordForEvent) {
        this.isNewPasswordForEvent = isNewPasswordForEvent;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getLocalConnectCount() {
        return localConnectCount;
    }

    public void setLocalConnectCount(int localConnectCount) {
        this.localConnectCount = localConnectCount;
    }

    public int getIsValid() {
        return isValid;
    }

    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }

}
