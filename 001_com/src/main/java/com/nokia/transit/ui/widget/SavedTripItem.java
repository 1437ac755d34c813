/*
 * Paints one saved itinerary as a 240-pixel-wide list row whose colors and images follow the
 * item's pressed and focused states. Each constructor loads every icon and fade image up front
 * through the ImageCache singleton, stores the itinerary and the optional label, then calls
 * configure once to set the row height and shift the vertical offsets. paint reads the itinerary's
 * note, summary and stages afresh on each call and caches only the truncated label. It draws the
 * background, the label, the saved icon, the note and summary lines, and a row of at most seven
 * transport icons chosen through isWalk and the stage's mode code.
 */
package com.nokia.transit.ui.widget;

import com.nokia.maps.service.TransitService;
import com.nokia.transit.license.Fonts;
import com.nokia.transit.license.ImageCache;
import com.nokia.transit.license.TextUtil;
import com.nokia.transit.model.Itinerary;
import com.nokia.transit.model.Stage;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
 * One item in a list of trip itineraries. Use Getter methods to access data.
 */
public class SavedTripItem extends ItemBase {

    private int counter = 0;
    /**
     * Label truncated to 220 pixels in the medium font, built on the first paint that has a label
     * and reused unchanged by later paints.
     */
    private String wrappedLabel = null;
    /**
     * Background while focused and not pressed; paint checks pressed first, so a pressed item
     * never shows this color.
     */
    private int selectedColor = 0x0000AEEF;
    /**
     * Background while pressed, whether or not the item is also focused.
     */
    private int normalColor = 0x001F1F1F;
    /**
     * Read by every paint for its note, summary and stages, so it must not be null by the time the
     * item is painted.
     */
    private Itinerary trip;
    private String label;
    /**
     * titleY, rowY and iconY are the tops of the note line, the transport icon row and the saved
     * icon, set for the labelled layout; configure(false) moves all three up by 30.
     */
    private int titleY = 35;
    private int rowY = 85;
    private int iconY = 45;
    /**
     * The image fields come in groups of three, normal, pressed and selected, and paint picks one
     * variant from isPressed and isFocused on each call.
     */
    private final Image iconSaved;
    private final Image iconSavedSelected;
    private final Image fadeNormal;
    private final Image fadePressed;
    private final Image fadeSelected;    
    private final Image intercityTrainNormal;
    private final Image intercityTrainPressed;
    private final Image intercityTrainSelected;
    private final Image regionalTrainNormal;
    private final Image regionalTrainPressed;
    private final Image regionalTrainSelected;
    private final Image urbanTrainNormal;
    private final Image urbanTrainPressed;
    private final Image urbanTrainSelected;
    private final Image busNormal;
    private final Image busPressed;
    private final Image busSelected;
    private final Image ferryNormal;
    private final Image ferryPressed;
    private final Image ferrySelected;
    private final Image metroNormal;
    private final Image metroPressed;
    private final Image metroSelected;
    private final Image tramNormal;
    private final Image tramPressed;
    private final Image tramSelected;
    private final Image taxiNormal;
    private final Image taxiPressed;
    private final Image taxiSelected;
    private final Image funicularNormal;
    private final Image funicularPressed;
    private final Image funicularSelected;
    private final Image cableCabinNormal;
    private final Image cableCabinPressed;
    private final Image cableCabinSelected;
    private final Image monorailNormal;
    private final Image monorailPressed;
    private final Image monorailSelected;
    private final Image walkNormal;
    private final Image walkPressed;
    private final Image walkSelected;
    
    //! Constructor.
    
    public SavedTripItem(Itinerary trip) {
        // Both constructors load the same images in the same way; a change to one list has to be
        // repeated in the other.
        iconSaved=ImageCache.getInstance().loadImage("/icon_saved.png");
        iconSavedSelected = ImageCache.getInstance().loadImage("/icon_saved_selected.png");
        fadeNormal = ImageCache.getInstance().loadImage("/fade_normal.png");
        fadePressed = ImageCache.getInstance().loadImage("/fade_pressed.png");
        fadeSelected = ImageCache.getInstance().loadImage("/fade_selected.png");
        intercityTrainNormal = ImageCache.getInstance().loadImage("/saved_trip/icon_intercitytrain_normal.png");
        intercityTrainPressed = ImageCache.getInstance().loadImage("/saved_trip/icon_intercitytrain_pressed.png");
        intercityTrainSelected = ImageCache.getInstance().loadImage("/saved_trip/icon_intercitytrain_selected.png");
        regionalTrainNormal = ImageCache.getInstance().loadImage("/saved_trip/icon_regionaltrain_normal.png");
        regionalTrainPressed = ImageCache.getInstance().loadImage("/saved_trip/icon_regionaltrain_pressed.png");
        regionalTrainSelected = ImageCache.getInstance().loadImage("/saved_trip/icon_regionaltrain_selected.png");
        urbanTrainNormal = ImageCache.getInstance().loadImage("/saved_trip/icon_urbantrain_normal.png");
        urbanTrainPressed = ImageCache.getInstance().loadImage("/saved_trip/icon_urbantrain_pressed.png");
        urbanTrainSelected = ImageCache.getInstance().loadImage("/saved_trip/icon_urbantrain_selected.png");
        busNormal = ImageCache.getInstance().loadImage("/saved_trip/icon_bus_normal.png");
        busPressed = ImageCache.getInstance().loadImage("/saved_trip/icon_bus_pressed.png");
        busSelected = ImageCache.getInstance().loadImage("/saved_trip/icon_bus_selected.png");
        ferryNormal = ImageCache.getInstance().loadImage("/saved_trip/icon_ferry_normal.png");
        ferryPressed = ImageCache.getInstance().loadImage("/saved_trip/icon_ferry_pressed.png");
        ferrySelected = ImageCache.getInstance().loadImage("/saved_trip/icon_ferry_selected.png");
        metroNormal = ImageCache.getInstance().loadImage("/saved_trip/icon_metro_normal.png");
        metroPressed = ImageCache.getInstance().loadImage("/saved_trip/icon_metro_pressed.png");
        metroSelected = ImageCache.getInstance().loadImage("/saved_trip/icon_metro_selected.png");
        tramNormal = ImageCache.getInstance().loadImage("/saved_trip/icon_tram_normal.png");
        tramPressed = ImageCache.getInstance().loadImage("/saved_trip/icon_tram_pressed.png");
        tramSelected = ImageCache.getInstance().loadImage("/saved_trip/icon_tram_selected.png");
        taxiNormal = ImageCache.getInstance().loadImage("/saved_trip/icon_taxi_normal.png");
        taxiPressed = ImageCache.getInstance().loadImage("/saved_trip/icon_taxi_pressed.png");
        taxiSelected = ImageCache.getInstance().loadImage("/saved_trip/icon_taxi_selected.png");
        funicularNormal = ImageCache.getInstance().loadImage("/saved_trip/icon_funicular_normal.png");
        funicularPressed = ImageCache.getInstance().loadImage("/saved_trip/icon_funicular_pressed.png");
        funicularSelected = ImageCache.getInstance().loadImage("/saved_trip/icon_funicular_selected.png");
        cableCabinNormal = ImageCache.getInstance().loadImage("/saved_trip/icon_cablecabin_normal.png");
        cableCabinPressed = ImageCache.getInstance().loadImage("/saved_trip/icon_cablecabin_pressed.png");
        cableCabinSelected = ImageCache.getInstance().loadImage("/saved_trip/icon_cablecabin_selected.png");
        monorailNormal = ImageCache.getInstance().loadImage("/saved_trip/icon_monorail_normal.png");
        monorailPressed = ImageCache.getInstance().loadImage("/saved_trip/icon_monorail_pressed.png");
        monorailSelected = ImageCache.getInstance().loadImage("/saved_trip/icon_monorail_selected.png");
        walkNormal = ImageCache.getInstance().loadImage("/saved_trip/icon_walk_normal.png");
        walkPressed = ImageCache.getInstance().loadImage("/saved_trip/icon_walk_pressed.png");
        walkSelected = ImageCache.getInstance().loadImage("/saved_trip/icon_walk_selected.png");
        
        // No label is passed here, so configure(false) chooses the compact layout.
        this.trip = trip;
        // Must run after the fields above are set, because it adjusts titleY, rowY and iconY from
        // their initial values.
        configure(false);
    }
    

    public SavedTripItem(String label, Itinerary trip) {
        iconSaved=ImageCache.getInstance().loadImage("/icon_saved.png");
        iconSavedSelected = ImageCache.getInstance().loadImage("/icon_saved_selected.png");
        fadeNormal = ImageCache.getInstance().loadImage("/fade_normal.png");
        fadePressed = ImageCache.getInstance().loadImage("/fade_pressed.png");
        fadeSelected = ImageCache.getInstance().loadImage("/fade_selected.png");
        intercityTrainNormal = ImageCache.getInstance().loadImage("/saved_trip/icon_intercitytrain_normal.png");
        intercityTrainPressed = ImageCache.getInstance().loadImage("/saved_trip/icon_intercitytrain_pressed.png");
        intercityTrainSelected = ImageCache.getInstance().loadImage("/saved_trip/icon_intercitytrain_selected.png");
        regionalTrainNormal = ImageCache.getInstance().loadImage("/saved_trip/icon_regionaltrain_normal.png");
        regionalTrainPressed = ImageCache.getInstance().loadImage("/saved_trip/icon_regionaltrain_pressed.png");
        regionalTrainSelected = ImageCache.getInstance().loadImage("/saved_trip/icon_regionaltrain_selected.png");
        urbanTrainNormal = ImageCache.getInstance().loadImage("/saved_trip/icon_urbantrain_normal.png");
        urbanTrainPressed = ImageCache.getInstance().loadImage("/saved_trip/icon_urbantrain_pressed.png");
        urbanTrainSelected = ImageCache.getInstance().loadImage("/saved_trip/icon_urbantrain_selected.png");
        busNormal = ImageCache.getInstance().loadImage("/saved_trip/icon_bus_normal.png");
        busPressed = ImageCache.getInstance().loadImage("/saved_trip/icon_bus_pressed.png");
        busSelected = ImageCache.getInstance().loadImage("/saved_trip/icon_bus_selected.png");
        ferryNormal = ImageCache.getInstance().loadImage("/saved_trip/icon_ferry_normal.png");
        ferryPressed = ImageCache.getInstance().loadImage("/saved_trip/icon_ferry_pressed.png");
        ferrySelected = ImageCache.getInstance().loadImage("/saved_trip/icon_ferry_selected.png");
        metroNormal = ImageCache.getInstance().loadImage("/saved_trip/icon_metro_normal.png");
        metroPressed = ImageCache.getInstance().loadImage("/saved_trip/icon_metro_pressed.png");
        metroSelected = ImageCache.getInstance().loadImage("/saved_trip/icon_metro_selected.png");
        tramNormal = ImageCache.getInstance().loadImage("/saved_trip/icon_tram_normal.png");
        tramPressed = ImageCache.getInstance().loadImage("/saved_trip/icon_tram_pressed.png");
        tramSelected = ImageCache.getInstance().loadImage("/saved_trip/icon_tram_selected.png");
        taxiNormal = ImageCache.getInstance().loadImage("/saved_trip/icon_taxi_normal.png");
        taxiPressed = ImageCache.getInstance().loadImage("/saved_trip/icon_taxi_pressed.png");
        taxiSelected = ImageCache.getInstance().loadImage("/saved_trip/icon_taxi_selected.png");
        funicularNormal = ImageCache.getInstance().loadImage("/saved_trip/icon_funicular_normal.png");
        funicularPressed = ImageCache.getInstance().loadImage("/saved_trip/icon_funicular_pressed.png");
        funicularSelected = ImageCache.getInstance().loadImage("/saved_trip/icon_funicular_selected.png");
        cableCabinNormal = ImageCache.getInstance().loadImage("/saved_trip/icon_cablecabin_normal.png");
        cableCabinPressed = ImageCache.getInstance().loadImage("/saved_trip/icon_cablecabin_pressed.png");
        cableCabinSelected = ImageCache.getInstance().loadImage("/saved_trip/icon_cablecabin_selected.png");
        monorailNormal = ImageCache.getInstance().loadImage("/saved_trip/icon_monorail_normal.png");
        monorailPressed = ImageCache.getInstance().loadImage("/saved_trip/icon_monorail_pressed.png");
        monorailSelected = ImageCache.getInstance().loadImage("/saved_trip/icon_monorail_selected.png");
        walkNormal = ImageCache.getInstance().loadImage("/saved_trip/icon_walk_normal.png");
        walkPressed = ImageCache.getInstance().loadImage("/saved_trip/icon_walk_pressed.png");;
        walkSelected = ImageCache.getInstance().loadImage("/saved_trip/icon_walk_selected.png");
        // A null label is allowed; paint then skips the label band, but the height stays 125 and
        // the offsets stay unshifted, leaving that band empty.
        this.label = label;
        this.trip = trip;
        configure(true);
    }
        
    
    /**
     * Sets the fixed size and layout; it subtracts from the offsets rather than assigning them, so
     * it must run only once per item, as both constructors do.
     */
    private void configure(boolean hasLabel) {
        if (hasLabel) {
            // 125 pixels leave room for the label line at y 10 above the note, summary and icon
            // row.
            setHeight(125);
        }
        else {
            // Without a label the row loses its top 30 pixels: 125 minus 30 is 95.
            setHeight(95);
            // With the shift, titleY goes from 35 to 5, rowY from 85 to 55 and iconY from 45 to
            // 15, so every line keeps its spacing relative to the others.
            titleY -= 30;
            rowY   -= 30;
            iconY  -= 30;
        }
        setWidth(240);    
    }    
    
    /**
     * Paint this item to the given Graphics.
     */
    protected final void paint(Graphics g) {
        // fade and icon are reused for each image drawn below, each assigned just before its use.
        Image fade = null;
        Image icon = null;
        
        // Paint background.
        int background;
        
        // Pressed is tested before focused, so a pressed and focused item gets normalColor, while
        // an item that is neither gets black.
        if (isPressed())
            background = normalColor;
        else
            if (isFocused())
                background = selectedColor;
            else
                background = 0x00000000;
        
        // Clearing the whole rectangle first means nothing from an earlier paint in another state
        // shows through.
        g.setColor(background);    
        g.fillRect(0, 0, getWidth(), getHeight());
        
        // Add possible label.
        if (label != null) {
            // The font is set before truncation because truncateToWidth measures with g.getFont(),
            // and the cached result is only right for this font.
            g.setFont(Fonts.mediumFont);
            
            if (isFocused()) 
                g.setColor(0x00FFFFFF);
            else 
                g.setColor(0x0000AEEF);
            
            // Computed once; if the label were replaced later, this cached text would still be
            // drawn.
            if (wrappedLabel == null)
                wrappedLabel = TextUtil.truncateToWidth(label, g.getFont(), 220);
            
            // The label sits 10 pixels in from the left and top, matching the 220-pixel limit that
            // leaves 10 pixels free at the right.
            g.drawString(wrappedLabel, 10, 10, Graphics.TOP | Graphics.LEFT);
            
            // The fade variant follows the same pressed-then-focused order as the background, so
            // it matches the row color behind it.
            if (isPressed()) 
                fade = fadePressed;
            else 
                if (isFocused())
                    fade = fadeSelected; 
                else
                    fade = fadeNormal;
                
            // The fade is drawn flush with the right edge over the end of the label; with a
            // 30-pixel-wide fade it would start at x 210.
            g.drawImage(fade, getWidth() - fade.getWidth(), 10, Graphics.TOP | Graphics.LEFT);
        }
        
        // Add saved icon.
        if (isFocused())
            g.drawImage(iconSavedSelected, 10, iconY, Graphics.TOP | Graphics.LEFT);
        else
            g.drawImage(iconSaved, 10, iconY, Graphics.TOP | Graphics.LEFT);
        
        
        // Add possible note.
        if (trip.getNote() != null) {
            // Note text is white in every state, unlike the label, which changes color with focus.
            g.setFont(Fonts.mediumFont);
            g.setColor(0x00FFFFFF);        
            // Starting at x 40 and capped at 190 pixels, the note ends at or before x 230, the
            // same edge the fade below ends on.
            g.drawString(TextUtil.truncateToWidth(trip.getNote(), g.getFont(), 190), 40, titleY, Graphics.TOP | Graphics.LEFT);
            
            if (isPressed()) 
                fade = fadePressed;
            else 
                if (isFocused())
                    fade = fadeSelected; 
                else
                    fade = fadeNormal;
            
            // The fade's right edge is placed at x 230 rather than at the item's edge, covering
            // the end of the note text.
            g.drawImage(fade, 230 - fade.getWidth(), titleY, Graphics.TOP | Graphics.LEFT);                    
        }
        
        // Add summary.
        if (trip.getSummary() != null) {
            g.setFont(Fonts.mediumFont);
            g.setColor(0x00FFFFFF);        
            // The summary sits 25 pixels below the note: y 60 with a label and y 30 without. It is
            // drawn even when the note is null, leaving the note line empty.
            g.drawString(TextUtil.truncateToWidth(trip.getSummary(), g.getFont(), 190), 40, titleY + 25, Graphics.TOP | Graphics.LEFT);
            
            if (isPressed()) 
                fade = fadePressed;
            else 
                if (isFocused())
                    fade = fadeSelected; 
                else
                    fade = fadeNormal;
            
            // This fade is placed at titleY plus the fade's own height, not at titleY plus 25.
            g.drawImage(fade, 230 - fade.getWidth(), titleY + fade.getHeight(), Graphics.TOP | Graphics.LEFT);                    
        }

        // Add transit icons, chosen by the stage's transport mode code.
        int iconCount = Math.min(trip.getStageCount(), 7);
        
        // At most seven stages are drawn, and longer itineraries are cut off here. A fade is added
        // at the end of the row when iconCount reaches 7.
        for(int i = 0; i < iconCount; ++i) {
            // i runs from 0 to iconCount minus 1, so it never passes getStageCount.
            Stage stage = trip.getStage(i);
                        
            // Focus is tested before press here, the reverse of the background order, so a pressed
            // and focused item shows selected icons over the pressed background.
            if (isFocused()) {
                // Walk stages are decided before the mode is read, so getSegment and getService
                // are called only for stages without a time range.
                if (isWalk(stage))
                    icon = walkSelected;
                else
                    switch (stage.getSegment().getService().getMode()) {              
            
                    // Mode codes 0, 1 and 2 all map to the intercity train icon.
                    case 0:
                    case 1:
                    case 2:
                        icon = intercityTrainSelected;
                        break;
                
                    case 3:
                        icon = regionalTrainSelected;                    
                        break;    
                
                    case 4:
                        icon = urbanTrainSelected;
                        break;
                
                    case 5:
                    // Codes 5 and 12 both map to the bus icon.
                    case 12:
                        icon = busSelected;                    
                        break;
                
                    case 6:
                        icon = ferrySelected;                    
                        break;
                
                    case 7:
                        icon = metroSelected;
                        break;
                
                    case 8:
                        icon = tramSelected;
                        break;                    
                
                    case 9:
                        icon = taxiSelected;
                        break;
                
                    case 10:
                        icon = funicularSelected;
                        break;
                
                    case 11:
                        icon = cableCabinSelected;
                        break;
                
                    case 13:
                        icon = monorailSelected;
                        break;                    
                        
                    // Any code not listed, including negative values and codes above 13, falls
                    // back to the walk icon.
                    default:
                        icon = walkSelected;
                        break;
                    }
            } 
            else
                if (isPressed()) {
                    // Reached only when the item is not focused; the switch mirrors the selected
                    // branch case for case with the pressed images.
                    if (isWalk(stage))
                        icon = walkPressed;
                    else
                        switch (stage.getSegment().getService().getMode()) {              
            
                        case 0:
                        case 1:
                        case 2:
                            icon = intercityTrainPressed;
                            break;
                
                        case 3:
                            icon = regionalTrainPressed;                    
                            break;    
                
                        case 4:
                            icon = urbanTrainPressed;
                            break;
                
                        case 5:
                        case 12:
                            icon = busPressed;                    
                            break;
                
                        case 6:
                            icon = ferryPressed;                    
                            break;
                
                        case 7:
                            icon = metroPressed;
                            break;
                
                        case 8:
                            icon = tramPressed;
                            break;                    
                
                        case 9:
                            icon = taxiPressed;
                            break;
                
                        case 10:
                            icon = funicularPressed;
                            break;
                
                        case 11:
                            icon = cableCabinPressed;
                            break;
                
                        case 13:
                            icon = monorailPressed;
                            break;                    
                        
                        default:
                            icon = walkPressed;
                            break;
                        }
                }
                else {
                    // Neither focused nor pressed: the same mapping again, using the normal
                    // images.
                    if (isWalk(stage)) 
                        icon = walkNormal;
                    else
                        switch (stage.getSegment().getService().getMode()) {              
            
                        case 0:
                        case 1:
                        case 2:
                            icon = intercityTrainNormal;
                            break;
                
                        case 3:
                            icon = regionalTrainNormal;                    
                            break;    
                
                        case 4:
                            icon = urbanTrainNormal;
                            break;
                
                        case 5:
                        case 12:
                            icon = busNormal;                    
                            break;
                
                        case 6:
                            icon = ferryNormal;                    
                            break;
                
                        case 7:
                            icon = metroNormal;
                            break;
                
                        case 8:
                            icon = tramNormal;
                            break;                    
                
                        case 9:
                            icon = taxiNormal;
                            break;
                
                        case 10:
                            icon = funicularNormal;
                            break;
                
                        case 11:
                            icon = cableCabinNormal;
                            break;
                
                        case 13:
                            icon = monorailNormal;
                            break;                    
                        
                        default:
                            icon = walkNormal;
                            break;
                        }
                }
                    
                // A null image skips only this slot; later icons still use their own index i for
                // x, so a gap stays where the skipped icon would be.
                if (icon == null)
                    continue;                                      
                
                // Each icon gets a colored backing derived from its stage's index through
                // TransitService.brightenStrong, so the color is set by the stage and not by its
                // slot in the row.
                g.setColor(TransitService.brightenStrong(stage.getIndex()));
                // The backing covers exactly the icon's rectangle and is filled first so the icon
                // is drawn over it. x is 40 plus i times the icon width: with 25-pixel icons the
                // third stage (i 2) starts at x 90 and the seventh ends at x 215.
                g.fillRect(40 + i * icon.getWidth(), rowY, icon.getWidth(), icon.getHeight());
                
                // Each slot uses the width of its own icon, so the spacing stays even only while
                // all icon images are the same width.
                g.drawImage(icon, 40 + i * icon.getWidth(), rowY, Graphics.TOP | Graphics.LEFT);
            }
        
        // iconCount is 7 whenever the itinerary has seven or more stages, so the fades are drawn
        // at exactly seven stages too.
        if (iconCount == 7) {
            if (isPressed()) 
                fade = fadePressed;
            else 
                if (isFocused())
                    fade = fadeSelected; 
                else
                    fade = fadeNormal;
            
            // Two fades are stacked at the right edge to cover the icon row; the second is offset
            // down by the height of fadeNormal, whichever variant is drawn.
            g.drawImage(fade, getWidth() - fade.getWidth(), rowY, Graphics.TOP | Graphics.LEFT);                    
            g.drawImage(fade, getWidth() - fade.getWidth(), rowY + fadeNormal.getHeight(), Graphics.TOP | Graphics.LEFT);                    
        }
        
        // Add lower edge.
        if (isFocused()) {
            // A one-pixel black line along the bottom row of a focused item, drawn last so it lies
            // over everything above.
            g.setColor(0x00000000);
            g.fillRect(0, getHeight() - 1, getWidth(), 1);
        }              
    }
    
    /**
     * A stage with a time range is a walk, and paint then shows it with the walk icon.
     */
    private static boolean isWalk(Stage stage) {
        // Only the time range decides; a stage with a time range gets the walk icon whatever its
        // mode code.
        if (stage.getTimeRange() != null)
            return true;
        
        return false;
    }    
    
    //! Overloaded from ItemBase
    
    
    /** 
     * Does nothing.
     */
    public final void refresh() {}


    //! Getters
    

    /**
     * Getter.
     */
    public final Itinerary getTrip() {
        // Returns the itinerary passed to the constructor; the same object that paint reads.
        return trip;
    }


    /**
     * Getter.
     */
    public final String getLabel() {
        // Returns null for items built with the constructor that takes no label.
        return label;
    }
}
