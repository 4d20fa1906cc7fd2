/*
 * build turns each node into a view recursively: reflection makes the view from its one-Context
 * constructor, the node's keys set its attributes, and the children are built and added with
 * layout params from their own width and height. json2view keeps the root so getViewById can
 * search it by tag afterwards. Any failure anywhere abandons the whole tree.
 */
package com.elvenor.advlib.__remote__.ui.banner.json2view;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvenor.advlib.__remote__.core.ICliUtils;
import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Builds Android views from a JSON layout. Each node names its "widget" (a class of
 * android.widget, or a full class name) and may hold "id" (for getViewById), "text",
 * "orientation", "background" (#RRGGBB), "width" and "height" (dp, or -1 match / -2 wrap),
 * "onClick" (a name in the listener map) and "children".
 */
public class Paser {

    public interface OnViewListener {
        void onSuccess(View view);
    }

    private final Context mContext;
    private final Map<String, View.OnClickListener> mListeners;
    private View mRootView;

    public Paser(Context context, AdsObject adsObject, Map<String, View.OnClickListener> listeners) {
        this.mContext = context;
        this.mListeners = listeners;
    }

    /**
     * The view tree of the layout, or null when the layout can't be built.
     */
    public View json2view(String json) {
        try {
            // The root's own width and height are never read; only children get layout params, so
            // the caller sizes the root.
            mRootView = build(new JSONObject(json));
        } catch (Exception e) {
            e.printStackTrace();
            mRootView = null;
        }
        return mRootView;
    }

    public View json2vieWithRecode(Pair<String, Boolean> pair) {
        return pair == null ? null : json2view(pair.first);
    }

    public View getViewById(String id) {
        // Ids are stored as tags by build; null before any build or after a failed one.
        return mRootView == null ? null : mRootView.findViewWithTag(id);
    }

    private View build(JSONObject node) throws Exception {
        String widget = node.getString("widget");
        // A bare name such as TextView gets the android.widget prefix; a class without a public
        // Context constructor throws and fails the whole build.
        Class<?> widgetClass = Class.forName(widget.contains(".") ? widget : "android.widget." + widget);
        View view = (View) widgetClass.getConstructor(Context.class).newInstance(mContext);
        if (node.has("id")) {
            view.setTag(node.getString("id"));
        }
        if (view instanceof TextView && node.has("text")) {
            ((TextView) view).setText(node.getString("text"));
        }
        if (view instanceof LinearLayout && "vertical".equals(node.optString("orientation"))) {
            ((LinearLayout) view).setOrientation(LinearLayout.VERTICAL);
        }
        if (node.has("background")) {
            // A value parseColor rejects throws and fails the whole build.
            view.setBackgroundColor(Color.parseColor(node.getString("background")));
        }
        // A missing onClick reads as an empty string, so a listener stored under the empty key
        // would bind to every node without onClick.
        if (mListeners != null && mListeners.containsKey(node.optString("onClick"))) {
            view.setOnClickListener(mListeners.get(node.optString("onClick")));
        }
        JSONArray children = node.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            // Children on a view that isn't a ViewGroup fail the cast; unset child sizes default
            // to match_parent width and wrap_content height.
            JSONObject child = children.getJSONObject(i);
            ((ViewGroup) view).addView(build(child), new ViewGroup.LayoutParams(
                    size(child, "width", ViewGroup.LayoutParams.MATCH_PARENT),
                    size(child, "height", ViewGroup.LayoutParams.WRAP_CONTENT)));
        }
        return view;
    }

    private int size(JSONObject node, String key, int defValue) {
        int size = node.optInt(key, defValue);
        // Negatives pass through as layout constants, -1 match_parent and -2 wrap_content; others
        // are dp, so 48 at density 2 gives 96 px.
        return size < 0 ? size : ICliUtils.PixelUtils.dp2px(mContext, size);
    }
}
