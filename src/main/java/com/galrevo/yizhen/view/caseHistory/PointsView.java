/*
 * Shows a points total as one of eight named tiers, with a circular progress bar, the name of the
 * next tier and the points still needed to reach it. The tier upper bounds are 30, 100, 300, 1000,
 * 3000, 10000 and 50000, and the final tier has none. uploadText does all the work, initData only
 * forwards to it, and the view registers itself as the progress bar's value listener.
 */
package com.galrevo.yizhen.view.caseHistory;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galrevo.yizhen.R;
import com.github.glomadrian.dashedcircularprogress.DashedCircularProgress;

/**
 *
 * 自定义积分等级view
 */

public class PointsView extends FrameLayout implements DashedCircularProgress.OnValueChangeListener{

    TextView scores_scale;
    TextView scores_subplus;
    TextView level;
    private DashedCircularProgress dashedCircularProgress;
    Context context;

    public PointsView(Context context,AttributeSet attrs){
        super(context,attrs);
        this.context = context;
        inflate(context, R.layout.view_points,this);
        scores_scale = (TextView) ButterKnife.findById(this, R.id.scores_scale);
        scores_subplus = (TextView) ButterKnife.findById(this, R.id.scores_subplus);
        level = (TextView) ButterKnife.findById(this, R.id.level);
        dashedCircularProgress = (DashedCircularProgress) ButterKnife.findById(this, R.id.scoreProgress);
        dashedCircularProgress.setOnValueChangeListener(this);
    }

    /**
     * Currently the same as calling uploadText directly.
     */
    public void initData(float value){
        uploadText(value);
    }


    /**
     * Picks the tier whose upper bound is the first one above value, so a negative value falls
     * into the first tier and reports more than 30 points still needed.
     */
    public void uploadText(float value) {
        if (value < 30) {
            level.setText(Html.fromHtml("<B>"+"学前班"+"</B>"));
            scores_scale.setText("下一级：" + "小学生");
            // Because value is a float, the remaining points print with a decimal, for example
            // 12.5 gives "还差17.5分".
            scores_subplus.setText("还差" + (30 - value) + "分");
            // Progress is a percentage of the current tier's upper bound, not of the span between
            // tiers; the same formula is used in every tier below.
            dashedCircularProgress.setValue(value * 100 / 30);
        } else if (value >= 30 && value < 100) {
            level.setText(Html.fromHtml("<B>"+"小学生"+"</B>"));
            scores_scale.setText("下一级：" + "初中生");
            scores_subplus.setText("还差" + (100 - value) + "分");
            dashedCircularProgress.setValue(value * 100 / 100);
        } else if (value >= 100 && value < 300) {
            level.setText(Html.fromHtml("<B>"+ "初中生"+ "</B>"));
            scores_scale.setText("下一级：" + "高中生");
            scores_subplus.setText("还差" + (300 - value) + "分");
            // For value 150 the remaining text reads 150.0 points and the bar is set to 150 * 100
            // / 300 = 50.
            dashedCircularProgress.setValue(value * 100 / 300);
        } else if(value >= 300 && value < 1000){
            level.setText(Html.fromHtml("<B>"+"高中生"+"</B>"));
            scores_scale.setText("下一级：" + "学士");
            scores_subplus.setText("还差" + (1000 - value) + "分");
            dashedCircularProgress.setValue(value* 100/ 1000);
        }else if(value >= 1000 && value < 3000){
            level.setText(Html.fromHtml("<B>"+ "学士"+ "</B>"));
            scores_scale.setText("下一级：" + "硕士");
            scores_subplus.setText("还差" + (3000 - value) + "分");
            dashedCircularProgress.setValue(value* 100/ 3000);
        }else if(value >= 3000 && value < 10000){
            level.setText(Html.fromHtml("<B>"+ "硕士"+ "</B>"));
            scores_scale.setText("下一级：" + "博士");
            scores_subplus.setText("还差" + (10000 - value) + "分");
            dashedCircularProgress.setValue(value* 100/ 10000);
        }else if(value >= 10000 && value < 50000){
            level.setText(Html.fromHtml("<B>"+"博士" +"</B>"));
            scores_scale.setText("下一级：" + "院士");
            scores_subplus.setText("还差" + (50000 - value) + "分");
            dashedCircularProgress.setValue(value* 100/ 50000);
        }else if(value >= 50000){
            level.setText(Html.fromHtml("<B>"+"院士"+"</B>"));
            dashedCircularProgress.setValue(100);
            scores_scale.setVisibility(GONE);
            scores_subplus.setVisibility(GONE);

        }
    }
    @Override
    public void onValueChange(float value) {

    }
}
