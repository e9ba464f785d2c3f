/*
 * Stand-in for the page-indicator library's value controller (com.romandanylyk:pageindicatorview is
 * not served by any registry); the app's code imports it under this name and uses only its nested
 * update listener, which receives each animated indicator position.
 */
package com.rd.animation.controller;

public class b_2 {

    public interface a_2 {
        void onValueUpdated(float value);
    }
}
