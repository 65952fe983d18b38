package response;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseExtractor;

import branovan.client.HttpStatus;
import branovan.support.BranovanUtils;
import logging.Log2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The type a backend call expects in its answer, and the reader that turns the answer into an
 * ApiResponse with the SDK's object mapper. A null type ignores the body.
 */
public class ResponseType implements ResponseExtractor<ApiResponse> {
    public final Class<?> type;

    public ResponseType(final Class<?> type) {
        this.type = type;
    }

    @Override
    public ApiResponse extractData(final ClientHttpResponse response) throws IOException {
        final HttpStatus status = HttpStatus.fromCode(response.getRawStatusCode());
        Object body = null;
        // 204 and 304 carry no body; an empty body is not read either.
        if (type != null && status != HttpStatus.NO_CONTENT && status != HttpStatus.NOT_MODIFIED) {
            final ByteArrayOutputStream content = new ByteArrayOutputStream();
            final InputStream in = response.getBody();
            final byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                content.write(buffer, 0, n);
            }
            Log2.logger.debug("Server response: %s", content);
            if (content.size() > 0) {
                body = BranovanUtils.getObjectMapper().readValue(content.toByteArray(), type);
            }
        }
        return new ApiResponse(new CommandError(status, null), body);
    }
}
