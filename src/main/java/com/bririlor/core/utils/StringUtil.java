/*
 * Checks and masks mobile phone numbers for display.
 */
package com.bririlor.core.utils;

import android.text.TextUtils;

public class StringUtil {

    public static boolean isPhoneNum(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // Accepts 1 followed by ten digits, optionally prefixed by 86 or +86; for example,
        // +8613912345678 passes but 23912345678 fails.
        String rex = "^(\\+?86)?(1\\d{10})$";
        return str.matches(rex);
    }

    public static String showPhoneNum(String str) {
        if(!TextUtils.isEmpty(str) && str.length() > 6){
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                // Indices 3 to 6 become stars, so 13912345678 shows as 139****5678.
                if(i >= 3 && i <= 6){
                    sb.append('*');
                }else{
                    sb.append(c);
                }
            }
            return sb.toString();
        }
        return str;
    }
}
