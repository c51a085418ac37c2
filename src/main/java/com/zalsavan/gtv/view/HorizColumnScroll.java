/*
 * Shows a horizontally scrolling row of equal-width list columns, each tagged with a
 * ColumnViewHolder whose integer code orders it within a single horizontal LinearLayout. Scrolling
 * lands on whole columns: leftColumn holds the index of the leftmost column shown, and the scroll
 * x is that index times the column width. The number of columns shown at once depends on screen
 * size, orientation, density and measured width. Around operations that can change which columns
 * are shown, the code snapshots the visible codes, acts, then reports newly shown codes and
 * left-column moves to an IndexListener. Static accessor methods let outside code read and write
 * the private scroll and focus state.
 */
package com.zalsavan.gtv.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.OverScroller;
import android.widget.TextView;

import com.zalsavan.gtv.App;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.GameListAdapter;
import unnamed.IndexListener;
import unnamed.ScrollAnimatorListener;
import unnamed.InvalidateRunnable;
import unnamed.ScrollRefreshRunnable;
import unnamed.ColumnViewHolder;
import unnamed.ScrollLeftClickListener;
import unnamed.ColumnFlingListener;
import unnamed.ColumnTouchListener;
import unnamed.ColumnFocusListener;
import unnamed.NextColumnClickListener;

/**
 * Its one direct child is the LinearLayout container, and every column is a child of that
 * container.
 */
public class HorizColumnScroll extends HorizontalScrollView {

    /**
     * A single click listener instance is shared by every column's right arrow, while each column
     * gets its own left-arrow listener in insertColumn.
     */
    private NextColumnClickListener itemListener = new NextColumnClickListener(this, null);

    /**
     * Shared by every column list, so any list's focus change reaches the same listener.
     */
    private ColumnFocusListener focusChangeListener = new ColumnFocusListener(this, null);

    /**
     * These static caches are shared by all instances and rebuilt only when a caller asks for a
     * different height.
     */
    private static LinearGradient rightFadeShader;
    private static LinearGradient leftFadeShader;
    private static int rightFadeHeight;
    private static int leftFadeHeight;
    /**
     * Starts at 1 and is never set to zero, because setDefaultDisplay turns a zero density into 1,
     * so the divisions in isTooNarrow and isWideEnough stay defined.
     */
    private float density = 1;

    /**
     * Only read and written through the static accessors, unlike pendingScroll, which onLayout
     * consumes.
     */
    private boolean scrollPending;
    /**
     * The running velocity-driven scroll animation, or null once onScrollAnimationEnd sees it
     * finish.
     */
    private ObjectAnimator scrollAnimator;
    /**
     * The end x of scrollAnimator, so that cancelling it can jump straight to where it was
     * heading.
     */
    private int animationTarget;

    /**
     * Recomputed in onSizeChanged. A value of zero makes getColumnWidth return 0 and
     * getLeftVisibleIndex return 0.
     */
    private int visibleListCount = 1;
    private LinearLayout container;
    private int pagingTouchSlop;
    private int screenWidth;
    private boolean navEnabled;
    private boolean pendingScroll;
    private GestureDetector gestureDetector;
    /**
     * Index of the leftmost shown column. Insert, remove and scroll methods keep it within
     * 0..getMaxColumnThatCanBeLeftmost().
     */
    private int leftColumn = 0;
    /**
     * -500 is the "none" marker used throughout, the same value indexOfCode and
     * getFocusedColumnIndex return when nothing matches.
     */
    private int focusedIndex = -500;
    private IndexListener navColumnListener;
    /**
     * Copied from the most recently inserted list's layout params and reapplied by updateMargins
     * whenever more than one column is shown.
     */
    private int leftMargin;
    /**
     * The private mScroller of HorizontalScrollView, read by reflection in init. It stays null
     * below Gingerbread or if reflection fails, and is cast to OverScroller only when used.
     */
    private Object scroller;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Each inserted list takes this value and the counter then goes up by one. The ids let
     * updateFocusLinks point neighbours at each other.
     */
    private int nextColumnId = 570923;
    private String logTag = this.getClass().getSimpleName() + ":zalsavan";

    /**
     * Like every setter below, it returns the value it stored, the way a Java assignment
     * expression does.
     */
    public static int setFocusedIndex(HorizColumnScroll scroll, int index) {
        scroll.focusedIndex = index;
        return index;
    }

    public static void moveColumns(HorizColumnScroll scroll, int from, int to) {
        scroll.moveToColumnWithListener(from, to);
    }

    public static void notifyVisibleColumns(HorizColumnScroll scroll, HashSet<Integer> oldDisplay) {
        scroll.notifyNewlyVisible(oldDisplay);
    }

    public static boolean isScrollPending(HorizColumnScroll scroll) {
        return scroll.scrollPending;
    }

    public static boolean setScrollPending(HorizColumnScroll scroll, boolean value) {
        scroll.scrollPending = value;
        return value;
    }

    public static int setLeftColumn(HorizColumnScroll scroll, int column) {
        scroll.leftColumn = column;
        return column;
    }

    public static void hideColumnArrows(HorizColumnScroll scroll) {
        scroll.hideArrows();
    }

    public static boolean setNavEnabled(HorizColumnScroll scroll, boolean value) {
        scroll.navEnabled = value;
        return value;
    }

    public static int getMinFlingVelocity(HorizColumnScroll scroll) {
        return scroll.minFlingVelocity;
    }

    public static boolean setPendingScroll(HorizColumnScroll scroll, boolean value) {
        scroll.pendingScroll = value;
        return value;
    }

    public static int getPagingTouchSlop(HorizColumnScroll scroll) {
        return scroll.pagingTouchSlop;
    }

    public static int getLeftColumn(HorizColumnScroll scroll) {
        return scroll.leftColumn;
    }

    public static IndexListener getNavColumnListener(HorizColumnScroll scroll) {
        return scroll.navColumnListener;
    }

    public static int getMaxLeftmostColumn(HorizColumnScroll scroll) {
        return scroll.getMaxColumnThatCanBeLeftmost();
    }

    public static int getFocusedIndex(HorizColumnScroll scroll) {
        return scroll.focusedIndex;
    }

    public static int getVisibleListCount(HorizColumnScroll scroll) {
        return scroll.visibleListCount;
    }

    public static GestureDetector getGestureDetector(HorizColumnScroll scroll) {
        return scroll.gestureDetector;
    }

    /**
     * Asks the App each time it is called rather than caching. Any exception, such as an
     * application context that is not an App, is logged and gives false.
     */
    public boolean useSimpleLayout() {
        boolean ret = false;
        try {
            ret = ((App) getContext().getApplicationContext()).isLargeNoTouchDevice2();
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "problem: ", e);
        }
        return ret;
    }

    public HorizColumnScroll(Context context) {
        super(context);
        init(context);
    }


    public HorizColumnScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public HorizColumnScroll(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * Measurement failures are logged and swallowed so that layout of the rest of the tree goes
     * on.
     */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec,
                                           int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        try {
            super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec,
                    heightUsed);
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "problem measuring: ", e);
        }
    }

    /**
     * Runs once from each constructor, before any column exists. It chooses the input mode,
     * creates the container, reads fling limits and reflects the scroller.
     */
    private void init(Context context) {
        try {
            setHorizontalFadingEdgeEnabled(false);

            // Simple layout turns off smooth scrolling and installs no gesture or touch listener,
            // so gestureDetector stays null in that mode.
            if (useSimpleLayout()) {
                setSmoothScrollingEnabled(false);
            } else {
                gestureDetector = new GestureDetector(getContext(), new ColumnFlingListener(this, null));
                setOnTouchListener(new ColumnTouchListener(this, null));
            }

            container = new LinearLayout(getContext());
            // The container must be added as the only child because a HorizontalScrollView holds
            // exactly one direct child.
            container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                  FrameLayout.LayoutParams.MATCH_PARENT));
            container.setOrientation(LinearLayout.HORIZONTAL);

            addView(container);

            ViewConfiguration viewConfig = ViewConfiguration.get(context);
            minFlingVelocity = viewConfig.getScaledMinimumFlingVelocity();
            pagingTouchSlop = viewConfig.getScaledPagingTouchSlop();
            maxFlingVelocity = viewConfig.getScaledMaximumFlingVelocity();
            // A zero maximum would block the velocity branch in scrollToIndexWithVelocity, which
            // needs maxFlingVelocity > 0, so 10000 is used instead.
            if (maxFlingVelocity == 0) {
                maxFlingVelocity = 10000;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                try {
                    Class<?> myScrollerClass = this.getClass();
                    int maxLoop = 0;
                    // Walks at most 10 superclass steps up from this class, looking for
                    // HorizontalScrollView, because getDeclaredField only sees fields declared on
                    // that exact class.
                    while (!myScrollerClass.getName().equals("android.widget.HorizontalScrollView") && (maxLoop < 10)) {
                        maxLoop++;
                        myScrollerClass = myScrollerClass.getSuperclass();
                    }
                    if (maxLoop > 1) {
                        getLogger().severe("cannot find HorizontalScrollView in superclass hierarchy");
                    }
                    Field scrollerField = myScrollerClass.getDeclaredField("mScroller");
                    scrollerField.setAccessible(true);
                    // If this throws, scroller stays null, and the abort step in
                    // smoothScrollWithVelocity then fails and is logged while the animation still
                    // runs.
                    scroller = scrollerField.get(this);
                } catch (Throwable e) {
                    getLogger().log(Level.SEVERE, "cannot reflect scroller: ", e);
                }
            }
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }

    /**
     * Makes both arrows invisible on every column. updateArrows makes them visible again later.
     */
    private void hideArrows() {
        for (int i = 0; i < getSize(); i++) {
            ColumnViewHolder holder = getColumnHolder(i);
            holder.leftArrow.setVisibility(INVISIBLE);
            holder.rightArrow.setVisibility(INVISIBLE);
        }
    }

    /**
     * Throws on a duplicate code and returns null when there is no context. Otherwise it inflates
     * a column and inserts it before the first column with a larger code, keeping codes ascending.
     * Example: with codes 10, 20, 30, adding 25 puts it at index 2, and adding 40 appends it at
     * index 3.
     */
    public View addColumn(Integer code) throws Exception {
        if (findColumnByCode(code) != null) {
            throw new Exception("ignoring attempt to add dup column for code: " + code);
        }


        View node;
        Context context = getContext();
        if (context == null) {
            return null;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        node = inflater.inflate(LayoutResources.hscroll_col_layout, container, false);

        // The width may still be the screen-based estimate from getColumnWidth. onSizeChanged
        // later sets every column to the measured width.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(getColumnWidth(), android.widget.FrameLayout.LayoutParams.MATCH_PARENT);
        boolean inserted = false;
        int numChildren = getColumnCount();
        for (int i = 0; i < numChildren; i++) {
            View child = getContainer().getChildAt(i);
            if (child == null) {
                continue;
            }

            ColumnViewHolder holder = (ColumnViewHolder) child.getTag();
            // Columns without a holder are skipped, so their codes play no part in ordering.
            if (holder == null) {
                getLogger().severe("no holder tag for column index: " + i);
                continue;
            }

            if (code < holder.id) {
                insertColumn(code, node, i, params);
                inserted = true;
                break;
            }
        }
        if (!inserted) {
            insertColumn(code, node, numChildren, params);
        }
        return node;
    }

    @SuppressLint("InlinedApi")
    private void insertColumn(Integer code, View node, int index, ViewGroup.LayoutParams params) {
        try {
            // Builds the holder, wires its arrows, tags the view and gives the list a unique id
            // before attaching it. This is why focus links and getColumnHolder work as soon as the
            // view is in the container.
            ColumnViewHolder holder = new ColumnViewHolder(code, node, useSimpleLayout(), getContext(), null);

            holder.setRightArrowListener(itemListener);

            holder.setLeftArrowListener(new ScrollLeftClickListener(this, null));

            node.setTag(holder);
            holder.list.setId(getNextColumnId());
            // Focusability is switched off only while the view is attached and then restored,
            // which keeps the attach step from moving focus onto the new list.
            boolean focusable = holder.list.isFocusable();
            holder.list.setFocusable(false);
            container.addView(node, index, params);
            holder.list.setFocusable(focusable);

            // Large no-touch devices on Honeycomb and later turn overscroll off. Everywhere else,
            // a zero-height, non-selectable view is added as the header and another as the footer.
            if(getApp().isLargeNoTouchDevice2() && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
                holder.list.setOverScrollMode(View.OVER_SCROLL_NEVER);
            } else {
                TextView space = new TextView(getContext());
                space.setHeight(0);
                space.setFocusable(false);
                holder.list.addHeaderView(space, null, false);
                TextView footerSpace = new TextView(getContext());
                footerSpace.setHeight(0);
                footerSpace.setFocusable(false);
                holder.list.addFooterView(footerSpace, null, false);
            }

            // Read after any header and footer have been added. updateMargins uses this value when
            // several columns are visible.
            leftMargin = ((FrameLayout.MarginLayoutParams) holder.list.getLayoutParams()).leftMargin;
            // Every neighbour link is rebuilt because the insert shifts the positions of the
            // columns to its right.
            updateFocusLinks();
            holder.list.setOnFocusChangeListener(focusChangeListener);

            // keep the same columns in view when inserting at or left of the leftmost column
            if(getColumnCount() == 1) {
                leftColumn = 0;
                if(useSimpleLayout()) {
                    holder.list.requestFocus();
                }
            } else if(index <= leftColumn) {
                int max = clampLeftmost(leftColumn + 1);
                scrollTo(getColumnWidth() * max, 0);
                leftColumn = max;
            }
            updateMargins();
            // no focus target below the column list
            holder.list.setNextFocusDownId(Integer.MAX_VALUE);
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }

    /**
     * Returns null without a context. Otherwise it casts the application context to App.
     */
    private App getApp() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return (App) context.getApplicationContext();
    }

    /**
     * Links each list's left and right focus ids to its adjacent lists. The first column gets no
     * left link and the last gets no right link. The loop stops at the first missing child or
     * holder.
     */
    public void updateFocusLinks() {
        int numColumns = getColumnCount();
        ColumnViewHolder lastHolder = null;
        for (int i = 0; i < numColumns; i++) {
            View child = getContainer().getChildAt(i);
            if (child == null) {
                break;
            }

            ColumnViewHolder holder = (ColumnViewHolder) child.getTag();
            if (holder == null) {
                break;
            }

            if (lastHolder != null) {
                holder.list.setNextFocusLeftId(lastHolder.list.getId());
            }
            if (i < (numColumns - 1)) {
                child = getContainer().getChildAt(i + 1);
                if (child != null) {
                    ColumnViewHolder nextRightHolder = (ColumnViewHolder) child.getTag();
                    holder.list.setNextFocusRightId(nextRightHolder.list.getId());
                }
            }
            lastHolder = holder;
        }
    }

    /**
     * Supplies the screen width and density used before the view is measured. A null argument
     * changes nothing.
     */
    public void setDefaultDisplay(DisplayMetrics display) {
        if (display != null) {
            screenWidth = display.widthPixels;
            density = display.density;
            if (density == 0) {
                density = 1;
            }
        }
    }

    /**
     * Returns leftColumn clamped to the valid range, or 0 when no columns fit.
     */
    public int getLeftVisibleIndex() {
        if (visibleListCount == 0) {
            return 0;
        }
        return clampLeftmost(leftColumn);
    }

    /**
     * Returns null when there is no child at the index. A child without a holder is searched for
     * its list by the ViewIds.earlier id instead.
     */
    public ListViewDpad getColumnList(int index) {
        View child = container.getChildAt(index);
        ListViewDpad list = null;
        if (child != null) {
            ColumnViewHolder holder = (ColumnViewHolder) child.getTag();
            list = holder != null ? holder.list : (ListViewDpad) child.findViewById(ViewIds.earlier);
        }
        return list;
    }

    /**
     * Example: a measured width of 1000 with 3 visible gives 333, and the pixel left over by
     * integer division is unused.
     */
    public int getColumnWidth() {
        if (visibleListCount == 0) {
            return 0;
        }

        int width = getMeasuredWidth();
        int ret = width / visibleListCount;
        if (ret == 0) {
            // Width has yet to be measured. Set the width relative to that of
            // the screen.
            int barWidth = (int) (.02 * screenWidth);
            ret = (screenWidth - barWidth) / visibleListCount;
        }
        return ret;
    }

    public void scrollToColumnIndex(int index) {
        scrollToIndex(index, true);
    }

    public void scrollToIndex(int targetColumn, boolean smooth) {
        scrollToIndexWithVelocity(targetColumn, smooth, 0);
    }

    /**
     * Clamps the target to 0..max-leftmost, then scrolls instantly, by velocity animation or by
     * the built-in smooth scroll. Example: with 6 columns and 2 visible the max is 4, so a target
     * of 7 becomes 4.
     */
    public void scrollToIndexWithVelocity(int targetColumn, boolean smooth, float velocity) {
        try {
            if (getSize() == 0) {
                return;
            }

            if (targetColumn < 0) {
                getLogger().warning("scroll target index < 0; setting to 0");
                targetColumn = 0;
            }
            int maxLeftmostIndex = getMaxColumnThatCanBeLeftmost();
            if (targetColumn > maxLeftmostIndex) {
                getLogger().warning("scroll target index > max; setting to: " + maxLeftmostIndex);
                targetColumn = maxLeftmostIndex;
            }
            View child = getContainer().getChildAt(targetColumn);
            if (child == null) {
                getLogger().warning("cannot scroll to unknown child at: " + targetColumn);
                return;
            }

            int start = getColumnWidth() * targetColumn;
            // Already in place, so only the arrows are refreshed and leftColumn is left unchanged.
            if (start == this.getScrollX()) {
                updateArrows();
                return;
            }

            if (getLogger().isLoggable(Level.INFO)) {
                ColumnViewHolder holder = getColumnHolder(targetColumn);
                if (holder != null) {
                    getLogger().info("scrolling to index/x/code: " + targetColumn + "/" + start + "/" + holder.id);
                }
            }

            if (!smooth) {
                scrollTo(start, 0);
            } else if ((Math.abs(velocity) > 0) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && (maxFlingVelocity > 0)) {
                smoothScrollWithVelocity(velocity, start);
            } else {
                smoothScrollTo(start, 0);
            }
            // Set as soon as the scroll starts, not when the animation ends, so updateArrows and
            // later calls see the target column at once.
            this.leftColumn = targetColumn;
            updateArrows();
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }

    /**
     * A zero velocity falls back to smoothScrollTo. Otherwise it stops any fling in the reflected
     * scroller, finishes any running animation at its target, and animates scrollX to start. If
     * building or starting the animator throws, it uses smoothScrollTo instead.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void smoothScrollWithVelocity(float velocity, int start) {
        boolean didSomething = false;
        if (velocity == 0) {
            try {
                didSomething = true;
                smoothScrollTo(start, 0);
            } catch (Throwable e) {
                didSomething = false;
                getLogger().log(Level.SEVERE, "Cannot handle customSmoothScroll; reverting to built-in version: ", e);
            }
        } else {
            try {
                didSomething = true;
                ((OverScroller) scroller).abortAnimation();
            } catch (Throwable e) {
                getLogger().log(Level.SEVERE, "Cannot handle myScroller.abort: ", e);
            }

            try {

                // Jumping to the old target before starting a new animation means the new one
                // starts from a column boundary rather than from midway.
                if (scrollAnimator != null && scrollAnimator.isRunning()) {
                    getLogger().info("cancelling animation and advancing to: " + animationTarget);

                    scrollAnimator.cancel();
                    this.scrollTo(this.animationTarget, 0);
                }

                animationTarget = start;
                scrollAnimator = ObjectAnimator.ofInt(this, "scrollX", start);
                // The listener is given this animator so that onScrollAnimationEnd can tell
                // whether the animator that ended is still the current one.
                scrollAnimator.addListener(new ScrollAnimatorListener(this, scrollAnimator));

                // The duration is distance over velocity, times 1000, limited to the range
                // 150..700. Example: 900 at velocity 3000 gives 300. 900 at velocity 1000 gives
                // 900, which is cut to 700. 30 at velocity 3000 gives 10, which is raised to 150.
                float duration = Math.abs(Math.abs(this.getScrollX() - start) / velocity) * 1000;
                if (duration < 150) {
                    duration = 150;
                }
                if (duration > 700) {
                    duration = 700;
                }
                scrollAnimator.setDuration((int) duration);
                getLogger().info("animation duration: " + duration + " on velocity: " + velocity);
                scrollAnimator.start();
            } catch (Throwable e) {
                didSomething = false;
                getLogger().log(Level.SEVERE, "Cannot handle customSmoothScroll; reverting to built-in version: ", e);
            }
        }

        if (!didSomething) {
            smoothScrollTo(start, 0);
        }
    }

    /**
     * Gets the index of the column width that can be rendered as the leftmost
     * column in the visible viewport for a horizontal scroll of the columns.
     *
     * @return The max index from 0..N columns such that that is the max value
     * that may be set as the leftmost column in the viewport.
     */
    private int getMaxColumnThatCanBeLeftmost() {
        // Example: 5 columns with 3 visible gives 2. 2 columns with 3 visible gives 0, not a
        // negative value.
        return Math.max(0, getColumnCount() - visibleListCount);
    }

    /**
     * Normalizes column index for internal use.
     *
     * @param index Candidate index value for a column
     * @return A normalized column index between 0..N such that N is less than
     * the total number of columns.
     */
    public int clampLeftmost(int index) {
        // Example: with 5 columns and 3 visible, -1 gives 0, 1 stays 1 and 4 gives 2.
        if (index < 0) {
            index = 0;
        }
        int maxLeftmost = getMaxColumnThatCanBeLeftmost();
        index = index > maxLeftmost ? maxLeftmost : index;
        return index;
    }

    /**
     * Enables/disables the left and right arrows on any particular column.
     */
    public void updateArrows() {
        // Walks the visible columns from leftColumn to right, showing a left arrow only on the
        // leftmost one when it is not column 0, and a right arrow only on the rightmost one when
        // it is not the last column. Once a missing child is seen, later columns have both arrows
        // hidden. A missing holder ends the update before the delayed invalidate is posted.
        try {
            int columnCount = getColumnCount();

            boolean hole = false;
            int fullColumns = computeVisibleColumns();
            int left = leftColumn;
            // Example: 5 columns, 3 visible and leftColumn 2 give right = 2 + min(2, 2) = 4.
            // Column 4 is the last column, so it gets no right arrow.
            int right = left + Math.min(fullColumns - 1, columnCount - leftColumn - 1);
            getLogger().info("possible arrows on left, right indices: " + left + ", " + right);
            for (int i = left; i <= right; i++) {
                View child = getContainer().getChildAt(i);
                if (child == null) {
                    getLogger().info("no column at " + i + " so hiding both left/right arrows");
                    hole = true;
                } else {
                    ColumnViewHolder holder = (ColumnViewHolder) child.getTag();
                    if (holder == null) {
                        getLogger().severe("cannot find holder for child at index: " + i);
                        return;
                    }

                    // no left arrow on the first column, no right arrow on the last
                    int leftVis;
                    int rightVis;

                    if ((i <= 0 || leftColumn != i) || hole) {
                        leftVis = View.INVISIBLE;
                    } else {
                        leftVis = View.VISIBLE;
                        getLogger().info("left arrow visible for " + i + " which has code: " + child.getTag());
                    }
                    holder.leftArrow.setVisibility(leftVis);

                    if ((i >= columnCount - 1 || (i != right)) || hole) {
                        rightVis = View.INVISIBLE;
                    } else {
                        rightVis = View.VISIBLE;
                        getLogger().info("right arrow visible for " + i + " which has code: " + child.getTag());
                    }
                    holder.rightArrow.setVisibility(rightVis);

                    if (useSimpleLayout()) {
                        updateArrowFocus(left, right, hole, i, holder);
                    }

                }
            }
            postDelayed(new InvalidateRunnable(this), 100);
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "problem with arrows: ", e);
        }
    }

    /**
     * When i equals left, which includes the case of a single visible column, the up-focus link is
     * left as it was.
     */
    private void updateArrowFocus(int left, int right, boolean hole, int i, ColumnViewHolder holder) {
        // only the rightmost visible column leads focus up to the sort option
        if (hole) {
            holder.list.setNextFocusUpId(View.NO_ID);
        } else if (left != i) {
            if (right == i) {
                holder.list.setNextFocusUpId(ViewIds.sort_option);
            } else {
                holder.list.setNextFocusUpId(View.NO_ID);
            }
        }
    }


    /**
     * A null code returns null. Otherwise the columns are scanned in order, skipping those without
     * a child or holder, and the first view with an equal code is returned.
     */
    public View findColumnByCode(Integer code) {
        View ret = null;
        if (code != null) {
            for (int i = 0; i < getColumnCount(); i++) {
                ret = getContainer().getChildAt(i);
                if (ret == null) {
                    continue;
                }
                ColumnViewHolder holder = (ColumnViewHolder) ret.getTag();
                if (holder == null) {
                    continue;
                }
                if (code.equals(holder.id)) {
                    return ret;
                }
            }
            ret = null;
        }
        return ret;
    }

    public void setOnNavColumnListener(IndexListener listener) {
        navColumnListener = listener;
    }

    /**
     * Gets the column index that is the closest to the supplied column code.
     * For example, if there is no column with code == 100, but there are
     * columns with code == 99 and code == 103, this method will return the
     * column index for 99. A null code gives index 0.
     *
     * @param index The desired column code
     * @return The index of the column that is closest to the code.
     */
    public int indexNearestCode(Integer index) {
        // The quick lookup almost always settles exact matches, so the scan mainly finds the
        // smallest absolute difference. It starts from the middle index, children / 2, so that
        // index is returned when no column has a holder, and 0 when there are no columns. Example
        // tie: for code 100 with columns 98 and 102, both differ by 2 and 102 is chosen.
        int nearestIndex = -500;

        if (index == null) {
            nearestIndex = 0;
        } else {
            // first try quick look-up.
            nearestIndex = indexOfCode(index);

            if (nearestIndex == -500) {
                int minDiff = Integer.MAX_VALUE;
                int candidateIndex;
                int children = getColumnCount();
                nearestIndex = children / 2;
                // fall back to a scan of all columns
                for (candidateIndex = 0; candidateIndex < children; candidateIndex++) {
                    View child = getContainer().getChildAt(candidateIndex);
                    if (child == null) {
                        continue;
                    }

                    ColumnViewHolder holder = (ColumnViewHolder) child.getTag();
                    if (holder == null) {
                        continue;
                    }

                    Integer code = holder.id;
                    if (index.equals(code)) {
                        nearestIndex = candidateIndex;
                        break;
                    }

                    // adjust difference to be positive; on a tie the larger
                    // code wins.
                    int diff = Math.abs(index - code);
                    if (diff < minDiff) {
                        minDiff = diff;
                        nearestIndex = candidateIndex;
                    } else if (diff == minDiff && code > index) {
                        nearestIndex = candidateIndex;
                        minDiff = diff;
                    }
                }
            }
        }
        return nearestIndex;
    }

    /**
     * Gets a reference to a particular column in the matrix of columns based on
     * the index/position of the column. The returned {@link ColumnViewHolder}
     * gives access to the properties of the column.
     *
     * @param index The 0 .. N position/index of the column
     * @return A reference to the column at the index supplied.
     */
    public ColumnViewHolder getColumnHolder(int index) {
        View child = getColumnView(index);
        if (child == null) {
            return null;
        }
        return (ColumnViewHolder) child.getTag();
    }

    private int getNextColumnId() {
        // Post-increment, so the current value is returned before the counter goes up.
        return nextColumnId++;
    }

    public int getSize() {
        return getColumnCount();
    }

    /**
     * Finds the column by identity, records whether its list had focus and what its code was, then
     * removes it. It then shifts leftColumn when needed, moves focus to the column with the
     * nearest code, reports newly shown codes and clears the removed list's games.
     */
    public void removeColumn(View view) {
        boolean hadFocus = false;
        int numColumns = getColumnCount();
        int columnIndex;
        int columnCode = -500;
        ListViewDpad removedListView = null;
        for (columnIndex = 0; columnIndex < numColumns; columnIndex++) {
            View child = getColumnView(columnIndex);
            if (child != null && child == view) {
                ColumnViewHolder holder = (ColumnViewHolder) child.getTag();
                if (holder != null) {
                    removedListView = holder.list;
                    hadFocus = removedListView.hasFocus();
                    removedListView.setFocusable(false);
                    columnCode = holder.id;
                }
                break;
            }
        }

        if (columnIndex == numColumns) {
            getLogger().severe("cannot remove column--not found");
            return;
        }

        // The snapshot is taken before removal so that notifyNewlyVisible can report only the
        // columns that slide into view afterwards.
        HashSet<Integer> oldDisplay = new HashSet<Integer>(Arrays.asList(getVisibleColumnCodes()));

        // if current left-most column was removed, need to scroll left
        getContainer().removeView(view);
        // Example: with leftColumn 3, removing index 1 gives clampLeftmost(2) = 2. The view
        // scrolls to 2 times the width, so the same columns stay in view.
        if (columnIndex <= this.leftColumn) {
            int replacement = clampLeftmost(this.leftColumn - 1);
            scrollTo(getColumnWidth() * replacement, 0);
            leftColumn = replacement;
            getLogger().info("scrolled after remove to preserve leftColumn: " + leftColumn + " with resulting scrollX: " + this.getScrollX() + ", focus: " + this.getFocusedColumnIndex());
        }

        // The removed code is gone, so indexNearestCode falls through to its scan and chooses the
        // closest remaining code.
        if (hadFocus && columnCode != -500) {
            ListView nearestList = getColumnList(indexNearestCode(columnCode));

            if (nearestList != null) {
                nearestList.requestFocus();
            }
        }

        notifyNewlyVisible(oldDisplay);

        if(removedListView != null) {
            try {
                if (removedListView.getGameListAdapter() instanceof GameListAdapter) {
                    ((GameListAdapter) removedListView.getGameListAdapter()).clearGames();
                }
            } catch (Throwable e) {
                getLogger().log(Level.SEVERE, "Cannot handle: ", e);
            }
        }
    }

    /**
     * Gets the index of the column within the column matrix based on the code.
     *
     * @param code The code of the column
     * @return The index of the column within the matrix, or -500 if not found.
     */
    public int indexOfCode(Integer code) {
        int ret = -500;
        if (code != null) {
            try {
                for (int i = 0; i < getColumnCount(); i++) {
                    ColumnViewHolder holder = (ColumnViewHolder) getContainer().getChildAt(i).getTag();
                    if (holder == null) {
                        continue;
                    }
                    if (code.equals(holder.id)) {
                        return i;
                    }
                }
            } catch (Throwable e) {
                getLogger().log(Level.SEVERE, "error: ", e);
            }
            ret = -500;
        }
        return ret;
    }

    /**
     * Returns the first column whose getGlobalVisibleRect reports that some part of it is on
     * screen, which need not equal leftColumn. It never writes leftColumn. It returns 0 when there
     * are no columns, and the previous leftColumn when none is visible or an error occurs.
     */
    public int getVisLeftColumn() {
        int left = 0;
        int oldLeft = this.leftColumn;

        try {
            if (getContainer() == null) {
                return this.leftColumn;
            }
            int columnCount = getColumnCount();
            if (columnCount == 0) {
                if (this.leftColumn == 0) {
                    left = this.leftColumn;
                }
            } else {
                left = oldLeft;
                Rect r = new Rect();
                for (int i = 0; i < columnCount; i++) {
                    View view = getColumnView(i);
                    ColumnViewHolder holder = (ColumnViewHolder) view.getTag();
                    if (holder == null) {
                        getLogger().info("cannot get column holder for index: " + i);
                        continue;
                    }
                    r.set(0, 0, 0, 0);
                    if (view.getGlobalVisibleRect(r, null)) {
                        left = i;
                        break;
                    }
                }

                if (left != this.leftColumn) {
                    getLogger().info("getVisLeftColumn found change: " + left + ", was: " + this.leftColumn);
                }
            }
        } catch (Throwable e) {
            left = oldLeft;
            getLogger().log(Level.SEVERE, "error: ", e);
        }

        return left;
    }

    /**
     * Gets the codes of all the columns that will be visible in the viewport
     * given the current scroll position and size.
     *
     * @return The codes of the visible columns.
     */
    public Integer[] getVisibleColumnCodes() {
        Integer[] cols = new Integer[0];
        if (getContainer() != null) {
            int colSize = getColumnCount();
            if (colSize == 0) {
                return cols;
            }

            try {
                int left = getLeftVisibleIndex();
                int size = Math.min(colSize, visibleListCount);
                int right = left + size - 1;
                cols = new Integer[size];
                int arrayIndex = 0;
                for (int i = left; i <= right; i++) {
                    ColumnViewHolder holder = getColumnHolder(i);
                    if (holder == null) {
                        getLogger().severe("cannot get column holder for index: " + i);
                        continue;
                    }
                    cols[arrayIndex] = holder.id;
                    arrayIndex++;
                }
            } catch (Throwable e) {
                getLogger().log(Level.SEVERE, "error: ", e);
            }
        }
        return cols;
    }

    /**
     * Always takes index 0, since each removal shifts the rest down, until the container is empty.
     */
    public void clearColumns() {
        while (getSize() > 0) {
            View view = getColumnView(0);
            getContainer().removeView(view);
        }
        getLogger().info("hscroll cleared, has " + getSize() + " columns");
        invalidate();
    }

    /**
     * With one visible column both side margins become 1. Otherwise both use the leftMargin taken
     * from the last inserted list. The view is invalidated only after a margin actually changes.
     */
    public void updateMargins() {
        try {
            boolean oneVis = visibleListCount == 1 ? true : false;
            int left = leftMargin;
            if (oneVis) {
                left = 1;
            }

            int numColumns = getColumnCount();
            boolean refresh = false;
            for (int i = 0; i < numColumns; i++) {
                ColumnViewHolder holder = (ColumnViewHolder) getColumnView(i).getTag();
                FrameLayout.MarginLayoutParams lp = (FrameLayout.MarginLayoutParams) holder.list
                          .getLayoutParams();
                if (lp != null) {
                    if (lp.leftMargin != left) {
                        lp.leftMargin = left;
                        refresh = true;
                    }

                    if (lp.rightMargin != left) {
                        lp.rightMargin = left;
                        refresh = true;
                    }
                }

                if (refresh) {
                    invalidate();
                }

            }
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }

    /**
     * Writes the same navEnabled flag as the static setNavEnabled.
     */
    public void setFlingEnabled(boolean value) {
        navEnabled = value;
    }

    public void onScrollAnimationEnd(Animator animation) {
        // A cancelled animator can end after a newer one has been created, so only the current
        // animator is cleared.
        if (scrollAnimator == animation) {
            scrollAnimator = null;
        }
    }

    public void setCurrentFocusColumn(int columnIndex) {
        focusedIndex = columnIndex;
    }


    /**
     * Returns the index of the first column whose list holds focus, or -500 when none does.
     */
    public int getFocusedColumnIndex() {
        for (int i = 0; i < getColumnCount(); i++) {
            ListViewDpad list = getColumnList(i);
            if (list.hasFocus()) {
                return i;
            }
        }
        return -500;
    }

    public int getColumnCount() {
        return getContainer().getChildCount();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        try {
            super.onLayout(changed, left, top, right, bottom);
            // Runs after the superclass layout, so column widths are current. It jumps without
            // animation and clears the flag even when there are no columns.
            if (pendingScroll) {
                if (getSize() > 0) {
                    scrollToIndex(leftColumn, false);
                }
                pendingScroll = false;
            }
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "problem w/ onLayout: ", e);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        try {


            // The visible codes are captured before visibleListCount changes, so the later
            // notification reports only columns newly brought into view by the resize.
            HashSet<Integer> oldDisplay = new HashSet<Integer>(Arrays.asList(getVisibleColumnCodes()));

            super.onSizeChanged(w, h, oldw, oldh);
            int views = computeVisibleColumns();
            // Every column then gets the new width, has its list cache cleared, and the margins
            // are reapplied. A ScrollRefreshRunnable is posted 100 ms later.
            visibleListCount = views;
            int colWidth = getColumnWidth();
            getLogger().info("size changed, num_lists/col_width/total_width: " + views + "/" + colWidth + "/" + w);
            int numColumns = getColumnCount();
            for (int i = 0; i < numColumns; i++) {
                View child = getContainer().getChildAt(i);
                if (child == null) {
                    continue;
                }
                ViewGroup.LayoutParams p = child.getLayoutParams();
                if (p != null) {
                    p.width = colWidth;
                }
                ColumnViewHolder holder = (ColumnViewHolder) child.getTag();
                ListViewDpad list = holder.list;
                if (list != null) {
                    list.clearCache();
                } else {
                    getLogger().severe("cannot find lv for index/code: " + i + "/" + child.getTag());
                }
            }

            notifyNewlyVisible(oldDisplay);

            updateMargins();

            postDelayed(new ScrollRefreshRunnable(this), 100);

        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "problem resizing: ", e);
        }
    }

    public LinearLayout getContainer() {
        return container;
    }

    public View getColumnView(int index) {
        return container.getChildAt(index);
    }

    public Logger getLogger() {
        // The logger level is synced to App.getLogLevel() on every call, so a changed app level
        // takes effect at the next log call.
        Logger ret = Logger.getLogger(logTag);
        if (ret.getLevel() != App.getLogLevel()) {
            ret.setLevel(App.getLogLevel());
        }
        return ret;
    }

    /**
     * Simple layout always gives 3. Otherwise a base count comes from screen size and orientation,
     * then moves by at most one. Example: normal landscape starts at 2, and a width of 800 at
     * density 2 gives 400 / 2 = 200 dp per column, below 250, so the count drops to 1.
     */
    public int computeVisibleColumns() {
        int views = 3;
        if (!useSimpleLayout()) {
            Resources resources = getResources();
            if (resources != null) {
                int orientation = getResources().getConfiguration().orientation;
                int screenSize = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
                if (screenSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                    views = orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2;
                } else if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    views = orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
                } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                    views = orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
                } else {
                    views = 1;
                }
            } else {
                views = 1;
            }

            if (isTooNarrow(views) && views > 1) {
                getLogger().info("decr num lists from: " + views);
                views--;
            } else if (isWideEnough(views)) {
                getLogger().info("incr num lists from: " + views);
                views++;
            }
        }
        return views;
    }


    private boolean isTooNarrow(int views) {
        int colWidth = columnWidthFor(views);
        boolean isTooNarrow = (colWidth / density) < 250;
        if (isTooNarrow) {
            getLogger().info("too small width/density: " + colWidth + "/" + density);
        }

        return isTooNarrow;
    }


    private boolean isWideEnough(int views) {
        int colWidth = columnWidthFor(views);

        boolean densityWideEnough = (colWidth / density) > 600;
        boolean screenWideEnough = getApp().getScreenRect().width() > (colWidth * 2);
        return densityWideEnough && screenWideEnough;
    }

    /**
     * Unlike getColumnWidth, the unmeasured fallback uses the full screenWidth with no bar
     * deducted.
     */
    private int columnWidthFor(int views) {
        int measuredWidth = getMeasuredWidth();
        if (measuredWidth == 0) {
            measuredWidth = screenWidth;
        }
        return measuredWidth / views;
    }


    /**
     * Builds a two-stop gradient from (0, 0) to (70, height), clamped at its ends. It is cached
     * per height and shared by all instances, and the synchronized keyword guards the static
     * cache.
     */
    public static synchronized Shader getLeftFadeShader(int height) {
        if ((leftFadeShader == null) || (leftFadeHeight != height)) {
            leftFadeHeight = height;
            leftFadeShader = new LinearGradient(0, 0, 70, height, new int[]{
                    Color.DKGRAY, Color.LTGRAY}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        }
        return leftFadeShader;
    }

    public static synchronized Shader getRightFadeShader(int height) {
        if ((rightFadeShader == null) || (rightFadeHeight != height)) {
            rightFadeHeight = height;
            rightFadeShader = new LinearGradient(0, 0, 70, height, new int[]{
                    Color.LTGRAY, Color.DKGRAY}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        }
        return rightFadeShader;
    }

    /**
     * Compares the stored leftColumn with the on-screen leftmost column. A move right reports
     * onRangeChanged and a move left reports onRangeRemoved. leftColumn itself is not updated
     * here.
     */
    public void notifyColumnChange() {
        int currentLeft = getVisLeftColumn();
        if (leftColumn != currentLeft) {
            if (this.navColumnListener != null) {
                if (leftColumn < currentLeft) {
                    this.navColumnListener.onRangeChanged(leftColumn, currentLeft);
                } else {
                    this.navColumnListener.onRangeRemoved(leftColumn, currentLeft);
                }
            }
        }
    }

    /**
     * Example: a snapshot of {10, 20} with visible codes now {20, 30} gives one onSelected(30).
     */
    private void notifyNewlyVisible(HashSet<Integer> oldDisplay) {
        if (navColumnListener != null) {
            for (Integer displayed : getVisibleColumnCodes()) {
                if (!oldDisplay.contains(displayed)) {
                    navColumnListener.onSelected(displayed);
                }
            }
        }
    }

    /**
     * The range is reported with leftColumn after scrolling, which is the clamped target rather
     * than the raw left argument.
     */
    private void moveToColumnWithListener(int colRemoved, int left) {
        HashSet<Integer> oldDisplay = new HashSet<Integer>(Arrays.asList(getVisibleColumnCodes()));
        scrollToColumnIndex(left);
        if (navColumnListener != null) {
            notifyNewlyVisible(oldDisplay);
            if (colRemoved < left) {
                this.navColumnListener.onRangeRemoved(colRemoved, leftColumn);
            } else {
                this.navColumnListener.onRangeChanged(colRemoved, leftColumn);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent evt) {
        // If dispatch throws, the error is logged and true is returned, so the key counts as
        // handled.
        boolean ret = true;
        try {
            ret = super.dispatchKeyEvent(evt);
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "problem dispatching key: ", e);
        }
        return ret;
    }

    public boolean isNavEnabled() {
        return navEnabled;
    }

}
