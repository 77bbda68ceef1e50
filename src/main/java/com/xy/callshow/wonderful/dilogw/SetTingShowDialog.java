/*
 * Shows a fixed outcome message with one sure button. The type chosen at construction sets the
 * text, and the optional listener runs after the dialog is dismissed. Being written in Java, it
 * exposes a getter and setter pair for that listener.
 */
package com.xy.callshow.wonderful.dilogw;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.xy.callshow.wonderful.R;

/**
 * Result of setting a call show or ring: type 0 success (its sure button confirms), type 1 the
 * needed permission was not given. Java so that both sureListener and setSureListener reach it.
 */
public class SetTingShowDialog extends Dialog {
    public interface Linstener {
        void onClick();
    }

    private Linstener sureListener;

    public SetTingShowDialog(Context context) {
        // The one-argument form always builds the success variant, type 0.
        this(context, 0);
    }

    public SetTingShowDialog(Context context, int type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_set_ting_show);
        // Any type other than 1 keeps the layout's own title and content text.
        if (type == 1) {
            ((TextView) findViewById(R.id.tv_dialog_title)).setText("设置失败");
            ((TextView) findViewById(R.id.tv_dialog_content)).setText("未获得所需权限，请授权后重试");
        }
        findViewById(R.id.tv_dialog_sure).setOnClickListener(v -> {
            dismiss();
            // Null-checked because the listener is optional and may be set after construction, or
            // never.
            if (sureListener != null) sureListener.onClick();
        });
    }

    public Linstener getSureListener() {
        return sureListener;
    }

    public void setSureListener(Linstener sureListener) {
        this.sureListener = sureListener;
    }
}
