// Stand-in for QMUI's arch module (com.qmuiteam:arch): an activity whose content is a fragment
// container with the id getContextViewId(), holding the @DefaultFirstFragment on a fresh start.
package com.qmuiteam.qmui.arch;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.arch.annotation.DefaultFirstFragment;

public abstract class QMUIFragmentActivity extends AppCompatActivity {

    protected abstract int getContextViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(getContextViewId());
        setContentView(container);
        DefaultFirstFragment first = getClass().getAnnotation(DefaultFirstFragment.class);
        if (first != null && savedInstanceState == null) {
            try {
                getSupportFragmentManager().beginTransaction()
                        .add(getContextViewId(), first.value().getDeclaredConstructor().newInstance())
                        .commit();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + first.value(), e);
            }
        }
    }
}
