package application;

import static org.junit.jupiter.api.Assertions.fail;

import application.controllers.MainController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts SecEditor on a Stage, headless, before each test, as the program starts, and gives the
 * tests its main controller and ways to act on the FX thread as a user would.
 */
public abstract class FxTest {
	/**
	 * Static, because Platform.startup may run only once per JVM while each test gets a fresh
	 * instance.
	 */
	private static boolean started;

	protected SecEditor app;
	protected MainController controller;
	protected Service service;

	@BeforeEach
	public void startApp() throws Exception {
		synchronized (FxTest.class) {
			if (!started) {
				Platform.startup(() -> {});
				// Without this, closing every window in closeWindows would shut the FX platform
				// down for later tests.
				Platform.setImplicitExit(false);
				started = true;
			}
		}
		app = new SecEditor();
		// start must run on the FX thread.
		fx(() -> { app.start(new Stage()); return null; });
		// Read by reflection, since the field is private.
		Field field = SecEditor.class.getDeclaredField("controller");
		field.setAccessible(true);
		controller = (MainController) field.get(app);
		service = controller.getService();
	}

	@AfterEach
	public void closeWindows() throws Exception {
		fx(() -> {
			// Copied first, because hiding a window changes the list being walked.
			for (Window window : new ArrayList<>(Window.getWindows())) {
				window.hide();
			}
			return null;
		});
	}

	/** Runs the call on the FX thread and waits for its result. */
	public static <T> T fx(Callable<T> call) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable e) {
				result.completeExceptionally(e);
			}
		});
		// A hung FX thread fails the test after 20 seconds instead of blocking it. An exception
		// from the call comes back wrapped in an ExecutionException.
		return result.get(20, TimeUnit.SECONDS);
	}

	/** Runs an action that shows a message dialog, presses its first button and returns its text. */
	public static String dialogText(Runnable action) throws Exception {
		// Not run through fx, because showAndWait blocks the action until the dialog closes, so fx
		// would only time out.
		Platform.runLater(action);
		// Polls for up to about 5 seconds, at 200 tries 25 ms apart.
		for (int i = 0; i < 200; i++) {
			String text = fx(() -> {
				for (Window window : new ArrayList<>(Window.getWindows())) {
					if (window.isShowing() && window.getScene().getRoot() instanceof DialogPane) {
						DialogPane pane = (DialogPane) window.getScene().getRoot();
						((Button) pane.lookupButton(pane.getButtonTypes().get(0))).fire();
						return pane.getContentText();
					}
				}
				return null;
			});
			if (text != null) {
				// Waits for the queued FX work, so the action that showed the dialog finishes
				// before the text is returned.
				fx(() -> null);
				return text;
			}
			Thread.sleep(25);
		}
		// fail returns any type, so it stands in as the result here.
		return fail("no dialog was shown");
	}

	/** The showing window with the given title. */
	public static Stage stage(String title) throws Exception {
		return fx(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof Stage && window.isShowing() && title.equals(((Stage) window).getTitle())) {
					return (Stage) window;
				}
			}
			return fail("no window " + title);
		});
	}

	@SuppressWarnings("unchecked")
	public static <T extends Node> T lookup(Stage stage, String id) {
		// The cast is unchecked, so a wrong node type only fails where the caller uses it.
		return (T) stage.getScene().lookup("#" + id);
	}

	public static void type(Stage stage, String id, String text) throws Exception {
		// setText fires the field's listeners as typing would, but sends no key events.
		fx(() -> { ((TextField) lookup(stage, id)).setText(text); return null; });
	}

	/** The button with the given text. */
	public static Button button(Stage stage, String text) throws Exception {
		return fx(() -> {
			for (Node node : stage.getScene().getRoot().lookupAll(".button")) {
				if (text.equals(((Labeled) node).getText())) {
					return (Button) node;
				}
			}
			return fail("no button " + text);
		});
	}

	public static void press(Stage stage, String text) throws Exception {
		Button button = button(stage, text);
		fx(() -> { button.fire(); return null; });
	}

	/** Fires a mouse event at the node; x and y are in the coordinates of the node's parent scene. */
	public static void mouse(Node node, javafx.event.EventType<MouseEvent> type, MouseButton button, double x,
			double y, KeyCode modifier) throws Exception {
		fx(() -> {
			// Only one modifier can be held. The button being pressed also counts as down, and the
			// event counts as still since the press.
			Event.fireEvent(node, new MouseEvent(type, x, y, x, y, button, 1, modifier == KeyCode.SHIFT,
					modifier == KeyCode.CONTROL, modifier == KeyCode.ALT, false, button == MouseButton.PRIMARY,
					button == MouseButton.MIDDLE, button == MouseButton.SECONDARY, false, false, true, null));
			return null;
		});
	}

	public static void click(Node node, MouseButton button, KeyCode modifier) throws Exception {
		mouse(node, MouseEvent.MOUSE_CLICKED, button, 0, 0, modifier);
	}

	public void key(javafx.event.EventType<KeyEvent> type, KeyCode code) throws Exception {
		fx(() -> {
			// SHIFT is reported as down only for the SHIFT key itself.
			Event.fireEvent(app.getScene(), new KeyEvent(type, "", "", code, code == KeyCode.SHIFT, false, false, false));
			return null;
		});
	}

	/** Loads the file as File > Load BEL SEC does once the mode is chosen. */
	public void load(File file, SecEditor.Mode mode) throws Exception {
		fx(() -> { controller.loadSecFile(file, mode); return null; });
	}

	public static File write(String... lines) throws IOException {
		File file = File.createTempFile("test", ".sec");
		file.deleteOnExit();
		Files.write(file.toPath(), List.of(lines));
		return file;
	}

	/**
	 * A SEC file: two sectors side by side (the second a fence, height 10), a bridge sector over
	 * the first, a zone of the first sector and the bridge, and a connection of the two sectors.
	 */
	public static File twoSectors() throws IOException {
		// In file scale 155.57 is 100 on the map, a factor of 1.5557. A sector is a header line
		// that starts with its point count, followed by one point index per line. The three
		// trailing counts are bridges, zones and connections.
		return write("6", "0 0", "100 0", "100 155.57", "0 155.57", "200 0", "200 155.57", "",
				"2", "4 0 0 0 0 0 0 384", "0", "1", "2", "3", "4 0 0 10 1 10 0 260", "1", "4", "5", "2",
				"1", "4 0 0 30 0 30 0 386", "0", "1", "2", "3",
				"1", "2 Zone_A", "0 0", "1 0",
				"1", "0 1");
	}

	/** A SEC file with a 3x3 grid of 100 x 100 sectors; the top middle one has height 20. */
	public static File grid() throws IOException {
		List<String> lines = new ArrayList<>(List.of("16"));
		for (int j = 0; j < 4; j++) {
			for (int i = 0; i < 4; i++) {
				// The 16 corners run row by row, four to a row.
				lines.add(i * 100 + " " + j * 155.57);
			}
		}
		lines.add("9");
		for (int j = 0; j < 3; j++) {
			for (int i = 0; i < 3; i++) {
				int height = i == 1 && j == 0 ? 20 : 0;
				int a = j * 4 + i;
				// Corners a, a+1, a+5, a+4 go round one cell. The middle cell (i=1, j=1) has a=5
				// and uses 5, 6, 10 and 9.
				lines.addAll(List.of("4 0 0 " + height + " 0 " + height + " 0 384", "" + a, "" + (a + 1), "" + (a + 5), "" + (a + 4)));
			}
		}
		// No bridges, zones or connections.
		lines.addAll(List.of("0", "0", "0"));
		return write(lines.toArray(new String[0]));
	}
}
