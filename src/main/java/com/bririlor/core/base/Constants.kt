/*
 * App IDs that BaseApplication passes to WeChat and Bugly initialisation.
 */
package com.bririlor.core.base

object Constants {
    // 微信
    const val WX_APP_ID = "YOUR_WX_APP_ID"

    // bugly
    const val BUGLY_ID = "YOUR_BUGLY_APP_ID"
}
