/*
 * Feed container. Its item list is filled through getItemList and parcelled as a typed list, which
 * is rebuilt with RssFeedItem's creator.
 */
package com.talnovik.pepephone.dtos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable RSS feed: its items in document order.
 */
public class RssFeed implements Parcelable {

    /**
     * Final, so callers add to this list and never replace it.
     */
    private final List<RssFeedItem> itemList;

    public RssFeed() {
        this.itemList = new ArrayList<RssFeedItem>();
    }

    /**
     * Never null; items are added to this same list.
     */
    public List<RssFeedItem> getItemList() {
        return itemList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Pairs with createTypedArrayList in RssFeed(Parcel). Each item is written through its own
        // writeToParcel.
        dest.writeTypedList(this.itemList);
    }

    protected RssFeed(Parcel in) {
        // The rebuilt list is a new ArrayList made by RssFeedItem.CREATOR.
        this.itemList = in.createTypedArrayList(RssFeedItem.CREATOR);
    }

    public static final Parcelable.Creator<RssFeed> CREATOR = new Parcelable.Creator<RssFeed>() {
        @Override
        public RssFeed createFromParcel(Parcel source) {
            return new RssFeed(source);
        }

        @Override
        public RssFeed[] newArray(int size) {
            return new RssFeed[size];
        }
    };
}
