/*
 * Runtime exception carrying either a CommandError, with sslError false, or a wrapped cause, with
 * no CommandError and sslError true only when that cause is an SSLHandshakeException; toString
 * shows only the CommandError.
 */
package branovan.client;

import response.CommandError;

import javax.net.ssl.SSLHandshakeException;

public final class PlatformException extends RuntimeException {
    public final CommandError responseInfo;
    public final boolean sslError;

    public PlatformException(CommandError errorResponse) {
        this.responseInfo = errorResponse;
        this.sslError = false;
    }

    @Override // java.lang.Throwable
    public String toString() {
        return "PlatformException[ respInfo:" + this.responseInfo + "]";
    }

    public PlatformException(Throwable th) {
        super(th);
        this.responseInfo = null;
        this.sslError = th instanceof SSLHandshakeException;
    }
}
