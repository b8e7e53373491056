/*
 * Stand-in for the CircleProgressView library, which no registry here serves: a filled circle in
 * a rim, a bar for value of max along the rim, contours and a text.
 */
package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a filled circle inside a gray rim, a dark bar clockwise from the top for value of max,
 * black contours and a centered text. Unlike the library, the rim and bar colors are fixed here
 * and cannot be set, only TEXT mode exists, and setValueAnimated just runs a plain ValueAnimator
 * from the current value.
 */
public class CircleProgressView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextMode textMode = TextMode.TEXT;
	private String text = "";
	private float textSize;
	private int textColor = Color.BLACK;
	private int fillCircleColor;
	private float barWidth;
	private float rimWidth;
	private float innerContourSize;
	private float outerContourSize;
	private float maxValue = 100;
	private float value;

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextMode(TextMode textMode) {
		this.textMode = textMode;
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		invalidate();
	}

	public void setFillCircleColor(int fillCircleColor) {
		this.fillCircleColor = fillCircleColor;
		invalidate();
	}

	public void setBarWidth(float barWidth) {
		this.barWidth = barWidth;
	}

	public void setRimWidth(float rimWidth) {
		this.rimWidth = rimWidth;
	}

	public void setInnerContourSize(float innerContourSize) {
		this.innerContourSize = innerContourSize;
	}

	public void setOuterContourSize(float outerContourSize) {
		this.outerContourSize = outerContourSize;
	}

	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
		invalidate();
	}

	public void setValue(float value) {
		this.value = value;
		invalidate();
	}

	public void setValueAnimated(float value, long duration) {
		ValueAnimator animator = ValueAnimator.ofFloat(this.value, value).setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setValue((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy) - outerContourSize;
		float rim = radius - rimWidth / 2;
		RectF ring = new RectF(cx - rim, cy - rim, cx + rim, cy + rim);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillCircleColor);
		canvas.drawCircle(cx, cy, radius - rimWidth, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(rimWidth);
		paint.setColor(Color.LTGRAY);
		canvas.drawOval(ring, paint);
		paint.setStrokeWidth(barWidth);
		paint.setColor(Color.DKGRAY);
		canvas.drawArc(ring, -90, 360 * value / maxValue, false, paint);
		paint.setColor(Color.BLACK);
		if (outerContourSize > 0) {
			paint.setStrokeWidth(outerContourSize);
			canvas.drawCircle(cx, cy, radius + outerContourSize / 2, paint);
		}
		if (innerContourSize > 0) {
			paint.setStrokeWidth(innerContourSize);
			canvas.drawCircle(cx, cy, radius - rimWidth - innerContourSize / 2, paint);
		}
		if (textMode == TextMode.TEXT) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			canvas.drawText(text, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}
}
