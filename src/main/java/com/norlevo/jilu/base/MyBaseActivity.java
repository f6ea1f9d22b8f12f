package com.norlevo.jilu.base;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belrovio.ui.activity.SimpleActivity;

/**
 * Base of the app's screens: the SimpleActivity template plus fragments and the keyboard.
 */
public abstract class MyBaseActivity extends SimpleActivity {

    protected void addFragment(int containerViewId, Fragment fragment) {
        // commit() runs later on the main thread, so the fragment is not there right after this
        // call. Committing after the state is saved throws IllegalStateException.
        getSupportFragmentManager().beginTransaction().add(containerViewId, fragment).commit();
    }

    public void hideInputKeyboard() {
        // With no focused view there is no window token to hide the keyboard from.
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Typed non-null for the Kotlin screens (the platform's findViewById is marked nullable). */
    @NonNull
    @Override
    public <T extends View> T findViewById(int id) {
        return super.findViewById(id);
    }
}
