package com.welrovan.smart.android.search.model;

import java.util.Comparator;

/**
 * Highest relevance first; equal relevance falls back to the name, so the order stays stable
 * between two runs of the same query.
 */
public class ModelComparator implements Comparator<BaseModel> {
    @Override
    public int compare(BaseModel lhs, BaseModel rhs) {
        if (lhs.relevance != rhs.relevance) {
            return rhs.relevance - lhs.relevance;
        }
        return lhs.name.compareToIgnoreCase(rhs.name);
    }
}
