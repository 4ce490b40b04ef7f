package com.bririlor.core.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's page in a store app so the user can rate it.
 */
public class GoToScoreUtil {

    public static void goToMarket(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        try {
            // Pass an Activity context, since FLAG_ACTIVITY_NEW_TASK is not added here.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No store app installed: nothing to open.
        }
    }
}
