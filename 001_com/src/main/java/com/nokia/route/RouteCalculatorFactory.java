package com.nokia.route;

import app.route.RouteRequestFactory;

/**
 * The abstract factory class for creating <code>RouteCalculator</code> object.
 * 
 * @see CalculatedRoute
 * @see RouteOptions
 *
 */
public abstract class RouteCalculatorFactory {
    
    private static RouteCalculatorFactory instance = null;
    
    /**
     * Factory method to create RouteCalculatorFactory.
     *
     * @return RouteCalculatorFactory instance
     */
    
    public static RouteCalculatorFactory getInstance() {
        // Lazily creates a RouteRequestFactory and returns that same instance afterwards. Not
        // synchronized.
        if (instance == null) {
            instance = new RouteRequestFactory();
        }
        
        return instance;
    }
    
    /**
     * Creates a RouteCalculator.
     *
     * @return The created RouteCalculator.
     */
    public abstract RouteCalculator createCalculator();
}
