package com.belnevel.tou.screen.entity;

import java.util.ArrayList;

/** What the picker hands back: whether something was picked, the caller's requestCode and the picked items. */
public class PickerMediaResult {
    private final boolean picker;
    private final int requestCode;
    private final ArrayList<MediaModel> resultData;

    public PickerMediaResult(boolean picker, int requestCode, ArrayList<MediaModel> resultData) {
        this.picker = picker;
        this.requestCode = requestCode;
        this.resultData = resultData == null ? new ArrayList<>() : resultData;
    }

    public boolean isPicker() { return picker; }
    public int getRequestCode() { return requestCode; }
    public ArrayList<MediaModel> getResultData() { return resultData; }
}
