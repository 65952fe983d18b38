/*
 * Handles the reply to a user-info request made during token login. On success, the returned id is
 * added to the result Bundle and the Bundle is handed to the TokenAuthHandler together with the
 * stored request. On a request error or a missing id, the handler's client is completed with an
 * error result. The constructor stores the Bundle, handler and request in the inherited cache,
 * properties and context fields, which both callbacks cast back.
 */
package app.config

import android.os.Bundle
import android.text.TextUtils

import callbacks.UserInfoCallback

import errors.RequestException

import login.AuthClient
import login.AuthHandler
import login.AuthRequest
import login.AuthResult
import login.ResultCode
import login.TokenAuthHandler

import rest.WeakFragmentHolder

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

// Left out of the build: ConfigStore's user-info callback role (the Facebook login SDK's internals); nothing in the app reaches it.
class ConfigStore : WeakFragmentHolder, UserInfoCallback {

    constructor(parameters: Bundle?, handler: TokenAuthHandler?, request: AuthRequest?) {
        this.cache = parameters
        this.properties = handler
        this.context = request
    }

    /**
     * The message is joined with ": ", so an error whose message is "timeout" gives "Caught
     * exception: timeout", and a null message leaves just "Caught exception". The result carries
     * the client's pending request, not the request stored here.
     */
    override fun onError(error: RequestException?) {
        val session: AuthHandler = this.properties as TokenAuthHandler
        val reporter: AuthClient = session.getClient()
        val pendingRequest: AuthRequest? = session.getClient().pendingRequest
        val event: String? = error?.message
        val components: MutableList<String> = ArrayList()
        components.add("Caught exception")
        if (event != null) {
            components.add(event)
        }
        val logMessage: String? = TextUtils.join(": ", components)
        reporter.complete(AuthResult(pendingRequest, ResultCode.ERROR, null, null, logMessage, null))
    }

    /**
     * A reply without an "id" key throws JSONException and takes the same error path as onError. A
     * null reply instead stores a null user id in the Bundle and still completes.
     */
    override fun onCompleted(graphResponse: JSONObject?) {
        val parameters: Bundle = this.cache as Bundle
        val metadataCache: TokenAuthHandler = this.properties as TokenAuthHandler
        try {
            val userId: String? = graphResponse?.getString("id")
            parameters.putString("com.facebook.platform.extra.USER_ID", userId)
            metadataCache.completeWithBundle(this.context as AuthRequest, parameters)
        } catch (e: JSONException) {
            val reporter: AuthClient = metadataCache.getClient()
            val pendingRequest: AuthRequest? = metadataCache.getClient().pendingRequest
            val error: String? = e.message
            val components: MutableList<String> = ArrayList()
            components.add("Caught exception")
            if (error != null) {
                components.add(error)
            }
            val logMessage: String? = TextUtils.join(": ", components)
            reporter.complete(AuthResult(pendingRequest, ResultCode.ERROR, null, null, logMessage, null))
        }
    }
}
