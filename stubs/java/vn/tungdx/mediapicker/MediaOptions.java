/*
 * Stand-in for the media picker's MediaOptions: what MediaPickerActivity.open lets the user pick
 * (photos unless selectVideo was asked for).
 */
package vn.tungdx.mediapicker;

public class MediaOptions {

    private final boolean video;

    private MediaOptions(boolean video) {
        this.video = video;
    }

    public boolean canSelectVideo() {
        return video;
    }

    public static class Builder {

        private boolean video;

        public Builder selectVideo() {
            video = true;
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions(video);
        }
    }
}
