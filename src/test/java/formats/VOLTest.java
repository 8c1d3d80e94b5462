/*
 * Tests parsing of VOL map text. The file's dimensions, polys and extra sprites are read, along
 * with each poly's points, extra info and tiles. A file without the expected layout must give null
 * from CommandosFileIO.readVol.
 */
package formats;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import application.FxTest;

import fileIO.CommandosFileIO;

import java.util.List;

import org.junit.jupiter.api.Test;

public class VOLTest {

	/**
	 * VOL.read and readVol take a path string, so the file written by the FxTest helper is
	 * returned as its path.
	 */
	private static String write(String... lines) throws Exception {
		return FxTest.write(lines).getPath();
	}

	@Test
	public void readsMapSizePolysAndExtraSprites() throws Exception {
		// The mix of tabs, runs of spaces and a trailing ";" comment checks that any of these
		// separate values.
		String name = write("; a VOL file", "{", "MAPDIMXY            221,  191", "MAPTABPOLYS", "{",
				"POLY         \"Poly_rampa1\",\t       88,\t      206,\t        0,  7",
				"RADIO\t\t\t200", "POINT       \t  88,\t      207", "POINT 90, 210 ; last point",
				"EXTRAINFO\t\t   0,   1,   2,   3,   4,   5,   6,   7",
				"TILE\t\t\t 18,  30,  24,  39, 120,  58,  50, \"GROEN32X29\", XYL",
				"POLYRAMPA    \"Poly_Puenterampa1\",\t       90,\t      199,\t        0,\t  7,  3",
				"POLYZOOM     \"ZOOM17A\",\t      141,\t      154,\t        0,  5,  3",
				"TILE 1, 2, 3, 4, 5, 6, 7, \"STONE\"",
				"}", "PARTIDASWIDTH\t\t\t 233", "EXTRASPRITE \"TREE01\"", "EXTRASPRITE \"TREE02\"", "}");
		VOL vol = new VOL(0, 0, null, null).read(name);
		assertEquals(221, vol.getMapWidth());
		assertEquals(191, vol.getMapHeight());
		assertEquals(List.of("TREE01", "TREE02"), vol.getExtraSprites());
		List<Poly> polys = vol.getPolyList();
		assertEquals(3, polys.size());

		Poly poly = polys.get(0);
		assertEquals("Poly_rampa1", poly.name);
		// The POLY line gives the name, the centre coordinates and the height; the RADIO line
		// gives the radius.
		assertEquals(List.of(88, 206, 0, 7, 200), List.of(poly.centerX, poly.centerY, poly.centerZ, poly.height, poly.radius));
		assertEquals(2, poly.getPoints().size());
		assertEquals(90, poly.getPoints().get(1).x);
		assertEquals(210, poly.getPoints().get(1).y);
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6, 7 }, poly.extraInfo);
		Tile tile = poly.getTiles().get(0);
		assertEquals(List.of(18, 30, 24, 39, 120, 58, 50), List.of(tile.xOffset, tile.yOffset, tile.width, tile.height, tile.xShadow, tile.yShadow, tile.depth));
		assertEquals("GROEN32X29", tile.spriteName);
		// A tile ending in XYL sets mirror, flipped and light, while a tile without the suffix
		// sets none of them.
		assertTrue(tile.isMirror && tile.isFlipped && tile.isLight);

		// POLYRAMPA's last two numbers give height 7 and height offset 3, whereas POLYZOOM's give
		// zoom 5, then height 3.
		assertEquals(7, polys.get(1).height);
		assertEquals(3, polys.get(1).heightOffset);
		assertEquals(5, polys.get(2).zoom);
		assertEquals(3, polys.get(2).height);
		Tile plain = polys.get(2).getTiles().get(0);
		assertFalse(plain.isMirror || plain.isFlipped || plain.isLight);
	}

	@Test
	public void aFileThatIsNoVolGivesNull() throws Exception {
		// One file lacks MAPDIMXY, the other the opening brace, so neither counts as a VOL file.
		assertNull(CommandosFileIO.readVol(write("{", "MAPDIM 1, 2")));
		assertNull(CommandosFileIO.readVol(write("MAPDIMXY 1, 2")));
	}
}
