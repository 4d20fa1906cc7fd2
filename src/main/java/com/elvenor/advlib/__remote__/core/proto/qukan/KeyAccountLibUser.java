/*
 * Reads the member id once, in the constructor, so a sign-in or sign-out afterwards shows only in
 * a new instance.
 */
package com.elvenor.advlib.__remote__.core.proto.qukan;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The signed-in user of the host app, which keeps its member id under "member_id" in its default
 * shared preferences; empty when nobody is signed in.
 */
public class KeyAccountLibUser {

    public String member_id;

    public KeyAccountLibUser(Context context) {
        member_id = PreferenceManager.getDefaultSharedPreferences(context).getString("member_id", "");
    }
}
