/*
 * Full-screen map centred on the given latitude and longitude at zoom 16, with a position button
 * and a layers button added as map layers. Opening it reports NearbyMap to analytics, and the back
 * command returns to the previous screen.
 */
package com.nokia.transit.tripdetails;

import com.nokia.maps.service.GeoPoint;
import com.nokia.map.MapCanvas;
import com.nokia.transit.core.TransitApp;
import com.nokia.transit.license.Analytics;
import com.nokia.transit.mapcontrols.LayersButton;
import com.nokia.transit.mapcontrols.PositionButton;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class NearbyMapScreen extends MapCanvas implements CommandListener {

    private final Command backCommand = new Command("", Command.BACK, 0);
    private GeoPoint location;

    public NearbyMapScreen(double latitude, double longitude) {
        super(TransitApp.getScreenManager().getDisplay());
        this.location = new GeoPoint(latitude, longitude, 0.0F);
        this.setFullScreenMode(true);
        this.mapView.zoomAt(16.0D, 0, 0);
        PositionButton positionButton = new PositionButton(this.factory);
        this.mapView.addLayer(positionButton);
        LayersButton layersButton = new LayersButton();
        this.mapView.addLayer(layersButton);
        this.mapView.setCenter(this.location);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
        Analytics.openMap("NearbyMap");
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Back is the only command this screen adds, so other commands do nothing.
        if(command == this.backCommand) {
            TransitApp.getScreenManager().goBack();
        }

    }

}
