/*
 * MultiNetUtils reads getPrice and isFilterSDK from one of these to fill each cached AdInfoEntity.
 */
package com.elvenor.advlib.trdparty.unionset.common;

import java.util.List;

/**
 * Reads one dsp's ad model the same way for every dsp.
 */
public interface IDspAdModelWrapper {

    boolean isFilterSDK();

    int getPrice();

    String getTitle();

    String getDes();

    List<String> getImageList();

    int convertMaterialType();
}
