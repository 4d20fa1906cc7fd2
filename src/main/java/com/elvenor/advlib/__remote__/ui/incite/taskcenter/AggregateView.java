/*
 * Keeps the context, ads and style that subclasses build the card from; getView hands its result
 * to a Paser.OnViewListener rather than returning it, so a subclass may finish later.
 */
package com.elvenor.advlib.__remote__.ui.incite.taskcenter;

import android.content.Context;

import com.elvenor.advlib.__remote__.ui.banner.json2view.Paser;
import com.elvenor.advlib.core.ICliBundle;

import java.util.List;

/**
 * A card of the task centre that shows several ads in the layout of one style.
 */
public abstract class AggregateView {

    protected Context mContext;
    protected List<ICliBundle> mICliBundleList;
    protected String mAdslotStyle;

    public AggregateView(Context context, List<ICliBundle> iCliBundleList, String adslotStyle) {
        this.mContext = context;
        this.mICliBundleList = iCliBundleList;
        this.mAdslotStyle = adslotStyle;
    }

    /**
     * Builds the card and hands it to the listener; a card that can't be built is not handed on.
     */
    public abstract void getView(Paser.OnViewListener onViewListener);
}
