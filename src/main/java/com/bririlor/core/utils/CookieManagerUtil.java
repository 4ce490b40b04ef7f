/*
 * Writes the logged-in user's session into the WebView CookieManager so pages loaded in the app
 * can see it. The token and user id become SESSIONID and UID cookies on two domains, after every
 * earlier cookie has been wiped.
 */
package com.bririlor.core.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.bririlor.core.net.entity.LoginEntity;

public class CookieManagerUtil {

    public static void setupCookie(Context context, LoginEntity loginEntity) {
        if (loginEntity == null) {
            return;
        }
        // Clearing first means a previous user's cookies never outlive a new login. It removes
        // every stored cookie for every domain, not only these two.
        clearCookie(context);
        CookieSyncManager.createInstance(context.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieStr = "SESSIONID=" + loginEntity.getToken();
        String uidStr = "UID=" + loginEntity.getUserid();

        cookieManager.setCookie(".alpha-site.example", cookieStr);
        cookieManager.setCookie(".alpha-site.example", uidStr);
        cookieManager.setCookie(".beta-site.example", cookieStr);
        cookieManager.setCookie(".beta-site.example", uidStr);
        cookieManager.setCookie(".beta-site.example", "domain=.beta-site.example");
        cookieManager.setCookie(".alpha-site.example", "domain=.alpha-site.example");
        // Flushes the new cookies to persistent storage before returning.
        CookieSyncManager.getInstance().sync();
    }

    /**
     * 清除Cookie
     */
    public static void clearCookie(Context context) {
        CookieSyncManager.createInstance(context.getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }
}
