package branovan.client;

/**
 * Overrides a() so that it returns "" for every instance.
 */
public final class ByteArrayBody extends md.b_2 {
    @Override
    public String a() {
        return "";
    }

    public ByteArrayBody(byte[] bArr) {
        super(bArr);
    }
}
