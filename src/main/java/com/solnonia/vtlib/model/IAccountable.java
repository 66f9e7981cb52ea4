package com.solnonia.vtlib.model;

import com.solnonia.hoslib.model.IModel;

/**
 * Class hierarchy for models that can be assigned to an Account.
 */
public interface IAccountable extends IModel
{
    /**
     * Boxed Integer, so implementations may return null.
     */
    Integer getAccountId();

    void setAccountId(Integer accountId);
}
