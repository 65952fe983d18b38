package version.info;

/**
 * Value object pairing a library name with a version string; equality, hashing and the text form
 * all use both fields.
 */
public final class LibraryVersion {

    public final String libraryName;
    public final String version;

    public LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        // A null version is rejected here with "Null version", so equals and hashCode can call
        // methods on it without a check.
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.version = version;
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof LibraryVersion) {
            LibraryVersion libraryVersion = (LibraryVersion) object;
            return this.libraryName.equals(libraryVersion.libraryName) && this.version.equals(libraryVersion.version);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes the two hashes with the constant 1000003 in int arithmetic, which wraps on
        // overflow. With both hashes 0: (0 ^ 1000003) * 1000003 = 1000006000009, which wraps to
        // -721379959, and XOR with 0 leaves -721379959.
        return ((this.libraryName.hashCode() ^ 1000003) * 1000003) ^ this.version.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("LibraryVersion{libraryName=");
        sb.append(this.libraryName);
        sb.append(", version=");
        return com.microsoft.identity.common.java.authorities.AuthorityHelpersKt.dataBundle(sb, this.version, "}");
    }
}
