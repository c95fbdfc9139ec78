package com.melderio.example.views.BaseView;

import android.app.Activity;

/**
 * Static, so the activity stays referenced after its screen closes, until overwritten.
 */
public class Env {
    /** The activity that shows the content screen; it sets this when it is created. */
    public static Activity currentActivity;
}
