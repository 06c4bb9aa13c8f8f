package com.rentavik.lib.component.activitylauncher;

import android.content.Intent;

/**
 * Stand-in for the Rentavik ad SDK: an adaptor whose ad the SDK shows by launching an activity.
 */
public interface IActivityLauncherSource {
    void beforeLaunch();

    Intent getIntent();

    boolean isAllowedToLaunch();

    void onFailToLaunch(String cause);

    void onSuccesToLaunch();

    void onActivityNotFound(String message);
}
