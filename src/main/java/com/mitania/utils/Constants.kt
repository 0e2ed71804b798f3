/*
 * Named integer codes for payment statuses.
 */
package com.mitania.utils

object Constants {
    const val PAYMENT_DRAFT_STATUS_CODE = 0
    const val PAYMENT_SUCCESS_STATUS_CODE = 1
    const val PAYMENT_CANCELED_STATUS_CODE = 2
    const val PAYMENT_PENDING_STATUS_CODE = 3
}
