// Stand-in for BRVAH's data-binding mapper (com.chad.library.DataBinderMapperImpl is not in BRVAH
// 3.0.14): an empty mapper (BRVAH brings no binding layouts). It builds on MergedDataBinderMapper
// with no mappers added, because DataBindingComponent, named by DataBinderMapper's abstract
// methods, is generated per app and not served.
package com.chad.library;

import androidx.databinding.MergedDataBinderMapper;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
}
