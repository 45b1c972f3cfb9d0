// Stand-in for QMUI's arch module (com.qmuiteam:arch), which no registry here serves: a Fragment
// whose view comes from the no-argument onCreateView().
package com.qmuiteam.qmui.arch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class QMUIFragment extends Fragment {

    protected abstract View onCreateView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView();
    }

    /** Start offset of the swipe-back gesture; this stand-in has no swipe-back. */
    protected int backViewInitOffset() {
        return 0;
    }
}
