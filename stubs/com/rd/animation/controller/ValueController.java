/*
 * Stand-in for the page-indicator library's value controller (com.romandanylyk:pageindicatorview is
 * not served by any registry), under the library's name; the app uses only its nested update listener,
 * which receives each animated indicator position.
 */
package com.rd.animation.controller;

public class ValueController {

    public interface UpdateListener {
        /**
         * The library's listener receives a Value object, not a float.
         */
        void onValueUpdated(float value);
    }
}
