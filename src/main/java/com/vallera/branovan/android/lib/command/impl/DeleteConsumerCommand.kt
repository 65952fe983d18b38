/*
 * Asks the server to delete the current consumer and reports the outcome as a
 * DeleteConsumerMessage. execute builds the "core/rtbf/request" URI and sends the request through
 * the client gateway, with the client's channel key, whitelabel version and the token provider's
 * location. It posts SUCCESS with the decoded confirmation resource. The overridden failure
 * callbacks post FAILED_NO_CONNECTION or FAILED with no result, and the CommandError travels with
 * the message in the last case.
 */
package com.vallera.branovan.android.lib.command.impl

import request.RequestParams
import holder.MultiTypeHolder
import com.microsoft.identity.common.java.authorities.app
import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler
import com.vallera.branovan.android.lib.resource.core.DeleteConsumerResultResource
import com.vallera.branovan.android.sdk.message.DeleteConsumerMessage
import response.CommandError
import branovan.client.BranovanClient

class DeleteConsumerCommand(handler: CachingDatabaseHandler, private val platformClientUtils: BranovanClient) : BaseCommand(handler, true, true) {

    override fun execute() {
        val uri = app(platformClientUtils.config, StringBuilder(), "core/rtbf/request")
        val response = platformClientUtils.gateway.executeRequest(uri,
                2,
                RequestParams(consumer, platformClientUtils.config.channelKey, null, platformClientUtils.config.whitelabelVersion, platformClientUtils.tokenProvider.location),
                MultiTypeHolder(DeleteConsumerResultResource::class.java))
        // A null body, or a body of another type, makes this cast throw before any message is
        // sent.
        val result = response.body as DeleteConsumerResultResource
        sendMessage(DeleteConsumerMessage(DeleteConsumerMessage.Type.SUCCESS, result))
    }

    override fun onConnectionFailure() {
        sendMessage(DeleteConsumerMessage(DeleteConsumerMessage.Type.FAILED_NO_CONNECTION, null))
    }

    override fun sendFailure() {
        sendMessage(DeleteConsumerMessage(DeleteConsumerMessage.Type.FAILED, null))
    }

    override fun onBranovanException(error: CommandError) {
        sendMessageWithResponse(DeleteConsumerMessage(DeleteConsumerMessage.Type.FAILED, null), error)
    }


}
