/*
 * Holds app-wide configuration values, such as policy and protocol URLs, slogan, banner images and
 * tip texts, as one record extending BaseEntity.
 */
package com.bririlor.petbook.entity

import com.bririlor.core.net.entity.BaseEntity

/**
 * Every property is mutable and nullable, so callers must null-check each before use; data-class
 * equality and copy cover all nineteen constructor properties.
 */
data class AppConfigEntity(
        var name: String?,
        var configVersion: String?,
        var privacyPolicyUrl: String?,
        var shareCookieDomain : List<String>?,
        var registerProtocolUrl: String?,
        var registerProtocolMsg: String?,
        var appSlogan: String?,
        var mine_banner:  String?,
        var mine_banner2x: String?,
        var my_friends_head_pic: String?,
        var my_friends_head_pic2x: String?,
        var my_friends_jianbian: String?,
        var my_friends_jianbian2x: String?,
        var miniProgramUrl: String?,
        var chartUrl: String?,
        var bindingMobileTips: String?,
        var activityUrl: String?,
        var activityLogo: String?,
        var aboutUsUrl: String? ) : BaseEntity()
