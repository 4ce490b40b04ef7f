/*
 * Bottom sheet that shares a web page link to WX, with companion helpers that share or open a mini
 * program. Callers set url, title, body and logo before showing it. Each share button builds a
 * webpage message from those fields and fetches the logo bytes through ImageLoader. The request is
 * then sent from that callback through BaseApplication.iwxapi, and the send is skipped when that
 * handle is null.
 */
package com.bririlor.petbook.dialog

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v4.app.BaseDialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.bririlor.core.base.BaseApplication
import com.bririlor.core.image.ImageLoader
import com.bririlor.core.utils.AndroidUtil
import com.bririlor.core.utils.SPUtil
import com.bririlor.petbook.R
import com.bririlor.petbook.entity.AppConfigEntity

class ShareDialog : BaseDialog() {
    /**
     * These four fields are read only when a share button is pressed, and they default to empty.
     */
    var url: String = ""
    var title: String = ""
    var body: String = ""
    var logo: String = ""

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The style is set before super builds the dialog so that the bottom theme and the
        // no-title flag apply to it.
        setStyle(STYLE_NO_TITLE, R.style.BottomDialog)
        var dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_share, null, false)
        view.findViewById<TextView>(R.id.ivClose).setOnClickListener {
            this.dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.tvWX).setOnClickListener {
            // Passing false targets the chat session scene and true targets the timeline, and the
            // dialog closes right after starting the share without waiting for the image callback.
            shareWX(false)
            this.dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.tvFriend).setOnClickListener {
            shareWX(true)
            this.dismissAllowingStateLoss()
        }
        return view
    }


    private fun shareWX(isFriend: Boolean) {
        val webpage = WXWebpageObject().apply {
            webpageUrl = url
        }
        val message = WXMediaMessage(webpage).apply {
            title = this@ShareDialog.title
            description = this@ShareDialog.body
        }
        // The request is built and sent only inside complete, after the thumbnail bytes, which may
        // be null, are attached.
        ImageLoader.getImage(activity, logo, R.mipmap.ic_launcher, object : ImageLoader.OnGetImageCompletedListener {
            override fun onStart() {
            }

            override fun complete(data: ByteArray?) {
                message.thumbData = data
                val req = SendMessageToWX.Req()
                req.transaction = buildTransaction("webpage")
                req.message = message
                req.scene = if (isFriend) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
                BaseApplication.iwxapi?.sendReq(req)
            }
        })

    }

    override fun onStart() {
        super.onStart()
        val window = dialog.window
        if (window != null) {
            window.setGravity(Gravity.BOTTOM)
            val params = window.attributes
            // The window takes the full screen width, so with bottom gravity the sheet spans the
            // bottom edge.
            params.width = AndroidUtil.getScreenSize().x
            window.attributes = params
        }
    }

    companion object {
        fun shareWXMini() {
            // The link comes from the cached APP_CONFIG entry and falls back to a fixed URL when
            // miniProgramUrl is null.
            val data = SPUtil.getObject("APP_CONFIG", AppConfigEntity::class.java)
            val miniProgramObj = WXMiniProgramObject().apply {
                webpageUrl = data.miniProgramUrl ?: "http://www.qq.com"
                miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE// 可以选择小程序为开发版，正式版，体验版
                userName = "YOUR_MINI_PROGRAM_ID" //小程序原始id
            }
            val msg = WXMediaMessage(miniProgramObj).apply {
                title = "铲屎官爸爸，我来帮你记账啦！" // 小程序消息title
                description = "铲屎官爸爸，我来帮你记账啦！"// 小程序消息desc
            }
            val thumb = BitmapFactory.decodeResource(BaseApplication.INSTANCE?.resources, R.drawable.ic_share_mini)
            // The image is scaled to 157 by 126 dp converted to pixels, for example 471 by 378 px
            // at density 3, then passed through compressImageByQualityToByte with 128 to form the
            // thumbnail.
            msg.thumbData = ImageLoader.compressImageByQualityToByte(Bitmap.createScaledBitmap(thumb, AndroidUtil.dp2px(157f), AndroidUtil.dp2px(126f), true), 128)

            val req = SendMessageToWX.Req()
            req.transaction = buildTransaction("miniProgram")
            req.message = msg
            // Mini program cards always go to the chat session scene.
            req.scene = SendMessageToWX.Req.WXSceneSession
            BaseApplication.iwxapi?.sendReq(req)
        }

        fun sycWXData() {
            // This opens the mini program at a fixed page path instead of sending a message.
            val req = WXLaunchMiniProgram.Req().apply {
                userName = "YOUR_MINI_PROGRAM_ID"
                path = "/page/usr/synchro"
                miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 可选打开 开发版，体验版和正式版
            }
            BaseApplication.iwxapi?.sendReq(req)
        }

        fun buildTransaction(type: String): String {
            // The id is the type tag plus the current milliseconds, so "webpage" at 12345 gives
            // "webpage12345", and two calls in the same millisecond give the same id.
            return type + System.currentTimeMillis()
        }
    }
}
