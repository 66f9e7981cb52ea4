/*
 * Callback through which a listener receives the position that was selected.
 */
package com.solnonia.vtlib.media;

public interface MediaIndexListener
{
    void onIndexSelected(int position);
}
