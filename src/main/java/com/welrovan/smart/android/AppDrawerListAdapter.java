package com.welrovan.smart.android;

/**
 * Holds the app drawer styles; AppSettings stores the chosen style by its int value.
 */
public class AppDrawerListAdapter {

    public enum DrawerType {
        Pager(0),
        Vertical(1);

        private final int value;

        DrawerType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
