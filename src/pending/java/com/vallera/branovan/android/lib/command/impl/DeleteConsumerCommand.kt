package com.vallera.branovan.android.lib.command.impl

import request.RequestParams
import holder.MultiTypeHolder
import com.microsoft.identity.common.java.authorities.a_2
import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler
import com.vallera.branovan.android.lib.resource.core.DeleteConsumerResultResource
import com.vallera.branovan.android.sdk.message.DeleteConsumerMessage
import errors.CommandError
import platform.PlatformClientUtils

/**
 * Reports through postMessage or postError only; nothing is read from or written to local storage.
 */
class DeleteConsumerCommand(handler: CachingDatabaseHandler, private val platformClientUtils: PlatformClientUtils) : BaseCommand(handler, true, true) {

    override fun execute() {
        val uri = a_2.j(platformClientUtils.config, StringBuilder(), "core/rtbf/request")
        val response = platformClientUtils.gateway.request(uri,
                ApiGateway.Method.POST,
                RequestParams(consumer, platformClientUtils.config.channelKey, null, platformClientUtils.config.whitelabelVersion, platformClientUtils.tokenProvider.location),
                MultiTypeHolder(DeleteConsumerResultResource::class.java))
        // The body is cast without a check, so a null or differently typed body throws here
        // instead of posting SUCCESS.
        val result = response.body as DeleteConsumerResultResource
        postMessage(DeleteConsumerMessage(DeleteConsumerMessage.Type.SUCCESS, result))
    }

    override fun onNoConnection() {
        postMessage(DeleteConsumerMessage(DeleteConsumerMessage.Type.FAILED_NO_CONNECTION, null))
    }

    override fun onFailed() {
        postMessage(DeleteConsumerMessage(DeleteConsumerMessage.Type.FAILED, null))
    }

    override fun onError(error: CommandError) {
        // Same FAILED type as onFailed, but the error travels with it through postError.
        postError(DeleteConsumerMessage(DeleteConsumerMessage.Type.FAILED, null), error)
    }


}
