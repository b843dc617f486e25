package com.galrevo.yizhen.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 的圆角变换：把图片画成指定半径（dp）的圆角矩形。
 */
public class GlideRoundTransform extends BitmapTransformation {

	private float radius;
	private int radiusDp;

	public GlideRoundTransform(Context context) {
		this(context, 4);
	}

	public GlideRoundTransform(Context context, int dp) {
		super(context);
		radiusDp = dp;
		radius = Resources.getSystem().getDisplayMetrics().density * dp;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		if (toTransform == null) {
			return null;
		}
		int width = toTransform.getWidth();
		int height = toTransform.getHeight();
		Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} else {
			// 复用池里的位图可能带着旧内容
			result.eraseColor(0);
		}
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		RectF rect = new RectF(0, 0, width, height);
		canvas.drawRoundRect(rect, radius, radius, paint);
		return result;
	}

	@Override
	public String getId() {
		return getClass().getName() + Math.round(radius) + "_" + radiusDp;
	}
}
