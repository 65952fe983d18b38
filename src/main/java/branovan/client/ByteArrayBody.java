package branovan.client;

/**
 * Overrides getFilename() so that it returns "" for every instance.
 */
public final class ByteArrayBody extends org.springframework.core.io.ByteArrayResource {
    @Override
    public String getFilename() {
        return "";
    }

    public ByteArrayBody(byte[] bArr) {
        super(bArr);
    }
}
