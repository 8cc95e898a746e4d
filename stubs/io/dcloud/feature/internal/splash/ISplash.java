/*
 * Stand-in for the app runtime, the host that loads this feature: not the runtime itself, only
 * what the feature calls of it.
 */
package io.dcloud.feature.internal.splash;

import android.graphics.Bitmap;

/**
 * A splash screen the runtime shows while an app starts.
 */
public interface ISplash {
    void setNameText(String name);

    void setImageBitmap(Bitmap bitmap);
}
