/*
 * Shows a centered tips dialog with a transparent window background, built from the cached
 * "guessapptips" layout. It embeds a WebView that loads a fixed remote page into the "fl_webview"
 * frame. Tapping "tv_tips_know" dismisses it, while touching outside does not.
 */
package com.elvenor.advlib.__remote__.ui.incite.taskcenter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvenor.advlib.__remote__.framework.Ch4omeFw.dialog.SafeDialog;
import com.elvenor.advlib.__remote__.ui.banner.json2view.Paser;
import com.elvenor.advlib.__remote__.ui.banner.json2view.cache.JsonCache;

public class TaskGuessAppDialog extends SafeDialog {
    public TaskGuessAppDialog(@NonNull Context context) {
        super(context);
        initView(context);
    }

    /**
     * Returns early, leaving the dialog without content, when the context or window is null or no
     * cached layout exists.
     */
    private void initView(Context context) {
        if (context == null) {
            return;
        }
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        Paser paser = new Paser(context, null, null);
        Pair<String, Boolean> pair = JsonCache.hasLocalJsonWithRecode("guessapptips", 0, null);
        if (pair == null || TextUtils.isEmpty(pair.first)) {
            return;
        }
        View view = paser.json2vieWithRecode(pair);
        // The content is set first so the later id lookups find views that are already attached to
        // the dialog.
        setContentView(view);
        initView(context, paser);
        setClickListener(paser);
    }

    /**
     * Any failure, such as a missing button, is swallowed, leaving the dialog without a dismiss
     * button.
     */
    private void setClickListener(Paser paser) {
        try {
            if (paser == null) {
                return;
            }
            TextView tvTipsKnow = (TextView) paser.getViewById("tv_tips_know");
            tvTipsKnow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Any exception here, such as a missing frame, dismisses the dialog; outside-touch cancelling
     * is turned off only after the WebView is added.
     */
    private void initView(Context context, Paser paser) {
        if (context == null || paser == null) {
            return;
        }
        try {
            FrameLayout flWebView = (FrameLayout) paser.getViewById("fl_webview");
            WebView webView = new WebView(context);
            webView.loadUrl("http://cdn.adsdk.example/nsdk/res/config/GuessTipsText.html");
            flWebView.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            dismiss();
        }
    }
}
