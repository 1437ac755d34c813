package com.nokia.sessioncache;

/**
 * Event parameters provide context-specific information related to the event.
 */
class Parameter {

    /**
     * The parameter name.
     */
    private String name;
    /**
     * The parameter value. 
     */
    private Object value;
    /**
     * The description field.
     */
    private String description;
    /**
     * The parameter type: 2 for a string value, 1 for an integer value.
     */
    private int type;

    /**
     * Defaut parameter constructor.
     * @param name parameter name.
     * @param value parameter value.
     * @param description parameter description.
     */
    Parameter(String name, Object value, String description) {
        this.name = name;
        // Type stays 0 for any value that is neither a String nor an Integer, including null.
        // Callers reading getType must allow for that.
        if (value instanceof String) {
            type = 2;
        } else if (value instanceof Integer) {
            type = 1;
        }
        this.value = value;
        this.description = description;
    }

    /**
     * Constructs a parameter without a description.
     * @param name parameter name.
     * @param value parameter value.
     */
    Parameter(String name, Object value) {
        // The description starts as null and can be set later with setDescription.
        this(name, value, null);
    }

    /**
     * Gets the parameter name.
     * @return the parameter name.
     */
    final String getName() {
        return this.name;
    }

    /**
     * Gets the parameter type.
     * @return the parameter type.
     */
    final int getType() {
        return this.type;
    }

    /**
     * Gets the parameter value.
     * @return the parameter value.
     */
    final Object getValue() {
        return this.value;
    }

    /**
     * Sets the parameter description.
     * @param description the new description to set
     * */
    public final void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gets the parameter description.
     * @return the parameter description, or null if not available.
     */
    public final String getDescription() {
        return this.description;
    }
}
