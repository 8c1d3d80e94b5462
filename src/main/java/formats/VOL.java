/*
 * Holds parsed map data: width, height, polygon list and extra sprite names, with plain accessors.
 * read delegates to a static file reader and returns a new VOL rather than filling this one.
 */
package formats;

import application.exceptions.TextReaderException;

import fileIO.CommandosFileIO;

import java.io.IOException;
import java.util.List;

public class VOL {
	int mapWidth;
	int mapHeight;
	List<Poly> polyList;
	List<String> extraSprites;

	public VOL(int mapWidth, int mapHeight, List<Poly> polyList, List<String> extraSprites) {
		this.mapWidth = mapWidth;
		this.mapHeight = mapHeight;
		this.polyList = polyList;
		this.extraSprites = extraSprites;
	}

	public int getMapWidth() {
		return mapWidth;
	}

	public void setMapWidth(int mapWidth) {
		this.mapWidth = mapWidth;
	}

	public int getMapHeight() {
		return mapHeight;
	}

	public void setMapHeight(int mapHeight) {
		this.mapHeight = mapHeight;
	}

	public List<Poly> getPolyList() {
		return polyList;
	}

	public void setPolyList(List<Poly> polyList) {
		this.polyList = polyList;
	}

	public List<String> getExtraSprites() {
		return extraSprites;
	}

	public void setExtraSprites(List<String> extraSprites) {
		this.extraSprites = extraSprites;
	}

	/**
	 * Ignores this instance's fields; the caller must use the returned object.
	 */
	public VOL read(String volName) throws IOException, TextReaderException {
		return CommandosFileIO.readVol(volName);
	}

}
