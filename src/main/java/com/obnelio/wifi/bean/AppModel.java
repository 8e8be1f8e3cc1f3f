package com.obnelio.wifi.bean;

/**
 * An installed app, as the app lists show it.
 */
public class AppModel {

    /**
     * Every field is final, so a model never changes; a new selection state needs a new model.
     */
    private final String appName;
    private final String label;
    private final String packageName;
    private final int iconId;
    private final boolean selected;

    public AppModel(String appName, String label, String packageName, int iconId, boolean selected) {
        this.appName = appName;
        this.label = label;
        this.packageName = packageName;
        this.iconId = iconId;
        this.selected = selected;
    }

    public String getAppName() {
        return appName;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The icon's resource id in its own package. */
    public int getIconId() {
        return iconId;
    }

    public boolean isSelected() {
        return selected;
    }
}
