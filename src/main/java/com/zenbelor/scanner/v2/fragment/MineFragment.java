/*
 * Builds the settings-style screen: onCreateView inflates the layout, caches localized item labels
 * and fills a grouped list with six chevron items, then onViewCreated sets the app name and loads
 * a banner ad. Every list item shares this fragment as its click listener. onClick routes a tap by
 * matching the tapped item's text against the cached labels, then opens the about, feedback or
 * privacy activities, shows a toast, clears stored history or starts a share chooser. The labels
 * must be loaded before initGroupListView runs, and they must differ from one another.
 */
package com.zenbelor.scanner.v2.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;
import com.zenbelor.scanner.R;
import com.zenbelor.scanner.ad.AdSdk;
import com.zenbelor.scanner.model.db.ResultHistoryDao;
import com.zenbelor.scanner.v2.base.BaseFragment;
import com.zenbelor.scanner.v2.fragment.mine.AboutAct;
import com.zenbelor.scanner.v2.fragment.mine.FeedbackAct;
import com.zenbelor.scanner.v2.fragment.mine.PrivacyAct;
import com.zenbelor.scanner.v2.util.ToastUtil;

/**
 * These fields are filled in onCreateView, and the label strings double as the keys that onClick
 * matches against.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    QMUIGroupListView mGroupListView;
    String aboutUsStr;
    String checkUpdateStr;
    String feedBackStr;
    String clearCacheStr;
    String privatePolicyStr;
    String shareOther;
    String goodRate;
    String historyStr;

    /**
     * 创建fragment的视图
     *
     * @return QMUIWindowInsetLayout
     */
    @Override
    protected View onCreateView() {
        QMUIWindowInsetLayout layout = (QMUIWindowInsetLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mine, null);
        mGroupListView = layout.findViewById(R.id.mine_group_list_view);

        // Labels are read before initGroupListView because the item views take their text from
        // these fields, and onClick later compares against the same values.
        historyStr = getString(R.string.history);
        aboutUsStr = getString(R.string.about_us);
        checkUpdateStr = getString(R.string.check_update);
        feedBackStr = getString(R.string.feedback);
        clearCacheStr = getString(R.string.clear_cache);
        privatePolicyStr = getString(R.string.private_policy);
        shareOther = getString(R.string.share_other);
        goodRate = getString(R.string.good_rate);

        initGroupListView();
        return layout;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ((TextView) view.findViewById(R.id.tv_app_name)).setText("识别植物");


        // The banner is requested after super.onViewCreated, once the inflated layout and its ad
        // container exist.
        AdSdk.getInstance()
                .showBanner(getActivity(), view.findViewById(R.id.ad_container));
    }

    /**
     * QMUIGroupListView分组，并设置点击事件
     */
    private void initGroupListView() {
        // Each item gets an icon, its label as title, no detail text, a horizontal layout and a
        // chevron accessory; the label is what onClick later dispatches on.
        QMUICommonListItemView aboutUs = mGroupListView.createItemView(ContextCompat.getDrawable(getContext(), R.drawable.mine_icon_about), aboutUsStr, null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        QMUICommonListItemView checkUpdate = mGroupListView.createItemView(ContextCompat.getDrawable(getContext(), R.drawable.mine_icon_update), checkUpdateStr, null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        QMUICommonListItemView feedback = mGroupListView.createItemView(ContextCompat.getDrawable(getContext(), R.drawable.mine_icon_feedback), feedBackStr, null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        QMUICommonListItemView clearCache = mGroupListView.createItemView(ContextCompat.getDrawable(getContext(), R.drawable.mine_icon_clear), clearCacheStr, null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        QMUICommonListItemView privatePolicy = mGroupListView.createItemView(ContextCompat.getDrawable(getContext(), R.drawable.mine_icon_privacy), privatePolicyStr, null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        QMUICommonListItemView shareItem = mGroupListView.createItemView(ContextCompat.getDrawable(getContext(), R.drawable.mine_icon_share), shareOther, null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);

        // One section without separators adds the six items in this order, each wired to this
        // fragment's onClick.
        QMUIGroupListView.newSection(getContext())
                .setShowSeparator(false)
                .addItemView(aboutUs, this)
                .addItemView(checkUpdate, this)
                .addItemView(feedback, this)
                .addItemView(clearCache, this)
                .addItemView(privatePolicy, this)
                .addItemView(shareItem, this)
                .addTo(mGroupListView);


        // After the first child the section added is removed, a spacer goes in at index 3, and the
        // second insert at index 6 counts that spacer: with children c0..c5 left, the order
        // becomes c0 c1 c2 S c3 c4 S c5.
        mGroupListView.removeViewAt(0);
        mGroupListView.addView(getSection(), 3);

        mGroupListView.addView(getSection(), 6);

    }

    /**
     * Builds a fresh spacer on each call, because a view can have only one parent; the height is
     * 40 raw pixels, not dp.
     */
    private View getSection() {
        View topSeparatorView = new View(getContext());
        LinearLayout.LayoutParams topSeparatorLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 40);
        topSeparatorView.setLayoutParams(topSeparatorLp);
        topSeparatorView.setBackgroundColor(Color.parseColor("#EEEEEE"));
        return topSeparatorView;
    }


    /**
     * QMUIGroupListView点击事件
     *
     * @param v 视图
     */
    @Override
    public void onClick(View v) {
        // Only list item views carry the text used for dispatch; other views are ignored.
        if (v instanceof QMUICommonListItemView) {
            CharSequence chars = ((QMUICommonListItemView) v).getText();

            // The first label equal to the item text wins, so two labels with identical text would
            // always take the earlier branch.
            if (chars.equals(aboutUsStr)) {
                startActivity(new Intent(getActivity(), AboutAct.class));
            } else if (chars.equals(checkUpdateStr)) {
                // Shows a fixed latest-version message without any lookup.
                ToastUtil.showToast(getActivity(), getResources().getString(R.string.last_version));
            } else if (chars.equals(feedBackStr)) {
                startActivity(new Intent(getActivity(), FeedbackAct.class));
            } else if (chars.equals(clearCacheStr)) {
                // Under the clear-cache label this deletes every stored result-history entry
                // through ResultHistoryDao, then confirms with a toast.
                new ResultHistoryDao(getActivity()).deleteAllHistory();
                ToastUtil.showToast(getActivity(), getResources().getString(R.string.clear_history));
            } else if (chars.equals(privatePolicyStr)) {
                startActivity(new Intent(getActivity(), PrivacyAct.class));
            } else if (chars.equals(shareOther)) {
                // A plain-text ACTION_SEND wrapped in a chooser lets the user pick which app
                // receives the shared text.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "识别植物赶紧去应用市场下载体验吧！");
                startActivity(Intent.createChooser(sendIntent, "App分享"));
            } else if (chars.equals(goodRate)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://search?q=识别植物"));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "您的手机上没有安装Android应用市场",
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }
        }
    }

}
