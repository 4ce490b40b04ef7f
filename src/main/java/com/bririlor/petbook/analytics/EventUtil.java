/*
 * Forwards analytics events to Umeng's MobclickAgent, always passing the BaseApplication instance
 * as context, so callers report an event with only its ID, plus an optional label or attribute
 * map.
 */
package com.bririlor.petbook.analytics;

import com.umeng.analytics.MobclickAgent;
import com.bririlor.core.base.BaseApplication;

import java.util.Map;

public class EventUtil {

    public static void onEvent(String eventID) {
        MobclickAgent.onEvent(BaseApplication.Companion.getINSTANCE(), eventID);
    }

    public static void onEvent(String eventID, String label) {
        MobclickAgent.onEvent(BaseApplication.Companion.getINSTANCE(), eventID, label);
    }

    public static void onEvent(String eventID, Map<String, String> map) {
        MobclickAgent.onEvent(BaseApplication.Companion.getINSTANCE(), eventID, map);
    }

}
