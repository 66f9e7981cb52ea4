/*
 * Declares a final class with no members other than an empty public constructor.
 */
package com.solnonia.vtlib;

public final class ResourceIdsPlaceholder
{

    public ResourceIdsPlaceholder()
    {
    }
}
