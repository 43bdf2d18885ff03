/*
 * RSS item holding three strings: title, link and the pubDate text. They are set and read through
 * plain accessors and moved as a Parcelable. RssFeed uses it to rebuild its list.
 */
package com.talnovik.pepephone.dtos;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable RSS item: title, link and the raw pubDate text.
 */
public class RssFeedItem implements Parcelable {

    private String title;
    private String link;
    private String date;

    public RssFeedItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order title, link, date must match RssFeedItem(Parcel), or the values end up
        // swapped.
        dest.writeString(this.title);
        dest.writeString(this.link);
        dest.writeString(this.date);
    }

    protected RssFeedItem(Parcel in) {
        this.title = in.readString();
        this.link = in.readString();
        this.date = in.readString();
    }

    /**
     * RssFeed passes this creator to createTypedArrayList.
     */
    public static final Parcelable.Creator<RssFeedItem> CREATOR = new Parcelable.Creator<RssFeedItem>() {
        @Override
        public RssFeedItem createFromParcel(Parcel source) {
            return new RssFeedItem(source);
        }

        @Override
        public RssFeedItem[] newArray(int size) {
            return new RssFeedItem[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Returned as it was stored. Nothing here parses or checks the date format.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
