/*
 * Open Serializable base that network entities extend; it adds no members.
 */
package com.bririlor.core.net.entity

import java.io.Serializable

open class BaseEntity: Serializable
