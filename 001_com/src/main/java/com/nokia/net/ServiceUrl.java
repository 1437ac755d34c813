/*
 * Builds a service request URL from a base URL, then path segments, then a query string. The
 * constructor checks the TransitService credentials and seeds the query with token, app_id and an
 * xnlp value. Callers then append path segments and parameters, and toString joins the parts.
 */
package com.nokia.net;

import com.nokia.maps.service.TransitService;
import com.nokia.maps.service.Utils;

/**
 * Baseclass providing basic functionality for all serviceUrls.
 */
public abstract class ServiceUrl {
    private StringBuffer query = new StringBuffer();
    private StringBuffer path = new StringBuffer();
    private String baseUrl;

    /**
     * Throws RuntimeException before anything is appended if either key fails Utils.isValidKey.
     */
    public ServiceUrl(String baseUrl) {
        TransitService service = TransitService.getInstance();
        if (!Utils.isValidKey(service.getAccessToken()) || !Utils.isValidKey(service.getAppId())) {
            throw new RuntimeException(
                    "A valid appId and token must be specified.");
        }

        appendParam("token", service.getAccessToken());
        appendParam("app_id", service.getAppId());
        if(query.length() > 0) {
            query.append("&");
        }
        
        // The value has the form SID_ followed by the session id, then ,CL_JMEv1.3.
        query.append("xnlp");
        query.append("=");
        
        query.append("SID_");
        query.append(TransitService.getInstance().getSessionId());
        query.append(",");
        
        query.append("CL_");
        query.append("JME" + "v" + "1.3");
        
        this.baseUrl = baseUrl;
    }

    public final void appendEncodedParam(String key, String value) {
        if (query.length() > 0) {
            query.append("&");
        }

        // Only the value is URL-encoded; the key is appended as given.
        String encodedValue = Utils.urlEncode(value);
        query.append(key);
        query.append("=");
        query.append(encodedValue);
    }

    /**
     * Appends & without checking, which is valid because the constructor always leaves the query
     * non-empty. Uses the ISO 3 code when LanguageCodes finds one, and otherwise the value as
     * given.
     */
    public final void appendLanguage(String value) {
        if (value == null) {
            return;
        }

        String isoValue = LanguageCodes.toIso3Code(value);
        if (isoValue != null) {
            query.append("&lg=").append(isoValue);
        } else {
            query.append("&lg=").append(value);
        }
    }

    public String toString() {
        StringBuffer url = new StringBuffer();
        url.append(baseUrl);
        url.append(path.toString());
        // For example, base "b", path "/x" and query "a=1" give "b/x?a=1".
        if (query.length() > 0) {
            url.append("?");
            url.append(query.toString());
        }

        return url.toString();
    }

    public final void appendPath(String path) {
        this.path.append("/");
        this.path.append(path);
    }

    public final void appendPathId(int id) {
        path.append("/");
        path.append(id);
    }

    /**
     * Unlike appendEncodedParam, this does not URL-encode the value.
     */
    private void appendParam(String key, String value) {
        if (query.length() > 0) {
            query.append("&");
        }
        query.append(key);
        query.append("=");
        query.append(value);
    }
}
