/*
 * Maps an app, identified by package name and uid, to the app table. Equality uses the database
 * id, but falls back to natural fields when either side has not been stored.
 */
package com.lorsatia.tbird.persistentStore.entity;

import com.lorsatia.tbird.persistentStore.annotation.Column;
import com.lorsatia.tbird.persistentStore.annotation.Table;

/**
 * This class represents table App
 *
 */
@Table(value = "app")
public class AppInfo
{
    @Column(name = "id", primaryKey = true)
    public int id;
    @Column(name = "package_name")
    public String packageName;
    @Column(name = "uid")
    public int uid;
    @Column(name = "display_name")
    public String displayName;
    @Column(name = "is_launcher")
    private boolean isLauncher;

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        if(o != null && o instanceof AppInfo)
        {
            AppInfo ai = (AppInfo)o;
            // An id of 0 marks a row not yet stored, so matching uses package name, uid and
            // launcher flag, and the display name is ignored.
            if (this.id == 0 || ai.id == 0)
            {
                result = this.packageName.equals(ai.packageName) && this.uid == ai.uid && this.isLauncher == ai.isLauncher;
            }
            else
            {
                result = this.id == ai.id;
            }

        }
        return result;
    }

}
