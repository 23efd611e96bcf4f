/*
 * Stand-in for the floating-icon library's FloatingIconPresenter (not served here): an AdPresenter
 * that shows no floating icon.
 */
package eu.valics.library.Presenter;

import android.app.Activity;

import eu.valics.library.AppInfo;

public class FloatingIconPresenter extends AdPresenter {

    public FloatingIconPresenter(Activity activity, AppInfo appInfo) {
        super(activity, appInfo);
    }
}
