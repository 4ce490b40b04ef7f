/*
 * Receives JPush broadcasts and branches on the intent action. Registration ids, custom messages
 * and arriving notifications are only logged. Only a notification the user opened is acted on: its
 * extra string goes to the PushMsgManager singleton, which drops it if it is null or empty.
 */
package com.bririlor.petbook.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import cn.jpush.android.api.JPushInterface

class JPushReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "JPushReceiver"
    }
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent gives a null bundle and a null action, and a null action falls through to
        // the else branch.
        val bundle = intent?.extras
        Log.d(TAG, "onReceive - ${intent?.action}")

        when (intent?.action) {
            JPushInterface.ACTION_REGISTRATION_ID -> {
                // The id is logged only when the extra is present.
                val regId = bundle?.getString(JPushInterface.EXTRA_REGISTRATION_ID)
                if (regId != null) {
                    Log.e(TAG, "[MyReceiver] 接收Registration Id : $regId")
                }
            }
            JPushInterface.ACTION_MESSAGE_RECEIVED -> {
               // A missing bundle or extra is logged as null.
               Log.e(TAG,"收到了自定义消息。消息内容是：${bundle?.getString(JPushInterface.EXTRA_MESSAGE)}")
               Log.e(TAG,"收到了自定义消息。消息内容是：${bundle?.getString(JPushInterface.EXTRA_EXTRA)}")
               bundle?.getString(JPushInterface.EXTRA_EXTRA)
            }
            JPushInterface.ACTION_NOTIFICATION_RECEIVED -> {
                Log.e(TAG,"收到了通知")
            }
            JPushInterface.ACTION_NOTIFICATION_OPENED -> {
                Log.e(TAG,"用户点击打开了通知")
               // A missing bundle or extra passes null here, which the manager ignores.
               PushMsgManager.INSTANCE.pushMsgCallback(bundle?.getString(JPushInterface.EXTRA_EXTRA))
            }
            else -> {
                Log.e(TAG, "Unhandled intent - ${intent?.action}")
            }
        }
    }


}
