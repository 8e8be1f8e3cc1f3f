package com.lorsatia.tbird.core.apps.source;

import com.lorsatia.tbird.persistentStore.entity.AppSource;

/**
 * Receives where an installed package came from.
 */
public interface PackageCallback {
    /**
     * The install source; the installer's package and label come through the other setters.
     */
    void setSource(AppSource source);

    void setInstallerPackage(String installerPackage);

    void setInstallerLabel(String installerLabel);
}
