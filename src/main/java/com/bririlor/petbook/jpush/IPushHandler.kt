/*
 * Callback through which PushMsgManager hands a push payload string onward.
 */
package com.bririlor.petbook.jpush

interface IPushHandler{
    fun onReceivePushMessage(pushString : String)
}
