package com.vallera.branovan.android.client.whitelabel.lib.utils

/**
 * What a ShareRequest carries: the address of an image, downloaded and shared as a file, or a
 * message or link, shared as text.
 */
enum class ShareType {
    IMAGE_URL,
    STRING
}
