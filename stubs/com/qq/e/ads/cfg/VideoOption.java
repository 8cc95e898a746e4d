/*
 * Stand-in for the GDT ad SDK, an ad service that is not rebuilt here: it serves only the ads that
 * a caller queued, answers "no ad" otherwise, and calls its listeners on the main looper.
 */
package com.qq.e.ads.cfg;

/**
 * How a video ad plays. No video plays here, so the options change nothing.
 */
public class VideoOption {
    public static class AutoPlayPolicy {
        public static final int WIFI = 0;
    }

    public static class Builder {
        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setDetailPageMuted(boolean muted) {
            return this;
        }

        public Builder setNeedCoverImage(boolean need) {
            return this;
        }

        public Builder setNeedProgressBar(boolean need) {
            return this;
        }

        public Builder setEnableDetailPage(boolean enable) {
            return this;
        }

        public Builder setEnableUserControl(boolean enable) {
            return this;
        }

        /**
         * Setters drop their values, so this option holds none of them; the SDK's builder keeps
         * them for the player.
         */
        public VideoOption build() {
            return new VideoOption();
        }
    }
}
