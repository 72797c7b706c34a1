/*
 * Draws three rows of three dots, turns one touch stroke into an ordered list of shared Cell
 * instances and reports it to an optional PatternListener. During a gesture onTouchEvent is the
 * only writer: down resets, down and move add cells through addCell, and up reports the result.
 * onDraw reads the same pattern, display mode and last touch point. Callers get copies through
 * getPattern and can replace or clear the pattern or set the display mode, which picks the colour
 * and whether stealth hides the path.
 */
package avalon.applock.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots the user joins with one stroke. The pattern is a list of Cells in the order they
 * were touched; a cell jumped over on a straight line between two cells is added too.
 */
public class CLockPatternView extends View {

    /**
     * Correct and Animate draw alike in green; only Wrong changes the drawing, to red and visible
     * even in stealth mode.
     */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List pattern);

        void onPatternDetected(List pattern);
    }

    /** One dot; there are only nine instances, so cells compare by identity also after a parcel. */
    public static class Cell implements Parcelable {

        /**
         * Index i holds row i / 3 and column i % 3, so index 5 is row 1, column 2.
         */
        private static final Cell[] CELLS = new Cell[9];

        static {
            for (int i = 0; i < 9; i++) {
                CELLS[i] = new Cell(i / 3, i % 3);
            }
        }

        public final int row;
        public final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int index) {
            return CELLS[index];
        }

        public static Cell of(int row, int column) {
            // Row 1, column 2 gives 1 * 3 + 2 = 5; rows or columns outside 0 to 2 can pick another
            // cell or throw.
            return CELLS[row * 3 + column];
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(row);
            dest.writeInt(column);
        }

        public static final Creator<Cell> CREATOR = new Creator<Cell>() {
            @Override
            public Cell createFromParcel(Parcel in) {
                // Java evaluates arguments left to right, so the first int read is the row, in the
                // order writeToParcel wrote it.
                return of(in.readInt(), in.readInt());
            }

            @Override
            public Cell[] newArray(int size) {
                return new Cell[size];
            }
        };
    }

    /**
     * Cells in joining order; touch input never adds one twice, since onTouchEvent and addCell
     * both check contains.
     */
    private final ArrayList<Cell> pattern = new ArrayList<Cell>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.Correct;
    private PatternListener listener;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled = true;
    /**
     * Set by the first cell of a gesture and cleared by up, cancel or clearPattern; up reports
     * only while it is set, and onDraw draws the line to the finger only then.
     */
    private boolean inProgress;
    private float touchX, touchY;

    public CLockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    /** In stealth mode the touched dots and the line are not drawn. */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public List getPattern() {
        return new ArrayList<Cell>(pattern);
    }

    public void setPattern(DisplayMode displayMode, List pattern) {
        this.pattern.clear();
        // Copied in as given, with no middle cells filled in and no duplicate check.
        this.pattern.addAll(pattern);
        setDisplayMode(displayMode);
    }

    public void clearPattern() {
        pattern.clear();
        inProgress = false;
        setDisplayMode(DisplayMode.Correct);
    }

    private float cellWidth() {
        return getWidth() / 3f;
    }

    private float cellHeight() {
        return getHeight() / 3f;
    }

    /** The cell whose dot is near the point, or null. */
    private Cell cellAt(float x, float y) {
        int column = (int) (x / cellWidth());
        int row = (int) (y / cellHeight());
        // The cast rounds toward zero, so x = -50 in a 300 px wide view would still give column 0;
        // the sign test keeps points left of or above the view out.
        if (x < 0 || y < 0 || column > 2 || row > 2) {
            return null;
        }
        float dx = x - (column + 0.5f) * cellWidth();
        float dy = y - (row + 0.5f) * cellHeight();
        // With 100 px cells the reach is 35 px, so (250, 180) is 30 px from the right-hand middle
        // dot and hits, while (250, 190) misses.
        float reach = Math.min(cellWidth(), cellHeight()) * 0.35f;
        return dx * dx + dy * dy <= reach * reach ? Cell.of(row, column) : null;
    }

    private void addCell(Cell cell) {
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // Only a jump of two rows or two columns, or both, has a dot exactly between: (0,0) to
            // (2,2) adds (1,1), while (0,0) to (1,2) adds none. Since -2 % 2 is 0 in Java,
            // backward jumps work too.
            if (dRow % 2 == 0 && dColumn % 2 == 0) {
                Cell middle = Cell.of(last.row + dRow / 2, last.column + dColumn / 2);
                if (!pattern.contains(middle)) {
                    pattern.add(middle);
                }
            }
        }
        pattern.add(cell);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (listener != null) {
            listener.onPatternCellAdded(getPattern());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture always starts empty and in Correct mode, dropping a Wrong result
                // still on screen.
                pattern.clear();
                inProgress = false;
                displayMode = DisplayMode.Correct;
                // falls through: the touched dot, if any, starts the pattern
            case MotionEvent.ACTION_MOVE:
                Cell cell = cellAt(touchX, touchY);
                if (cell != null && !pattern.contains(cell)) {
                    // onPatternStart fires at the first dot reached, not at the down itself.
                    if (!inProgress) {
                        inProgress = true;
                        if (listener != null) {
                            listener.onPatternStart();
                        }
                    }
                    addCell(cell);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A stroke that never reached a dot reports nothing; a joined pattern stays drawn
                // after up.
                if (inProgress) {
                    inProgress = false;
                    if (listener != null) {
                        listener.onPatternDetected(getPattern());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel drops the pattern without calling any listener method.
                clearPattern();
                break;
        }
        invalidate();
        // Returning true for down keeps the rest of the gesture's events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(cellWidth(), cellHeight()) * 0.12f;
        boolean showPath = !inStealthMode || displayMode == DisplayMode.Wrong;
        int color = displayMode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x4C, 0xAF, 0x50);
        paint.setStrokeWidth(radius / 2);
        for (int i = 0; i < 9; i++) {
            Cell cell = Cell.of(i);
            boolean touched = showPath && pattern.contains(cell);
            paint.setColor(touched ? color : Color.WHITE);
            canvas.drawCircle((cell.column + 0.5f) * cellWidth(), (cell.row + 0.5f) * cellHeight(),
                    touched ? radius * 1.5f : radius, paint);
        }
        if (!showPath) {
            return;
        }
        paint.setColor(color);
        for (int i = 1; i < pattern.size(); i++) {
            Cell a = pattern.get(i - 1);
            Cell b = pattern.get(i);
            canvas.drawLine((a.column + 0.5f) * cellWidth(), (a.row + 0.5f) * cellHeight(),
                    (b.column + 0.5f) * cellWidth(), (b.row + 0.5f) * cellHeight(), paint);
        }
        if (inProgress && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine((last.column + 0.5f) * cellWidth(), (last.row + 0.5f) * cellHeight(),
                    touchX, touchY, paint);
        }
    }
}
