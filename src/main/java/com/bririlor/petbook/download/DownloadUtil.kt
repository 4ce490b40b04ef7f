package com.bririlor.petbook.download

import android.app.Activity
import android.content.Intent
import android.support.v4.content.FileProvider
import com.hjq.toast.ToastUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Downloads an update APK and hands it to the package installer.
 */
object DownloadUtil {

    /**
     * Fetches url on a background thread into the app's external files dir (cache dir if there is
     * none) as "$name.apk", then opens it for install on the main thread. The file is shared
     * through the FileProvider "<package>.fileprovider".
     */
    fun downloadApk(activity: Activity, url: String, name: String) {
        // getExternalFilesDir returns null when external storage is unavailable. Both directories
        // are app-specific and need no storage permission.
        val dir = activity.getExternalFilesDir(null) ?: activity.cacheDir
        // The same name overwrites an earlier download of that name.
        val file = File(dir, "$name.apk")
        Thread {
            try {
                // execute() blocks, hence the separate thread. use{} closes the response and its
                // body.
                OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body()
                    // A non-2xx status or missing body becomes an IOException and ends in the
                    // "下载失败" toast.
                    if (!response.isSuccessful || body == null) throw IOException("HTTP " + response.code())
                    file.outputStream().use { body.byteStream().copyTo(it) }
                }
                activity.runOnUiThread {
                    try {
                        // The authority must match the provider declared in the manifest, and dir
                        // must be in its paths. Otherwise this throws and the "安装失败" toast shows.
                        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
                        val intent = Intent(Intent.ACTION_VIEW)
                            .setDataAndType(uri, "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        ToastUtils.show("安装失败")
                    }
                }
            } catch (e: Exception) {
                ToastUtils.show("下载失败")
            }
        }.start()
    }
}
