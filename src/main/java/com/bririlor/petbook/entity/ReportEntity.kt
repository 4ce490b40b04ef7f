package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity

/**
 * Url is nullable and may come as an empty string, so a missing link can take either form.
 */
data class ReportEntity(var icon: String, var title: String, var sub_title: String, var url: String?
) : BaseEntity() {
    /**
     * icon : http://cdn.example/static/upload/icon.png
     * title : 美容
     * sub_title : 26次美容项目
     * url :
     */
}
