package resources;

public abstract class a_2 {
  /**
   * This implementation returns {@code null}.
   */
  public String getFilename() {
    return null;
  }

  /**
   * This implementation returns the description of this resource.
   */
  @Override
  public final String toString() {
    // Throws ClassCastException for any subclass other than ByteArrayResource.
    return ((ByteArrayResource) this).description;
  }
}
