/*
 * Follows one touch across a 3x3 grid of dots and builds an ordered list of distinct cells, which
 * onDraw paints as lines and circles. ACTION_DOWN clears the previous attempt, moves add each dot
 * hit within its radius, and lifting the finger hands an unmodifiable copy of the list to the
 * listener. addCell and clearPattern keep mPattern and mDrawn in step. The display mode and
 * stealth flag only change how the path is coloured or hidden. Cells are shared instances from
 * Cell.of, so they compare by identity.
 */
package com.welrovan.smart.android.lock.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A 3x3 grid of dots joined by a finger into a pattern. The pattern is told to the listener when
 * the finger lifts; patternToString and stringToPattern turn it into the stored form and back.
 */
public class LockPatternView extends View {

    /**
     * One dot of the grid, by row and column (0 to 2 each).
     */
    public static class Cell {
        final int row;
        final int column;

        /**
         * Every Cell is one of these nine instances, made once when the class loads. The
         * constructor is private, so equal positions always give the same object.
         */
        private static final Cell[][] sCells = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    sCells[i][j] = new Cell(i, j);
                }
            }
        }

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        /**
         * Both arguments must be 0 to 2; anything else throws ArrayIndexOutOfBoundsException from
         * the table.
         */
        public static Cell of(int row, int column) {
            return sCells[row][column];
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Cells in the order they were touched; at most nine, because mDrawn stops a cell from being
     * added twice.
     */
    private final List<Cell> mPattern = new ArrayList<>(9);
    /**
     * Indexed [row][column]; true for each cell already in mPattern.
     */
    private final boolean[][] mDrawn = new boolean[3][3];
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener mListener;
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private boolean mInStealthMode = false;
    private boolean mInputEnabled = true;
    private boolean mInProgress = false;
    /**
     * Last touch point, used by onDraw for the line from the last cell to the finger.
     */
    private float mInProgressX = -1;
    private float mInProgressY = -1;
    private int mRegularColor = 0xFFFFFFFF;
    private int mWrongColor = 0xFFF44336;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeWidth(4 * density);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * The pattern as the digits of its cells in order, each row * 3 + column; "0124" is the top
     * row left to right, then down to the middle.
     */
    public static String patternToString(List<Cell> pattern) {
        // A null pattern gives an empty string, the same result an empty list gives.
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(pattern.size());
        for (Cell cell : pattern) {
            // Each cell gives one digit from 0 to 8, so the string length equals the cell count.
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }

    public static List<Cell> stringToPattern(String string) {
        List<Cell> result = new ArrayList<>();
        for (int i = 0; i < string.length(); i++) {
            // Reverses patternToString. For '5', b is 5, so the row is 5 / 3 = 1 and the column is
            // 5 % 3 = 2. Every char must be a digit from 0 to 8 for Cell.of to accept it.
            int b = string.charAt(i) - '0';
            result.add(Cell.of(b / 3, b % 3));
        }
        return result;
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    public void setInStealthMode(boolean inStealthMode) {
        mInStealthMode = inStealthMode;
        invalidate();
    }

    public void setInputEnabled(boolean enabled) {
        mInputEnabled = enabled;
    }

    public void setRegularColor(int color) {
        mRegularColor = color;
        invalidate();
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        mPattern.clear();
        for (boolean[] row : mDrawn) {
            java.util.Arrays.fill(row, false);
        }
        mDisplayMode = DisplayMode.Correct;
        mInProgress = false;
        invalidate();
    }

    public List<Cell> getPattern() {
        // A copy, so later touches that clear or extend mPattern do not change a list already
        // handed out.
        return Collections.unmodifiableList(new ArrayList<>(mPattern));
    }

    private float cellWidth() {
        // Each cell is one third of the width inside the padding.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2f;
    }

    private float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Square, as large as the smaller side allows.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    /**
     * The cell whose dot area holds the point, or null.
     */
    private Cell cellAt(float x, float y) {
        // The hit radius is 35% of the smaller cell side; for 300 px cells that is 105 px, so
        // touches in the gaps between dots hit nothing.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= radius * radius) {
                    return Cell.of(row, column);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        if (!mPattern.isEmpty()) {
            // A dot passed over on the straight way between two dots is taken too.
            Cell last = mPattern.get(mPattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // A middle dot exists only when each step is 0 or 2 in size. From (0,0) to (2,2) gives
            // (1,1), and from (0,0) to (0,2) gives (0,1). A step such as (0,0) to (1,2) has no
            // middle.
            if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
                Cell middle = Cell.of(last.row + dRow / 2, last.column + dColumn / 2);
                if (!mDrawn[middle.row][middle.column]) {
                    mDrawn[middle.row][middle.column] = true;
                    mPattern.add(middle);
                }
            }
        }
        mDrawn[cell.row][cell.column] = true;
        mPattern.add(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mInputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Every down starts a fresh attempt, even one that lands between dots.
                clearPattern();
                Cell cell = cellAt(x, y);
                if (cell != null) {
                    mInProgress = true;
                    addCell(cell);
                    if (mListener != null) {
                        mListener.onPatternStart();
                    }
                }
                mInProgressX = x;
                mInProgressY = y;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                Cell cell = cellAt(x, y);
                // Cells already in the pattern are passed over, so the finger can cross an earlier
                // dot without repeating it.
                if (cell != null && !mDrawn[cell.row][cell.column]) {
                    // The pattern starts here when the finger went down between dots.
                    if (!mInProgress) {
                        mInProgress = true;
                        if (mListener != null) {
                            mListener.onPatternStart();
                        }
                    }
                    addCell(cell);
                }
                mInProgressX = x;
                mInProgressY = y;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP: {
                mInProgress = false;
                invalidate();
                // A touch that never hit a dot reports nothing. The pattern stays on screen until
                // the next down or clearPattern.
                if (!mPattern.isEmpty() && mListener != null) {
                    mListener.onPatternDetected(getPattern());
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                clearPattern();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        int color = mDisplayMode == DisplayMode.Wrong ? mWrongColor : mRegularColor;
        // Stealth hides the path and the highlighted dots only while the mode is Correct; a Wrong
        // pattern is always shown.
        boolean showPath = !mInStealthMode || mDisplayMode == DisplayMode.Wrong;

        if (showPath && !mPattern.isEmpty()) {
            mPathPaint.setColor(color);
            // setColor also sets alpha, so the fixed alpha of 160 must come after it.
            mPathPaint.setAlpha(160);
            for (int i = 1; i < mPattern.size(); i++) {
                Cell a = mPattern.get(i - 1);
                Cell b = mPattern.get(i);
                canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), mPathPaint);
            }
            if (mInProgress) {
                Cell last = mPattern.get(mPattern.size() - 1);
                canvas.drawLine(centerX(last.column), centerY(last.row), mInProgressX, mInProgressY, mPathPaint);
            }
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                boolean drawn = showPath && mDrawn[row][column];
                mDotPaint.setColor(drawn ? color : mRegularColor);
                // Dots in the shown pattern are drawn with a 12 dp radius, the others with 6 dp.
                canvas.drawCircle(centerX(column), centerY(row), (drawn ? 12 : 6) * density, mDotPaint);
            }
        }
    }
}
