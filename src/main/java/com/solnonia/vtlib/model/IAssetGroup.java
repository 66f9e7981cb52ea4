/*
 * Named, account-assignable asset group with image bytes and a flag choosing whether the image is
 * used.
 */
package com.solnonia.vtlib.model;

import com.solnonia.hoslib.model.IModel;

public interface IAssetGroup extends IModel, IAccountable
{
    byte[] getImage();

    String getName();

    boolean getUseImage();

    void setImage(byte[] bytes);

    void setName(String name);

    void setUseImage(boolean useImage);
}
