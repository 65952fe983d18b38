package app.optin.ui;

/**
 * What an AspectRatioPointedImageView draws its pointed border with; PathPainter is the one kind.
 */
public interface MutableRef {
}
