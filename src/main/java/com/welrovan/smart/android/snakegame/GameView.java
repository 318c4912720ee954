/*
 * Runs a snake game on a grid sized from the screen. A main-thread Handler posts one Runnable that
 * counts down and then moves the snake one cell per tick until the game ends. Each step checks the
 * wall and the body, eats apples for score, may place a Shield or Slower, and counts down their
 * effects, and onDraw paints the board from that state. The play, reset and hide calls switch
 * STATE and remove any pending tick before posting, so at most one tick is queued. The best score
 * is kept in private preferences.
 */
package com.welrovan.smart.android.snakegame;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * The snake board. The snake moves one cell per tick; apples make it longer and raise the score,
 * a Shield saves it from one deadly wall or body for a few seconds, a Slower slows it down for a
 * few seconds. Running into the wall or into itself ends the game. The board size is known from
 * the constructor on, so the host can size its frame before layout.
 */
public class GameView extends View {

    /**
     * INIT waits for play, STARTING is the countdown, RUNNING moves the snake, PAUSED keeps the
     * board, and OVER lasts until a restart.
     */
    public enum STATE {
        INIT, STARTING, RUNNING, PAUSED, OVER
    }

    /**
     * isNewRecord is true only when addScore passes the best score; newBoard always reports false.
     */
    public interface IScoreUpdateListener {
        void onScoreUpdate(long score);

        void onBestScoreUpdate(long bestScore, boolean isNewRecord);

        void onStateChange(STATE state);
    }

    /**
     * Colours and face bitmaps used by onDraw. The bitmaps may stay null, and then the first snake
     * cell is drawn like the rest.
     */
    public static class GameColor {
        public int colorbgGame = Color.rgb(0x20, 0x28, 0x30);
        public int colorApple = Color.rgb(0xE5, 0x39, 0x35);
        public int colorBorder1 = Color.rgb(0x45, 0x5A, 0x64);
        public int colorBorder2 = Color.rgb(0x37, 0x47, 0x4F);
        public int colorBooster = Color.rgb(0xFF, 0xC1, 0x07);
        public int colorSnakeShield1 = Color.rgb(0x4F, 0xC3, 0xF7);
        public int colorSnakeShield2 = Color.rgb(0x02, 0x88, 0xD1);
        public int colorSnake1 = Color.rgb(0x8B, 0xC3, 0x4A);
        public int colorSnake2 = Color.rgb(0x55, 0x8B, 0x2F);
        public int colorController = Color.WHITE;
        public int colorStatusBar = Color.rgb(0x26, 0x32, 0x38);
        public Bitmap snakeFace;
        public Bitmap snakeFaceShild;
    }

    /**
     * Fixed column count; the cell size comes from the screen width, and the row count from the
     * height left over.
     */
    private static final int COLUMNS = 20;
    /**
     * Room left on the screen for the status bar, the scores and the control pad.
     */
    private static final int RESERVED_DP = 350;
    private static final int MIN_ROWS = 12;
    /**
     * Milliseconds per move at score 0, and the floor it falls to as the score grows.
     */
    private static final long TICK = 150;
    private static final long MIN_TICK = 70;
    private static final int START_LENGTH = 4;
    /**
     * Number of moves an uneaten apple stays before it is replaced elsewhere.
     */
    private static final int APPLE_LIFESPAN = 120;
    private static final int APPLE_SCORE = 10;
    /**
     * Number of moves a Shield or Slower stays on the board if it is not eaten.
     */
    private static final int SPECIAL_LIFESPAN = 50;
    /**
     * One apple in SPECIAL_CHANCE brings a booster with it.
     */
    private static final int SPECIAL_CHANCE = 4;
    /**
     * Seconds counted before the snake moves, one per 1000 ms tick.
     */
    private static final int COUNTDOWN = 3;

    private final int cellSize;
    private final Point gameWindow;
    private final int myWidth;
    private final int myHeight;
    /**
     * Bound to the main looper, so the ticker and the drawing share fields on one thread without
     * locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final SharedPreferences prefs;

    private GameColor gameColor = new GameColor();
    private IScoreUpdateListener listener;
    private STATE state = STATE.INIT;
    private Snake snake;
    private Apple apple;
    private SpecialElement special;
    private long score;
    private long hightscore;
    private int shieldTicks;
    private int slowerTicks;
    private int countdown;

    /**
     * The single Runnable behind both the countdown and the moves; it posts itself again only
     * while the state calls for it.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (state == STATE.STARTING) {
                countdown--;
                // At zero the state turns RUNNING, and this same run posts the first move after
                // one tick instead of another second.
                if (countdown <= 0) {
                    setState(STATE.RUNNING);
                }
                invalidate();
                handler.postDelayed(this, countdown > 0 ? 1000 : getTick());
            } else if (state == STATE.RUNNING) {
                step();
                invalidate();
                // step may have ended the game; in that case nothing is posted and the loop stops.
                if (state == STATE.RUNNING) {
                    handler.postDelayed(this, getTick());
                }
            }
        }
    };

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: a 1080 px wide screen gives 54 px cells. A 2340 px high screen at density 3
        // keeps 2340 - 1050 = 1290 px, so 1290 / 54 = 23 rows, never fewer than 12.
        cellSize = metrics.widthPixels / COLUMNS;
        int rows = Math.max(MIN_ROWS, (metrics.heightPixels - Math.round(RESERVED_DP * metrics.density)) / cellSize);
        gameWindow = new Point(COLUMNS, rows);
        // Width and height are whole cells, so they can fall short of the screen: 1070 px gives 53
        // px cells and a width of 1060.
        myWidth = COLUMNS * cellSize;
        myHeight = rows * cellSize;
        prefs = context.getSharedPreferences("snake_game", Context.MODE_PRIVATE);
        hightscore = prefs.getLong("best_score", 0);
        // The listener is not set yet, so this first board sends no callbacks.
        newBoard();
    }

    public int getmyWidth() {
        return myWidth;
    }

    public int getmyHeight() {
        return myHeight;
    }

    public long getscore() {
        return score;
    }

    public long getHightscore() {
        return hightscore;
    }

    public void setGameColor(GameColor gameColor) {
        this.gameColor = gameColor;
        invalidate();
    }

    public void setIScoreUpdateListener(IScoreUpdateListener listener) {
        this.listener = listener;
    }

    public boolean isRunningOrStarting() {
        return state == STATE.RUNNING || state == STATE.STARTING;
    }

    public void right2left(View view) {
        snake.setDirection(Snake.Direction.LEFT);
    }

    public void left2right(View view) {
        snake.setDirection(Snake.Direction.RIGHT);
    }

    public void bottom2top(View view) {
        snake.setDirection(Snake.Direction.UP);
    }

    public void top2bottom(View view) {
        snake.setDirection(Snake.Direction.DOWN);
    }

    /**
     * Starts a new game from INIT or OVER, pauses a running one and resumes a paused one.
     */
    public void onPlayButton() {
        // STARTING counts as running here, so a tap during the countdown pauses the game.
        switch (state) {
            case INIT:
                start();
                break;
            case OVER:
                restart();
                break;
            case STARTING:
            case RUNNING:
                pause();
                break;
            case PAUSED:
                start();
                break;
        }
    }

    public void restart() {
        // The pending tick is removed before the board is replaced, so an old tick cannot move the
        // new snake.
        handler.removeCallbacks(ticker);
        newBoard();
        start();
    }

    /**
     * Back to a new board that waits for the play button.
     */
    public void onReset() {
        handler.removeCallbacks(ticker);
        newBoard();
        setState(STATE.INIT);
        invalidate();
    }

    public void onHide() {
        if (isRunningOrStarting()) {
            pause();
        }
    }

    private void newBoard() {
        // The snake starts START_LENGTH cells long from the point (4, rows / 2); 23 rows put it on
        // row 11.
        snake = new Snake(new Point(START_LENGTH, gameWindow.y / 2), START_LENGTH);
        apple = new Apple(gameWindow, snake, APPLE_LIFESPAN, gameColor.colorApple, APPLE_SCORE);
        special = null;
        shieldTicks = 0;
        slowerTicks = 0;
        score = 0;
        if (listener != null) {
            listener.onScoreUpdate(score);
            listener.onBestScoreUpdate(hightscore, false);
        }
    }

    /**
     * Counts down before the snake moves, so the player can get ready.
     */
    private void start() {
        handler.removeCallbacks(ticker);
        // Both a new game and a resume from PAUSED count down again from COUNTDOWN.
        countdown = COUNTDOWN;
        setState(STATE.STARTING);
        invalidate();
        handler.postDelayed(ticker, 1000);
    }

    private void pause() {
        handler.removeCallbacks(ticker);
        setState(STATE.PAUSED);
        invalidate();
    }

    private void setState(STATE state) {
        this.state = state;
        if (listener != null) {
            listener.onStateChange(state);
        }
    }

    /**
     * The Slower doubles the time of a move; the snake gets a little faster with the score.
     */
    private long getTick() {
        // Two ms faster per apple eaten: score 200 is 20 apples, giving 150 - 40 = 110 ms, and
        // from score 400 on it stays at 70 ms. With a Slower active the result is doubled, so 220
        // ms at score 200.
        long tick = Math.max(MIN_TICK, TICK - score / APPLE_SCORE * 2);
        return slowerTicks > 0 ? tick * 2 : tick;
    }

    /**
     * Number of moves the effect of the element lasts.
     */
    private int effectTicks(SpecialElement element) {
        // Counted against the base TICK, not the current move time. With the duration in seconds,
        // 3 gives 3000 / 150 = 20 moves.
        return (int) (element.getDuration() * 1000 / TICK);
    }

    private boolean isWall(Point point) {
        // The outer ring of cells; with 20 columns, x = 0 and x = 19 are wall.
        return point.x <= 0 || point.y <= 0 || point.x >= gameWindow.x - 1 || point.y >= gameWindow.y - 1;
    }

    private void step() {
        Point head = snake.nextHead();
        if (isWall(head)) {
            if (shieldTicks <= 0) {
                gameOver();
                return;
            }
            // The shield takes the snake through the wall to the other side.
            head = new Point(wrap(head.x, gameWindow.x), wrap(head.y, gameWindow.y));
        }
        // A shield also lets the snake pass over its own body.
        if (snake.bitesItself(head) && shieldTicks <= 0) {
            gameOver();
            return;
        }
        snake.moveTo(head);
        if (shieldTicks > 0) shieldTicks--;
        if (slowerTicks > 0) slowerTicks--;

        if (head.equals(apple.getLocation())) {
            snake.grow();
            addScore(apple.getScore());
            apple = new Apple(gameWindow, snake, APPLE_LIFESPAN, gameColor.colorApple, APPLE_SCORE);
            // A new booster appears only when none is on the board, with a chance of 1 in
            // SPECIAL_CHANCE. It is a Shield or a Slower, each half the time.
            if (special == null && GameElement.RANDOM.nextInt(SPECIAL_CHANCE) == 0) {
                special = GameElement.RANDOM.nextBoolean()
                        ? new Shield(gameWindow, snake, apple, SPECIAL_LIFESPAN)
                        : new Slower(gameWindow, snake, apple, SPECIAL_LIFESPAN);
            }
        } else if (apple.tick()) {
            apple = new Apple(gameWindow, snake, APPLE_LIFESPAN, gameColor.colorApple, APPLE_SCORE);
        }

        if (special != null) {
            // Checked after the apple, using the same new head. Eating a booster replaces any
            // running effect of the same kind with a full new count.
            if (head.equals(special.getLocation())) {
                if (special.getType() == GameElementType.SHIELD) {
                    shieldTicks = effectTicks(special);
                } else {
                    slowerTicks = effectTicks(special);
                }
                special = null;
            } else if (special.tick()) {
                special = null;
            }
        }
    }

    /**
     * From a wall cell to the first cell inside the opposite wall.
     */
    private static int wrap(int value, int size) {
        // Example with 20 columns: x = 0 becomes 18 and x = 19 becomes 1, the first free cells
        // inside the far wall.
        if (value <= 0) return size - 2;
        if (value >= size - 1) return 1;
        return value;
    }

    private void addScore(long points) {
        score += points;
        if (listener != null) {
            listener.onScoreUpdate(score);
        }
        // The best score is written to preferences at each new record, not only at game over.
        if (score > hightscore) {
            hightscore = score;
            prefs.edit().putLong("best_score", hightscore).apply();
            if (listener != null) {
                listener.onBestScoreUpdate(hightscore, true);
            }
        }
    }

    private void gameOver() {
        handler.removeCallbacks(ticker);
        setState(STATE.OVER);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(ticker);
        if (isRunningOrStarting()) {
            // Set directly rather than through setState, so the listener is not told of this
            // pause.
            state = STATE.PAUSED;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(gameColor.colorbgGame);
        paint.setStyle(Paint.Style.FILL);
        RectF cell = new RectF();

        // The wall, in a checker of the two border colours.
        for (int x = 0; x < gameWindow.x; x++) {
            for (int y = 0; y < gameWindow.y; y++) {
                if (isWall(new Point(x, y))) {
                    paint.setColor((x + y) % 2 == 0 ? gameColor.colorBorder1 : gameColor.colorBorder2);
                    canvas.drawRect(cellRect(x, y, 0, cell), paint);
                }
            }
        }

        paint.setColor(apple.getColor());
        // Apples and boosters are inset by an eighth of a cell on each side.
        cellRect(apple.getLocation().x, apple.getLocation().y, cellSize / 8f, cell);
        canvas.drawOval(cell, paint);

        if (special != null) {
            paint.setColor(gameColor.colorBooster);
            cellRect(special.getLocation().x, special.getLocation().y, cellSize / 8f, cell);
            // A Shield is drawn as a filled rounded square and a Slower as a ring; the fill style
            // is restored afterwards for the snake.
            if (special.getType() == GameElementType.SHIELD) {
                canvas.drawRoundRect(cell, cellSize / 4f, cellSize / 4f, paint);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(cellSize / 5f);
                canvas.drawOval(cell, paint);
                paint.setStyle(Paint.Style.FILL);
            }
        }

        boolean shield = shieldTicks > 0;
        int i = 0;
        for (Point point : snake.getBody()) {
            if (i == 0) {
                // Only the first cell from getBody gets the face bitmap. If that bitmap is null,
                // the cell falls through and is drawn as a coloured cell.
                Bitmap face = shield ? gameColor.snakeFaceShild : gameColor.snakeFace;
                if (face != null) {
                    canvas.drawBitmap(face, null, cellRect(point.x, point.y, 0, cell), paint);
                    i++;
                    continue;
                }
            }
            if (shield) {
                // Cells alternate between two colours, striping the body; the shield colours
                // replace the normal ones while shieldTicks is above zero.
                paint.setColor(i % 2 == 0 ? gameColor.colorSnakeShield1 : gameColor.colorSnakeShield2);
            } else {
                paint.setColor(i % 2 == 0 ? gameColor.colorSnake1 : gameColor.colorSnake2);
            }
            canvas.drawRoundRect(cellRect(point.x, point.y, 1, cell), cellSize / 4f, cellSize / 4f, paint);
            i++;
        }

        // A translucent black layer dims the board during the countdown, a pause, and after game
        // over.
        if (state == STATE.STARTING || state == STATE.PAUSED || state == STATE.OVER) {
            canvas.drawColor(Color.argb(90, 0, 0, 0));
        }
        if (state == STATE.STARTING && countdown > 0) {
            paint.setColor(gameColor.colorController);
            paint.setTextSize(cellSize * 4);
            paint.setTextAlign(Paint.Align.CENTER);
            Rect bounds = new Rect();
            String text = String.valueOf(countdown);
            paint.getTextBounds(text, 0, text.length(), bounds);
            // The baseline is lowered by half the text height so the digit sits in the middle of
            // the board.
            canvas.drawText(text, myWidth / 2f, myHeight / 2f + bounds.height() / 2f, paint);
        }
    }

    /**
     * Fills the given RectF instead of allocating one, so a single rectangle serves every cell
     * drawn in a frame.
     */
    private RectF cellRect(int x, int y, float inset, RectF rect) {
        rect.set(x * cellSize + inset, y * cellSize + inset, (x + 1) * cellSize - inset, (y + 1) * cellSize - inset);
        return rect;
    }
}
