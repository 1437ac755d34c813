package app.map;

import com.nokia.net.NetworkProfile;

public final class MapServiceUrls extends NetworkProfile {
    private static MapServiceUrls instance = null;
    
    private MapServiceUrls() {
    }
    
    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static MapServiceUrls getInstance() {
        if (instance == null) {
            instance = new MapServiceUrls();
        }
        
        return instance;
    }
    
    public final String getMapTileServer() {
    	return "http://maptile.maps.svc.nokia.com.cn/maptiler/v2/maptile";        
    }
    
    public final String getCopyrightServer() {
    	return "http://maptile.maps.svc.nokia.com.cn/maptiler/v2/copyright/newest";        
    }
    
    public final String getMapInfoServer() {
    	return "http://maptile.maps.svc.nokia.com.cn/maptiler/v2/info";        
    }
    
    /**
     * Returns a routing endpoint URL.
     */
    public final String getRoutingServer()
    {
        return "http://route.nlp.nokia.com.cn/routing/7.2/calculateroute.json";
    }
}
