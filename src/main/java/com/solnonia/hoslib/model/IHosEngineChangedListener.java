/*
 * Single-method callback, usable as a lambda, that receives the HOS algorithm.
 */
package com.solnonia.hoslib.model;

public interface IHosEngineChangedListener
{
    void onHosEngineChanged(IHosAlgorithm hsAlg);
}
