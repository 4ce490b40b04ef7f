package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity

/**
 * JSON a web page passes to the app's JavaScript bridge: type "0" closes the page, a skip_code
 * (with id) jumps inside the app, the share_* fields fill the share dialog.
 */
data class WebViewJsEntity(
    var type: String? = null,
    var skip_code: String? = null,
    var id: String? = null,
    var share_url: String? = null,
    var share_title: String? = null,
    var share_body: String? = null,
    var share_logo: String? = null
) : BaseEntity()
