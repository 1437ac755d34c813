package com.nokia.net;

import com.nokia.maps.service.StatusException;

import java.io.IOException;

/**
 * In some cases we predict certain types of tokens and bypass tokens to
 * get/set the name or the value. Make sure to read/parse the JSON file in a
 * correct format.
 * 
 *
 */
public abstract class JsonParser {
	/**
	 * Tokens are character codes, and scalar values arrive with the token ':'.
	 */
	protected static final int DOC_END = '-';
	public static final int OPEN = '>';
	public static final int CLOSE = '<';
	
	protected String name;	
	protected String value;
	/**
	 * Stays -1 until the first nextToken call.
	 */
	protected int token = -1;

	/**
	 * Process the JSON document that contains an JSON object
	 * @return a token for next element within the JSON object
	 * @throws IOException in case of IO failure
	 */
	public abstract int nextToken() throws IOException;
	
	/**
	 * Name of the current field
	 * @return name of the current field
	 */
	public final String getName(){
		return name;
	}
	
	/**
	 * Value for the current field
	 * @return value of the current field 
	 */
	public final String getValue(){
		return value;
	}

	/**
	 * Current token within the object
	 * @return current token of the object 
	 */
	public final int getToken(){
		return token;
	}
	
	
	/**
	 * Get double from json
	 * @return a double value
	 */
	public final double getDouble() {
		// value is null after OPEN, CLOSE and name-only steps, and parsing then throws.
		return Double.parseDouble(value);
	}
	
	/**
	 * Get integer from json
	 * @return an integer value
	 */
	public final int getInt() {
		// Throws NumberFormatException for a null or non-integer value, such as "1.5".
		return Integer.parseInt(value);
	}
	
	/**
	 * Reset the JSON element content
	 */
	protected final void reset(){
		name = null;
		value = null;
	}

	/**
	 * Move to next token and check if the next token was expected. 
	 * 
	 * @param expected expected token
	 * @return a token for next element within the JSON object
	 * @throws StatusException in case the next token is different than expected
	 * @throws IOException in case of IO failure
	 */
	public final int expectToken(final int expected) throws StatusException, IOException {
		// Advances first and then checks, so the token that was just read is the one compared.
		final int next = nextToken();	
		checkToken(expected);
		return next;
	}

	/**
	 * Checks that the current token is the expected one, without advancing.
	 * @see JsonParser#expectToken
	 * @param expected token
	 */
	public final void checkToken(int expected) throws StatusException {
		// Only compares the current token; the parser is not advanced.
		if(token == expected){
			return;
		}else{
			String details = "assert "+(char)expected+"=="+this;
			throw new StatusException("PARSER "+details);
		}
	}

	/**
	 * Skip '{' '}' open and close tokens. Note that token OPEN or CLOSE must have been read
	 * @throws IOException in case of IO failure
	 */
	public final void skipObject() throws IOException {
        // Must follow an OPEN. It returns after the matching CLOSE, recursing for nested levels.
        // Input that ends early makes the next nextToken throw IllegalArgumentException.
        while(nextToken() != CLOSE){
            if(token==OPEN){        
                skipObject(); 
            }
        }
    }
}
