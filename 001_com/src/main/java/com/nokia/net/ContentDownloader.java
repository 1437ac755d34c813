/*
 * Downloads a URL into a byte array. download opens an HTTP connection through HttpConnector,
 * rejects any status other than 200, and passes the data stream to readFully. readFully copies the
 * stream in 1500-byte chunks into a growing buffer and reports each chunk to ByteCounter. The
 * finally block closes the stream and connection and clears the field even when reading fails.
 */
package com.nokia.net;

import app.map.HttpConnector;
import com.nokia.maps.service.ByteCounter;
import com.nokia.maps.service.Utils;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.HttpConnection;

public final class ContentDownloader{

	private HttpConnection connection;
	
	
	/**
	 * @param url url
	 * @param accept content type asked for (the Accept header), or null
	 * @return downloaded content
	 */
	public final synchronized byte[] download(String url, final String accept) throws IOException {        
		DataInputStream dataInputStream = null;

		try{
	        connection = HttpConnector.open(url, accept, null);
			int returnCode = connection.getResponseCode();
			if ( returnCode != HttpConnection.HTTP_OK ){
				throw new IOException("Http conenction error: "+returnCode+" url:"+url);
			}
			
			int contentLen = (int)connection.getLength();		
			dataInputStream = connection.openDataInputStream();
			return readFully(dataInputStream, contentLen);
		}finally{
			Utils.closeQuietly(dataInputStream);
	        HttpConnector.close(connection);
	        connection = null;
		}
	}
	
	/**
	 * @return downloaded content
	 */
	private static byte[] readFully(DataInputStream dataInputStream, int contentLen) throws IOException{
		// An unknown length (getLength returns -1) falls back to a 32 KB starting buffer.
		int bufferSize =( contentLen > 0 ? contentLen : 32*1024);
		byte[] binaryResult = new byte[bufferSize];
		
		int totalBytesRead = 0;
		byte[] readBytes = new byte[ 1500 ];
		int read = dataInputStream.read( readBytes );
		while (read >=0) {
			ByteCounter.getInstance().addRead( read );
			// A chunk holds at most 1500 bytes, so one 32 KB growth step always makes it fit.
			if(totalBytesRead + read > binaryResult.length ){
				byte[] tmp = new byte[binaryResult.length + 32*1024];
				System.arraycopy(binaryResult, 0 ,tmp, 0 ,binaryResult.length);
				binaryResult = tmp;
			}
	
			System.arraycopy(readBytes, 0 ,binaryResult, totalBytesRead ,read);
			totalBytesRead+=read;
			read = dataInputStream.read( readBytes );
		}
		// Trims to the bytes actually read; for example, a 32 KB buffer holding 5000 bytes becomes
		// 5000 long.
		if(binaryResult.length > totalBytesRead){
			byte[] tmp = new byte[totalBytesRead];
			System.arraycopy(binaryResult, 0 ,tmp, 0 ,totalBytesRead);
			binaryResult = tmp;			
		}
		return binaryResult;
	}
	
	
	
}
