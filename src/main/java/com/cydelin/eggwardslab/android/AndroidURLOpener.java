package com.cydelin.eggwardslab.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cydelin.eggwardslab.URLOpener;

/**
 * Opens a URL in the browser or store app with an ACTION_VIEW intent.
 */
public class AndroidURLOpener implements URLOpener {
    private final Activity activity;

    public AndroidURLOpener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void openURL(String s) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
    }
}
