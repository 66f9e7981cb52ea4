package com.solnonia.vtlib.provider;

/**
 * Holds the content authority; looked up by name through reflection in AuthorityResolver.
 */
public class VtProviderAuthority {
    /**
     * Read by name through reflection; renaming it silently falls back to the default authority.
     */
    public static final String CONTENT_AUTHORITY = "com.solnonia.snaptraq.provider.v1";
}
