/*
 * Lazily created singleton, held in the Holder object, that keeps the one IPushHandler registered
 * through init and relays push payloads to it.
 */
package com.bririlor.petbook.jpush

class PushMsgManager private constructor() {
    private var pushHandler : IPushHandler? = null
    companion object {
        val INSTANCE: PushMsgManager = Holder.manager
    }

    private object Holder {
        val manager = PushMsgManager()
    }

    fun init(ipushHandler : IPushHandler){
        // A later call replaces the earlier handler.
        pushHandler = ipushHandler
    }

    fun pushMsgCallback(message : String?){
        // Null or empty payloads stop here, and payloads that arrive before init reach no handler;
        // neither is queued.
        if(message.isNullOrEmpty())return
        pushHandler?.onReceivePushMessage(message)
    }
}
