/*
 * Shows a feedback form with two text fields and a submit button. onCreateView looks up the views
 * before initTopBar and initFeedback attach their listeners. Submitting checks only that both
 * fields are non-empty and answers with a toast.
 */
package com.zenbelor.scanner.v2.fragment.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zenbelor.scanner.R;
import com.zenbelor.scanner.v2.base.BaseFragment;
import com.zenbelor.scanner.v2.util.ToastUtil;

public class FeedbackFragment extends BaseFragment {
    QMUITopBarLayout mTopBar;
    EditText feedback;
    EditText feedbackQQ;
    Button mSubmit;

    /**
     * 创建fragment的视图
     */
    @Override
    protected View onCreateView() {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_feedback, null);

        // 初始化视图
        mTopBar = layout.findViewById(R.id.feedback_topbar);

        feedback = layout.findViewById(R.id.feedback_edit_feedback);
        feedbackQQ = layout.findViewById(R.id.feedback_edit_qq);
        mSubmit = layout.findViewById(R.id.feedback_btn_submit);

        initTopBar();
        initFeedback();
        return layout;
    }

    private void initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow hands off to the host activity's back handling, which finishes
                // that activity.
                getActivity().onBackPressed();
            }
        });
        mTopBar.setTitle(getResources().getString(R.string.feedback));
    }

    private void initFeedback() {
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                submitFeedback();
            }
        });
    }

    /**
     * 提交反馈
     */
    private void submitFeedback() {

        // String.valueOf turns a null Editable into "null", so only a truly empty field fails this
        // check; whitespace-only input such as " " counts as filled.
        if(String.valueOf(feedback.getText()).equals("")||String.valueOf(feedbackQQ.getText()).equals("")) {
            ToastUtil.showToast(getActivity(), getResources().getString(R.string.submit_tips));
        } else {
            // Reached only when both fields hold at least one character.
            ToastUtil.showToast(getActivity(), getResources().getString(R.string.submit_success));
        }
    }
}
