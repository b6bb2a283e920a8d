// Stand-in for the AIR runtime's FREObject (com.adobe.fre), which no registry serves: a boolean,
// int, double, String or an object of an ActionScript class that keeps its properties.
package com.adobe.fre;

import java.util.LinkedHashMap;
import java.util.Map;

public class FREObject {
    final Object value;
    private final String className;
    private final Map<String, FREObject> properties = new LinkedHashMap<String, FREObject>();

    protected FREObject(Object value, String className) {
        this.value = value;
        this.className = className;
    }

    public static FREObject newObject(boolean value) {
        return new FREObject(value, null);
    }

    public static FREObject newObject(int value) {
        return new FREObject(value, null);
    }

    public static FREObject newObject(double value) {
        return new FREObject(value, null);
    }

    public static FREObject newObject(String value) {
        return new FREObject(value, null);
    }

    /**
     * This stub ignores constructorArgs and runs no ActionScript constructor, unlike AIR, which
     * constructs the class with them.
     */
    public static FREObject newObject(String className, FREObject[] constructorArgs) {
        return new FREObject(null, className);
    }

    public boolean getAsBool() {
        return (Boolean) typed(Boolean.class);
    }

    public int getAsInt() {
        return (Integer) typed(Integer.class);
    }

    public double getAsDouble() {
        if (value instanceof Integer)
            return (Integer) value;
        return (Double) typed(Double.class);
    }

    public String getAsString() {
        return (String) typed(String.class);
    }

    public FREObject getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, FREObject value) {
        if (className == null)
            throw new IllegalStateException("not an object: " + this);
        properties.put(name, value);
    }

    private Object typed(Class<?> type) {
        // A mismatch throws IllegalStateException in this stub, unlike AIR, which throws
        // FRETypeMismatchException.
        if (!type.isInstance(value))
            throw new IllegalStateException("type mismatch: " + this + " is not a " + type.getSimpleName());
        return value;
    }

    @Override
    public String toString() {
        if (className == null)
            return value instanceof String ? "\"" + value + "\"" : String.valueOf(value);
        return className + properties;
    }
}
