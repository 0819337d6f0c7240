/*
 * Keeps one lazily created shared holder of drawables and paths; clear empties both lists
 * together.
 */
package com.alvilia.ubabe.core.photoviewpager;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class PhotoCache {

    private PhotoCache(){}

    private static PhotoCache instance;

    /**
     * The first call creates the instance; every later call returns that same one.
     */
    public static PhotoCache getInstance() {
        if (instance == null) {
            instance = new PhotoCache();
        }
        return instance;
    }

    public  ArrayList<Drawable> drawables = new ArrayList<>();
    public  ArrayList<String> paths = new ArrayList<>();

    public void clear() {
        drawables.clear();
        paths.clear();
    }
}
