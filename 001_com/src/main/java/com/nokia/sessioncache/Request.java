package com.nokia.sessioncache;

import java.util.Vector;

/**
 * @exclude Internal use only
 * @hide Internal use only
 */
class Request {
	private String name;
	private String key;
	private String token;
	private String path;
	private DeviceInfo endpoint;
	private long timestamp;
	private boolean ready;
	private Vector commands = new Vector();
	private Vector listeners = new Vector();
	private boolean open = true;
	
	Request(){
		this.ready = true;
	}
	
	/**
	 * Copies the fields by reference, so the copy and the source share one commands Vector. The
	 * copy starts with a fresh listeners Vector and open set to true.
	 */
	Request(Request source){
		name = source.name;
		key = source.key;
		token = source.token;
		path = source.path;
		ready = source.ready;
		endpoint = source.endpoint;
		timestamp = source.timestamp;
		commands = source.commands;
	}
	
	final String getName(){
		return name;		
	}
	
	final void setName(String name){
		this.name = name;
	}
	
	final String getKey(){
		return key;		
	}
	
	final void setKey(String key){
		this.key = key;
	}
	
	final String getToken(){
		return token;
	}
	
	final void setToken(String token){
		this.token = token;
	}
	
	final String getPath(){
		return path;		
	}
	
	final void setPath(String path){
		this.path = path;
	}
	
	final Vector getListeners(){
		return listeners;		
	}
	
	final void setListeners(Vector listeners){
		this.listeners = listeners;
	}
	
	final void addListener(BaseEvent event){
		listeners.addElement(event);		
	}
	
	final void setEndpoint(DeviceInfo endpoint){
		this.endpoint = endpoint;
	}
	
	final DeviceInfo getEndpoint(){
		return endpoint;		
	}
	
	final void setTimestamp(long timestamp){
		this.timestamp = timestamp;
	}
	
	final long getTimestamp(){
		return timestamp;		
	}
	
	final Vector getCommands(){
		return commands;		
	}
	
	final void addCommand(Parameter param){
		commands.addElement(param);
	}
	
	final void close(boolean ready){
		open = false;
	}
	
	final boolean isOpen(){
		return this.open;
	}
		
	/**
	 * True only when endpoint id, name and version, path, token and key are all equal. Any null
	 * among these, on either side, throws inside the try and gives false.
	 */
	final boolean matches(Request foreign){
		if (foreign == null)
			return false;
		
		try{
			if (this.endpoint.getManufacturer().equals(foreign.endpoint.getManufacturer()) == false)
				return false;
			
			if (this.endpoint.getModel().equals(foreign.endpoint.getModel()) == false)
				return false;
			
			if (this.endpoint.getVersion().equals(foreign.endpoint.getVersion()) == false)
				return false;
			
			if (this.path.equals(foreign.path) == false)
				return false;
			
			if (this.token.equals(foreign.token) == false)
				return false;
			
			if (this.key.equals(foreign.key))
				return true;
		}
		catch (Exception _ex){
			return false;
		}
		
		return false;
	}
}
