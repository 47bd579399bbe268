/*
 * Describes a media-picker request that is built by chaining setters (each returns this) and
 * passed through a Parcel. It holds the media type, the minimum and maximum counts, the caller's
 * requestCode and the items already picked. For example, new
 * PickerMediaParameter().video().max(9).requestCode(3) asks for up to 9 videos. writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package com.belnevel.tou.screen.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** What PickerMediaActivity is asked for: the media type, how many, and the items already picked. */
public class PickerMediaParameter implements Parcelable {
    /** 1 = pictures, 2 = videos, anything else = audio. */
    private int type = 1;
    private int min = 1;
    private int max = 1;
    private int requestCode;
    private ArrayList<MediaModel> pickerData = new ArrayList<>();

    public PickerMediaParameter() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: type, min, max,
     * requestCode, then the list. Reordering either side shifts every later value.
     */
    protected PickerMediaParameter(Parcel in) {
        type = in.readInt();
        min = in.readInt();
        max = in.readInt();
        requestCode = in.readInt();
        pickerData = in.createTypedArrayList(MediaModel.CREATOR);
    }

    public static final Creator<PickerMediaParameter> CREATOR = new Creator<PickerMediaParameter>() {
        @Override
        public PickerMediaParameter createFromParcel(Parcel in) {
            return new PickerMediaParameter(in);
        }

        @Override
        public PickerMediaParameter[] newArray(int size) {
            return new PickerMediaParameter[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(min);
        dest.writeInt(max);
        dest.writeInt(requestCode);
        dest.writeTypedList(pickerData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public PickerMediaParameter picture() {
        type = 1;
        return this;
    }

    public PickerMediaParameter video() {
        type = 2;
        return this;
    }

    public PickerMediaParameter max(int max) {
        this.max = max;
        return this;
    }

    public PickerMediaParameter min(int min) {
        this.min = min;
        return this;
    }

    public PickerMediaParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PickerMediaParameter pickerData(ArrayList<MediaModel> pickerData) {
        // A null list becomes an empty one, so the field set here is never null.
        this.pickerData = pickerData == null ? new ArrayList<>() : pickerData;
        return this;
    }

    public int getType() { return type; }
    public int getMin() { return min; }
    public int getMax() { return max; }
    public int getRequestCode() { return requestCode; }
    public ArrayList<MediaModel> getPickerData() { return pickerData; }
}
