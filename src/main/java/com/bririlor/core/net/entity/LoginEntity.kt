/*
 * Holds login result fields, Serializable through BaseEntity; only the first three may be null.
 */
package com.bririlor.core.net.entity

data class LoginEntity(
      var token: String?,
      var isBindMobile: Boolean?,
      var userid: String?,
      var isMiniProgramUser: Boolean,
      var isNewUser: Boolean,
      var isSetPsw: Boolean
) : BaseEntity()
