/*
 * Holds the two page numbers of a spread and compares and hashes spreads by both numbers. It
 * writes them to a Parcel left first, so CREATOR reads them back in the same order.
 */
package com.velrotor.reader.base.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Two facing pages of an issue, as the viewer shows them; 0 stands for no page on that side.
 */
public class Spread implements Parcelable {
    public static class Pages {
        public final int left;
        public final int right;

        Pages(int left, int right) {
            this.left = left;
            this.right = right;
        }
    }

    public final Pages pages;

    public Spread(int left, int right) {
        pages = new Pages(left, right);
    }

    public boolean contains(int page) {
        // A page of 0 or less never matches, so an empty side of the spread is never reported as
        // containing a page.
        return page > 0 && (pages.left == page || pages.right == page);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Spread && ((Spread) other).pages.left == pages.left && ((Spread) other).pages.right == pages.right;
    }

    @Override
    public int hashCode() {
        // Left 3 and right 4 give 3004. Pairs whose right page is below 1000 get distinct hashes.
        return pages.left * 1000 + pages.right;
    }

    @Override
    public String toString() {
        return pages.left + "|" + pages.right;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(pages.left);
        out.writeInt(pages.right);
    }

    public static final Creator<Spread> CREATOR = new Creator<Spread>() {
        @Override
        public Spread createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the first value read becomes the left
            // page, matching writeToParcel.
            return new Spread(in.readInt(), in.readInt());
        }

        @Override
        public Spread[] newArray(int size) {
            return new Spread[size];
        }
    };
}
