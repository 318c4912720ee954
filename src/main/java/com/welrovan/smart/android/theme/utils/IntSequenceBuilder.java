/*
 * Growable int list that appends values and copies out only the filled part as an array of exact
 * length.
 */
package com.welrovan.smart.android.theme.utils;

class IntSequenceBuilder {
    private int[] data;
    private int size;
    public IntSequenceBuilder(int capacity) {
        this.data = new int[capacity];
        this.size = 0;
    }

    public void add(int element) {
        int s = this.size;
        int[] data_ = this.data;
        // Grows one step early, when the next add would fill the last slot. With capacity 4, the
        // fourth add (size 3) enlarges the array to 4*3/2+1 = 7, and the +1 lets a capacity of 0
        // grow to 1.
        if(s + 1 >= data_.length) {
            int newCapacity = data_.length * 3 / 2 + 1;
            int[] newData = new int[newCapacity];
            System.arraycopy(data_, 0, newData, 0, s);
            this.data = newData;
        }

        this.data[this.size++] = element;
    }

    public int[] toArray() {
        int s = this.size;
        int[] data_ = new int[s];
        // Returning a copy means later adds do not change arrays that were already handed out.
        System.arraycopy(this.data, 0, data_, 0, s);
        return data_;
    }


}
