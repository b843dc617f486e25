/*
 * Inflates a case-history row with a title, optional content text, an icon and an arrow image,
 * filling it from XML attributes. Styleable indexes 0 to 3 give the title, the content text, the
 * icon drawable and whether the content is shown; setContent changes the content text later.
 */
package com.galrevo.yizhen.view.caseHistory;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galrevo.yizhen.R;

/**
 *
 * 属性: 0 title 主标题设置 1 content 内容设置 2 icon 图标设置 3 content 是否显示
 */

public class CaseItemView extends FrameLayout {
    TextView  title;
    TextView  content;
    ImageView icon;
    ImageView goin;

    public CaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the row layout to the frame, so the lookups
        // below find children of this view.
        View view = inflate(context, R.layout.item_case_history, this);
        title = (TextView) ButterKnife.findById(view, R.id.title);
        content = (TextView) ButterKnife.findById(view, R.id.content);
        icon = (ImageView) ButterKnife.findById(view, R.id.icon);
        goin = (ImageView) ButterKnife.findById(view, R.id.goin);

        TypedArray t = context.obtainStyledAttributes(attrs,
                R.styleable.case_item_style);
        title.setText(t.getString(0));
        content.setText(t.getString(1));
        icon.setImageDrawable(t.getDrawable(2));
        // When index 3 is absent the content stays visible; only an explicit false removes it from
        // the layout.
        content.setVisibility(t.getBoolean(3, true) ? View.VISIBLE
                        : View.GONE);
        // Returns the typed array for reuse; it must not be read after this point.
        t.recycle();
    }

    public void setContent(String str) {
        content.setText(str);
    }
}
