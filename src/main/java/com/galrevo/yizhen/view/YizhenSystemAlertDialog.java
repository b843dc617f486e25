/*
 * Builds a system-level dialog with the same layout as the app dialog, always showing an animated
 * clock image, at half the screen width and a quarter of its height. The constructor prepares the
 * view and its window parameters without showing anything; callers set the title and buttons and
 * then call show(). Button setters swap their target views when ltr is false.
 */
package com.galrevo.yizhen.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrevo.yizhen.R;
import com.galrevo.yizhen.util.ViewUtil;
import com.bumptech.glide.Glide;

/**
 * 系统级提示对话框
 *
 */
public class YizhenSystemAlertDialog {
    private View              v;
    TextView                  title;
    AlertDialog               dialog;
    private boolean           ltr;
    private Context           context;


    /**
     *
     * @param context
     * @param ltr
     *            if this is false, the positive and negative button views are swapped
     */
    public YizhenSystemAlertDialog(Context context, boolean ltr) {
        this.context = context;
        this.ltr = ltr;
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // These parameters carry the system dialog window type, 0.8 alpha and the size set below,
        // and are attached to the inflated view.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
        params.alpha = 0.8f;
        params.systemUiVisibility = 8;
        // The dialog is created but not shown here; nothing appears until show() is called.
        dialog = new AlertDialog.Builder(context, R.style.Dialogstyle).create();
        v = View.inflate(context, R.layout.view_dialog, null);
        title = (TextView) v.findViewById(R.id.title);
        ImageView img = (ImageView) v.findViewById(R.id.img);
        int[] sizePix = ViewUtil.getWindowSizeinPx(context);
        Glide.with(context).load(R.drawable.clock2).asGif()
                .crossFade().into(img);
        // On a 1080x1920 screen this gives 540 by 480 pixels.
        params.width = sizePix[0] * 2 / 4;
        params.height = sizePix[1] * 1 / 4;
        dialog.addContentView(v, params);
    }

    public void setTitle(String str) {
        title.setText(str);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void setPositiveButton(String txt, int color,
            View.OnClickListener listener) {
        configureActionBtn(ltr ? R.id.positiveButton : R.id.negtiveButton, txt,
                color, listener);
    }

    public void setNegtiveButton(String txt, int color,
            View.OnClickListener listener) {
        configureActionBtn(ltr ? R.id.negtiveButton : R.id.positiveButton, txt,
                color, listener);
    }

    /**
     * Finds the button inside the inflated view rather than the window, so it works before show()
     * is called.
     */
    public void configureActionBtn(int btnid, String txt, int color,
            View.OnClickListener listener) {
        TextView btn = (TextView) v.findViewById(btnid);
        btn.setText(txt);
        btn.setTextColor(color);
        btn.setOnClickListener(listener);
    }

    /**
     * Setting the content after showing replaces the content AlertDialog installs when shown,
     * reusing the layout parameters the view received from addContentView so the computed size is
     * kept.
     */
    public void show() {
        dialog.show();
        dialog.setContentView(v, v.getLayoutParams());
    }
}
