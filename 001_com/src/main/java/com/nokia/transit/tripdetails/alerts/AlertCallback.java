package com.nokia.transit.tripdetails.alerts;

public interface AlertCallback {
	void onOk();

	void onError();
}
