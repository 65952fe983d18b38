/*
 * Mutable action model with screen, resource and message, implementing the SDK Action interface.
 */
package com.vallera.branovan.android.lib.resource.core

import com.vallera.branovan.android.sdk.model.Action

data class ActionResource(
        override var screen: String?,
        override var resource: String?,
        override var message: String?
) : Action
