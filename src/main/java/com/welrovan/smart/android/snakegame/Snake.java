package com.welrovan.smart.android.snakegame;

import android.graphics.Point;

import java.util.LinkedList;

/**
 * The cells of the snake, head first, and the way it goes.
 */
public class Snake {

    public enum Direction {
        UP, DOWN, LEFT, RIGHT
    }

    private final LinkedList<Point> body = new LinkedList<>();
    private Direction direction;
    private Direction nextDirection;
    private int grow = 0;

    /**
     * A snake of length cells lying to the left of head, going right.
     */
    public Snake(Point head, int length) {
        for (int i = 0; i < length; i++) {
            body.add(new Point(head.x - i, head.y));
        }
        direction = Direction.RIGHT;
        nextDirection = Direction.RIGHT;
    }

    public LinkedList<Point> getBody() {
        return body;
    }

    public Point getHead() {
        return body.getFirst();
    }

    public boolean contains(Point point) {
        return body.contains(point);
    }

    /**
     * The turn is taken at the next move; turning back onto itself is ignored.
     */
    public void setDirection(Direction newDirection) {
        boolean opposite = (direction == Direction.UP && newDirection == Direction.DOWN)
                || (direction == Direction.DOWN && newDirection == Direction.UP)
                || (direction == Direction.LEFT && newDirection == Direction.RIGHT)
                || (direction == Direction.RIGHT && newDirection == Direction.LEFT);
        if (!opposite) {
            nextDirection = newDirection;
        }
    }

    /**
     * The cell the head goes to at the next move.
     */
    public Point nextHead() {
        Point head = getHead();
        switch (nextDirection) {
            case UP:
                return new Point(head.x, head.y - 1);
            case DOWN:
                return new Point(head.x, head.y + 1);
            case LEFT:
                return new Point(head.x - 1, head.y);
            default:
                return new Point(head.x + 1, head.y);
        }
    }

    /**
     * True when head would run into the body; the tail cell moves away at the same move unless the
     * snake is growing.
     */
    public boolean bitesItself(Point head) {
        int last = grow > 0 ? body.size() : body.size() - 1;
        for (int i = 0; i < last; i++) {
            if (body.get(i).equals(head)) {
                return true;
            }
        }
        return false;
    }

    public void moveTo(Point head) {
        direction = nextDirection;
        body.addFirst(head);
        if (grow > 0) {
            grow--;
        } else {
            body.removeLast();
        }
    }

    public void grow() {
        grow++;
    }
}
