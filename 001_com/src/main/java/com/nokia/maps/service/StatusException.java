package com.nokia.maps.service;

/**
 * <p> StatusException extends Java's default {@link Exception}. This exception
 * carries a status code which must be checked to produce correct error reporting
 * results after the exception has been thrown.</p>
 * 
 * <p> The default value of the status code is 1.</p>
 */
public final class StatusException extends Exception{
	
	/**
	 * Set only in the constructors and never changed afterwards.
	 */
	private final int code;
	
	/**
	 * Create a STATUS exception with default message code of 1.
	 *  
	 * @param message exception message to be printed
	 */
    public StatusException(String message){
        super(message);
        // Default code 1. HttpClient uses 0 for HTTP 400 and 2 for other non-OK statuses.
        this.code = 1;
    }

    /**
     * Create a STATUS exception with the message and code given.
     * 
     * @param description add input description to this object
     * @param code exception code value
     */
    public StatusException(String description, int code) {
    	super(description);
    	this.code = code;
    }
	
    /**
     * Get exception's stored status code value.
     * 
     * @return the code value
     */
    public final int getCode(){
    	return code;
    }
}
