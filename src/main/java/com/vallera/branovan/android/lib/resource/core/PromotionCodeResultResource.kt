package com.vallera.branovan.android.lib.resource.core

/**
 * Answer to an accepted promotion code.
 */
class PromotionCodeResultResource {
    var promotionCode: String? = null
    var description: String? = null
}
