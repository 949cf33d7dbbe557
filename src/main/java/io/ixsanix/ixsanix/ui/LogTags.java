/*
 * Holds the single tag that the activity's Log.w calls all use.
 */
package io.ixsanix.ixsanix.ui;

public final class LogTags {
    private static String TAG = "miner_tag";

    public static final String getTag() {
        return TAG;
    }
}
