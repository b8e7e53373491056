/*
 * Counts per colour number: counter rises once per cell while parsing, and filled is set from
 * outside by SvgViewer.updateProgress. Entries order by number.
 */
package a.d.r.o.kk;

/** One colour number of an art: its colour, how many cells have it and how many are filled. */
public class CellColor implements Comparable<CellColor> {
	private int number;
	private int color;
	private int counter;
	private int filled;

	public CellColor(int number, int color) {
		this.number = number;
		this.color = color;
	}

	public int getNumber() {
		return number;
	}

	public int getColor() {
		return color;
	}

	public int getCounter() {
		return counter;
	}

	public void addCell() {
		counter++;
	}

	public int getFilled() {
		return filled;
	}

	public void setFilled(int filled) {
		this.filled = filled;
	}

	@Override
	public int compareTo(CellColor other) {
		// Numbers from parseSVG are small and positive, so the difference keeps the right sign: 1
		// - 2 = -1 puts number 1 first.
		return number - other.number;
	}
}
