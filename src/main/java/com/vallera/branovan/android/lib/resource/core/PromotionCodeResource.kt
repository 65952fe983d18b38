package com.vallera.branovan.android.lib.resource.core

/**
 * Body of a promotion code post.
 */
class PromotionCodeResource(val promotionCode: String?) {
    companion object {
        @JvmStatic
        fun get(promotionCode: String?) = PromotionCodeResource(promotionCode)
    }
}
