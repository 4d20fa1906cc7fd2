/*
 * MultiAdRequest implements it and answers through the request's own listener.
 */
package com.elvenor.advlib.core;

public interface IMultiAdRequest {

    void invokeADV(AdRequestParam adRequestParam);
}
