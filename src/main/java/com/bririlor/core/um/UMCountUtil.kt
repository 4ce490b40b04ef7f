/*
 * Wraps Umeng's MobclickAgent.onEvent behind a process-wide instance; init must be called with a
 * Context before instance() returns anything but null.
 */
package com.bririlor.core.um

import android.content.Context

import com.umeng.analytics.MobclickAgent

import java.util.HashMap

class UMCountUtil(private var context: Context) {
    companion object {
        private var umCountUtil: UMCountUtil? = null
        fun instance(): UMCountUtil? {
            return umCountUtil
        }

        fun init(context: Context) {
            umCountUtil = UMCountUtil(context)
        }
    }

    /**
     * Builds a map holding a single key-value pair, so each call reports exactly one attribute.
     */
    fun onClick(eventId: String, key: String, value: String) {
        var map = HashMap<String, String>()
        map[key] = value
        MobclickAgent.onEvent(context, eventId, map)
    }
    /**
     * Sends label as the event label rather than as a keyed attribute.
     */
    fun onClick(eventId: String, label: String) {
        MobclickAgent.onEvent(context, eventId, label)
    }
}
