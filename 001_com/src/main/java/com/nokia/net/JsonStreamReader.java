/*
 * Pull-parses JSON from a UTF-8 (or platform default) character stream one character at a time,
 * counting each read in ByteCounter. nextToken loops until it yields OPEN for '{' or '[', CLOSE
 * for '}' or ']', ':' for a value, or DOC_END at end of input; commas are skipped. A quoted string
 * followed by ':' becomes the name and the loop continues, so a name and its value return together
 * as one ':' token. advancePending lets the next pass reuse a character already read ahead.
 */
package com.nokia.net;

import com.nokia.maps.service.ByteCounter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public final class JsonStreamReader extends JsonParser {
	private InputStreamReader reader;
	private int current = 0;
	private boolean advancePending = true;

	public JsonStreamReader( final InputStream inputStream ) {		
		this(inputStream, "UTF-8");
	}

	private JsonStreamReader( final InputStream inputStream, final String encoding ) {
		try {
			reader = new InputStreamReader( inputStream, encoding);
		} catch (UnsupportedEncodingException e) {
			reader = new InputStreamReader( inputStream );
		}
	}
	
	public final int nextToken() throws IOException {
		if (token == DOC_END) {
			throw new IllegalArgumentException("Stream ended.");
		}
		
		reset();
		token = -1;
		while (token == -1) {
			if (advancePending) {
				current = reader.read();
				ByteCounter.getInstance().addRead( 1 );
				skipWhitespace();
			} else {
				advancePending = true;
			}
			
			switch(current) {
			case '"': {
				String name = readString();
				current = reader.read();
				ByteCounter.getInstance().addRead( 1 );
				skipWhitespace();
				// The character after the string is already read, so the next pass keeps it
				// instead of reading again.
				advancePending = false;
				
				if(':' == current) {
					this.name = name;
				} else {
					// A string not followed by ':' is a bare value, such as an array element.
					this.value = name;
					this.token = ':';
				}
			}
			break;
			case '{':
			case '[':
				token = OPEN;
			break;
			case '}':
			case ']':
				token = CLOSE;
			break;
			case ':':
				current = reader.read();
				ByteCounter.getInstance().addRead( 1 );
				// readValue returns OPEN when the value is an object or array, and the '{' or '['
				// is consumed as that token while the name stays set.
				token = readValue();
			break;
			case ',':
			break;
			case -1: // EOF
				token = DOC_END;				
			break;
			default:
				token = readValue();
			}
		}
		return token;
	}

	private int readValue() throws IOException {
		skipWhitespace();
		if (current != '{' && current != '[') {
			if (current == '"') {
				value = readString();
			} else {//number true false null				
				skipWhitespace();
				StringBuffer sb = new StringBuffer();
				// A bare value ends at ',', '}', ']' or end of input. Spaces, newlines, carriage
				// returns and tabs inside it are dropped.
				while (current != ',' && current!= '}' && current != ']' && current != -1 ) {
					if (current != ' ' && current != '\n' && current != '\r' && current != '\t') {
						sb.append((char) current);
					}
					current = reader.read();
					ByteCounter.getInstance().addRead( 1 );
				}
				// A closing bracket ends the value but is still its own CLOSE token, so it is kept
				// for the next call; a comma is simply dropped.
				if(current == ']' || current == '}'){
					advancePending = false;
				}
				
				value = sb.toString();
			}
		} else {
			return OPEN; 
		}
		return ':';
	}

	private String readString() throws IOException {
		current = reader.read();
		ByteCounter.getInstance().addRead( 1 );
		
		StringBuffer sb = new StringBuffer();
		while (current != '"' && current != -1) {
			if (current == '\\') {
				current = reader.read();
				if (current == 'u') { 				
					StringBuffer hex = new StringBuffer();
					hex.append( (char)reader.read() );
					hex.append( (char)reader.read() );
					hex.append( (char)reader.read() );
					hex.append( (char)reader.read() );
					ByteCounter.getInstance().addRead( 4 );					
					// The four hex digits form one UTF-16 unit; for example, "0041" becomes 'A'.
					char utf16 = (char)Integer.parseInt( hex.toString(), 16);
					sb.append(utf16);			
				} else {
					if (current == 'b')
						sb.append('\b');
					else if (current == 'f')
						sb.append('\f');
					else if (current == 'n')
						sb.append('\n');
					else if (current == 'r')
						sb.append('\r');
					else if (current == 't')
						sb.append('\t');
					else
						sb.append((char) current);
				}
			} else {
				sb.append((char) current);
			}
			current = reader.read();
			ByteCounter.getInstance().addRead( 1 );
		}
		
		return sb.toString();
	}

	private void skipWhitespace() throws IOException {
		while (current == ' ' || current == '\n' || current == '\r'
				|| current == '\t') {
			current = reader.read();
			ByteCounter.getInstance().addRead( 1 );
		}
	}	

}
