/*
 * Wraps a non-null byte array with a fixed description and defines equality by the array's
 * contents.
 */
package resources;

import java.util.Arrays;

public class ByteArrayResource extends a_2 {
  public final byte[] byteArray;
  public final String description;

  /**
   * Create a new ByteArrayResource.
   * @param byteArray the byte array to wrap
   */
  public ByteArrayResource(byte[] byteArray) {
    if (byteArray == null) {
      throw new IllegalArgumentException("Byte array must not be null");
    }
    // The array is kept as given, not copied, so later writes to the caller's array change equals
    // results.
    this.byteArray = byteArray;
    this.description = "resource loaded from byte array";
  }

  @Override
  public final boolean equals(Object obj) {
    return (obj == this ||
        (obj instanceof ByteArrayResource && Arrays.equals(((ByteArrayResource) obj).byteArray, this.byteArray)));
  }

  @Override
  public final int hashCode() {
    // Depends only on the length, which equal arrays share, so it stays consistent with content
    // equality.
    return (byte[].class.hashCode() * 29 * this.byteArray.length);
  }
}
