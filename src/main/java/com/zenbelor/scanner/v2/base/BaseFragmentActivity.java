/*
 * Empty shared base for the app's QMUI fragment-hosting activities.
 */
package com.zenbelor.scanner.v2.base;

import com.qmuiteam.qmui.arch.QMUIFragmentActivity;

public abstract class BaseFragmentActivity extends QMUIFragmentActivity {

}
