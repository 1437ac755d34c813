/*
 * Full-screen touch canvas that keeps a list of widgets, scrolls the selectable ones by one shared
 * offset and paints the rest as fixed rows at the top or bottom. Presses find and highlight the
 * widget under the finger. The gesture listener then turns taps and long presses into a
 * ReleaseItemTask that unmarks the widget and tells the ScreenEventListener, after a delay of 200
 * ms or none. A busy flag blocks input while such an action is pending; timer tasks clear it 250
 * ms after a release or after the loading overlay is dismissed. With a LoadMoreHeader in the list,
 * pulling past its threshold and releasing runs FlingStepTask ticks that settle the list at -40
 * and report the header as an event.
 */
package com.nokia.transit.tripdetails;

import com.nokia.mid.ui.LCDUIUtil;
import com.nokia.mid.ui.frameanimator.FrameAnimator;
import com.nokia.mid.ui.frameanimator.FrameAnimatorListener;
import com.nokia.mid.ui.gestures.GestureEvent;
import com.nokia.mid.ui.gestures.GestureInteractiveZone;
import com.nokia.mid.ui.gestures.GestureListener;
import com.nokia.mid.ui.gestures.GestureRegistrationManager;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.license.MemoryCleaner;
import com.nokia.transit.ui.widget.BlackScreen;
import com.nokia.transit.ui.widget.GreenButton;
import com.nokia.transit.ui.widget.InputField;
import com.nokia.transit.ui.widget.ItemBase;
import com.nokia.transit.ui.widget.LabelButton;
import com.nokia.transit.ui.widget.LoadMoreHeader;
import com.nokia.transit.ui.widget.LoadingOverlay;
import com.nokia.transit.ui.widget.TextImageItem;
import com.nokia.transit.ui.widget.Widget;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ListCanvas extends Canvas implements FrameAnimatorListener, GestureListener {

    /**
     * Later items win overlaps, because findItemAt scans from the last element back.
     */
    private Vector items = new Vector();
    /**
     * Set while a highlighted item's delayed action is pending; gestures are ignored until
     * releaseItem or a reset clears it.
     */
    private boolean itemActive = false;
    private BlackScreen background;
    private ScreenEventListener itemListener;
    private int scrollBase = 0;
    /**
     * Vertical shift of the selectable items, 0 at the top; paint clamps it to the range
     * minScrollOffset to 0.
     */
    private int scrollOffset = 0;
    private IndexListener scrollIndicator;
    private Timer actionTimer;
    /**
     * Cached item count; updateScrollBounds recomputes minScrollOffset only when the count
     * changes, so zeroing it forces a recompute.
     */
    private int lastItemCount = 0;
    /**
     * Y of the last press; a drag more than 10 px from it cancels the press highlight.
     */
    private int pressY = 0;
    private int minScrollOffset = 0;
    /**
     * While set, drag gestures do not move the list.
     */
    private boolean gestureLocked = false;
    /**
     * True while the shared animator moves this canvas's offset after a flick.
     */
    private boolean flinging;
    /**
     * The last LoadMoreHeader added or inserted; its presence enables pull-to-refresh and disables
     * flick scrolling.
     */
    private LoadMoreHeader header = null;
    /**
     * Runs the 1 ms scroll or header-settle ticks.
     */
    private Timer animTimer = null;
    private boolean inputLocked = false;
    /**
     * Blocks presses, drags, releases and gestures while an action is in progress.
     */
    private boolean busy = false;
    /**
     * Limits a drag above the top edge to one refresh settle per press; cleared on release.
     */
    private boolean dragPulled = false;
    private static Timer resetTimer;
    /**
     * True once a press has hit a visible widget and has not yet turned into a scroll.
     */
    private boolean pressTracked = false;
    private Widget pressedItem;
    /**
     * Multi-select mode: taps toggle focus, drags keep highlights, long presses are ignored and
     * busy clears without delay.
     */
    private boolean lockedMode = false;
    /**
     * Shared by every list canvas; while non-null the overlay is painted on top and all input is
     * ignored.
     */
    static LoadingOverlay overlay;

    /**
     * Clears busy and every press, select and focus mark, so the screen returns with no leftover
     * highlight.
     */
    public void showNotify() {
        this.busy = false;
        super.repaint();
        this.resetItemStates();
    }

    /**
     * Shows the screen again as showNotify does, but keeps the focus that marks the items chosen
     * on a multi-select screen.
     */
    protected final void onShow() {
        this.busy = false;
        super.repaint();
        this.resetSelectedStates();
    }

    protected void hideNotify() {
        this.onHide();
    }

    /**
     * What every list screen does when it is hidden: a running fling stops and its resources are
     * released.
     */
    protected final void onHide() {
        if(this.flinging) {
            this.stopFling();
        }

        this.releaseResources();
    }

    /**
     * Memory is collected, as the screens that hide themselves do.
     */
    protected final void releaseResources() {
        MemoryCleaner.collectGarbage();
    }

    /**
     * The item list changes under the lock that paint holds, since worker threads change it while
     * the screen may be painting it.
     */
    public final synchronized void addItem(Widget item) {
        // Keeping the header lets drags and releases drive its refresh states.
        if(item instanceof LoadMoreHeader) {
            this.header = (LoadMoreHeader)item;
        }

        this.items.addElement(item);
    }

    public final synchronized void insertItem(Widget item, int index) {
        if(item instanceof LoadMoreHeader) {
            this.header = (LoadMoreHeader)item;
        }

        this.items.insertElementAt(item, index);
    }

    public static boolean isOverlayShown() {
        return overlay != null;
    }

    public final void dismissOverlay() {
        if(isOverlayShown()) {
            this.busy = true;
            overlay.stopSpinner();
            overlay = null;
            resetTimer = new Timer();
            resetTimer.schedule(new ClearBusyTask(this), 250L);
        }

    }

    public final synchronized void removeItem(Widget item) {
        if(this.items.contains(item)) {
            this.items.removeElement(item);
            // Only removing a header cancels its refresh and forgets it; removing other widgets
            // leaves the header reference alone.
            if(item instanceof LoadMoreHeader && this.header != null) {
                this.header.cancelRefresh();
                this.header = null;
            }
        }

    }

    public final void removeItemAt(int index) {
        // Unlike removeItem, this does not cancel or forget a header it removes.
        this.items.removeElementAt(index);
    }

    public final int getItemCount() {
        return this.items.size();
    }

    public final Vector getItems() {
        // Returns the canvas's own vector, so changes made through it change the list.
        return this.items;
    }

    public final boolean containsItem(Widget item) {
        return this.items.contains(item);
    }

    public final boolean hasItemWithSameKey(Widget item) {
        for(int index = 0; index < this.items.size(); ++index) {
            // Items without a key never match, and an argument with a null key matches nothing,
            // since String.equals(null) is false.
            if(((Widget)this.items.elementAt(index)).getCacheKey() != null && ((Widget)this.items.elementAt(index)).getCacheKey().equals(item.getCacheKey())) {
                return true;
            }
        }

        return false;
    }

    public final synchronized void clearItems() {
        this.items.removeAllElements();
    }

    public final void setBackground(BlackScreen background) {
        this.background = background;
    }

    public synchronized void paint(Graphics graphics) {
        try {
            this.updateScrollBounds();
            // Clamping here keeps the offset in range however it was changed, and hitting either
            // end stops a fling; with minScrollOffset -120, an offset of -150 becomes -120.
            if(this.scrollOffset >= 0) {
                this.scrollOffset = 0;
                if(this.flinging) {
                    this.stopFling();
                }
            } else if(this.scrollOffset < this.minScrollOffset) {
                this.scrollOffset = this.minScrollOffset;
                if(this.flinging) {
                    this.stopFling();
                }
            }

            if(this.scrollIndicator != null) {
                // The indicator always receives the clamped offset.
                this.scrollIndicator.onIndexChanged(this.scrollOffset);
            }

            if(this.background != null) {
                this.background.setCacheKey("background");
                this.background.paintCached(graphics);
            }

            // paintItems returns true when every enabled item is selectable; fixed items are drawn
            // only otherwise.
            if(!this.paintItems(graphics)) {
                // fixed items that are not scrolled: top-aligned first, then bottom-aligned
                int topY = 0;
                int size = this.items.size();
                Widget item;
                for(int index = 0; index < size; ++index) {
                    if((item = (Widget)this.items.elementAt(index)).isEnabled()) {
                        if(!item.isSelectable() && !item.isSized()) {
                            // topY counts every enabled item, scrolled or not, so a top item sits
                            // below the unscrolled heights of all items before it.
                            item.setY(topY);
                            item.paintCached(graphics);
                        }

                        topY += item.getHeight();
                    }
                }

                // Bottom items stack upward from y 320, the last one lowest; each enabled item's
                // height is taken off before the next one up.
                int bottomY = 320;
                size = this.items.size();

                for(int index = size - 1; index >= 0; --index) {
                    if((item = (Widget)this.items.elementAt(index)).isEnabled()) {
                        if(!item.isSelectable() && item.isSized()) {
                            item.setY(bottomY - item.getHeight());
                            item.paintCached(graphics);
                        }

                        bottomY -= item.getHeight();
                    }
                }
            }

            if(isOverlayShown()) {
                // Drawn last, so the overlay covers everything.
                overlay.paint(graphics);
            }

        } catch (Throwable error) {
            // Any failure while painting, including running out of memory, drops cached images and
            // pops the screen stack back to TripPlannerForm.
            Widget.clearImageCache();
            TransitApp.getScreenManager().popTo(TripPlannerForm.class);
        }
    }

    /**
     * Lays out enabled items downward from scrollOffset but draws only selectable ones, and fixed
     * items still take their height; a 40 px fixed title before two 60 px rows at offset 0 puts
     * the rows at 40 and 100.
     */
    private synchronized boolean paintItems(Graphics graphics) {
        int y = this.scrollOffset;
        boolean allSelectable = true;

        int size = this.items.size();
        Widget item;
        for(int index = 0; index < size; ++index) {
            if((item = (Widget)this.items.elementAt(index)) != null && item.isEnabled()) {
                if(item.isSelectable()) {
                    item.setY(y);
                    item.paintCached(graphics);
                } else {
                    allSelectable = false;
                }

                y += item.getHeight();
            }
        }

        return allSelectable;
    }

    public final void setEventListener(ScreenEventListener listener) {
        this.itemListener = listener;
    }

    public final void setScrollIndicator(IndexListener indicator) {
        this.scrollIndicator = indicator;
    }

    protected void pointerPressed(int x, int y) {
        if(!this.busy && !isOverlayShown()) {
            Widget item;
            // Fixed items are tried first, so a fixed bar over the list takes the press; if
            // neither kind matches, the background does.
            if((item = this.findItemAt(x, y, false)) == null) {
                item = this.findItemAt(x, y, true);
            }

            if(item == null && this.background != null) {
                item = this.background;
            }

            Widget pressed;
            // An invisible hit counts as no press.
            if(item == null || !item.isVisible()) {
                pressed = null;
            } else {
                super.repaint();
                pressed = item;
            }

            this.pressedItem = pressed;
            if(!this.busy && this.pressedItem != null) {
                this.pressTracked = true;
            }

            this.pressY = y;
            super.repaint();
        }
    }

    protected void pointerDragged(int x, int y) {
        if(!this.busy && !isOverlayShown()) {
            // Moving more than 10 px turns the press into a scroll: pressing at 100 and dragging
            // to 111 drops the highlights and stops tracking the press.
            if(!this.lockedMode && this.pressTracked && (y > this.pressY + 10 || y < this.pressY - 10)) {
                this.resetItemStates();
                this.pressTracked = false;
            }

            // A drag above the top edge, with a header not yet refreshing, starts the refresh
            // settle.
            if(this.header != null && y < 0 && this.header.getState() != 2 && !this.dragPulled) {
                this.dragPulled = true;
                this.startFlingTimer(true);
            }

        }
    }

    protected void pointerReleased(int x, int y) {
        if(!this.busy && !isOverlayShown()) {
            if(this.header != null) {
                // State 0 springs back to 0, state 1 settles at -40 and fires the refresh, and any
                // other state leaves the list alone.
                if(this.header.getState() == 0) {
                    this.startFlingTimer(false);
                } else if(this.header.getState() == 1) {
                    this.startFlingTimer(true);
                }
            }

            this.dragPulled = false;
        }
    }

    public void gestureAction(Object source, GestureInteractiveZone zone, GestureEvent event) {
        // Gestures also need a listener and are ignored while an item action is pending, input is
        // locked or the overlay is shown.
        if(!this.busy && this.itemListener != null && !this.itemActive && !this.inputLocked && !isOverlayShown()) {
            switch(event.getType()) {
                // Taps reach the item handling after the switch; long presses do too, except in
                // locked mode.
                case GestureInteractiveZone.GESTURE_TAP:
                    break;
                case GestureInteractiveZone.GESTURE_LONG_PRESS:
                    if(this.lockedMode) {
                        return;
                    }
                    break;
                case GestureInteractiveZone.GESTURE_DRAG:
                    if(!this.gestureLocked) {
                        if(this.flinging) {
                            this.stopFling();
                        }

                        int dragDistance = event.getDragDistanceY();
                        // Once the header is armed (state 1), drags that lower the offset move it
                        // at half speed: a -30 px drag moves it by -15.
                        if(this.header != null && this.header.getState() == 1 && dragDistance < 0) {
                            this.scrollOffset += dragDistance / 2;
                        } else {
                            this.scrollOffset += dragDistance;
                        }

                        // With no header or one already refreshing, the cached count is zeroed so
                        // the next paint recomputes bounds; otherwise the header is armed below
                        // -50 (so -60 arms it) and disarmed at -50 or above.
                        if(this.header == null || this.header.getState() == 2) {
                            this.lastItemCount = 0;
                        } else if(this.scrollOffset < -50) {
                            this.header.setState(1);
                        } else {
                            this.header.setState(0);
                        }

                        super.repaint();
                    }
                    return;
                case GestureInteractiveZone.GESTURE_FLICK:
                    // Flicks scroll kinetically only in lists without a header.
                    if(this.header == null) {
                        this.flinging = true;
                        // The one shared animator drives the canvas made last, which need not be
                        // this one (after going back), so the flicked canvas takes it first.
                        TransitApp.getAnimatorController().startAnimation(0, this.scrollOffset, this);
                        TransitApp.getAnimatorController().scrollKinetically(event.getFlickSpeed(), event.getFlickDirection());
                    }
                    return;
                default:
                    return;
            }

            // busy is set before handling and dropped at once when handleGesture returns false,
            // even if an immediate action was scheduled.
            this.busy = true;
            if(!this.handleGesture(event)) {
                this.busy = false;
            }
        }
    }

    /**
     * A highlighted item delays its action by 200 ms and returns true, keeping busy set; an
     * unhighlighted one is released on the next timer tick and returns false.
     */
    protected boolean handleGesture(GestureEvent event) {
        if(this.pressedItem == null) {
            return false;
        } else {
            if(this.pressedItem.isSelected() || this.pressedItem.isPressed()) {
                this.itemActive = true;
            }

            if(this.lockedMode) {
                // In locked mode each tap flips the item's focus, which marks it as chosen.
                this.pressedItem.setFocused(!this.pressedItem.isFocused());
            }

            this.scheduleAction(this.pressedItem, this.itemActive?200:0, event.getType());
            return this.itemActive;
        }
    }

    /**
     * Frames move the offset by deltaY only while flinging, so frames after stopFling change
     * nothing, and the last frame ends the fling. serviceRepaints paints each frame at once.
     */
    public void animate(FrameAnimator animator, int x, int y, short delta, short deltaX, short deltaY, boolean lastFrame) {
        if(this.flinging) {
            this.scrollOffset += deltaY;
        }

        this.flinging = !lastFrame;
        super.repaint();
        super.serviceRepaints();
    }

    private void stopFling() {
        this.flinging = false;
        TransitApp.getAnimatorController().stopAnimation();
    }

    /**
     * Selectable heights add up, and fixed heights are taken from 302; with a 50 px title and 300
     * px of rows the bound is min(252 - 300, 0) = -48, and a list that fits gets 0. Counting stops
     * after a LoadMoreHeader.
     */
    private void updateScrollBounds() {
        int scrolledHeight = 0;
        int available = 302;
        int size;
        if(this.lastItemCount != (size = this.items.size())) {
            this.lastItemCount = size;

            for(int index = 0; index < size; ++index) {
                Widget item;
                if((item = (Widget)this.items.elementAt(index)) != null && item.isEnabled()) {
                    if(item.isSelectable()) {
                        scrolledHeight += item.getHeight();
                    } else {
                        available -= item.getHeight();
                    }
                }

                if(item instanceof LoadMoreHeader) {
                    break;
                }
            }

            this.minScrollOffset = Math.min(available - scrolledHeight, 0);
        }

    }

    /**
     * Returns the last item whose selectable flag equals the argument and whose span holds y, and
     * applies the press by type. Buttons are pressed, text items and input fields get the touch
     * measured up from their bottom, and ItemBase items end editing in every input field and
     * become selected. A LoadMoreHeader is never returned.
     */
    private Widget findItemAt(int x, int y, boolean selectable) {
        int size = this.items.size();
        Widget item;
        for(int index = size - 1; index >= 0; --index) {
            if((item = (Widget)this.items.elementAt(index)).isSelectable() == selectable) {
                int top = item.getY();
                int bottom = top + item.getHeight();
                // Both edges are inside, so a y on a shared edge hits the later item.
                if(y >= top && y <= top + item.getHeight()) {
                    if(item instanceof GreenButton) {
                        item.setPressed(true);
                    } else if(item instanceof TextImageItem) {
                        ((TextImageItem)item).onTouch(x, bottom - y);
                    } else if(item instanceof InputField) {
                        ((InputField)item).handlePointer(x, bottom - y);
                    } else if(item instanceof ItemBase) {
                        ((ItemBase)item).refresh();

                        for(int other = 0; other < this.items.size(); ++other) {
                            Widget otherItem;
                            if((otherItem = (Widget)this.items.elementAt(other)) instanceof InputField) {
                                ((InputField)otherItem).stopEditing(true);
                            }
                        }

                        if(!this.lockedMode && item.isVisible()) {
                            item.setSelected(true);
                        }
                    } else if(item instanceof LabelButton) {
                        if(item.isVisible()) {
                            item.setPressed(true);
                        }
                    } else {
                        if(item instanceof LoadMoreHeader) {
                            return null;
                        }

                        if(item.isVisible()) {
                            item.setSelected(true);
                        }
                    }

                    return item;
                }
            }
        }

        return null;
    }

    protected final void resetItemStates() {
        int size = this.items.size();

        for(int index = 0; index < size; ++index) {
            Widget item;
            if((item = (Widget)this.items.elementAt(index)) != null && (item.isPressed() || item.isSelected() || item.isFocused())) {
                item.setPressed(false);
                item.setSelected(false);
                item.setFocused(false);
                // itemActive is also cleared below when nothing was marked.
                this.itemActive = false;
            }
        }

        this.itemActive = false;
        super.repaint();
    }

    /**
     * Leaves focus alone, since locked mode uses focus to mark chosen items.
     */
    protected final void resetSelectedStates() {
        int size = this.items.size();

        for(int index = 0; index < size; ++index) {
            Widget item;
            if((item = (Widget)this.items.elementAt(index)) != null && (item.isPressed() || item.isSelected())) {
                item.setPressed(false);
                item.setSelected(false);
                this.itemActive = false;
            }
        }

        this.itemActive = false;
        super.repaint();
    }

    public final void scheduleAction(Widget element, int delay, int action) {
        // Each call starts a new Timer; only the latest is kept in actionTimer.
        this.actionTimer = new Timer();
        // The task runs releaseItem on the timer's thread.
        this.actionTimer.schedule(new ReleaseItemTask(this, element, action), delay);
    }

    /**
     * Unmarks the item and tells the listener, then unblocks input: at once in locked mode,
     * otherwise 250 ms later through ResetPendingTask. A null item skips the listener but still
     * unblocks.
     */
    private void releaseItem(Widget item, int eventType) {
        if(item != null) {
            item.setSelected(false);
            item.setPressed(false);
            this.itemListener.onEvent(item, eventType);
        }

        this.itemActive = false;
        if(this.lockedMode) {
            this.busy = false;
        } else {
            resetTimer = new Timer();
            resetTimer.schedule(new ResetPendingTask(this), 250L);
        }

        super.repaint();
    }

    public final void unlockGesture() {
        this.gestureLocked = false;
    }

    public final void lockGesture() {
        this.gestureLocked = true;
    }

    public final void resetScroll() {
        this.scrollBase = 0;
        this.scrollOffset = 0;
    }

    public final void startScrollTimer(int target) {
        // Bounds are refreshed first so scrollStep can stop at minScrollOffset.
        super.repaint();
        this.animTimer = new Timer();
        this.updateScrollBounds();
        this.animTimer.schedule(new ScrollStepTask(this, target), 1L, 1L);
    }

    private void startFlingTimer(boolean refresh) {
        // Cancelling first keeps a single settle timer moving the offset.
        this.cancelTimer();
        this.animTimer = new Timer();
        this.animTimer.schedule(new FlingStepTask(this, refresh), 1L, 1L);
    }

    private void cancelTimer() {
        if(this.animTimer != null) {
            this.animTimer.cancel();
        }

    }

    public ListCanvas() {
        super.setFullScreenMode(true);
        LCDUIUtil.setObjectTrait(this, "nokia.ui.canvas.status_zone", Boolean.TRUE);
        try {
            // Registration is tried once more if the first attempt throws.
            GestureRegistrationManager.register(this, new GestureInteractiveZone(23));
            GestureRegistrationManager.setListener(this, this);
        } catch (Exception ex) {
            GestureRegistrationManager.register(this, new GestureInteractiveZone(23));
            GestureRegistrationManager.setListener(this, this);
        }
        // Taking the shared animator here gives the newest canvas its frames until another canvas
        // takes it.
        TransitApp.getAnimatorController().startAnimation(0, this.scrollOffset, this);
    }

    public final void setInputLocked(boolean locked) {
        this.inputLocked = locked;
    }

    public final boolean isGestureLocked() {
        return this.gestureLocked;
    }

    public final boolean isLockedMode() {
        return this.lockedMode;
    }

    public final void setLocked(boolean locked) {
        this.lockedMode = locked;
    }

    static boolean clearBusyFlag(ListCanvas canvas, boolean value) {
        // Sets busy to false for the timer tasks and returns false.
        canvas.busy = false;
        return false;
    }

    static void releaseItemAsync(ListCanvas canvas, Widget item, int eventType) {
        canvas.releaseItem(item, eventType);
    }

    static void scrollStep(ListCanvas canvas, int target) {
        // Each tick lowers the offset by 15 and stops at target or minScrollOffset; from 0 toward
        // -40 the ticks give -15, -30, then -45 clamped to -40, and the timer is cancelled.
        canvas.scrollOffset -= 15;
        if(canvas.scrollOffset <= target) {
            canvas.scrollOffset = target;
            canvas.cancelTimer();
        }

        if(canvas.scrollOffset < canvas.minScrollOffset) {
            canvas.scrollOffset = canvas.minScrollOffset;
            canvas.cancelTimer();
        }

        canvas.repaint();
        canvas.serviceRepaints();
    }

    static void flingStep(ListCanvas canvas, boolean refresh) {
        // Each tick raises the offset by 15 toward -40 for a refresh or 0 otherwise; from -70 with
        // refresh the ticks give -55, then -40, where the timer stops, the header enters state 2
        // and is released to the listener as event type 1.
        canvas.scrollOffset += 15;
        int limit = refresh?-40:0;
        if(canvas.scrollOffset >= limit) {
            canvas.scrollOffset = limit;
            canvas.cancelTimer();
            if(refresh) {
                canvas.header.setState(2);
                canvas.releaseItem(canvas.header, 1);
            }
        }

        canvas.repaint();
        canvas.serviceRepaints();
    }

}
