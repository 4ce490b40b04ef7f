/*
 * Formats the current time with a new SimpleDateFormat on each call, using the default locale and
 * time zone.
 */
package com.bririlor.core.utils

import java.text.SimpleDateFormat
import java.util.Date

class DateUtil {

    companion object {

        const val dateFormat = "yyyy-MM-dd HH:mm:ss"
        const val yearMonthFormat = "yyyy-MM"

        fun getNowDateFormat(): String {
            return SimpleDateFormat(dateFormat).format(Date())
        }
        fun getNowYearMonthFormat(): String {
            return SimpleDateFormat(yearMonthFormat).format(Date())
        }
        fun getNowTimeFormat(): String {
            // Takes the part after the space in dateFormat's output, e.g. "14:05:09".
            return getNowDateFormat().split(" ")[1]
        }

    }
}
