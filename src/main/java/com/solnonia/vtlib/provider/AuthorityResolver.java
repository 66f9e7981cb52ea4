/*
 * Works out the provider authority that every table URI in this package is built on, once, when
 * the class initializes.
 */
package com.solnonia.vtlib.provider;

import java.lang.reflect.Field;

public class AuthorityResolver {
    public static final String authority = loadAuthority();

    private static String loadAuthority () {
        String authority = "com.solnonia.vtlib.provider.v1";
        try {
            Class<?> vtClass =
                VtProvider.class.getClassLoader().loadClass("com.solnonia.vtlib.provider.VtProviderAuthority");
            Field field = vtClass.getDeclaredField("CONTENT_AUTHORITY");
            // The null receiver reads a static field. Any of the caught lookup failures leaves the
            // default above in place.
            authority = field.get(null).toString();
        } catch (NoSuchFieldException | ClassNotFoundException | IllegalArgumentException | IllegalAccessException e) {
            // No class or field, use default authority
        }
        return authority;
    }
}
