/*
 * Activity that opens with AboutUsFragment as its first screen; one back press finishes it.
 */
package com.zenbelor.scanner.v2.fragment.mine;

import com.qmuiteam.qmui.arch.annotation.DefaultFirstFragment;
import com.zenbelor.scanner.R;
import com.zenbelor.scanner.v2.base.BaseFragmentActivity;

@DefaultFirstFragment(AboutUsFragment.class)
public class AboutAct extends BaseFragmentActivity {

  @Override
  public void onBackPressed() {
    // Calling finish() after the default handling ends the activity on the first back press.
    super.onBackPressed();
    finish();
  }

  @Override
  protected int getContextViewId() {
    return R.id.about;
  }
}
