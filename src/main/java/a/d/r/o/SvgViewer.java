/*
 * Shows the cells of one art through ParserHelper.fit and draw, with a zoom and a focus point.
 * Taps are mapped back into art coordinates with the inverse of the same matrix, so drawing and
 * hit testing agree. A successful fill marks the SvgData, recounts progress per colour, saves
 * through App, redraws and then runs the onFill callback.
 */
package a.d.r.o;

import a.d.p.App;
import a.d.r.o.kk.CellColor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/** Draws an art's cells; unless view-only, a tap on an unfilled cell of the chosen number fills it. */
public class SvgViewer extends View {

	/**
	 * The chosen number is shared by all viewers and by ParserHelper.draw. Since colour numbers
	 * start at 1, the value 0 matches nothing, and no tap fills until it is set.
	 */
	public static int chooseNumer = 0;
	public static int oldChooseNumer = 0;
	private List<ParserHelper.Cell> vector;
	private SvgData data;
	private boolean viewOnly = false;
	private float zoom = 1f;
	private float focusX = 0.5f;
	private float focusY = 0.5f;
	private Runnable onFill;

	public SvgViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewOnly(boolean viewOnly) {
		this.viewOnly = viewOnly;
	}

	public void setVectorDataCache(List<ParserHelper.Cell> vector, SvgData data) {
		this.vector = vector;
		this.data = data;
		invalidate();
	}

	public void setZoom(float scale, float focusX, float focusY) {
		zoom = scale;
		this.focusX = focusX;
		this.focusY = focusY;
		invalidate();
	}

	/** Runs after each fill. */
	public void setOnFill(Runnable onFill) {
		this.onFill = onFill;
	}

	/** Counts the filled cells of each colour number again. */
	public void updateProgress() {
		// Work is colours times cells, so 2 colours over 4 cells make 8 checks; counts are set
		// outright, so repeated calls give the same result.
		for (CellColor cellColor : data.getListColorCell()) {
			int filled = 0;
			for (int i = 0; i < vector.size(); i++) {
				if (vector.get(i).number == cellColor.getNumber() && data.isFilled(i)) filled++;
			}
			cellColor.setFilled(filled);
		}
	}

	private Matrix matrix() {
		// Computed from the current size on each call, so it follows layout changes without a
		// cached matrix.
		return ParserHelper.fit(vector, getWidth(), getHeight(), zoom, focusX, focusY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (vector == null) return;
		canvas.concat(matrix());
		ParserHelper.draw(canvas, vector, data, !viewOnly);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// View-only and empty viewers fall back to the default touch handling.
		if (viewOnly || vector == null) return super.onTouchEvent(event);
		// Only the finger lift acts, but returning true below consumes every event, including the
		// down event, so the up event still arrives.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float[] point = {event.getX(), event.getY()};
			Matrix inverse = new Matrix();
			matrix().invert(inverse);
			inverse.mapPoints(point);
			// The topmost cell under the tap is the one drawn last.
			for (int i = vector.size() - 1; i >= 0; i--) {
				ParserHelper.Cell cell = vector.get(i);
				if (cell.contains(point[0], point[1])) {
					// A tap on a cell of another number, or on one already filled, changes nothing
					// but still ends the search, so cells beneath it are never filled.
					if (cell.number == chooseNumer && !data.isFilled(i)) {
						data.fill(i);
						updateProgress();
						((App) getContext().getApplicationContext()).saveSvgData(data);
						invalidate();
						if (onFill != null) onFill.run();
					}
					break;
				}
			}
		}
		return true;
	}
}
