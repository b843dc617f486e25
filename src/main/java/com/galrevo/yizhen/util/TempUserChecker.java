/*
 * Checks whether the shared APIManager reports a temporary user and, if so, shows a confirmation
 * dialog.
 */
package com.galrevo.yizhen.util;

import android.support.v4.app.FragmentActivity;

import com.galrevo.yizhen.client.APIManager;

public class TempUserChecker {
    public static boolean checkTempUser(FragmentActivity activity) {
        if (APIManager.shared().isTempUser()) {
            new TempUserConfirmDialog().show(activity.getSupportFragmentManager(), "tempusercheck");
            // True tells the caller the dialog was shown.
            return true;
        }

        return false;
    }
}
