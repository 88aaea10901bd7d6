/*
 * Static one-line helpers that set a view's visibility or read it back.
 */
package com.caltelin.driverapp.common.utils;

import android.view.View;

/**
 * Short forms for switching a view's visibility.
 */
public class ViewUtils {

    /**
     * Private, so the class only serves its static methods.
     */
    private ViewUtils() {
    }

    /**
     * VISIBLE when visible is true, GONE otherwise.
     */
    public static void visibility(View view, boolean visible) {
        // Never INVISIBLE; use hide when the view must keep its space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the view from the layout, so it takes no space.
     */
    public static void gone(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Hides the view but keeps its space in the layout.
     */
    public static void hide(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * True only for VISIBLE; INVISIBLE and GONE both count as not visible. The spelling is the
     * one every caller uses.
     */
    public static boolean isVisibile(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
