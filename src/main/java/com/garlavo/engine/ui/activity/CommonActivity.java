package com.garlavo.engine.ui.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen. As an ActivityHost it answers component lookups with itself, so fragments
 * find their host's callback interfaces through FragmentLookup.
 */
public class CommonActivity extends AppCompatActivity implements ActivityHost {

    @Override
    public boolean isReady() {
        return !isFinishing();
    }

    /**
     * Returns this activity when it is an instance of cls, otherwise null.
     */
    @Override
    public <T> T findComponent(Class<T> cls) {
        return cls.isInstance(this) ? cls.cast(this) : null;
    }
}
