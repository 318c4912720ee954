package com.welrovan.smart.android.snakegame;

import android.graphics.Point;

import java.util.Random;

/**
 * Something lying on one cell of the board for a number of moves (its lifespan). The outer ring
 * of cells is the wall, so elements are placed inside it.
 */
public abstract class GameElement {

    static final Random RANDOM = new Random();

    GameElementType type;
    Point location;
    private int lifespan;

    public GameElement(int lifespan) {
        this.lifespan = lifespan;
    }

    /**
     * Puts the element on a random cell inside the wall that the snake does not cover.
     */
    void newRandomLocation(Point gameWindow, Snake snake) {
        Point point;
        do {
            point = new Point(1 + RANDOM.nextInt(gameWindow.x - 2), 1 + RANDOM.nextInt(gameWindow.y - 2));
        } while (snake.contains(point));
        location = point;
    }

    public GameElementType getType() {
        return type;
    }

    public Point getLocation() {
        return location;
    }

    /**
     * Counts one move; true once the lifespan is used up.
     */
    boolean tick() {
        lifespan--;
        return lifespan <= 0;
    }
}
