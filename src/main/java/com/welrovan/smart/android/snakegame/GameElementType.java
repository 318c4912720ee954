/*
 * The kinds of board element: apples and the two boosters.
 */
package com.welrovan.smart.android.snakegame;

public enum GameElementType {
    APPLE, SHIELD, SLOWER
}
