/*
 * Immutable data-capture model that lists requested field names and an optional message; fields
 * defaults to empty.
 */
package com.vallera.branovan.android.lib.resource.core

import com.vallera.branovan.android.sdk.model.DataCapture
import java.util.Collections

data class DataCaptureResource(
        override val fields: List<String> = Collections.emptyList(),
        override val message: String?
) : DataCapture
