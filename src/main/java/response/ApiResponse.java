package response;

/**
 * A successful answer of the backend: its status (body left null there) and the body read into
 * the type the call asked for, or null when it asked for none or the answer was empty.
 */
public class ApiResponse {
    public final CommandError info;
    public final Object body;

    public ApiResponse(final CommandError info, final Object body) {
        this.info = info;
        this.body = body;
    }

    @Override
    public String toString() {
        return "ApiResponse[" + info + ", body:" + body + "]";
    }
}
