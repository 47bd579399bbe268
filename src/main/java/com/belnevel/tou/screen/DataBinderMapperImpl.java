/*
 * Merges the data-binding mappers of two libraries, the base-adapters mapper and the one in
 * com.chad.library, so their binding classes can be resolved alongside the app's own.
 */
package com.belnevel.tou.screen;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.MergedDataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    static {
        new SparseIntArray(0);
    }

    @Override // androidx.databinding.DataBinderMapper
    public List<DataBinderMapper> collectDependencies() {
        // The capacity of 2 matches the two mappers added below.
        ArrayList<DataBinderMapper> arrayList = new ArrayList<>(2);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        arrayList.add(new com.chad.library.DataBinderMapperImpl());
        return arrayList;
    }
}
