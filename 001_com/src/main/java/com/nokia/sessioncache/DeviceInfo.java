package com.nokia.sessioncache;

/**
 * The device a session was made on, stored with the session and sent with its events:
 * manufacturer, model and version (the caller decides what each holds).
 */
final class DeviceInfo {
    private String manufacturer;
    private String model;
    private String version;

//-------------------------------------------------------------------------------

    DeviceInfo(String manufacturer, String model, String version) {
        this.manufacturer = manufacturer;
        this.model = model;
        this.version = version;
    }

//-------------------------------------------------------------------------------


    final String getManufacturer() {
        return manufacturer;
    }

    final String getModel() {
        return model;
    }

    final String getVersion() {
        return version;
    }

}
