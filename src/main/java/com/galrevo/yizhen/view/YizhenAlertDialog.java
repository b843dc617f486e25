/*
 * Builds and immediately shows a translucent dialog that fills its window with the app's dialog
 * layout and shows either a text message or an image, with title and two action buttons filled in
 * afterwards through the setters. The constructor sizes the window, picks the message or image
 * view, and installs a grey "取消" button that closes the dialog. The positive and negative setters
 * share one helper, and the ltr flag decides which of the two button views each setter writes
 * into.
 */
package com.galrevo.yizhen.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrevo.yizhen.ImApp;
import com.galrevo.yizhen.R;
import com.galrevo.yizhen.util.ViewUtil;
import com.bumptech.glide.Glide;

/**
 * 提示对话框
 */
public class YizhenAlertDialog {
    public static int         TXT_TYPE   = 0;
    public static int         IMAGE_TYPE = 1;
    public static int         GIF        = 0;
    public static int         IMG        = 1;
    Window                    window;
    TextView                  title;
    TextView                  content;
    LinearLayout              buttonLayout;
    ImageView                 img;
    AlertDialog               dialog;
    boolean                   ltr;
    private Context           context;


    /**
     *
     * @param context
     * @param ltr
     *            if this is false, the positive and negative button views are swapped
     * @param resource
     *            0 means only message, 1 means only picture
     */
    public YizhenAlertDialog(Context context, boolean ltr, int resource) {
        this.context = context;
        // The dialog is shown before the custom layout is set, so the layout replaces the content
        // AlertDialog installs when it is first shown.
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        int sizePix[] = ViewUtil.getWindowSizeinPx(context);
        window = dialog.getWindow();
        window.setContentView(R.layout.view_dialog);
        // The first element of the size array feeds the width and the second the height; on a
        // 1080x1920 screen the window becomes 864 by 480 pixels.
        window.setLayout(sizePix[0] * 4 / 5, sizePix[1] / 4);
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.8f;
        window.setAttributes(params);
        title = (TextView) window.findViewById(R.id.title);
        img = (ImageView) window.findViewById(R.id.img);
        // Only TXT_TYPE (0) shows the message; any other value hides the message and shows the
        // image view instead.
        img.setVisibility(resource == TXT_TYPE ? View.GONE : View.VISIBLE);
        content = (TextView) window.findViewById(R.id.message);
        content.setVisibility(resource == TXT_TYPE ? View.VISIBLE : View.GONE);
        this.ltr = ltr;
        // Installs the default cancel action; a later setNegtiveButton call writes to the same
        // view and replaces its text, colour and listener.
        setNegtiveButton("取消",
                ImApp.getContext().getResources().getColor(R.color.grey_text),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setTitle(String title) {
        this.title.setText(title);
    }

    public void setMessage(String str) {
        content.setText(str);
    }

    /**
     * A gif value equal to GIF (0) loads the resource as an animated GIF; any other value loads it
     * as a still bitmap.
     */
    public void setImage(int resourceid, int gif) {
        if (gif == GIF) Glide.with(context).load(resourceid).asGif().into(img);
        else Glide.with(context).load(resourceid).asBitmap().into(img);
    }

    /**
     * With ltr false the positive action lands in the view whose id is negtiveButton, swapping the
     * two buttons on screen.
     */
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
     * Looks the button up in the window on every call, so each id must name a TextView in
     * view_dialog.
     */
    private void configureActionBtn(int btnid, String txt, int color,
            View.OnClickListener listener) {
        TextView btn = (TextView) window.findViewById(btnid);
        btn.setText(txt);
        btn.setTextColor(color);
        btn.setOnClickListener(listener);
    }
}
