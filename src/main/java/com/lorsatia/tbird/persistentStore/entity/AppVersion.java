/*
 * Describes one installed version of an app as a row of app_version, keyed to its app row. Package
 * inspection code fills the source and installer fields through the PackageCallback setters.
 * Versions sort by localized display name. Two versions are equal by id when both are stored, and
 * otherwise by the composite key from toKey.
 */
package com.lorsatia.tbird.persistentStore.entity;

import com.lorsatia.tbird.core.apps.source.PackageCallback;
import com.lorsatia.tbird.util.FormatUtil;
import com.lorsatia.tbird.persistentStore.annotation.Column;
import com.lorsatia.tbird.persistentStore.annotation.Table;
import com.lorsatia.tbird.persistentStore.mapping.DataType;

/**
 * This class represents table AppVersion
 *
 */
@Table(value = "app_version")
public class AppVersion implements Comparable, PackageCallback
{
    @Column(name = "id", primaryKey = true)
    public int id;

    @Column(name = "app_id", foreignKey = true)
    public AppInfo app;

    @Column(name = "locale")
    public String locale;

    @Column(name = "localized_display_name")
    public String localizedDisplayName;

    @Column(name = "version_string")
    public String versionString;

    @Column(name = "installer_package", nullable = true)
    public String installerPackage;

    @Column(name = "installer_localized_display_name", nullable = true)
    public String installerLocalizedDisplayName;

    /**
     * Stored as an integer column and defaults to Unknown, so toKey can read its ordinal on a
     * fresh object.
     */
    @Column(name = "market_type", type = DataType.INTEGER)
    public AppSource marketType = AppSource.Unknown;

    @Override
    public int compareTo(Object o)
    {
        AppVersion av = (AppVersion)o;
        // Compares names ignoring case; a null argument returns -1, placing this version first.
        return av != null ? this.localizedDisplayName.compareToIgnoreCase(av.localizedDisplayName) : -1;
    }

    @Override
    public final void setSource(AppSource source) {
        this.marketType = source;
    }

    @Override
    public final void setInstallerPackage(String installerPackage) {
        this.installerPackage = installerPackage;
    }

    @Override
    public final void setInstallerLabel(String installerLabel) {
        this.installerLocalizedDisplayName = installerLabel;
    }

    /**
     * Joins the identifying fields with '|'. For example, package a.b, version 1.0, locale en,
     * name Foo, source Store and installer x.y give "a.b|1.0|en|Foo|3|x.y". app must be set, since
     * its package name is read.
     */
    public final String toKey() {
        return FormatUtil.format("%s|%s|%s|%s|%d|%s",
                this.app.packageName,
                this.versionString,
                this.locale,
                this.localizedDisplayName,
                this.marketType.ordinal(),
                this.installerPackage
                );
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if(o != null && o instanceof AppVersion)
        {
            AppVersion av = (AppVersion)o;
            // If both IDs exist then we compare ids
            // Otherwise compare keys
            if (this.id != 0 && av.id != 0)
            {
                result = this.id == av.id;
            }
            else
            {
                result = this.toKey().equals(av.toKey());
            }
        }
        return result;
    }

}
