/*
 * Shows the about screen: onCreateView inflates the layout, wires the top bar and the icon tap
 * handler, then fills in the app icon and a version line. The icon comes from AppUtil for the
 * running package, with the bundled logo used when that returns null.
 */
package com.zenbelor.scanner.v2.fragment.mine;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIPackageHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zenbelor.scanner.R;
import com.zenbelor.scanner.v2.base.BaseFragment;
import com.zenbelor.scanner.v2.util.AppUtil;

public class AboutUsFragment extends BaseFragment {
    QMUITopBarLayout mTopBar;
    ImageView mAppIcon;
    TextView mVersionTextView;
    TextView tvPName;
    String version;

    /**
     * Counts icon taps for the fragment's lifetime and is never reset.
     */
    int clickCnt = 0;
    /**
     * 创建fragment的视图
     */
    @Override
    protected View onCreateView() {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_about_us, null);
        // 初始化视图
        mTopBar = layout.findViewById(R.id.about_us_topbar);
        mAppIcon = layout.findViewById(R.id.app_icon);
        mVersionTextView = layout.findViewById(R.id.version);
        version = getString(R.string.version);

        tvPName = layout.findViewById(R.id.pname);
        // initTopBar must run after mAppIcon and tvPName are looked up, because it attaches the
        // icon listener that writes to tvPName.
        initTopBar();
       // When getActivity returns null, the icon keeps whatever the layout set.
       Activity activity = getActivity();
        if (activity != null) {
            Drawable icon = AppUtil.getAppIcon(activity, activity.getPackageName());
            if (icon != null) {
                mAppIcon.setImageDrawable(icon);
            } else {
                mAppIcon.setImageResource(R.mipmap.ic_logo);
            }
        }
        // The label and version name are joined with no separator, so a label "Version " plus
        // "1.2" gives "Version 1.2".
        mVersionTextView.setText(String.format("%s%s", version, QMUIPackageHelper.getAppVersion(getContext())));

        return layout;
    }

    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        mTopBar.setTitle(getResources().getString(R.string.about_us));

        // 连续点击图标超过5次后显示包名信息
        mAppIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCnt++;
                // The text appears from the sixth tap on, because taps 1 to 5 bring clickCnt only
                // up to 5, which is not greater than 5.
                if(clickCnt>5) {
                    tvPName.setText("com.zenbelor.scanner:6002");
                }
            }
        });
    }
}
