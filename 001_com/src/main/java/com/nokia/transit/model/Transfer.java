package com.nokia.transit.model;

/**
 * Equality depends only on start name, end name and favourite name, so equal transfers may still
 * differ in distance, position or type.
 */
public final class Transfer {
    private String id;
    private double latitude;
    private double longitude;
    private double distance;
    private String startName;
    private String endName;
    private String iconCode;
    private double relevance;
    private String favouriteName;
    private String rating;
    private String type;

    public Transfer() {
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final double getDistance() {
        return this.distance;
    }

    public final void setDistance(double distance) {
        this.distance = distance;
    }

    public final String getStartName() {
        return this.startName;
    }

    public final void setStartName(String startName) {
        this.startName = startName;
    }

    public final String getEndName() {
        return this.endName;
    }

    public final void setEndName(String endName) {
        this.endName = endName;
    }

    public final String getIconCode() {
        return this.iconCode;
    }

    // Keeps only the part between the last '/' and the last '.' when both are present.
    public final void setIconCode(String iconCode) {
        // A null iconCode throws here. For example, "img/bus.png" becomes "bus", while "bus.png"
        // and "img/bus" are kept whole. If the last '.' comes before the last '/', substring
        // throws.
        if (iconCode.lastIndexOf('/') >= 0 && iconCode.lastIndexOf('.') >= 0) {
            this.iconCode = iconCode.substring(iconCode.lastIndexOf('/') + 1, iconCode.lastIndexOf('.'));
        } else {
            this.iconCode = iconCode;
        }

    }

    public final double getRelevance() {
        return this.relevance;
    }

    public final void setRelevance(double relevance) {
        this.relevance = relevance;
    }

    public final String getFavouriteName() {
        return this.favouriteName;
    }

    public final void setFavouriteName(String favouriteName) {
        this.favouriteName = favouriteName;
    }

    public final String getRating() {
        return this.rating;
    }

    public final void setRating(String rating) {
        this.rating = rating;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String toString() {
        // A null name appears as the text "null".
        return (new StringBuffer()).append(this.startName).append("\n").append(this.endName).toString();
    }

    public final boolean equals(Object o) {
        if (o instanceof Transfer) {
            Transfer transfer = (Transfer)o;
            // A null end name or favourite name counts as empty, so null and "" match; a null start name
            // contributes "null".
            String thisSignature = (new StringBuffer()).append(this.startName).append(this.endName != null ? this.endName : "").append(this.favouriteName != null ? this.favouriteName : "").toString();
            String anotherSignature = (new StringBuffer()).append(transfer.startName).append(transfer.endName != null ? transfer.endName : "").append(transfer.favouriteName != null ? transfer.favouriteName : "").toString();
            return thisSignature.equals(anotherSignature);
        } else {
            return false;
        }
    }

    public final int hashCode() {
        // This is constant, so equal transfers always share a hash code, and every transfer falls
        // in one hash bucket.
        return 0;
    }
}
