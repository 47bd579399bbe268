/*
 * Keeps the signed-in user as a process-wide singleton backed by the user_session preferences as
 * JSON. It loads lazily on first getUser, and saveUser and logout update memory at once.
 */
package com.belnevel.tou.screen.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnevel.tou.screen.App;
import com.belnevel.tou.screen.loginAndVip.model.User;
import com.google.gson.Gson;

/** The signed-in user, kept as JSON in SharedPreferences so it survives restarts. */
public final class UserSession {
    private static final UserSession INSTANCE = new UserSession();
    private static final String KEY_USER = "user";

    private final Gson gson = new Gson();
    private User user;
    /**
     * Tells apart "not read yet" from "read, nobody signed in", since both leave user null.
     */
    private boolean loaded;

    private UserSession() {
    }

    public static UserSession getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return App.getContext().getSharedPreferences("user_session", Context.MODE_PRIVATE);
    }

    /** Reads the saved user (null when nobody is signed in). */
    public void loadUser() {
        String json = prefs().getString(KEY_USER, null);
        user = json == null ? null : gson.fromJson(json, User.class);
        loaded = true;
    }

    public User getUser() {
        if (!loaded) {
            loadUser();
        }
        return user;
    }

    public void saveUser(User user) {
        this.user = user;
        loaded = true;
        // The in-memory user changes at once; apply writes the JSON to disk in the background.
        prefs().edit().putString(KEY_USER, gson.toJson(user)).apply();
    }

    public void logout() {
        user = null;
        loaded = true;
        prefs().edit().remove(KEY_USER).apply();
    }

    public boolean isVip() {
        // getUser() runs first, so the field is loaded before it is read; isVip is 1 for members.
        return getUser() != null && user.getIsVip() == 1;
    }
}
