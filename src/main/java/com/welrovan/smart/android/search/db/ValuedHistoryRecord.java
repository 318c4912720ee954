package com.welrovan.smart.android.search.db;

public class ValuedHistoryRecord {
    /**
     * The id of the launched model, e.g. "app://pkg/cls".
     */
    public String record = "";
    /**
     * How many times the record was launched.
     */
    public int value = 0;
}
