/*
 * Lists three marker kinds: arrow, diamond and flag.
 */
package com.solnonia.hvat.asset.map;

enum MarkerType {
    ARROW,
    DIAMOND,
    FLAG;
}
