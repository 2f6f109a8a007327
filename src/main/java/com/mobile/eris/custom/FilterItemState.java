package com.mobile.eris.custom;

/** The pie whose turning has come to rest (the target of the pie's settle animation). */
public final class FilterItemState {
    public FilterItemClickListener target;
}
