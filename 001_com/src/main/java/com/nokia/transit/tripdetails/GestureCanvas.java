/*
 * Hands gestures, pointer presses and drawing to one swipe menu while it is enabled, and falls
 * back to the ListCanvas behaviour while it is disabled. enableSwipe and disableSwipe switch the
 * menu's enabled flag, and every handler here checks that flag on each call, so toggling it takes
 * effect at the next event.
 */
package com.nokia.transit.tripdetails;

import com.nokia.mid.ui.gestures.GestureEvent;
import com.nokia.mid.ui.gestures.GestureInteractiveZone;

import javax.microedition.lcdui.Graphics;

import com.nokia.transit.ui.widget.ListMenu;

/**
 * ListCanvas that hands gestures to a swipe item while that item is enabled.
 */
public class GestureCanvas extends ListCanvas {

	private ListMenu swipeItem;
	
	public GestureCanvas(ListMenu swipeItem)
	{
	      this.swipeItem = swipeItem;
	}

	/**
	 * Re-enables the swipe item.
	 */
	public final void enableSwipe()
	{
		swipeItem.setEnabled(true);
	}
	
	public final void disableSwipe()
	{
		swipeItem.setEnabled(false);
	}
	
	public final boolean isSwipeActive()
	{
	    return swipeItem.isEnabled();
	}
	
	/**
	 * Returns true when the swipe menu consumes the gesture. The menu receives only the start Y
	 * and then its action is scheduled with a delay of 200 when the menu is still enabled and
	 * reports selected or pressed, or 0 otherwise.
	 */
	protected final boolean handleGesture(GestureEvent gesture)
	{
	      if (swipeItem.isEnabled())
	      {
	    	  gesture.getStartX();
	    	  swipeItem.handleTouch(gesture.getStartY());
	          swipeItem.setSelected(true);
	          scheduleAction(swipeItem, (swipeItem.isEnabled() && (swipeItem.isSelected() || swipeItem.isPressed())) ? 200 : 0, gesture.getType());
	          return true;
	      }
	      else
	      {
	          return super.handleGesture(gesture);
	      }
	}
	
	  protected void pointerPressed(int x, int y)
	  {
	    // While swiping, presses are dropped so list items underneath do not react.
	    if (!swipeItem.isEnabled())
	    {
	      super.pointerPressed(x, y);
	    }
	  }	
	
	  public void paint(Graphics g)
	  {
	      super.paint(g);
	      // The menu is pinned to the top and painted after the list so it draws over it.
	      if (swipeItem.isEnabled())
	      {
	    	  swipeItem.setY(0);
	    	  swipeItem.paint(g);
	      }
	  }

	  public void gestureAction(Object container, GestureInteractiveZone gestureObj, GestureEvent gestureEvent)
	  {
		  // Drags are swallowed while swiping; taps and other gestures still reach the list.
		  if (gestureEvent.getType() != GestureInteractiveZone.GESTURE_DRAG || !swipeItem.isEnabled())
		  {
			  super.gestureAction(container, gestureObj, gestureEvent);
		  }
	  }
}
