/*
 * MultiAdObject.convert2ICliBundleList fills these; desc is empty rather than null when the ad has
 * no material.
 */
package com.elvenor.advlib.core;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad as it is handed to the views.
 */
public class ICliBundle {

    public String title;
    public String desc;
    public List<String> imageUrls = new ArrayList<>();
    /**
     * The ad as the ad server sent it, so that AdsObject.fromICliBundle can rebuild it.
     */
    public String adJson;
}
