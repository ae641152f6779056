/*
 * ListView whose rows can be dragged. With sortable on, onTouchEvent copies each down event. A
 * long click, or a down event after setDragIconTouched(true), starts a drag that renders the
 * pressed row into a bitmap and floats it in a separate window over the list. Move events
 * reposition that icon, scroll the list near its top or bottom edge and report the row under the
 * pointer to a DragListener, which returns the position to track. An up, cancel or outside event
 * removes the icon and ends the drag.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewsCategoryListView extends ListView implements AdapterView.OnItemLongClickListener {
    private final Logger mLogger = LoggerFactory.getLogger(NewsCategoryListView.class);
    private DragListener dragListener;
    /**
     * When false, onTouchEvent passes every event straight to ListView and saves no down event for
     * startDrag.
     */
    private boolean sortable = false;
    private boolean dragging = false;
    private final static Bitmap.Config dragBitmapConfig = Bitmap.Config.ARGB_8888;
    /**
     * Color behind the floating icon; opaque white unless setBackgroundColor replaces it.
     */
    private int dragIconBackground = Color.argb(255, 255, 255, 255);
    private Bitmap dragBitmap = null;
    private ImageView dragIconView = null;
    private WindowManager.LayoutParams dragLayoutParams = null;
    /**
     * Position tracked during a drag; each listener callback's return value replaces it.
     */
    private int draggedPosition = INVALID_POSITION;
    private boolean dragIconTouched = false;

    /**
     * Private copy of the last down event; it anchors the drag's start and is recycled when a drag
     * with an icon ends.
     */
    private MotionEvent downEvent;

    public NewsCategoryListView(Context context) {
        super(context);
        dragListener = new DefaultDragListener();
        setOnItemLongClickListener(this);
    }

    public NewsCategoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragListener = new DefaultDragListener();
        setOnItemLongClickListener(this);
    }

    public NewsCategoryListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragListener = new DefaultDragListener();
        setOnItemLongClickListener(this);
    }

    /**
     * Ends a drag; when done is true, the listener is first asked about a drop at the row under
     * the event. Returns true only when a floating icon existed and was removed, which lets
     * onTouchEvent consume the event; without an icon, the dragging flag is still cleared.
     */
    private boolean stopDrag(final MotionEvent event, boolean done) {
        if (!dragging) {
            return false;
        }

        if (done) {
            if (dragListener != null) {
                dragListener.canDropAt(draggedPosition, getPositionForEvent(event));
            }
        }

        dragging = false;

        if (dragIconView != null) {
            getWindowManager().removeView(dragIconView);
            dragIconView = null;
            dragBitmap = null;
            downEvent.recycle();
            downEvent = null;
            return true;
        }
        return false;
    }

    /**
     * Starts a drag from the saved down event. Returns false when no down event is saved or when
     * it lies outside every row, where pointToPosition gives INVALID_POSITION.
     */
    private boolean startDrag() {
        if (downEvent == null) {
            return false;
        }
        draggedPosition = getPositionForEvent(downEvent);
        if (draggedPosition < 0) {
            return false;
        }

        dragging = true;

        // The position came from pointToPosition, so it names a visible row and maps back to an
        // on-screen child.
        View view = getChildAtPosition(draggedPosition);
        Canvas canvas = new Canvas();

        WindowManager wm = getWindowManager();

        // Render the pressed row into a bitmap used as the floating drag icon.
        dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), dragBitmapConfig);
        canvas.setBitmap(dragBitmap);
        view.draw(canvas);

        // Removes any icon left from an earlier drag so that it is not left on screen.
        if (dragIconView != null) {
            wm.removeView(dragIconView);
        }

        // Window params are built on the first drag and reused; later drags change only y.
        if (dragLayoutParams == null) {
            createDragLayoutParams();
        }

        dragIconView = new ImageView(getContext());
        dragIconView.setBackgroundColor(dragIconBackground);
        dragIconView.setImageBitmap(dragBitmap);

        wm.addView(dragIconView, dragLayoutParams);

        if (dragListener != null) {
            draggedPosition = dragListener.onDragStarted(draggedPosition);
        }

        // Places the icon at the down point at once. An ACTION_DOWN event's time equals its down
        // time, so this call never auto-scrolls.
        return onDragMove(downEvent);
    }

    /**
     * Adapter position of the row under the event's view-relative point, or INVALID_POSITION.
     */
    private int getPositionForEvent(MotionEvent event) {
        return pointToPosition((int) event.getX(), (int) event.getY());
    }

    /**
     * getChildAt indexes visible children only, so the first visible position is subtracted; for
     * example, position 12 with first visible 10 gives child 2.
     */
    private View getChildAtPosition(int position) {
        return getChildAt(position - getFirstVisiblePosition());
    }

    private void saveDownEvent(MotionEvent event) {
        // MotionEvent.obtain makes a copy, because the framework may recycle the event it passed
        // in after dispatch.
        downEvent = MotionEvent.obtain(event);
    }

    /**
     * Handles one move during a drag: it may scroll, then moves the icon window to the pointer and
     * reports the row under it. Returns false when no drag or icon is active, so the event falls
     * through to ListView.
     */
    private boolean onDragMove(MotionEvent event) {
        if (!dragging) {
            return false;
        }

        if (dragIconView == null) {
            return false;
        }

        final int x = (int) event.getX();
        final int y = (int) event.getY();

        final int height = getHeight();
        final int midHeight = height / 2;
        final int ninthHeight = height / 9;
        final int quarterHeight = height / 4;
        int diff = 0;

        // After 500 ms of dragging, scroll the list when the pointer is near the top or bottom edge.
        if(event.getEventTime() - event.getDownTime() >= 500) {
            // With a height of 900, quarterHeight is 225 and ninthHeight is 100. A y of 50 gives
            // -25, 150 gives -8, 500 gives 0, 700 gives 8 and 850 gives 25.
            if (y < quarterHeight) {
                if (y < ninthHeight) {
                    diff = -25;
                } else {
                    diff = -8;
                }
            } else if (y > height - quarterHeight) {
                if (y > height - ninthHeight) {
                    diff = 25;
                } else {
                    diff = 8;
                }
            }
        }

        if (diff != 0) {
            // The row at the list's vertical middle anchors the scroll; if the midpoint falls on a
            // divider, a point one divider plus 64 pixels lower is tried.
            int currentPos = pointToPosition(0, midHeight);
            if (currentPos == INVALID_POSITION) {
                currentPos = pointToPosition(0, midHeight + getDividerHeight() + 64);
            }

            View view =getChildAtPosition(currentPos);
            if (view != null) {
                final int oldTop = view.getTop();
                // Moving the anchor row's top by -diff shifts the content: a negative diff pushes
                // it down to show earlier rows, and a positive diff pulls it up.
                setSelectionFromTop(currentPos, oldTop - diff);
            }
        }

        if (dragIconView.getHeight() < 0) {
            dragIconView.setVisibility(INVISIBLE);
        } else {
            dragIconView.setVisibility(VISIBLE);
        }

        // Raw Y is in screen coordinates, like the window params; only y follows the pointer,
        // while x keeps the value set in createDragLayoutParams.
        setDragIconY((int)event.getRawY());
        getWindowManager().updateViewLayout(dragIconView, dragLayoutParams);

        if (dragListener != null) {
            // x and y are view-relative here, unlike the raw Y used for the icon; the result is
            // INVALID_POSITION over a divider or outside the rows.
            int position = pointToPosition(x, y);
            draggedPosition = dragListener.onPositionChanged(draggedPosition, position);
        }

        return true;
    }

    /**
     * FLAG_NOT_TOUCHABLE lets touches pass through the icon window to the list, so move and up
     * events keep reaching this view. FLAG_LAYOUT_NO_LIMITS lets the icon extend past the screen
     * edges, and FLAG_KEEP_SCREEN_ON keeps the display on while the icon is shown.
     */
    protected void createDragLayoutParams() {
        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.windowAnimations = 0;

        // getLeft and getTop are relative to this view's parent but are used here as the window's
        // starting coordinates.
        dragLayoutParams.x = getLeft();
        dragLayoutParams.y = getTop();
    }

    public boolean getSortable() {
        return sortable;
    }

    protected WindowManager getWindowManager() {
        return (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    // Places the drag icon at a fixed offset above the raw touch position.
    protected void setDragIconY(int y) {
        // Subtracts a fixed 220 pixels from the raw touch Y; for example, a touch at raw Y 1000
        // puts the icon window's top at 780.
        dragLayoutParams.y = y - 220;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return startDrag();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!sortable) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                saveDownEvent(event);
                // A flag set through setDragIconTouched starts the drag on this down event at
                // once, without a long click, and is cleared so it applies only once.
                if(dragIconTouched) {
                    dragIconTouched = false;
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Consumes the up event only when a drag icon was removed; otherwise normal
                // ListView handling, such as item clicks, goes ahead.
                if(stopDrag(event, true)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(onDragMove(event)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Cancel and outside events end the drag without asking the listener about a drop.
                if (stopDrag(event, false)) {
                    return true;
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setBackgroundColor(int color) {
        // super is not called, so the list's own background stays unchanged; the color applies
        // only to icons created by later drags.
        dragIconBackground = color;
    }

    /**
     * Package-private hook: the next down event in sortable mode starts a drag at once.
     */
    void setDragIconTouched(boolean touched) {
        dragIconTouched = touched;
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void setSortable(boolean sort) {
        sortable = sort;
    }

    /**
     * Callbacks take and return adapter positions; each returned value becomes the tracked dragged
     * position.
     */
    public static interface DragListener {
        int onPositionChanged(int from, int to);
        boolean canDropAt(int from, int to);
        int onDragStarted(int position);
    }

    /**
     * Keeps every position unchanged, so with this listener a drag moves only the icon and
     * reorders nothing.
     */
    public static class DefaultDragListener implements DragListener {
        public DefaultDragListener() {
        }

        @Override
        public int onPositionChanged(int from, int to) {
            return from;
        }

        @Override
        public boolean canDropAt(int from, int to) {
            // By Java precedence this reads as (from != to && from >= 0) || to >= 0. For example,
            // from 3 to 3 is true through to >= 0, and from 2 to -1 is true through the first
            // part.
            return from != to && from >= 0 || to >= 0;
        }

        @Override
        public int onDragStarted(int position) {
            return position;
        }
    }
}
