/*
 * Drives the running editor through its menus, mouse, keys and dialogs on the FX thread, then
 * checks the model held by the service and the nodes drawn in the map. Each test starts from the
 * fresh main window that FxTest opens and usually loads one of its SEC files. It then acts as a
 * user would and reads back points, sectors, zones and settings. Private helpers find a menu item
 * by menu and item text, the anchor pane that holds the background image and the map sub-scene,
 * the map's nodes, and the anchor drawn for a given point.
 */
package application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import formats.Area;
import formats.Point;
import formats.Sector;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.SubScene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.transform.Scale;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

public class SecEditorTest extends FxTest {

	/**
	 * Searches every menu's items on the FX thread and returns null when no menu and item pair
	 * matches.
	 */
	private MenuItem menuItem(String menu, String item) throws Exception {
		return fx(() -> {
			MenuBar bar = (MenuBar) ((BorderPane) app.getScene().getRoot()).getTop();
			for (Menu m : bar.getMenus()) {
				for (MenuItem i : m.getItems()) {
					if (menu.equals(m.getText()) && item.equals(i.getText())) {
						return i;
					}
				}
			}
			return null;
		});
	}

	/** Toggles a View item as a click does: its check mark changes, then its action runs. */
	private void toggle(String item) throws Exception {
		CheckMenuItem check = (CheckMenuItem) menuItem("View", item);
		fx(() -> { check.setSelected(!check.isSelected()); check.fire(); return null; });
	}

	private AnchorPane anchorPane() {
		return (AnchorPane) app.getScene().lookup("#anchorPane");
	}

	/**
	 * The map is the root group of the first SubScene among the anchor pane's children. The
	 * returned list is that group's live child list, so a caller that needs a snapshot copies it,
	 * as the load test does.
	 */
	private List<Node> mapNodes() throws Exception {
		return fx(() -> {
			for (Node node : anchorPane().getChildren()) {
				if (node instanceof SubScene) {
					return ((Group) ((SubScene) node).getRoot()).getChildren();
				}
			}
			return null;
		});
	}

	/**
	 * Matches the anchor's point by identity; null when no anchor is drawn for the point.
	 */
	private Anchor anchorOf(Point point) throws Exception {
		for (Node node : mapNodes()) {
			if (node instanceof Anchor && ((Anchor) node).getPoint() == point) {
				return (Anchor) node;
			}
		}
		return null;
	}

	@Test
	public void startShowsTheMainWindowWithItsMenus() throws Exception {
		// A fresh start shows the 1024 x 768 main window with its four menus and an empty map.
		Stage stage = (Stage) app.getScene().getWindow();
		assertEquals("SecEditor", stage.getTitle());
		assertTrue(stage.isShowing());
		assertEquals(1024, app.getScene().getWidth());
		assertEquals(768, app.getScene().getHeight());
		MenuBar bar = (MenuBar) ((BorderPane) app.getScene().getRoot()).getTop();
		assertEquals(List.of("File", "View", "Settings", "Help"), bar.getMenus().stream().map(Menu::getText).toList());
		assertTrue(mapNodes().isEmpty());
	}

	@Test
	public void usageShowsTheHelpText() throws Exception {
		MenuItem usage = menuItem("Help", "Usage");
		String text = dialogText(usage::fire);
		assertTrue(text.startsWith("Load a background image"), text);
		assertTrue(text.contains("holding down SHIFT"), text);
	}

	@Test
	public void loadedFileIsDrawnAndAFailedOneLeavesTheMapAsItWas() throws Exception {
		load(twoSectors(), SecEditor.Mode.REPLACE);
		List<Node> before = List.copyOf(mapNodes());
		// 2 polygons, the bridge polygon, the 3D lines and top of the fence sector, 6 anchors
		assertEquals(2 + 1 + 5 + 6, before.size());
		assertFalse(service.getBridgePolygons().get(0).isVisible());

		File bad = write("4", "0 0", "100 0", "100 155.57", "0 155.57",
				"2", "4 0 0 50 0 50 0 384", "0", "1", "2", "3", "3 0 0 0 0 0 0 384", "0", "1", "7");
		// The load runs inside dialogText so that the error alert it leads to is answered and its
		// text returned.
		String message = dialogText(() -> {
			try {
				controller.loadSecFile(bad, SecEditor.Mode.REPLACE);
			} catch (Exception e) {
				app.showError(e.getMessage());
			}
		});
		assertEquals("Error: Point Index out of range: 7 (line 15)", message);
		// The failed load leaves the earlier file's nodes and its six points in place.
		assertEquals(before, mapNodes());
		assertEquals(6, service.getVerts().size());
	}

	@Test
	public void loadedImageLiesUnderTheSectorsAndGrowsTheMap() throws Exception {
		File file = writeImage();
		// A 1500 x 900 image sets the map's width and height to its own size.
		fx(() -> { controller.loadImage(file); return null; });
		ImageView imageView = (ImageView) app.getScene().lookup("#imageView");
		assertEquals(1500, imageView.getImage().getWidth());
		assertEquals(1500, controller.getWidth());
		assertEquals(900, controller.getHeight());
		// The image is the first child and the sub-scene the second, so the sectors are drawn over
		// it. The sub-scene adds the default offset of 200 on each side: 1500 + 2 × 200 = 1900.
		SubScene subScene = (SubScene) anchorPane().getChildren().get(1);
		assertSame(imageView, anchorPane().getChildren().get(0));
		assertEquals(1500 + 2 * 200, subScene.getWidth());
	}

	@Test
	public void pointsAreCreatedMovedEditedAndDeletedWithTheMouse() throws Exception {
		load(twoSectors(), SecEditor.Mode.REPLACE);
		// The anchor pane spot (500, 240) less the offset of 200 on each axis is map position
		// (300, 40), which the asserts below expect for the CONTROL+click.
		javafx.geometry.Point2D spot = fx(() -> anchorPane().localToScene(200 + 300, 200 + 40));
		mouse(anchorPane(), MouseEvent.MOUSE_CLICKED, MouseButton.PRIMARY, spot.getX(), spot.getY(), KeyCode.CONTROL);
		// The file has six points, indexed 0 to 5, so the new one is appended at index 6.
		Point created = service.getVerts().get(6);
		assertEquals(300, created.x.get(), 1e-9);
		assertEquals(40, created.y.get(), 1e-9);
		assertTrue(mapNodes().contains(anchorOf(created)));

		// Dragging the corner of the fence sector moves the point and the sector's polygon with it.
		Point corner = service.getVerts().get(4);
		Sector fence = corner.getSectors().get(0);
		Anchor anchor = anchorOf(corner);
		// The drag moves the pointer by (+20, -10), so the corner at (200, 0) ends at (220, -10).
		mouse(anchor, MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, 500, 500, null);
		mouse(anchor, MouseEvent.MOUSE_DRAGGED, MouseButton.PRIMARY, 520, 490, null);
		mouse(anchor, MouseEvent.MOUSE_RELEASED, MouseButton.PRIMARY, 520, 490, null);
		assertEquals(220, corner.x.get(), 1e-9);
		assertEquals(-10, corner.y.get(), 1e-9);
		assertTrue(fence.getPolygon().getPoints().containsAll(List.of(corner.x.get(), corner.y.get())));

		// Middle-click: the Point dialog; Y is shown and typed in file scale.
		click(anchor, MouseButton.MIDDLE, null);
		Stage dialog = stage("Point");
		assertEquals("220.0", ((TextField) lookup(dialog, "txtX")).getText());
		type(dialog, "txtX", "250");
		// Y in file scale is the map Y times 1.5557, so 31.114 becomes 20 on the map. The same
		// factor makes the file's 155.57 a side of 100.
		type(dialog, "txtY", "31.114");
		press(dialog, "OK");
		assertEquals(250, corner.x.get(), 1e-9);
		assertEquals(20, corner.y.get(), 1e-6);
		assertFalse(dialog.isShowing());

		// Right-click deletes the point and its sector.
		click(anchor, MouseButton.SECONDARY, null);
		assertFalse(service.getVerts().contains(corner));
		assertFalse(service.getSectors().contains(fence));
		assertFalse(mapNodes().contains(anchor));
		assertFalse(mapNodes().contains(fence.getPolygon()));
	}

	@Test
	public void pointDialogRefusesAnEmptyField() throws Exception {
		// X is refused as not a number and the empty Y as empty, each message ended by CRLF. The
		// point keeps its Y and the dialog stays open.
		Point point = fx(() -> service.createNewPoint(10, 20));
		fx(() -> controller.editPoint(point));
		Stage dialog = stage("Point");
		type(dialog, "txtX", "-");
		type(dialog, "txtY", "");
		String message = dialogText(() -> ((javafx.scene.control.Button) lookup(dialog, "btnOk")).fire());
		assertEquals("X must be a number!\r\nY must not be empty!\r\n", message);
		assertEquals(20, point.y.get());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void dragThatMakesASectorConcaveMarksItAndWarns() throws Exception {
		load(twoSectors(), SecEditor.Mode.REPLACE);
		Point corner = service.getVerts().get(4);
		Sector fence = corner.getSectors().get(0);
		Anchor anchor = anchorOf(corner);
		// The drag takes the fence's corner from (200, 0) to (130, 70), inside the square of its
		// other corners, so the sector is no longer convex.
		mouse(anchor, MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, 200, 0, null);
		mouse(anchor, MouseEvent.MOUSE_DRAGGED, MouseButton.PRIMARY, 130, 70, null);
		// The release shows the warning, so it is fired through dialogText.
		String message = dialogText(() -> javafx.event.Event.fireEvent(anchor, new MouseEvent(MouseEvent.MOUSE_RELEASED,
				130, 70, 130, 70, MouseButton.PRIMARY, 1, false, false, false, false, false, false, false, false,
				false, true, null)));
		assertEquals("Sector is not convex!", message);
		// The warning fill: red 1, green 0, blue 0.5 at alpha 0.35.
		assertEquals(new javafx.scene.paint.Color(1, 0, .5, .35), fence.getPolygon().getFill());

		// Once deleted, the sector leaves the lists of its points.
		click(fence.getPolygon(), MouseButton.SECONDARY, null);

		// The right-click on the corner warns of no deleted sector, and deletes the point.
		mouse(anchor, MouseEvent.MOUSE_RELEASED, MouseButton.SECONDARY, 0, 0, null);
		click(anchor, MouseButton.SECONDARY, null);
		assertFalse(service.getVerts().contains(corner));

		// A point shared by the sector and the bridge deletes both.
		click(anchorOf(service.getVerts().get(1)), MouseButton.SECONDARY, null);
		assertTrue(service.getSectors().isEmpty());
		assertTrue(service.getBridgePolygons().isEmpty());
	}

	@Test
	public void shiftAndClicksMakeASectorAndRightClickDeletesIt() throws Exception {
		Point[] points = fx(() -> new Point[] { service.createNewPoint(0, 0), service.createNewPoint(100, 0),
				service.createNewPoint(0, 100) });
		for (Point point : points) {
			// createAnchor draws the anchor that each press below targets.
			fx(() -> controller.createAnchor(point));
		}
		// Pressing each anchor while SHIFT is down collects its point; releasing SHIFT turns the
		// collected points into one sector.
		key(KeyEvent.KEY_PRESSED, KeyCode.SHIFT);
		for (Point point : points) {
			mouse(anchorOf(point), MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, 0, 0, KeyCode.SHIFT);
		}
		key(KeyEvent.KEY_RELEASED, KeyCode.SHIFT);
		assertEquals(1, service.getSectors().size());
		Sector sector = service.getSectors().get(0);
		assertTrue(mapNodes().contains(sector.getPolygon()));
		assertEquals(3, sector.getPoints().size());

		click(sector.getPolygon(), MouseButton.SECONDARY, null);
		assertTrue(service.getSectors().isEmpty());
		assertFalse(mapNodes().contains(sector.getPolygon()));
	}

	@Test
	public void sectorCreationFailsWithFewerThanThreePoints() throws Exception {
		Point point = fx(() -> service.createNewPoint(0, 0));
		fx(() -> controller.createAnchor(point));
		key(KeyEvent.KEY_PRESSED, KeyCode.SHIFT);
		mouse(anchorOf(point), MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, 0, 0, KeyCode.SHIFT);
		// Releasing SHIFT with a single point collected shows the error, so it runs through
		// dialogText.
		String message = dialogText(() -> javafx.event.Event.fireEvent(app.getScene(),
				new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.SHIFT, false, false, false, false)));
		assertEquals("Cannot create sector: sector has less than 3 points!", message);
		assertTrue(service.getSectors().isEmpty());
	}

	@Test
	public void sectorDialogWritesHeightFlagsAndTerrain() throws Exception {
		load(twoSectors(), SecEditor.Mode.REPLACE);
		Sector sector = service.getSectors().get(0);
		click(sector.getPolygon(), MouseButton.PRIMARY, null);
		Stage dialog = stage("Sector");
		// Flags 384 in the file select the matching radio button, and the type field stays
		// disabled unless Other is chosen.
		assertTrue(((RadioButton) lookup(dialog, "radio384")).isSelected());
		assertTrue(((TextField) lookup(dialog, "txtType")).isDisabled());
		// A height of 12 also sets bz to 12, radio448 sets flags 448, and radioSnow sets the SNOW
		// type.
		type(dialog, "txtHeight", "12");
		fx(() -> { ((RadioButton) lookup(dialog, "radio448")).setSelected(true); return null; });
		fx(() -> { ((RadioButton) lookup(dialog, "radioSnow")).setSelected(true); return null; });
		press(dialog, "OK");
		assertEquals(12, sector.getHeight());
		assertEquals(12, sector.getBz());
		assertEquals(448, sector.getFlags().getValue());
		assertEquals(Sector.Type.SNOW, sector.getType());
		assertFalse(dialog.isShowing());

		// Other: the typed value is kept; ALT+click gives the fence the last type and flags.
		click(sector.getPolygon(), MouseButton.PRIMARY, null);
		Stage again = stage("Sector");
		fx(() -> { ((RadioButton) lookup(again, "radioOther")).setSelected(true); return null; });
		assertFalse(((TextField) lookup(again, "txtType")).isDisabled());
		type(again, "txtType", "392");
		press(again, "OK");
		assertEquals(392, sector.getFlags().getValue());
		Sector fence = service.getSectors().get(1);
		// ALT+click copies the last type and flags set through the dialog, 392 and SNOW, to the
		// fence.
		click(fence.getPolygon(), MouseButton.PRIMARY, KeyCode.ALT);
		assertEquals(392, fence.getFlags().getValue());
		assertEquals(Sector.Type.SNOW, fence.getType());

		// Middle-click gives the last height set.
		click(fence.getPolygon(), MouseButton.MIDDLE, null);
		assertEquals(12, fence.getHeight());
	}

	@Test
	public void sectorDialogKeepsStairsAndAnEmptiedTypeFieldInStep() throws Exception {
		load(twoSectors(), SecEditor.Mode.REPLACE);
		fx(() -> app.editSector(service.getSectors().get(0)));
		Stage dialog = stage("Sector");
		CheckBox stairs = lookup(dialog, "chkStairs");
		TextField type = lookup(dialog, "txtType");
		fx(() -> { stairs.setSelected(true); return null; });
		// Ticking stairs turns the shown flags 384 into 385.
		assertEquals("385", type.getText());
		// Under Other, an emptied field unticks stairs, and ticking it again gives 1.
		type(dialog, "txtType", "");
		assertFalse(stairs.isSelected());
		fx(() -> { stairs.setSelected(true); return null; });
		assertEquals("1", type.getText());
	}

	@Test
	public void stairsOnTheMiddleOfAGridGiveItTheRampPlaneOfItsNeighbours() throws Exception {
		load(grid(), SecEditor.Mode.REPLACE);
		// The grid's 155.57 file units make 100 map units, so sector 4 spans map (100, 100) to
		// (200, 200), and the top middle sector above it has height 20.
		Sector middle = service.getSectors().get(4);
		fx(() -> app.editSector(middle));
		Stage dialog = stage("Sector");
		fx(() -> { ((CheckBox) lookup(dialog, "chkStairs")).setSelected(true); return null; });
		assertEquals("385", ((TextField) lookup(dialog, "txtType")).getText());
		press(dialog, "OK");
		assertTrue(middle.getFlags().isRamp());
		assertEquals(0, middle.getHeight());
		assertEquals(20, middle.getOffset());
		// The plane rises from 0 at the low edge (y = 200) to 20 at the edge by the high neighbour.
		assertEquals(0, middle.getKx(), 1e-4);
		// The asserted numbers fit a plane z = kx·x + ky·y + bz in file units with ky = -0.2 /
		// 1.5557. At the low edge, file y 311.14, z = -40 + 40 = 0, and at the high edge, file y
		// 155.57, z = -20 + 40 = 20.
		assertEquals(-0.2, middle.getKy() * 1.5557, 1e-4);
		assertEquals(40, middle.getBz(), 1e-3);
	}

	@Test
	public void rampNeedsFourNeighboursOfDifferentHeights() throws Exception {
		load(grid(), SecEditor.Mode.REPLACE);
		Sector corner = service.getSectors().get(0);
		Sector middle = service.getSectors().get(7);
		fx(() -> {
			corner.setFlags(new formats.Flags(385));
			middle.setFlags(new formats.Flags(385));
			return null;
		});
		// The corner has two neighbours; the bottom middle three.
		assertFalse(corner.getFlags().isRamp());
		assertFalse(middle.getFlags().isRamp());
		// Reloading and levelling the top middle sector to 0 leaves sector 4 with four neighbours
		// that all have height 0, so flags 385 give no ramp.
		fx(() -> { controller.loadSecFile(grid(), SecEditor.Mode.REPLACE); service.getSectors().get(1).setHeight(0); return null; });
		Sector level = service.getSectors().get(4);
		fx(() -> { level.setFlags(new formats.Flags(385)); return null; });
		assertFalse(level.getFlags().isRamp());
	}

	@Test
	public void plusAndMinusKeysZoom() throws Exception {
		Point point = fx(() -> service.createNewPoint(10, 10));
		Anchor anchor = fx(() -> controller.createAnchor(point));
		Scale scale = (Scale) ((Group) app.getScene().lookup("#zoomGroup")).getTransforms().get(0);
		// Each PLUS or MINUS changes the scale of the zoom group; the anchor's radius moves the
		// other way, 4 at scale 1.5 and 6 at 0.5.
		key(KeyEvent.KEY_PRESSED, KeyCode.PLUS);
		assertEquals(1.5, scale.getX());
		assertEquals(4, anchor.getRadius());
		key(KeyEvent.KEY_PRESSED, KeyCode.PLUS);
		key(KeyEvent.KEY_PRESSED, KeyCode.PLUS);
		assertEquals(2.0, scale.getY());
		key(KeyEvent.KEY_PRESSED, KeyCode.MINUS);
		key(KeyEvent.KEY_PRESSED, KeyCode.MINUS);
		key(KeyEvent.KEY_PRESSED, KeyCode.MINUS);
		key(KeyEvent.KEY_PRESSED, KeyCode.MINUS);
		assertEquals(0.5, scale.getX());
		assertEquals(6, anchor.getRadius());
	}

	@Test
	public void spaceHeldWhileMovingPans() throws Exception {
		fx(() -> { controller.loadImage(writeImage()); return null; });
		javafx.scene.control.ScrollPane scrollPane = (javafx.scene.control.ScrollPane) app.getScene().lookup("#scrollPane");
		// The wide image makes the map scrollable; hvalue starts at the middle, and layout applies
		// it before the moves.
		fx(() -> { scrollPane.setHvalue(0.5); scrollPane.layout(); return null; });
		mouse(anchorPane(), MouseEvent.MOUSE_MOVED, MouseButton.NONE, 600, 300, null);
		fx(() -> {
			javafx.event.Event.fireEvent(scrollPane, new KeyEvent(KeyEvent.KEY_PRESSED, " ", " ", KeyCode.SPACE, false, false, false, false));
			return null;
		});
		// With SPACE down, the pointer moves from x 600 to 400, and the view is expected to scroll
		// right.
		mouse(anchorPane(), MouseEvent.MOUSE_MOVED, MouseButton.NONE, 400, 300, null);
		assertTrue(scrollPane.getHvalue() > 0.5, "" + scrollPane.getHvalue());
	}

	private static File writeImage() throws Exception {
		File file = File.createTempFile("map", ".png");
		file.deleteOnExit();
		// A blank 1500 x 900 PNG in a temporary file, deleted on exit.
		ImageIO.write(new BufferedImage(1500, 900, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	@Test
	public void viewItemsToggleWhatTheyName() throws Exception {
		load(twoSectors(), SecEditor.Mode.REPLACE);
		Sector fence = service.getSectors().get(1);
		// Hiding normal sectors hides the fence, the bridge polygon hidden after loading becomes
		// visible, and turning 3D off empties the fence's five 3D shapes.
		toggle("Show Normal Sectors");
		assertFalse(fence.getPolygon().isVisible());
		toggle("Show Bridge Sectors");
		assertTrue(service.getBridgePolygons().get(0).isVisible());
		assertEquals(5, fence.getShape3d().size());
		toggle("Show Sectors in 3D");
		assertTrue(fence.getShape3d().isEmpty());
	}

	@Test
	public void zoneViewSetsAssignsAndRemovesZones() throws Exception {
		load(twoSectors(), SecEditor.Mode.REPLACE);
		Sector first = service.getSectors().get(0);
		Sector fence = service.getSectors().get(1);
		Area zone = service.getAreas().get(0);
		toggle("Show Zones");
		// In zone view a sector takes its zone's colour; one outside every zone is white.
		assertEquals(zone.getColor(), first.getPolygon().getFill());
		assertEquals(javafx.scene.paint.Color.WHITE, fence.getPolygon().getFill());

		// Points cannot be made there.
		javafx.geometry.Point2D spot = fx(() -> anchorPane().localToScene(600, 300));
		// A CONTROL+click that would add a point in the other views adds none here; there are
		// still six points.
		mouse(anchorPane(), MouseEvent.MOUSE_CLICKED, MouseButton.PRIMARY, spot.getX(), spot.getY(), KeyCode.CONTROL);
		assertEquals(6, service.getVerts().size());

		click(fence.getPolygon(), MouseButton.PRIMARY, null);
		Stage setZone = stage("Set Zone");
		@SuppressWarnings("unchecked")
		ComboBox<Area> comboBox = (ComboBox<Area>) lookup(setZone, "comboBox");
		// The fence is in no zone, so the box starts empty. Choosing a zone assigns it both ways
		// and closes the window.
		assertNull(comboBox.getValue());
		fx(() -> { comboBox.setValue(zone); return null; });
		assertSame(zone, fence.getArea());
		assertTrue(zone.getSectors().contains(fence));
		assertFalse(setZone.isShowing());

		// A right-click takes the sector out of its zone on both sides and whitens its fill.
		click(first.getPolygon(), MouseButton.SECONDARY, null);
		assertNull(first.getArea());
		assertFalse(zone.getSectors().contains(first));
		assertEquals(javafx.scene.paint.Color.WHITE, first.getPolygon().getFill());
		// CONTROL+click puts the sector back into the zone.
		click(first.getPolygon(), MouseButton.PRIMARY, KeyCode.CONTROL);
		assertSame(zone, first.getArea());

		click(first.getPolygon(), MouseButton.PRIMARY, null);
		// The box now starts on the sector's zone and shows it by name.
		ComboBox<?> current = lookup(stage("Set Zone"), "comboBox");
		assertSame(zone, current.getValue());
		// The box shows the zone's name.
		assertTrue(fx(() -> current.lookupAll(".list-cell").stream().anyMatch(c -> "Zone_A".equals(((javafx.scene.control.Labeled) c).getText()))));
	}

	@Test
	public void mapSettingsApplyToTheMapAreaOrAreCancelled() throws Exception {
		fx(() -> app.showSettings());
		Stage dialog = stage("Map Settings");
		// The fields open on the current width of 1024 and the default offset of 200.
		assertEquals("1024", ((TextField) lookup(dialog, "txtWidth")).getText());
		assertEquals("200", ((TextField) lookup(dialog, "txtOffset")).getText());
		type(dialog, "txtWidth", "2000");
		// The digit filter turns "1x500" into 1500.
		type(dialog, "txtHeight", "1x500");
		type(dialog, "txtOffset", "50");
		press(dialog, "OK");
		assertEquals(2000, controller.getWidth());
		assertEquals(1500, controller.getHeight());
		SubScene subScene = (SubScene) anchorPane().getChildren().get(1);
		// The sub-scene adds the offset on each side: 2000 + 2 × 50 = 2100 and 1500 + 2 × 50 =
		// 1600.
		assertEquals(2100, subScene.getWidth());
		assertEquals(1600, subScene.getHeight());
		assertFalse(dialog.isShowing());

		fx(() -> app.showSettings());
		Stage cancelled = stage("Map Settings");
		type(cancelled, "txtWidth", "300");
		// Cancel drops the typed 300 and keeps the width of 2000.
		press(cancelled, "Cancel");
		assertEquals(2000, controller.getWidth());

		fx(() -> app.showSettings());
		Stage empty = stage("Map Settings");
		type(empty, "txtHeight", "");
		// The empty height is refused and the height stays 1500.
		assertEquals("Height must not be empty!\r\n", dialogText(button(empty, "OK")::fire));
		assertEquals(1500, controller.getHeight());
	}

	@Test
	public void exportOptionsAreKeptForSavingAndAnEmptyFieldIsRefused() throws Exception {
		fx(() -> app.showExportSettings());
		Stage dialog = stage("Export Settings");
		// Unlike the map settings, a negative offset is kept here.
		type(dialog, "txtOffsetX", "-30");
		type(dialog, "txtOffsetY", "130");
		type(dialog, "txtOffsetHeight", "7");
		type(dialog, "txtVertsIndex", "1");
		press(dialog, "OK");
		ExportSettings settings = controller.getExportSettings();
		assertEquals(-30, settings.getOffsetX());
		assertEquals(100, settings.getOffsetY());
		assertEquals(7, settings.getOffsetHeight());
		assertEquals(1, settings.getVertsIndex());

		fx(() -> app.showExportSettings());
		Stage empty = stage("Export Settings");
		assertEquals("-30", ((TextField) lookup(empty, "txtOffsetX")).getText());
		type(empty, "txtVertsIndex", "");
		assertEquals("Verts Index must not be empty!\r\n", dialogText(button(empty, "OK")::fire));
		// A refused OK leaves the settings object saved before in place.
		assertSame(settings, controller.getExportSettings());
	}

	@Test
	public void zonesAreAddedEditedAndRemoved() throws Exception {
		load(twoSectors(), SecEditor.Mode.REPLACE);
		Area zone = service.getAreas().get(0);
		Stage zones = fx(() -> app.editAreas());
		ListView<Area> list = lookup(zones, "listView");
		assertEquals(List.of(zone), list.getItems());

		// Each Add opens its own Zone window; the second one is found as the last window listed.
		press(zones, "Add");
		Stage add = stage("Zone");
		press(zones, "Add");
		Stage other = fx(() -> (Stage) Window.getWindows().get(Window.getWindows().size() - 1));
		// A new zone's colour starts at alpha 0.35.
		assertEquals(0.35, ((javafx.scene.control.ColorPicker) lookup(add, "colorPicker")).getValue().getOpacity(), 1e-6);
		// An empty name is refused and no zone is added.
		assertEquals("Name must not be empty!", dialogText(button(add, "OK")::fire));
		assertEquals(1, service.getAreas().size());
		type(add, "textField", "River");
		press(add, "OK");
		assertEquals(2, service.getAreas().size());
		assertEquals("River", service.getAreas().get(1).getName());
		assertFalse(add.isShowing());
		assertTrue(other.isShowing());
		fx(() -> { other.hide(); return null; });

		// Edit works on the selected zone and opens with its name.
		fx(() -> { list.getSelectionModel().select(0); return null; });
		press(zones, "Edit");
		Stage edit = stage("Zone");
		assertEquals("Zone_A", ((TextField) lookup(edit, "textField")).getText());
		type(edit, "textField", "Hill");
		press(edit, "OK");
		assertEquals("Hill", zone.getName());

		fx(() -> { list.getSelectionModel().select(zone); return null; });
		List<Sector> members = List.copyOf(zone.getSectors());
		// Removing a zone also clears it from each sector that was in it.
		press(zones, "Remove");
		assertFalse(service.getAreas().contains(zone));
		for (Sector sector : members) {
			assertNull(sector.getArea());
		}
		press(zones, "OK");
		assertFalse(zones.isShowing());
	}
}
