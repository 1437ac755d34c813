package app.route;

/**
 * Interface that defines constants used by RouteResponseParser and RouteParameters.
 *
 */

public interface RouteConstants {

    /**
     * Table for mapping between UI and parameter Strings for
     * transport modes.
     */
    public static final String[] TRANSPORT_MODES = {
        "car",
        "pedestrian",
        "publicTransport"
    };

    /**
     * Table of parameter Strings for road features.
     */
    static final String[] ROAD_FEATURES = {
        "tollroad",
        "motorway",
        "boatFerry",
        "railFerry",
        "publicTransport",
        "tunnel",
        "dirtRoad",
        "park",
        "HOVLane",
        "stairs",
        "gatedArea",
        "privateRoad",
        "station",
        "unpaved",
        "fourWheelDrive",
        "noThroughRoad",
        "scenic",
        "unknown"
    };

    /**
     * Table for mapping between UI and parameter Strings for
     * routing types.
     */
    public static final String[] ROUTE_TYPES = new String[]{
        "shortest",
        "fastest",
        "economic"
    };
    /**
     * Table for mapping between UI and parameter Strings for
     * traffic modes.
     */
    public static final String[] TRAFFIC_MODES = new String[]{
        "enabled",
        "disabled",
        "default"
    };
    /**
     * Table for mapping between UI and parameter Strings for
     * directions.
     */
    public static final String[] DIRECTIONS = new String[]{
        "forward",
        "bearRight",
        "lightRight",
        "right",
        "hardRight",
        "uTurnRight",
        "uTurnLeft",
        "hardLeft",
        "left",
        "lightLeft",
        "bearLeft"
    };
    /**
     * Table for mapping between UI and parameter Strings for
     * maneuver actions.
     */
    public static final String[] MANEUVER_ACTIONS = new String[]{
        "depart",
        "departAirport",
        "arrive",
        "arriveAirport",
        "arriveLeft",
        "arriveRight",
        "leftLoop",
        "leftUTurn",
        "sharpLeftTurn",
        "leftTurn",
        "slightLeftTurn",
        "continue",
        "slightRightTurn",
        "rightTurn",
        "sharpRightTurn",
        "rightUTurn",
        "rightLoop",
        "leftExit",
        "rightExit",
        "leftRamp",
        "rightRamp",
        "leftFork",
        "middleFork",
        "rightFork",
        "leftMerge",
        "rightMerge",
        "nameChange",
        "trafficCircle",
        "ferry",
        "leftRoundaboutEnter",
        "rightRoundaboutEnter",
        "leftRoundaboutPass",
        "rightRoundaboutPass",
        "leftRoundaboutExit1",
        "leftRoundaboutExit2",
        "leftRoundaboutExit3",
        "leftRoundaboutExit4",
        "leftRoundaboutExit5",
        "leftRoundaboutExit6",
        "leftRoundaboutExit7",
        "leftRoundaboutExit8",
        "leftRoundaboutExit9",
        "leftRoundaboutExit10",
        "leftRoundaboutExit11",
        "leftRoundaboutExit12",
        "rightRoundaboutExit1",
        "rightRoundaboutExit2",
        "rightRoundaboutExit3",
        "rightRoundaboutExit4",
        "rightRoundaboutExit5",
        "rightRoundaboutExit6",
        "rightRoundaboutExit7",
        "rightRoundaboutExit8",
        "rightRoundaboutExit9",
        "rightRoundaboutExit10",
        "rightRoundaboutExit11",
        "rightRoundaboutExit12",
        "enter",
        "leave",
        "change"
    };
}
