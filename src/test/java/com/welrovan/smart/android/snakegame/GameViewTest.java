package com.welrovan.smart.android.snakegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrovan.smart.android.Launcher;
import com.welrovan.smart.android.R;
import com.welrovan.smart.android.weather.util.WeatherApiTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The snake game as the home screen's left page shows it. The tests put the apple and the
 * boosters in the snake's way (their places are random).
 */
@RunWith(RobolectricTestRunner.class)
public class GameViewTest {

    private Launcher launcher;
    private View page;
    private GameView game;

    @After
    public void tearDown() throws Exception {
        WeatherApiTest.resetStatics();
    }

    private void openGamePage() {
        launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        launcher.getWorkspace().snapToPage(0);
        ViewGroup container = launcher.findViewById(R.id.game_container);
        page = container.getChildAt(container.getChildCount() - 1);
        game = page.findViewById(R.id.game_view);
    }

    private Object field(String name) throws Exception {
        Field field = GameView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game);
    }

    private void setField(String name, Object value) throws Exception {
        Field field = GameView.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(game, value);
    }

    private Point head() throws Exception {
        return ((Snake) field("snake")).getHead();
    }

    /**
     * Puts the apple or booster dx cells ahead of the head, on its row.
     */
    private void putAhead(GameElement element, int dx) throws Exception {
        element.location = new Point(head().x + dx, head().y);
    }

    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Play, the countdown of three seconds, then the snake moves one cell each 150 ms.
     */
    private void start() {
        page.findViewById(R.id.btn_pause).performClick();
        assertTrue(game.isRunningOrStarting());
        play(3000);
    }

    @Test
    public void snakeEatsAnAppleScoresAndDiesAtTheWallBestScoreKept() throws Exception {
        openGamePage();
        Point start = head();
        putAhead((Apple) field("apple"), 3);
        start();
        play(3 * 150 + 10);
        assertEquals(start.x + 3, head().x);
        assertEquals("10", text(R.id.tv_score));
        assertEquals("10", text(R.id.tv_best_score));
        // Nothing more in the way up.
        setField("special", null);
        ((Apple) field("apple")).location = new Point(1, ((Point) field("gameWindow")).y - 2);

        // Up to the wall, which ends the game.
        page.findViewById(R.id.up).performClick();
        play(start.y * 150 + 300);
        assertFalse(game.isRunningOrStarting());
        assertEquals(1, head().y);
        assertEquals(R.drawable.icon_game_play, shadowOf(((android.widget.ImageButton) page.findViewById(R.id.btn_pause)).getDrawable()).getCreatedFromResId());

        // Best score is kept for the next game and the next start of the home screen.
        page.findViewById(R.id.btn_restart).performClick();
        assertEquals("0", text(R.id.tv_score));
        assertEquals("10", text(R.id.tv_best_score));
        openGamePage();
        assertEquals("10", text(R.id.tv_best_score));
    }

    @Test
    public void shieldCarriesThroughTheWallAndSlowerHalvesTheSpeed() throws Exception {
        openGamePage();
        Point gameWindow = (Point) field("gameWindow");
        Snake snake = (Snake) field("snake");
        Apple apple = (Apple) field("apple");
        apple.location = new Point(1, 1);
        Shield shield = new Shield(gameWindow, snake, apple, 50);
        putAhead(shield, 2);
        setField("special", shield);
        start();
        // Right through the wall: out at the left side and still running.
        int toWall = gameWindow.x - 1 - head().x;
        play(toWall * 150 + 10);
        assertTrue(game.isRunningOrStarting());
        assertEquals(1, head().x);

        page.findViewById(R.id.btn_restart).performClick();
        apple = (Apple) field("apple");
        apple.location = new Point(1, 1);
        Slower slower = new Slower(gameWindow, (Snake) field("snake"), apple, 50);
        putAhead(slower, 1);
        setField("special", slower);
        // Restart starts the countdown at once.
        play(3000);
        play(150 + 10);
        int x = head().x;
        play(1350);
        assertEquals(x + 4, head().x);
    }

    @Test
    public void leavingTheGamePagePausesTheGame() throws Exception {
        openGamePage();
        start();
        Point head = head();
        launcher.getWorkspace().snapToPage(1);
        assertFalse(game.isRunningOrStarting());
        play(1000);
        assertEquals(head, head());
        assertEquals(R.drawable.icon_game_play, shadowOf(((android.widget.ImageButton) page.findViewById(R.id.btn_pause)).getDrawable()).getCreatedFromResId());
    }
}
