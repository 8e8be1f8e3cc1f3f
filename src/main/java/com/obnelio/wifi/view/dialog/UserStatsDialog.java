/*
 * Prompts the user to grant usage-access permission and opens the system settings screen for it.
 * canShow allows the prompt only on Android 5.0 and up, and only when some activity handles the
 * usage-access settings action. It also requires the usage stats query to come back empty and more
 * than fifteen minutes to have passed since a dialog was last constructed. Each construction
 * stores the current time, and that interval is measured from it. Confirming launches the settings
 * screen through the application context, and a failure there sets the accessLock preference.
 */
package com.obnelio.wifi.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnelio.commonlib.tools.GlobalContext;
import com.obnelio.commonlib.tools.L;
import com.obnelio.commonlib.tools.PreferenceHelper;

import java.util.List;

import pro.freewifi.password.R;

public class UserStatsDialog extends Dialog {
    private static String user_stas_dialog_show_times = "user_stas_dialog_show_times";
    private static String user_stas_dialog_last_time = "user_stas_dialog_last_time";
    private TextView negativeButton;
    private TextView positiveButton;

    public UserStatsDialog(Context context) {
        super(context, R.style.ew);
        setCustomDialog();
        // Recorded when the dialog is constructed, not when it is shown, so creating the dialog
        // restarts the canShow interval even if it is never displayed.
        PreferenceHelper.setLong(user_stas_dialog_last_time, System.currentTimeMillis());
    }

    private void setCustomDialog()
    {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.bv, null);
        positiveButton = (TextView)view.findViewById(R.id.kr);
        negativeButton = (TextView)view.findViewById(R.id.kq);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAppDetailSettingIntent();
                dismiss();

            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });
        super.setContentView(view);

    }

    public static boolean canShow(Context context)
    {
        // 仅Android5.0及以上有效
        L.d("canShow");
        boolean result = false;
        // UsageStatsManager and the usage-access settings action need API 21, so older versions
        // return false before either is touched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return false;
        if (!hasUsageStatsModule()) {
            return false;
        }
        // A non-empty stats list means access is already granted, so the prompt is considered only
        // when the query comes back empty.
        if (!hasUsageStatsEnable())
        {
            L.d("can show");
            long lastTime = PreferenceHelper.getLong(user_stas_dialog_last_time, 0);
            long nowTime = System.currentTimeMillis();
            // 15 * 60 * 1000 = 900000 ms.
            int allowTime = 15 * 60 * 1000;
            L.d(nowTime - lastTime < allowTime);
            // The comparison is strictly greater. With no stored time, lastTime is 0 and the
            // difference is the full current epoch time, so the first check passes. A dialog made
            // 10 minutes ago gives 600000 and fails, and exactly 900000 also fails.
            result = (nowTime - lastTime > allowTime);
        }
        return result;
    }

    @SuppressLint("NewApi")
    private static boolean hasUsageStatsModule()
    {
        boolean result = false;
        try
        {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // A failure in the lookup counts the same as no matching activity: no module.
            List<?> list = GlobalContext.getAppContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0)
                result = true;
        }
        catch (Exception e)
        {
        }
        return result;
    }

    @SuppressLint("NewApi")
    private static boolean hasUsageStatsEnable()
    {
        boolean result = false;
        try
        {
            long now = System.currentTimeMillis();
            // Queries from time 0 to now. An exception or a null list leaves result false, which
            // canShow treats as access not yet granted.
            List<UsageStats> list = ((UsageStatsManager)GlobalContext.getAppContext().getSystemService(Context.USAGE_STATS_SERVICE)).queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0L, now);
            if (list != null) {
                result = !list.isEmpty();
            }
        }
        catch (Exception e)
        {
        }
        return result;
    }

    private void getAppDetailSettingIntent()
    {
        try
        {
            L.d("StatsModule", "startActivityForResult");
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // NEW_TASK is required because this starts from the application context, not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            GlobalContext.getAppContext().startActivity(intent);
        }
        catch (Exception e) {
            L.e("csc","exception" + e);
            e.printStackTrace();
            // When the settings screen cannot be started, accessLock is stored as true.
            PreferenceHelper.setBoolean("accessLock",true);
        }
    }
}
