/*
 * Acts as the launch screen: it routes any incoming link, then after a delay sends the user onward
 * based on a saved login. parseUri takes the link from the intent data, or else from the jumpUri
 * extra, and passes it to SchemeTool.scheme. init then closes extra copies that are not the task
 * root and reads the LoginEntity stored under KEY_TOKEN. onNewIntent reruns parseUri for an intent
 * delivered to an existing instance.
 */
package com.bririlor.petbook.activity

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout

import com.bririlor.core.net.entity.LoginEntity
import com.bririlor.core.utils.SPUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.wxapi.util.SchemeTool

class WelcomeActivity: FirstUseActivity() {
    var uri: Uri? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_welcome
    }

    override fun getPaddingView(): View? {
        return findViewById<LinearLayout>(R.id.flContent)
    }

    override fun init() {
        // This runs before the task-root checks, so even an instance that finishes at once still
        // passes its link to SchemeTool.
        parseUri()
        val action = intent.action
        if (intent.hasCategory("android.intent.category.LAUNCHER")
            && "android.intent.action.MAIN" == action
        ) {
            if (!isTaskRoot) {
                finish()
                return
            }
        }
        if ("android.intent.action.VIEW" == action) {
            if (!isTaskRoot) {
                finish()
                return
            }
        }
        // The ?. call yields null only when action is null, so this check covers intents with no
        // action. Together with the two checks above, a copy that is not the task root is closed
        // for MAIN from the launcher, for VIEW, or for no action; other actions carry on.
        if (action?.equals("android.intent.action.VIEW") == null && !isTaskRoot) {
            finish()
            return
        }

        val bean = SPUtil.getObject<LoginEntity>("KEY_TOKEN", LoginEntity::class.java)
        // A null result, an empty token, or a mobile flag that is anything other than true each
        // lead to LoginByPhoneActivity after the delay.
        if (bean != null) {
            val token = bean.token
            val isBindMobile = bean.isBindMobile
            if (!TextUtils.isEmpty(token)) {
                if (isBindMobile == true) {
                    // Every branch waits 3000 ms before leaving the splash, unless the user has
                    // left it by then; only a stored non-empty token with a bound mobile goes on
                    // to isFirstUse.
                    findViewById<LinearLayout>(R.id.flContent).postDelayed({ if (!isFinishing) isFirstUse() }, 3000)
                } else {
                    findViewById<LinearLayout>(R.id.flContent).postDelayed({
                        if (isFinishing) return@postDelayed
                        startActivity(
                            LoginByPhoneActivity.makeIntent(
                                this@WelcomeActivity
                            )
                        )
                        finish()
                    }, 3000)
                }
            } else {
                findViewById<LinearLayout>(R.id.flContent).postDelayed({
                    if (isFinishing) return@postDelayed
                    startActivity(
                        LoginByPhoneActivity.makeIntent(
                            this@WelcomeActivity
                        )
                    )
                    finish()
                }, 3000)
            }

        } else {
            findViewById<LinearLayout>(R.id.flContent).postDelayed({
                if (isFinishing) return@postDelayed
                startActivity(
                    LoginByPhoneActivity.makeIntent(
                        this@WelcomeActivity
                    )
                )
                finish()
            }, 3000)
        }
    }
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        //记得把新的intent传过去，要不获取到的还是以前老的
        setIntent(intent)
        parseUri()
    }


    /**
     * Each call resets uri from the current intent. The data field takes precedence over the
     * jumpUri extra, and when neither is present SchemeTool.scheme is still called with null.
     */
    private fun parseUri() {
        uri = intent.data
        if (uri != null) {
            Log.d("====", "短信拉起")
        } else {
            val jumpUri = intent.getStringExtra("jumpUri")
            if (jumpUri != null) {
                Log.d("====", "jumpUri=$jumpUri")
                uri = Uri.parse(jumpUri)
            }
        }
        SchemeTool.scheme(uri)
    }

}
