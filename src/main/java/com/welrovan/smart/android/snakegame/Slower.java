/*
 * Creates a slower special element, handing the window, snake, apple and lifespan to
 * SpecialElement with a fixed maximum duration of 5, and logs a verbose message.
 */
package com.welrovan.smart.android.snakegame;

import android.graphics.Point;
import android.util.Log;

public class Slower extends SpecialElement{

    private final static String TAG = GameView.class.getSimpleName();

    private static final int MAX_DURATION = 5;

    public Slower(Point gameWindow, Snake snake, Apple apple, int lifespan) {
        super(gameWindow, snake, apple, lifespan, MAX_DURATION);
        this.type = GameElementType.SLOWER;
        Log.v(TAG, "Shield created");
    }
}
