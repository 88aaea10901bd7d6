/*
 * With one abstract method, it can be implemented by a lambda or method reference.
 */
package com.caltelin.driverapp.bookings.utils;

/**
 * Click on a list row: the adapter position and the id of the view that was clicked, so one
 * listener can tell the row card from buttons inside it.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int position, int viewId);
}
