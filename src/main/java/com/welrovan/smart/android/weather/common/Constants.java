package com.welrovan.smart.android.weather.common;

/**
 * Marks the weather screens; it holds no value of its own.
 */
public interface Constants {
}
