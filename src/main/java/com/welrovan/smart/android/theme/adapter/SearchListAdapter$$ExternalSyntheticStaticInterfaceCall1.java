package com.welrovan.smart.android.theme.adapter;

/**
 * Empty holder class with no members.
 */
public final class SearchListAdapter$$ExternalSyntheticStaticInterfaceCall1 {
}
