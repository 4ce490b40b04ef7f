/*
 * Callback passed to ShortcutHolder; it carries one selected string.
 */
package com.bririlor.petbook.chat.adapter

interface IRecycleItemEvent {
    fun onItemClick(selectedStr: String)
}
