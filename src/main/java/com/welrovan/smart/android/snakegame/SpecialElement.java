package com.welrovan.smart.android.snakegame;

import android.graphics.Point;

/**
 * A booster lying on a cell free of the snake and of the apple; once eaten its effect lasts a
 * random number of seconds, from half of maxDuration up to maxDuration.
 */
public class SpecialElement extends GameElement {

    private final int duration;

    public SpecialElement(Point gameWindow, Snake snake, Apple apple, int lifespan, int maxDuration) {
        super(lifespan);
        do {
            newRandomLocation(gameWindow, snake);
        } while (apple != null && location.equals(apple.getLocation()));
        int minDuration = Math.max(1, maxDuration / 2);
        duration = minDuration + RANDOM.nextInt(maxDuration - minDuration + 1);
    }

    /**
     * In seconds.
     */
    public int getDuration() {
        return duration;
    }
}
