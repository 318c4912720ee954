/*
 * Holds an apple game element placed by newRandomLocation from the window size and snake, with its
 * lifespan passed to the base and its own color and score.
 */
package com.welrovan.smart.android.snakegame;

import android.graphics.Point;

public class Apple extends GameElement {

    private int score;
    private int color;

    public Apple( Point gameWindow,  Snake snake, int lifespan, int color, int score) {
        super(lifespan);
        newRandomLocation( gameWindow, snake);
        this.score = score;
        this.color = color;
        this.type = GameElementType.APPLE;
    }

    public int getColor() {
        return color;
    }

    public int getScore() {
        return score;
    }
}
