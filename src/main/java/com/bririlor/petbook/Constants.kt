package com.bririlor.petbook

object Constants {
    /**
     * The ids of the main screen's bottom bar buttons, the values MainActivity's PAGE_INDEX extra
     * takes.
     */
    const val PAGE_BB_INDEX = R.id.rbBb
    const val PAGE_BILL_INDEX = R.id.rbBill
    const val PAGE_FX_INDEX = R.id.rbFx
    const val PAGE_MY_INDEX = R.id.rbMy
}
