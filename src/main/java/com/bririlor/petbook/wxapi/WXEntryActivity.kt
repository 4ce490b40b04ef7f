/*
 * Passes each intent WeChat delivers to the application's shared SDK handle, with this activity as
 * the handler that the SDK calls back. Only an authorisation reply whose error code is OK becomes
 * a LoginEvent on the default EventBus.
 */
package com.bririlor.petbook.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.bririlor.core.base.BaseApplication
import com.bririlor.petbook.eventbus.LoginEvent
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/**
 * WeChat's callback screen: a successful login authorisation posts LoginEvent with its code (the
 * login screens exchange it on resume); it always closes at once.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BaseApplication.iwxapi?.handleIntent(intent, this)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent in step with the reply being handled, not the one that created the
        // screen.
        setIntent(intent)
        BaseApplication.iwxapi?.handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // Other replies and non-OK codes post nothing.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            val event = LoginEvent()
            event.code = resp.code
            EventBus.getDefault().post(event)
        }
        finish()
    }
}
