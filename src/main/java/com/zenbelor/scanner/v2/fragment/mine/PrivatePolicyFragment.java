/*
 * Shows the privacy policy in an embedded web view under a top bar with a back arrow. onCreateView
 * looks up both views, then initTopBar and initWeb configure them, and initWeb loads the page from
 * UrlConst.getAppPrivacy.
 */
package com.zenbelor.scanner.v2.fragment.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.webview.QMUIWebView;
import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient;
import com.zenbelor.scanner.R;
import com.zenbelor.scanner.UrlConst;
import com.zenbelor.scanner.v2.base.BaseFragment;

public class PrivatePolicyFragment extends BaseFragment {
    QMUITopBarLayout mTopBar;
    QMUIWebView mWeb;

    /**
     * 创建fragment的视图
     */
    @Override
    protected View onCreateView() {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_private_policy, null);

        // 初始化视图
        mTopBar = layout.findViewById(R.id.pp_topbar);
         mWeb = layout.findViewById(R.id.pp_web);
        initTopBar();
        initWeb();
        return layout;
    }

    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through the host activity, which finishes after its default handling.
                getActivity().onBackPressed();
            }
        });

        mTopBar.setTitle(getResources().getString(R.string.private_policy));
    }

    private void initWeb() {
        // JavaScript and the WebChromeClient are set before loadUrl, so the first page load
        // already runs scripts and gets browser UI callbacks.
        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.setWebViewClient(new QMUIWebViewClient(true, true));
        mWeb.setWebChromeClient(new WebChromeClient());
        mWeb.loadUrl(UrlConst.getAppPrivacy());
    }
}
