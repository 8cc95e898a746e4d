/*
 * Stand-in for the app runtime, the host that loads this feature: not the runtime itself, only
 * what the feature calls of it.
 */
package io.dcloud.common.DHInterface;

/**
 * A bitmap of the runtime's own nativeObj feature; none is made by this project.
 */
public interface INativeBitmap {
}
