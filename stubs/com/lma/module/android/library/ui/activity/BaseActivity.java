// Stand-in for the BaseActivity of the com.lma.module.android.library helper library, written
// from the app's callers.
package com.lma.module.android.library.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sets the layout given to the constructor once, then calls onInit and onAssignValues, all inside
 * onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private final int layoutResId;

    /**
     * Root view of the layout, set before onInit runs.
     */
    protected View mainView;

    public BaseActivity(int layoutResId) {
        this(layoutResId, false);
    }

    /**
     * The boolean is accepted for the callers' sake and changes nothing.
     */
    public BaseActivity(int layoutResId, boolean unused) {
        this.layoutResId = layoutResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        mainView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        onInit();
        onAssignValues();
    }

    protected abstract void onInit();

    protected abstract void onAssignValues();
}
