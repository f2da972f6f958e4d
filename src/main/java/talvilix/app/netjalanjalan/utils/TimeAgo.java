package talvilix.app.netjalanjalan.utils;

import android.content.Context;

/**
 * Turns a past time into words such as "just now", "5 minutes ago" or "yesterday".
 */
public class TimeAgo {

    private static final long MINUTE = 60 * 1000;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public TimeAgo(Context context) {
    }

    /**
     * @param millis the time in milliseconds since the epoch; a time in the future counts as
     *               "just now"
     */
    public String timeAgo(long millis) {
        long diff = System.currentTimeMillis() - millis;
        if (diff < MINUTE) {
            return "just now";
        } else if (diff < 2 * MINUTE) {
            return "a minute ago";
        } else if (diff < HOUR) {
            return diff / MINUTE + " minutes ago";
        } else if (diff < 2 * HOUR) {
            return "an hour ago";
        } else if (diff < DAY) {
            return diff / HOUR + " hours ago";
        } else if (diff < 2 * DAY) {
            return "yesterday";
        } else if (diff < 30 * DAY) {
            return diff / DAY + " days ago";
        } else if (diff < 365 * DAY) {
            long months = diff / (30 * DAY);
            return months == 1 ? "a month ago" : months + " months ago";
        }
        long years = diff / (365 * DAY);
        return years == 1 ? "a year ago" : years + " years ago";
    }
}
