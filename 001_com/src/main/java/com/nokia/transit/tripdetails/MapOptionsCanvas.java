package com.nokia.transit.tripdetails;

import com.nokia.map.MapViewport;
import com.nokia.mid.ui.gestures.GestureEvent;
import com.nokia.mid.ui.gestures.GestureInteractiveZone;
import com.nokia.mid.ui.gestures.GestureListener;
import com.nokia.mid.ui.gestures.GestureRegistrationManager;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.transit.core.TransitApp;
import com.nokia.transit.resources.StringResources;
import com.nokia.transit.license.Fonts;
import com.nokia.transit.license.ImageCache;

/**
 * 
 * The screen for map options.
 */
public final class MapOptionsCanvas extends Canvas implements GestureListener, CommandListener
{
  /** Resources.  */
  private final StringResources resources = TransitApp.getStrings();
  /** Command for returning back.  */
  private final Command backCommand = new Command("", Command.BACK, 1);
  /** Map whose type is changed on this screen. */
  private MapViewport viewport;
  /** Map buttons. */
  private Image satButton, satPressedButton, mapButton, mapPressedButton, hybridButton, hybridPressedButton, ptButton, ptPressedButton; 
  
  /**
   * Creates a new MapOptionsCanvas and adds the necessary controls to the screen.
   */
  public MapOptionsCanvas(MapViewport mapViewport)
  {
	  viewport = mapViewport;
      // close() turns full-screen mode off again before going back.
      setFullScreenMode(true);

      satButton = ImageCache.getInstance().loadImage("/map/button_sat.png");
      satPressedButton = ImageCache.getInstance().loadImage("/map/button_sat_pressed.png");
      mapButton = ImageCache.getInstance().loadImage("/map/button_map.png");
      mapPressedButton = ImageCache.getInstance().loadImage("/map/button_map_pressed.png");
      hybridButton = ImageCache.getInstance().loadImage("/map/button_hybrid.png");
      hybridPressedButton = ImageCache.getInstance().loadImage("/map/button_hybrid_pressed.png");
      ptButton = ImageCache.getInstance().loadImage("/map/button_pt.png");
      ptPressedButton = ImageCache.getInstance().loadImage("/map/button_pt_pressed.png");      
      
      registerGestures();
      
      addCommand(backCommand);
      setCommandListener(this);
  }

  /**
   * Register the gesture zones
   */
  private void registerGestures()
  {
    // If registration throws, it is repeated once with a new zone and a second failure
    // propagates.
    boolean ok = false;
    boolean retried = false;
    do
    {
      try
      {
        GestureInteractiveZone zone = new GestureInteractiveZone(GestureInteractiveZone.GESTURE_TAP);
        GestureRegistrationManager.register(this, zone); 
        GestureRegistrationManager.setListener(this, this);
        ok = true;
      }
      catch (Exception e)
      {
        if (retried) throw e;
        retried = true;
      }
    } while (!ok);
  }
    
  /**
   * Draws the title and the map option buttons to the canvas.
   * @param g Graphics object that controls the drawing to the canvas
   */
  public final void paint(Graphics g) 
  {
	  // Layout: the title is at y 10 and the first button row at y 40. The second row starts at 40
	  // + mapButton height + 5. Each label is drawn 20 px above its button's bottom edge.
	  int ypos = 0;
	  g.setColor(0x000000);
      g.fillRect(0, 0, getWidth(), getHeight());

      // Draw the header here
      g.setFont(Fonts.mediumBoldFont);
      g.setColor(0x00aeef);
      g.drawString(resources.getString("S40_MAPOPTIONS_TITLE"), 10, 10, Graphics.LEFT | Graphics.TOP);

      ypos = 40;
      // Drawing the items
      // Map
      if (viewport.getTileProvider().getProviderName().equals("normal.day.mobile")) g.drawImage(mapPressedButton, 0, ypos, Graphics.LEFT | Graphics.TOP);
      else g.drawImage(mapButton, 0, ypos, Graphics.LEFT | Graphics.TOP);
      
	  g.setFont(Fonts.smallFont);
	  g.setColor(0x000000);
      g.drawString(resources.getString("S40_MAPOPTIONS_MAP"), 5, ypos + mapButton.getHeight() - 20, Graphics.LEFT | Graphics.TOP);
      
	  // Satellite
      if (viewport.getTileProvider().getProviderName().equals("satellite.day")) g.drawImage(satPressedButton, mapButton.getWidth() + 5, ypos, Graphics.LEFT | Graphics.TOP);
      else g.drawImage(satButton, mapButton.getWidth() + 5, ypos, Graphics.LEFT | Graphics.TOP);

	  g.setFont(Fonts.smallFont);
	  // Satellite is the only label drawn in white.
	  g.setColor(0xffffff);
      g.drawString(resources.getString("S40_MAPOPTIONS_SATELLITE"), mapButton.getWidth() + 10, ypos + satButton.getHeight() - 20, Graphics.LEFT | Graphics.TOP);
      
      // Public Transport
      ypos = ypos + mapButton.getHeight() + 5;
      // The hybrid button below is placed using satButton's height, and the PT row using
      // mapButton's height. The two columns line up only if those images are equally tall.
      if (viewport.getTileProvider().getProviderName().equals("normal.day.transit.mobile")) g.drawImage(ptPressedButton, 0, ypos, Graphics.LEFT | Graphics.TOP);
      else g.drawImage(ptButton, 0, ypos, Graphics.LEFT | Graphics.TOP);

	  g.setFont(Fonts.smallFont);
	  g.setColor(0x000000);
      g.drawString(resources.getString("S40_MAPOPTIONS_PT"), 5, ypos + ptButton.getHeight() - 20, Graphics.LEFT | Graphics.TOP);      
      
      // Hybrid
      if (viewport.getTileProvider().getProviderName().equals("hybrid.day.mobile")) g.drawImage(hybridPressedButton, ptButton.getWidth() + 5, 40 + satButton.getHeight() + 5, Graphics.LEFT | Graphics.TOP);
      else g.drawImage(hybridButton, ptButton.getWidth() + 5, 40 + satButton.getHeight() + 5, Graphics.LEFT | Graphics.TOP);

	  g.setFont(Fonts.smallFont);
	  g.setColor(0x000000);
      g.drawString(resources.getString("S40_MAPOPTIONS_HYBRID"), ptButton.getWidth() + 10, 40 + satButton.getHeight() + 5 + hybridButton.getHeight() - 20, Graphics.LEFT | Graphics.TOP);            

      
  }

  /**
   * Called when user makes a menu selection from this screen's command collection
   * @param command MIDP command that was selected by the user
   * @param displayable Canvas that was shown at the time the command was selected.
   */
  public final void commandAction(Command command, Displayable displayable)
  {
    if (command == backCommand)
    {
      close();
    }
  }

  /**
   * Closes the mapoptions screen
   */
  private void close()
  {
    // Full-screen mode is switched off on this canvas before the screen is popped.
    setFullScreenMode(false);
    TransitApp.getScreenManager().goBack();
  }
  
  /**
   * Gets called when a Gesture occurs
   * @param container Container of the interactive zone on which the gesture occcured
   * @param gestureObj Interactive zone on which the gesture occurred
   * @param gestureEvent Object containing the information about the gesture
   */
  public final void gestureAction(Object container, GestureInteractiveZone gestureObj, GestureEvent gestureEvent)
  {
	  
	  int x, y;

	  // If gesture is tap
	  if (gestureEvent.getType() == GestureInteractiveZone.GESTURE_TAP)
	  {

		  x = gestureEvent.getStartX();
		  y = gestureEvent.getStartY();

		  // If the coordinates are in the first button
		  if ((y > 40) && (y <= 40 + mapButton.getHeight()))
		  {

			  // x below mapButton width is the left column. Any tap inside a band closes the
			  // screen.
			  if (x < mapButton.getWidth()) viewport.setMapScheme(0); // Map
			  else viewport.setMapScheme(2); // Satellite

			  close();

		  } // If the coordinates are in the second button
		  else if ((y > 40 + mapButton.getHeight()) && (y <= 40 + 2 * mapButton.getHeight()))
		  {
			  if (x < mapButton.getWidth()) viewport.setMapScheme(4); // Public Transport
			  else viewport.setMapScheme(3); // Hybrid

			  close();
		  }
	  }
  }  
}
