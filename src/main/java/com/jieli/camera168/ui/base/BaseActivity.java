/*
 * Gives every activity subclass its own simple class name as a log tag.
 */
package com.jieli.camera168.ui.base;

import android.support.v4.app.FragmentActivity;

/**
 * The camera part's screens.
 */
public class BaseActivity extends FragmentActivity {
    protected String tag = getClass().getSimpleName();
}
