/*
 * Turns incoming links into in-app navigation in two steps that share static state. scheme records
 * a link: an http or https link becomes an H5 jump to that address, and a link with the app's own
 * scheme supplies skip_code and url query parameters. isNeedJump later checks that state and, only
 * when given a MainActivity, passes the stored URI to jump, which picks the screen from the code
 * and starts it. A recognised jump clears the stored state, while an unknown code leaves it
 * pending.
 */
package com.bririlor.petbook.wxapi.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bririlor.petbook.R;
import com.bririlor.petbook.activity.LoginByPhoneActivity;
import com.bririlor.petbook.activity.MainActivity;
import com.bririlor.petbook.activity.WebActivity;
import com.bririlor.petbook.activity.YuSuanEndActivity;
import com.bririlor.petbook.activity.YuSuanExActivity;
import com.bririlor.petbook.chat.activity.ChatActivity;

public class SchemeTool {
    public static boolean isJump = false;
    /**
     * The only non-web scheme whose links scheme records.
     */
    public static String MyScheme = "schemeykwl";
    public static String skip_code = "";
    public static String url = "";
    private static Uri skipUri;

    public final static String TAG_JUMP_YSEX = "101";//跳转到预算-预算调整
    public final static String TAG_JUMP_YSEND = "102";//年度预算报告（最后一页）
    public final static String TAG_JUMP_LOGIN = "103";//请登录账号
    public final static String TAG_JUMP_BILL = "104";//账本
    public final static String TAG_JUMP_BB = "105";//报表 需要有参数 report_index (报表，预算调整 ysts(1),月度预算 ydys(2),年度预算 ndys(3))
    public final static String TAG_JUMP_JZ = "106";//记账
    public final static String TAG_JUMP_MY = "107";//我的
    public final static String TAG_JUMP_H5 = "108";//打开url 需要有 url 参数（详情页）

    /**
     * Returns quietly on a null URI or an empty code, and starts no activity for an unknown code.
     */
    public static void jump(Uri uri, Context context) {
        if (uri == null) {
            return;
        }
        // The code is read again from the URI (its own skip_code query parameter); an http or
        // https link is the H5 code, as in scheme.
        String skip_code = "http".equals(uri.getScheme()) || "https".equals(uri.getScheme())
                ? TAG_JUMP_H5 : uri.getQueryParameter("skip_code");
        if (TextUtils.isEmpty(skip_code)) {
            return;
        }
        boolean isok = false;
        if (TAG_JUMP_YSEX.equals(skip_code)) {
            String id = uri.getQueryParameter("id");
            String month = uri.getQueryParameter("month");

            // Stays 0 when id is absent or not an integer; for example, id=abc is caught and gives
            // 0.
            int intId = 0;
            if (null != id) {
                try {
                    intId = Integer.parseInt(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            context.startActivity(new Intent(context, YuSuanExActivity.class).putExtra("ID", intId).putExtra("MONTH", month));
            isok = true;
        } else if (TAG_JUMP_YSEND.equals(skip_code)) {
            String month = uri.getQueryParameter("month");
            context.startActivity(new Intent(context, YuSuanEndActivity.class).putExtra("MONTH", month));
            isok = true;
        } else if (TAG_JUMP_LOGIN.equals(skip_code)) {
            context.startActivity(LoginByPhoneActivity.Companion.makeIntent(context));
            isok = true;
        } else if (TAG_JUMP_BILL.equals(skip_code)) {
            context.startActivity(new Intent(context, MainActivity.class).putExtra("PAGE_INDEX", R.id.rbBill));
            isok = true;
        } else if (TAG_JUMP_BB.equals(skip_code)) {
            String report_index = uri.getQueryParameter("report_index");
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("PAGE_INDEX", R.id.rbBb);
            // Without report_index the intent carries only the page, and the value is passed on as
            // the raw string.
            if (null != report_index) {
                intent.putExtra("REPORT_INDEX", report_index);
            }
            context.startActivity(intent);
            isok = true;
        } else if (TAG_JUMP_JZ.equals(skip_code)) {
            context.startActivity(new Intent(context, ChatActivity.class));
            isok = true;
        } else if (TAG_JUMP_MY.equals(skip_code)) {
            context.startActivity(new Intent(context, MainActivity.class).putExtra("PAGE_INDEX", R.id.rbMy));
            isok = true;
        } else if (TAG_JUMP_H5.equals(skip_code)) {
            // The page address is the static url stored by scheme, not read from the uri passed
            // here.
            context.startActivity(new Intent(context, WebActivity.class).putExtra(WebActivity.Companion.getURL(), url));
            isok = true;
        } else {
            isok = false;
        }

        // The pending state is reset only after an activity was started, so an unmatched code
        // keeps isJump and skipUri set.
        if (isok) {
            SchemeTool.skip_code = "";
            SchemeTool.url = "";
            skipUri = null;
            isJump = false;
        }
    }


    /**
     * A URI with no scheme is ignored entirely.
     */
    public static void scheme(Uri uri) {
        if (uri == null || uri.getScheme() == null) {
            return;
        }
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            //http:,https:
            skipUri = uri;
            skip_code = TAG_JUMP_H5;
            url = uri.toString();
        } else {
            if (MyScheme.equals(uri.getScheme())) {
                skipUri = uri;
                skip_code = uri.getQueryParameter("skip_code");
                url = uri.getQueryParameter("url");
            }
        }
        // This is set even when the scheme is neither web nor MyScheme. In that case, skip_code
        // and url keep whatever values an earlier call left.
        isJump = true;
    }


    public static void isNeedJump(Context context) {
        if (isJump) {
            // An empty code cannot lead anywhere, so the pending flag is dropped instead of being
            // retried.
            if (TextUtils.isEmpty(skip_code)) {
                isJump = false;
                return;
            }
            // Any other context leaves the jump pending for a later call made with the main
            // screen.
            if (context instanceof MainActivity) {
                jump(skipUri, context);
            }
        }
    }
}
