/*
 * Turns an SVG asset into drawable cells and renders them. parseSVG reads every path element with
 * an XML pull parser, keeping its outline, fill colour and colour number, and groups the cells
 * under CellColor entries. The static fit and draw helpers are shared with SvgViewer, so
 * thumbnails and the colouring screen use the same placement and painting. parseSVGToBitmap draws
 * a fixed-size thumbnail using the progress App holds for the same name.
 */
package a.d.r.o;

import a.d.p.App;
import a.d.r.o.kk.CellColor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.v4.graphics.PathParser;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads an SVG art from the assets: each path is a cell, and each distinct fill gets a colour
 * number, from 1 in order of first use.
 */
public class ParserHelper {

	/**
	 * Length in pixels of the thumbnail's longer side.
	 */
	private static final int BITMAP_SIZE = 512;

	/**
	 * One path of the art; its bounds are computed once here and used for hit tests, number
	 * placement and the union of the whole art.
	 */
	public static class Cell {
		public final Path path;
		public final int number;
		public final int color;
		public final RectF bounds = new RectF();

		Cell(Path path, int number, int color) {
			this.path = path;
			this.number = number;
			this.color = color;
			path.computeBounds(bounds, true);
		}

		/**
		 * The region is clipped to the bounds rounded outward so the whole path fits, and the
		 * point is truncated to ints, so a tap at 24.9 tests pixel 24 in art units.
		 */
		boolean contains(float x, float y) {
			Region region = new Region();
			region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom)));
			return region.contains((int) x, (int) y);
		}
	}

	private String name;
	private Context context;
	private ArrayList<CellColor> listCellColor;
	// Set last, from the parsing thread, so that a non-null vector means a whole parse.
	private volatile ArrayList<Cell> vector;

	public void parseSVG(String name, Context context) {
		// Results are gathered in locals and stored only after a complete parse, so a failed parse
		// leaves the earlier results unchanged.
		ArrayList<Cell> cells = new ArrayList<Cell>();
		LinkedHashMap<Integer, CellColor> colors = new LinkedHashMap<Integer, CellColor>();
		try (InputStream in = context.getAssets().open(name)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && "path".equals(parser.getName())) {
					// The parsed colour int is the map key, so fills written differently but
					// parsing to the same int, such as "red" and "#FF0000", share one number.
					int color = Color.parseColor(parser.getAttributeValue(null, "fill"));
					CellColor cellColor = colors.get(color);
					if (cellColor == null) {
						// Numbers count from 1 in order of first appearance: fills red, yellow,
						// red give red number 1 and yellow number 2.
						cellColor = new CellColor(colors.size() + 1, color);
						colors.put(color, cellColor);
					}
					cellColor.addCell();
					// A cell's index is the path's position in the document, and SvgData's filled
					// flags use the same index.
					cells.add(new Cell(PathParser.createPathFromPathData(parser.getAttributeValue(null, "d")), cellColor.getNumber(), color));
				}
			}
		} catch (IOException | XmlPullParserException e) {
			// Read and parse errors are wrapped with the asset name as the message.
			throw new IllegalArgumentException(name, e);
		}
		this.name = name;
		this.context = context;
		listCellColor = new ArrayList<CellColor>(colors.values());
		vector = cells;
	}

	public ArrayList<CellColor> getListCellColor() {
		return listCellColor;
	}

	public List<Cell> getVector() {
		return vector;
	}

	/** The art as the user coloured it, or null before parseSVG. */
	public Bitmap parseSVGToBitmap() {
		List<Cell> cells = vector;
		if (cells == null) return null;
		RectF bounds = bounds(cells);
		// The scale maps the longer side to BITMAP_SIZE: a 100 x 50 art gives scale 5.12 and a 512
		// x 256 bitmap.
		float scale = BITMAP_SIZE / Math.max(bounds.width(), bounds.height());
		Bitmap bitmap = Bitmap.createBitmap(Math.round(bounds.width() * scale), Math.round(bounds.height() * scale), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Because the bitmap's aspect matches the art's up to rounding, fit at zoom 1 fills it
		// exactly.
		canvas.concat(fit(cells, bitmap.getWidth(), bitmap.getHeight(), 1f, 0.5f, 0.5f));
		// Progress comes from App by the parsed name; with no save, every cell draws white.
		draw(canvas, cells, ((App) context.getApplicationContext()).getSvgData(name), false);
		return bitmap;
	}

	private static RectF bounds(List<Cell> cells) {
		// Starting from the first cell's bounds means the list must hold at least one cell, or
		// get(0) throws IndexOutOfBoundsException.
		RectF bounds = new RectF(cells.get(0).bounds);
		for (Cell cell : cells) {
			bounds.union(cell.bounds);
		}
		return bounds;
	}

	/** Fits the art to width x height at the zoom, with the focus point (fractions of the art) in the middle. */
	static Matrix fit(List<Cell> cells, int width, int height, float zoom, float focusX, float focusY) {
		RectF bounds = bounds(cells);
		// Taking the smaller ratio keeps the whole art inside at zoom 1; a 100 x 100 art in a 720
		// x 1000 view gets scale 7.2.
		float scale = zoom * Math.min(width / bounds.width(), height / bounds.height());
		Matrix matrix = new Matrix();
		// Order matters: the focus point first moves to the origin, then the art is scaled, then
		// the origin moves to the view centre. With focus 0.5 on bounds 0..100 the translation is
		// -50, so the art's centre lands at width/2, height/2.
		matrix.setTranslate(-bounds.left - focusX * bounds.width(), -bounds.top - focusY * bounds.height());
		matrix.postScale(scale, scale);
		matrix.postTranslate(width / 2f, height / 2f);
		return matrix;
	}

	/** Filled cells in their colour, the others white with an outline; numbers marks the chosen one and numbers the rest. */
	static void draw(Canvas canvas, List<Cell> cells, SvgData data, boolean numbers) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < cells.size(); i++) {
			Cell cell = cells.get(i);
			boolean filled = data != null && data.isFilled(i);
			paint.setStyle(Paint.Style.FILL);
			// Unfilled cells of the chosen number turn light grey only when numbers are on, which
			// is the colouring screen and never a thumbnail.
			paint.setColor(filled ? cell.color : numbers && cell.number == SvgViewer.chooseNumer ? Color.LTGRAY : Color.WHITE);
			canvas.drawPath(cell.path, paint);
			// The same paint, switched to stroke, draws the grey outline over the fill.
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.GRAY);
			canvas.drawPath(cell.path, paint);
			if (numbers && !filled) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.DKGRAY);
				// The text size is a third of the cell's shorter side, and the baseline drops by a
				// third of that size to centre the digits; a 30 x 60 cell gets size 10, drawn
				// about 3.33 below its centre.
				paint.setTextSize(Math.min(cell.bounds.width(), cell.bounds.height()) / 3);
				canvas.drawText(String.valueOf(cell.number), cell.bounds.centerX(), cell.bounds.centerY() + paint.getTextSize() / 3, paint);
			}
		}
	}
}
