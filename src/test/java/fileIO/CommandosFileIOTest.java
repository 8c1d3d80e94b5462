/*
 * Tests reading and writing of the sector text format through the editor. A two-sector map is
 * loaded in replace or merge mode, saved with export settings and read back, and saved again after
 * a sector is deleted. Hand-written broken files must fail with a message naming the physical line
 * at fault, comment lines included. The line and number readers of Utils must skip comments and
 * blank lines.
 */
package fileIO;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import application.ExportSettings;
import application.FxTest;
import application.SecEditor;
import application.exceptions.InvalidSectorException;
import application.exceptions.TextReaderException;

import formats.Area;
import formats.Point;
import formats.SEC;
import formats.Sector;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.List;

import javafx.scene.input.MouseButton;

import org.junit.jupiter.api.Test;

public class CommandosFileIOTest extends FxTest {

	@Test
	public void loadReplacesOrMergesTheMap() throws Exception {
		// After a replace load the map holds 6 vertices and 2 sectors, one of them a bridge. Both
		// sectors share the single area Zone_A, and the asserts check that the area and sector
		// links point both ways.
		load(twoSectors(), SecEditor.Mode.REPLACE);
		assertEquals(6, service.getVerts().size());
		assertEquals(2, service.getSectors().size());
		assertEquals(1, service.getBridgePolygons().size());
		assertEquals(1, service.getAreas().size());
		Area zone = service.getAreas().get(0);
		assertEquals("Zone_A", zone.getName());
		assertSame(zone, service.getSectors().get(0).getArea());
		assertEquals(2, zone.getSectors().size());
		assertSame(zone, zone.getSectors().get(1).getArea());
		assertTrue(zone.getSectors().get(1).getFlags().isBridge());

		// Merging adds a second copy on top of the first, so every count doubles: 6 to 12 vertices
		// and 2 to 4 sectors. The second Zone_A becomes a new area rather than being matched by
		// name.
		load(twoSectors(), SecEditor.Mode.MERGE);
		assertEquals(12, service.getVerts().size());
		assertEquals(4, service.getSectors().size());
		assertEquals(2, service.getBridgePolygons().size());
		assertEquals(2, service.getAreas().size());
	}

	@Test
	public void savedFileReadsBackWithTheExportOffsets() throws Exception {
		load(twoSectors(), SecEditor.Mode.REPLACE);
		File file = File.createTempFile("saved", ".sec");
		file.deleteOnExit();
		fx(() -> {
			// The read-back values below show these settings applied: the first point lands at
			// (10, 10) and the fence sector at height 15.
			controller.setExportSettings(new ExportSettings(10, 13, 5, 0));
			controller.saveSecFile(file);
			return null;
		});
		// Reading the file straight into a SEC object, rather than into the editor, shows the
		// points, sectors, bridge sectors, areas and connections exactly as written.
		SEC sec = fx(() -> CommandosFileIO.readSec(service, file));
		assertEquals(6, sec.getPoints().size());
		Point first = sec.getPoints().get(0);
		assertEquals(10, first.x.get(), 1e-3);
		assertEquals(10, first.y.get(), 1e-3);
		assertEquals(2, sec.getSectors().size());
		Sector fence = sec.getSectors().get(1);
		// The four values are compared as one list so that a failure prints them all together.
		assertEquals(List.of(15, 0, 260, 1), List.of(fence.getHeight(), fence.getOffset(), fence.getFlags().getValue(), fence.getType().getValue()));
		assertEquals(15, fence.getBz(), 1e-6);
		assertEquals(1, sec.getBridgeSectors().size());
		assertEquals(35, sec.getBridgeSectors().get(0).getHeight());
		Area zone = sec.getAreas().get(0);
		// Area membership keeps the written order: the plain sector first, then the bridge sector.
		assertEquals(List.of(sec.getSectors().get(0), sec.getBridgeSectors().get(0)), zone.getSectors());
		assertEquals(1, sec.getConnections().size());
		assertEquals(List.of(sec.getSectors().get(0), fence), List.of(sec.getConnections().get(0)));

		// The vertex index is added to every point index written.
		fx(() -> {
			controller.setExportSettings(new ExportSettings(0, 0, 0, 1));
			controller.saveSecFile(file);
			return null;
		});
		List<String> lines = Files.readAllLines(file.toPath());
		// These four written point indices come out as 1 to 4 once the vertex index setting is 1.
		assertEquals(List.of("1", "2", "3", "4"), lines.subList(11, 15));
	}

	@Test
	public void aDeletedSectorLeavesItsConnectionSoTheSavedFileLoadsAgain() throws Exception {
		load(twoSectors(), SecEditor.Mode.REPLACE);
		// A secondary click on the first sector's polygon deletes that sector, as the test name
		// states.
		click(service.getSectors().get(0).getPolygon(), MouseButton.SECONDARY, null);
		File file = File.createTempFile("saved", ".sec");
		file.deleteOnExit();
		fx(() -> { controller.saveSecFile(file); return null; });
		load(file, SecEditor.Mode.REPLACE);
		assertEquals(1, service.getSectors().size());
		// The reload must succeed with one sector left, and the checked saved line must read 0.
		assertEquals("0", Files.readAllLines(file.toPath()).get(29));
	}

	/**
	 * Returns the reader or sector exception instead of throwing it, or null when the file reads
	 * without error, so that callers can check the message. Any other exception still propagates.
	 */
	private Exception readError(String... lines) throws Exception {
		File file = write(lines);
		return fx(() -> {
			try {
				CommandosFileIO.readSec(service, file);
				return null;
			} catch (TextReaderException | InvalidSectorException e) {
				return e;
			}
		});
	}

	@Test
	public void malformedFilesNameTheirLine() throws Exception {
		Exception badNumber = readError("2", "0 0", "1 x");
		assertTrue(badNumber instanceof TextReaderException);
		assertTrue(badNumber.getMessage().startsWith("An error occured during reading a number (line 3)"), badNumber.getMessage());

		// Three points are announced but only two follow, so the reader runs out of input.
		Exception early = readError("3", "0 0", "1 1");
		assertTrue(early instanceof TextReaderException);
		assertTrue(early.getMessage().endsWith("End of file reached"), early.getMessage());

		Exception concave = readError("4", "0 0", "100 0", "10 15.557", "0 155.57",
				"1", "# concave", "4 0 0 0 0 0 0 384", "0", "1", "2", "3");
		assertEquals("Cannot create sector: sector is not convex! (line 8)", concave.getMessage());

		Exception zoneType = readError("3", "0 0", "100 0", "0 155.57", "1", "3 0 0 0 0 0 0 384", "0", "1", "2",
				"0", "1", "1 Zone", "2 0");
		assertEquals("Error: Invalid Sector Type (0 or 1 expected): 2 (line 13)", zoneType.getMessage());

		Exception connection = readError("3", "0 0", "100 0", "0 155.57", "1", "3 0 0 0 0 0 0 384", "0", "1", "2",
				"0", "0", "1", "0 1");
		assertEquals("Error: Sector Index out of range: 1 (line 13)", connection.getMessage());
	}

	@Test
	public void utilsReadTheNextUncommentedLineOrInteger() throws Exception {
		BufferedReader reader = new BufferedReader(new StringReader("; header\n\n  first line ; note\n   ;\n 42\n;x\n7 ;n\nseven\n"));
		// The comment line and the blank line are skipped, and the trailing "; note" and the
		// surrounding spaces are stripped.
		assertEquals("first line", Utils.getNextLine(reader, ";"));
		// The "   ;" line is empty once its comment goes, so it is skipped before 42. The next
		// call then skips ";x" and reads 7 from "7 ;n".
		assertEquals(42, Utils.getNextInt(reader));
		assertEquals(7, Utils.getNextInt(reader));
		// "seven" is a line, but not a number.
		assertThrows(NumberFormatException.class, () -> Utils.getNextInt(reader));
		// Nothing is left to read, so the reader reports the end of input.
		assertThrows(TextReaderException.class, () -> Utils.getNextLine(reader));
	}
}
