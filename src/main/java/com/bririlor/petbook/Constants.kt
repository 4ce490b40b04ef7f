package com.bririlor.petbook

object Constants {
    /**
     * Used only as fixed int values; changing one changes which page a stored or compared index
     * refers to.
     */
    const val PAGE_BB_INDEX = 0x7f0900f4
    const val PAGE_BILL_INDEX = 0x7f0900f5
    const val PAGE_FX_INDEX = 0x7f0900f6
    const val PAGE_MY_INDEX = 0x7f0900f9
}
