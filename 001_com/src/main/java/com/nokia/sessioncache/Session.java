package com.nokia.sessioncache;

import java.util.Vector;

/**
 * @exclude Internal use only
 * @hide Internal use only
 */
class Session {
	private String name;
	private String appKey;
	private String appVersion;
	private String language;
	private DeviceInfo device;
	private long timestamp;
	private boolean ready;
	private Vector parameters = new Vector();
	private Vector events = new Vector();
	private boolean open = true;
	
	Session(){
		this.ready = true;
	}
	
	/**
	 * Copies the fields by reference, so the copy and the source share one parameters Vector. The
	 * copy starts with a fresh events Vector and open set to true.
	 */
	Session(Session source){
		name = source.name;
		appKey = source.appKey;
		appVersion = source.appVersion;
		language = source.language;
		ready = source.ready;
		device = source.device;
		timestamp = source.timestamp;
		parameters = source.parameters;
	}
	
	final String getName(){
		return name;		
	}
	
	final void setName(String name){
		this.name = name;
	}
	
	final String getAppKey(){
		return appKey;		
	}
	
	final void setAppKey(String appKey){
		this.appKey = appKey;
	}
	
	final String getAppVersion(){
		return appVersion;
	}
	
	final void setAppVersion(String appVersion){
		this.appVersion = appVersion;
	}
	
	final String getLanguage(){
		return language;		
	}
	
	final void setLanguage(String language){
		this.language = language;
	}
	
	final Vector getEvents(){
		return events;		
	}
	
	final void setEvents(Vector events){
		this.events = events;
	}
	
	final void addEvent(BaseEvent event){
		events.addElement(event);		
	}
	
	final void setDevice(DeviceInfo device){
		this.device = device;
	}
	
	final DeviceInfo getDevice(){
		return device;		
	}
	
	final void setTimestamp(long timestamp){
		this.timestamp = timestamp;
	}
	
	final long getTimestamp(){
		return timestamp;		
	}
	
	final Vector getParameters(){
		return parameters;		
	}
	
	final void addParameter(Parameter param){
		parameters.addElement(param);
	}
	
	final void close(boolean ready){
		open = false;
	}
	
	final boolean isOpen(){
		return this.open;
	}
		
	/**
	 * True only when device manufacturer, model and version, language, app version and app key are
	 * all equal. Any null among these, on either side, throws inside the try and gives false.
	 */
	final boolean matches(Session foreign){
		if (foreign == null)
			return false;
		
		try{
			if (this.device.getManufacturer().equals(foreign.device.getManufacturer()) == false)
				return false;
			
			if (this.device.getModel().equals(foreign.device.getModel()) == false)
				return false;
			
			if (this.device.getVersion().equals(foreign.device.getVersion()) == false)
				return false;
			
			if (this.language.equals(foreign.language) == false)
				return false;
			
			if (this.appVersion.equals(foreign.appVersion) == false)
				return false;
			
			if (this.appKey.equals(foreign.appKey))
				return true;
		}
		catch (Exception ex){
			return false;
		}
		
		return false;
	}
}
