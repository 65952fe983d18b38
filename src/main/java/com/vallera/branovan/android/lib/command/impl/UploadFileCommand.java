/*
 * Uploads a byte array as a PNG image to the consumer's file endpoint, as a multipart POST sent
 * directly through the gateway's RestTemplate. The response code is matched to an HttpStatus: any
 * 2xx sends SUCCESS, and anything else, an unmatched code included, goes through sendFailure. Any
 * exception during the request is wrapped in a PlatformException.
 */
package com.vallera.branovan.android.lib.command.impl;

import com.microsoft.identity.common.java.authorities.AuthorityHelpersKt;

import com.vallera.branovan.android.lib.persistence.impl.CachingDatabaseHandler;
import com.vallera.branovan.android.lib.resource.core.ConsumerResource;
import com.vallera.branovan.android.sdk.BranovanSdkConfiguration;
import com.vallera.branovan.android.sdk.message.UploadFileMessage;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import logging.Log2;
import org.springframework.util.LinkedMultiValueMap;
import branovan.client.ByteArrayBody;
import branovan.client.HttpStatus;
import branovan.client.PlatformException;
import branovan.client.BranovanClient;
import request.RequestParams;
import app.core.ModeWrapper;
import org.springframework.web.client.RestTemplate;

public final class UploadFileCommand extends BaseCommand {

    public final BranovanClient branovanApi;

    public final String contentType;
    public final byte[] fileData;

    public UploadFileCommand(
        CachingDatabaseHandler persistance,
        BranovanClient branovanClient,
        byte[] fileData) {

        super(persistance, true, true);

        this.branovanApi = branovanClient;
        this.fileData = fileData;
        // The part is always labelled image/png, whatever the bytes contain.
        this.contentType = "image/png";
    }

    @Override
    public final Object execute()
        throws PlatformException {

        Log2.logger.info("AT101 upload file command onCall() executing");

        // A logged-in consumer is required: its user key fills the path at 628, outside the try
        // block.
        ConsumerResource consumer = super.consumer;

        // fileData must be non-null, because its length is read here.
        Log2.logger.info("Uploading file using consumer: %s, data of length: %s", consumer, fileData.length);

        StringBuilder builder = new StringBuilder();
        BranovanSdkConfiguration configuration = branovanApi.config;
        String uri = AuthorityHelpersKt.app(
            configuration, builder, "core/file/consumer/{consumerKey}");

        // The payload is null here because the file goes in the multipart body built below; these
        // parameters are used only to add the auth and client headers.
        RequestParams request = new RequestParams(
            consumer,
            configuration.getChannelKey(),
            null,
            configuration.getWhitelabelVersion(),
            branovanApi.tokenProvider.getLocation(),
            5);
        Object[] uriVariables = {consumer.getUserKey()};
        ModeWrapper restClient = branovanApi.gateway;

        HttpStatus status;
        try {

            // The outer request is multipart/form-data and carries the auth and client headers
            // from RequestParams.
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.MULTIPART_FORM_DATA);
            request.addAuthHeaders(headers);
            request.addClientHeaders(headers);

            LinkedMultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
            HttpHeaders partHeaders = new HttpHeaders();
            partHeaders.setContentType(MediaType.parseMediaType(contentType));
            ByteArrayBody fileBody = new ByteArrayBody(fileData);
            // A single part named file holds the bytes with its own content type header.
            body.add("file", new HttpEntity(fileBody, partHeaders));
            HttpEntity requestEntity = new HttpEntity(body, headers);

            RestTemplate transport = (RestTemplate) restClient.transport;
            // The response body is discarded as Void; only the numeric status code is kept.
            int statusCode = ((ResponseEntity) transport.exchange(
                uri,
                HttpMethod.POST,
                requestEntity,
                Void.class,
                uriVariables)).getStatusCode().value();

            // match the response code to a known status
            status = null;
            // Linear lookup: a code with no matching HttpStatus leaves status null, which counts
            // as failure.
            for (HttpStatus candidate : HttpStatus.values()) {
                if (candidate.code == statusCode) {
                    status = candidate;
                    break;
                }
            }

        } catch (Exception e) {
            throw new PlatformException(e);
        }

        Log2.logger.info("uploading file response status code:%s", status);

        // Integer division picks the class: 204 / 100 = 2 is success, and 302 / 100 = 3 fails.
        boolean result = status != null && status.code / 100 == 2;

        Log2.logger.info("AT101 upload file command onCall() executing, result: %s", result);

        if (result)
            sendMessage(new UploadFileMessage(UploadFileMessage.Type.SUCCESS));
        else
            sendFailure();

        // Returns true in both cases; the outcome is reported only through the message sent above.
        return true;
    }

    @Override
    public final void sendFailure() {

        sendMessage(new UploadFileMessage(UploadFileMessage.Type.FAILED));
    }
}
