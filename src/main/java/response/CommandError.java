package response;

import branovan.client.HttpStatus;

/**
 * What the server answered: its status and, for an error, the raw body bytes (parsed later for the
 * error codes and messages it carries). status is null for a code HttpStatus does not list.
 */
public class CommandError {
    public final HttpStatus status;
    public final Object body;

    public CommandError(final HttpStatus status, final Object body) {
        this.status = status;
        this.body = body;
    }

    @Override
    public String toString() {
        return "CommandError[status:" + status + ", body:"
                + (body instanceof byte[] ? new String((byte[]) body) : body) + "]";
    }
}
