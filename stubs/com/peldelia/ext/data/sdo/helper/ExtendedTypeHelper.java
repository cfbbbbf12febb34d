package com.peldelia.ext.data.sdo.helper;

/*
 * Stand-in for the SDO type system of the data engine, which is another engine and not part of
 * this back end. It knows the types whose Java class can be loaded under the type name.
 */
public class ExtendedTypeHelper {

    public static final ExtendedTypeHelper eINSTANCE = new ExtendedTypeHelper();

    /**
     * The type of the given name, or null when no such type is known.
     */
    public Object getType(String typeName) {
        try {
            return Class.forName(typeName, false, ExtendedTypeHelper.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
