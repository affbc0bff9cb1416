/*
 * Holds one catalog entry's fields and flattens them into an Android Parcel and back, so the
 * object can be passed wherever a Parcelable is required. Writing and reading follow one fixed
 * field order, and the static CREATOR is what the platform calls to rebuild instances and arrays
 * of them.
 */
package com.norlavik.mapsforminecraft.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ParseJsonModel implements Parcelable {
    public int id;
    public String name;
    public String category;
    public String desc;
    public double rating;
    public String urlDownload;
    public ArrayList<String> urlsImages;
    public boolean newskin;

    public ParseJsonModel() {
        this.urlsImages = new ArrayList<>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing either order without
     * the other misaligns every later value.
     */
    protected ParseJsonModel(Parcel in) {
        urlsImages = new ArrayList<>();
        id = in.readInt();
        name = in.readString();
        category = in.readString();
        desc = in.readString();
        rating = in.readDouble();
        urlDownload = in.readString();
        // Replaces the list allocated above with the one read from the parcel.
        urlsImages = in.readArrayList(null);
        // The boolean travels as one byte: 1 for true, 0 for false.
        newskin = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(category);
        dest.writeString(desc);
        dest.writeDouble(rating);
        dest.writeString(urlDownload);
        dest.writeList(urlsImages);
        dest.writeByte((byte) (newskin ? 1 : 0));
    }

    public static final Creator<ParseJsonModel> CREATOR = new Creator<ParseJsonModel>() {
        @Override
        public ParseJsonModel createFromParcel(Parcel in) {
            return new ParseJsonModel(in);
        }

        @Override
        public ParseJsonModel[] newArray(int size) {
            return new ParseJsonModel[size];
        }
    };
}
