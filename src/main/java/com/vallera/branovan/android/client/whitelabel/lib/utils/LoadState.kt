package com.vallera.branovan.android.client.whitelabel.lib.utils

/**
 * Load state of the page a FragmentWebViewClient was made for: START until the first page
 * finishes (RUNNING) or fails (ERROR).
 */
enum class LoadState {
    START,
    RUNNING,
    ERROR
}
