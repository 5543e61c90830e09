// Stand-in for RongCloud IMLib's Group (not served here): a group's name and portrait.
package io.rong.imlib.model;

import android.net.Uri;

public class Group {
    private final String name;
    private final Uri portraitUri;

    public Group(String name, Uri portraitUri) {
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getName() {
        return name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }
}
