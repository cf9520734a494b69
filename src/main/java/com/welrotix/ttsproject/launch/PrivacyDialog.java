/*
 * Builds a dialog with no title that cannot be cancelled. Its body text turns the
 * service-agreement name and the privacy-policy name into tappable links, and agree and disagree
 * buttons sit below. The constructor inflates the layout, attaches the link spans and wires the
 * buttons. Every tap, on a link or a button, goes through click, which passes a flag from 1 to 4
 * to the listener set by setOnBtnClickListener. A tap made before any listener is set is dropped.
 */
package com.welrotix.ttsproject.launch;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.welrotix.ttsproject.R;
import com.welrotix.ttsproject.databinding.DialogPrivacyBinding;

/**
 * 隐私协议弹窗：协议名称可点击查看，下方为同意与不同意按钮。
 */
public class PrivacyDialog extends Dialog {

    /**
     * btnFlag：1 用户服务协议，2 隐私政策，3 同意，4 不同意。
     */
    public interface OnBtnClickListener {
        void onClick(int btnFlag);
    }

    /**
     * Stays null until setOnBtnClickListener runs, which is why click checks it before calling.
     */
    private OnBtnClickListener mListener;

    public PrivacyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DialogPrivacyBinding binding = DialogPrivacyBinding.inflate(LayoutInflater.from(context));
        setContentView(binding.getRoot());
        // 只能通过两个按钮离开弹窗。
        setCancelable(false);

        int linkColor = ContextCompat.getColor(context, R.color.click_txt_color);
        // The spans are set on this string before it is handed to the TextView, so both links must
        // be added first.
        SpannableString content = new SpannableString(context.getString(R.string.user_content));
        linkName(content, context.getString(R.string.user_service), 1, linkColor);
        linkName(content, context.getString(R.string.user_private), 2, linkColor);
        binding.userArgTv.setText(content);
        // LinkMovementMethod routes touches on the text to each ClickableSpan's onClick. Without
        // it the names would be coloured but not tappable.
        binding.userArgTv.setMovementMethod(LinkMovementMethod.getInstance());

        binding.agreeBtn.setOnClickListener(v -> click(3));
        binding.notAgreeBtn.setOnClickListener(v -> click(4));
    }

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        mListener = listener;
    }

    /** 让正文中的协议名称可点击，点击时回调 flag。 */
    private void linkName(SpannableString content, String name, final int flag, final int color) {
        // Only the first occurrence of name is linked. The name must occur in content: indexOf
        // returns -1 otherwise, and setSpan rejects a negative start.
        int start = content.toString().indexOf(name);
        content.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                click(flag);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // The call to super keeps the default link drawing, such as the underline, and
                // only the colour is then replaced.
                super.updateDrawState(ds);
                ds.setColor(color);
            }
        }, start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void click(int flag) {
        if (mListener != null) {
            mListener.onClick(flag);
        }
    }
}
