package android.support.v7.view;

import android.content.Context;

/**
 * Stand-in for the support library's ContextThemeWrapper (the support library is not served
 * here): the framework one.
 */
public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
    public ContextThemeWrapper(Context base, int themeResId) {
        super(base, themeResId);
    }
}
