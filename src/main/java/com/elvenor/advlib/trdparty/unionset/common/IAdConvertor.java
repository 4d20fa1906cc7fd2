/*
 * Lets a convertor hold an ICliBundle and hand the same one back.
 */
package com.elvenor.advlib.trdparty.unionset.common;

import com.elvenor.advlib.core.ICliBundle;

public interface IAdConvertor {

    void setICliBundle(ICliBundle iCliBundle);

    ICliBundle getICliBundle();
}
