/*
 * Inflates an item holding an image and a title and fills both from XML attributes. Styleable
 * index 1 supplies the drawable and index 0 the title text, and the typed array is released once
 * both are read.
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
 *
 *1:drawable
 *0:title
 */
public class TakeItemView extends FrameLayout {

    ImageView img;
    TextView title;

    public TakeItemView(Context context,AttributeSet attrs){
        super(context,attrs);
        // Inflating with this as the root attaches the item layout to the frame, so the lookups
        // below find its children.
        View item_view = inflate(context,R.layout.item_take,this);
        img = (ImageView) ButterKnife.findById(item_view, R.id.img);
        title = (TextView) ButterKnife.findById(item_view, R.id.title);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.takestyle);
        img.setImageDrawable(typedArray.getDrawable(1));
        title.setText(typedArray.getString(0));
        // Returns the typed array for reuse; it is not read after this.
        typedArray.recycle();
    }
}
