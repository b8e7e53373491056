/*
 * Holds an art's progress in a shape Gson can store: its name, its colour list, and one filled
 * flag per cell, indexed as in ParserHelper's cells. setListColorCell must run before isFilled or
 * fill, since it sizes the flag array.
 */
package a.d.r.o;

import a.d.r.o.kk.CellColor;

import java.util.ArrayList;

/** The colouring progress of one art, kept by App: its colour numbers and which cells are filled. */
public class SvgData {
	private String name;
	private ArrayList<CellColor> listColorCell;
	private boolean[] filled;

	public SvgData(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public ArrayList<CellColor> getListColorCell() {
		return listColorCell;
	}

	public void setListColorCell(ArrayList<CellColor> listColorCell) {
		this.listColorCell = listColorCell;
		// The flag count is the sum of the cells per colour, which equals the number of parsed
		// paths; counters 2 and 2 give four flags.
		int cells = 0;
		for (CellColor cellColor : listColorCell) {
			cells += cellColor.getCounter();
		}
		filled = new boolean[cells];
	}

	public boolean isFilled(int cell) {
		return filled[cell];
	}

	public void fill(int cell) {
		filled[cell] = true;
	}
}
