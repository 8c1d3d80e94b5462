/*
 * Holds export offsets and a verts index, set once in the constructor and only read through
 * getters; the no-argument form sets all four to zero.
 */
package application;

public class ExportSettings {
	private int offsetX;
	private int offsetY;
	private int offsetHeight;
	private int vertsIndex;
	
	public ExportSettings() {
		this(0,0,0,0);
	}
	
	public ExportSettings(int offsetX, int offsetY, int offsetHeight, int vertsIndex) {
		this.offsetX = offsetX;
		// Stored as offsetY / 1.3 truncated toward zero, so 13 gives 10 and 5 gives 3.
		this.offsetY = (int)(offsetY / 1.3);
		this.offsetHeight = offsetHeight;
		this.vertsIndex = vertsIndex;
	}
	
	public int getOffsetX() {
		return offsetX;
	}
	
	public int getOffsetY() {
		return offsetY;
	}
	
	public int getOffsetHeight() {
		return offsetHeight;
	}
	
	public int getVertsIndex() {
		return vertsIndex;
	}
}
