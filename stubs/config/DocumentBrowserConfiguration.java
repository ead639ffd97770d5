/*
 * Holds one offline flag, parcelled as an int that reads back true only when it is 1.
 */
package config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Sollazo web-widget SDK's document browser settings: whether documents may be
 * read from the offline cache.
 */
public final class DocumentBrowserConfiguration implements Parcelable {
    private final boolean offlineEnabled;

    public DocumentBrowserConfiguration(boolean offlineEnabled) {
        this.offlineEnabled = offlineEnabled;
    }

    public boolean isOfflineEnabled() {
        return offlineEnabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(offlineEnabled ? 1 : 0);
    }

    public static final Creator<DocumentBrowserConfiguration> CREATOR = new Creator<DocumentBrowserConfiguration>() {
        @Override
        public DocumentBrowserConfiguration createFromParcel(Parcel in) {
            return new DocumentBrowserConfiguration(in.readInt() == 1);
        }

        @Override
        public DocumentBrowserConfiguration[] newArray(int size) {
            return new DocumentBrowserConfiguration[size];
        }
    };
}
