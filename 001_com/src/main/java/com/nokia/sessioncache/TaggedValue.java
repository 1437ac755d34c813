package com.nokia.sessioncache;

/** 
 * Class that encapsulates a value together with its type.  This is possible because the values can be of different types.  
 */
final class TaggedValue {

    /**
     * The type of the value stored.
     */
    private int type;
    /**
     * The value stored.
     */
    private Object value;

    /**
     * Default constructor.
     * @param type the value type.
     * @param value the value.
     */
    TaggedValue(int type, Object value) {
        // The type code is stored as given and is not checked against the value's actual class.
        this.type = type;
        this.value = value;
    }

    /**
     * Gets the type of the underlying value.
     * @return the current type value.
     */
    final int getType() {
        return this.type;
    }

    /**
     * Gets the underlying value.
     * @return the current value.
     */
    final Object getValue() {
        return this.value;
    }
}
