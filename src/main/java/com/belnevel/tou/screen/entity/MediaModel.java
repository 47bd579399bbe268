/*
 * Carries a media item between screens as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the six fields in the same order and with the same types. Adding a field means
 * changing both places, or every later value is read from the wrong slot.
 */
package com.belnevel.tou.screen.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** One picture, video or audio file: its name, path, duration text and (for videos) length and size. */
public class MediaModel implements Parcelable {
    private String name;
    private String path;
    private String duration;
    private long durationV;
    private int width;
    private int height;

    public MediaModel() {
    }

    /**
     * Reads name, path, duration, durationV, width and height in the order writeToParcel wrote
     * them.
     */
    protected MediaModel(Parcel in) {
        name = in.readString();
        path = in.readString();
        duration = in.readString();
        durationV = in.readLong();
        width = in.readInt();
        height = in.readInt();
    }

    /**
     * The static CREATOR field is what Android uses to rebuild the object from a Parcel.
     */
    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(duration);
        // durationV is a long, so it is written with writeLong to match readLong.
        dest.writeLong(durationV);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    /** Duration as shown in lists, e.g. "03:25". */
    public String getDuration() { return duration; }
    public void setDuration(String duration) { this.duration = duration; }
    /** Duration in milliseconds. */
    public long getDurationV() { return durationV; }
    public void setDurationV(long durationV) { this.durationV = durationV; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
}
