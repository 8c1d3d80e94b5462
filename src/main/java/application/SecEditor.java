/*
 * Serves as the JavaFX entry point: start loads the main window from FXML, passes itself to
 * MainController, then installs the F9 key handler and the menu bar. Menu items and dialogs turn
 * user actions into controller calls: loading and saving SEC files, loading a background image,
 * choosing which sector kinds are drawn, and opening utility windows. Each window-opening method
 * loads an FXML layout into a new non-resizable utility stage, takes its controller, calls its
 * init, then shows and returns the stage. The last folders used for SEC files and for images are
 * remembered, so the next file chooser opens there. controller is set only in start, so every
 * method that uses it depends on start having run.
 */
package application;

import application.controllers.EditAreasController;
import application.controllers.EditSectorAreaController;
import application.controllers.EditSectorController;
import application.controllers.ExportSettingsController;
import application.controllers.MainController;
import application.controllers.SettingsController;
import application.exceptions.InvalidSectorException;
import application.exceptions.TextReaderException;

import formats.Sector;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class SecEditor extends Application {
	/**
	 * Returned by showLoadSecDialog and passed to controller.loadSecFile; CANCEL ends loadSecFile
	 * before a file is chosen.
	 */
	public enum Mode { REPLACE, MERGE, CANCEL }
	
	/**
	 * Shown as the header of the Usage dialog.
	 */
	private final String version = "Commandos SecEditor 3.0 beta 9";
	/**
	 * Body text of the Usage dialog, describing the mouse and keyboard gestures on the canvas.
	 */
	private final String helpText =
			"Load a background image via the 'File' menu - or simply drag it onto the application."
			+ "\n\nClick on an empty spot while holding down CTRL to create a new point."
			+ "\n\nClick on several points clock-wise while holding down SHIFT to create a new sector."
			+ "\n\nClick on a sector to edit its attributes."
			+ "\n\nRight-click a point or a sector to delete it."
			+ "\n\nClick on a sector whild holding down ALT to assign the terrain and type of the previously selected sector."
			+ "\n\nDue to a bug in the JavaFX library, the map size is limited to 8192 x 8192 pixels.";
	/**
	 * Primary stage received in start; the file choosers open with it as their owner.
	 */
	private Stage stage;
	/**
	 * Taken from the FXML loader in start; menu actions and child windows reach the editor's state
	 * through it.
	 */
	private MainController controller;
	private Scene mainScene;
	/**
	 * Folder of the last SEC file opened or saved; null until one is chosen. Other code can also
	 * set it through setLastSecDir.
	 */
	private File lastSecDir;
	/**
	 * Folder of the last background image; read and written only by loadImage.
	 */
	private File lastImageDir;
	
  /**
   * Opens the Zones window, passing the main controller's service and the new stage to its
   * controller. Throws IOException if the layout can't be loaded; the menu handler prints it.
   */
  public Stage editAreas() throws IOException {
  	FXMLLoader loader = new FXMLLoader();
  	loader.setLocation(this.getClass().getResource("/EditAreas.fxml"));
  	
  	Stage stage = new Stage();
  	stage.setResizable(false);
  	stage.initStyle(StageStyle.UTILITY);
  	stage.setTitle("Zones");
  	stage.setScene(new Scene(loader.<AnchorPane>load()));
  	
  	// getController returns the controller only after load has run, so these lines must stay after
  	// the Scene is built.
  	EditAreasController ctrl = loader.<EditAreasController>getController();
  	ctrl.init(controller.getService(), stage);
  	
  	stage.show();
  	return stage;
	}
  
  /**
   * Opens Map Settings; unlike editAreas, its controller receives the main controller itself
   * instead of its service.
   */
  public Stage showSettings() throws IOException {
  	FXMLLoader loader = new FXMLLoader();
  	loader.setLocation(this.getClass().getResource("/SettingsWindow.fxml"));
  	
  	Stage stage = new Stage();
  	stage.setResizable(false);
  	stage.initStyle(StageStyle.UTILITY);
  	stage.setTitle("Map Settings");
  	stage.setScene(new Scene(loader.<AnchorPane>load()));
  	
  	SettingsController settings = loader.<SettingsController>getController();
  	settings.init(controller, stage);
  	
  	stage.show();
  	return stage;
	}

  /**
   * Opens the export settings window, wired the same way as showSettings.
   */
  public Stage showExportSettings() throws IOException {
  	FXMLLoader loader = new FXMLLoader();
  	loader.setLocation(this.getClass().getResource("/ExportSettingsWindow.fxml"));
  	
  	Stage stage = new Stage();
  	stage.setResizable(false);
  	stage.initStyle(StageStyle.UTILITY);
  	stage.setTitle("Export Settings");
  	stage.setScene(new Scene(loader.<AnchorPane>load()));
  	
  	ExportSettingsController settings = loader.<ExportSettingsController>getController();
  	settings.init(controller, stage);
  	
  	stage.show();
  	return stage;
	}
  
  /**
   * Opens the attribute editor for one sector. Unlike the settings windows, an IOException from
   * the layout is caught and printed here, not thrown.
   */
  public Stage editSector(Sector sector) {
  	FXMLLoader loader = new FXMLLoader();
  	loader.setLocation(this.getClass().getResource("/EditSector.fxml"));

  	Stage stage = new Stage();
  	stage.setResizable(false);
  	stage.initStyle(StageStyle.UTILITY);
  	stage.setTitle("Sector");
  	try {
  		stage.setScene(new Scene(loader.<AnchorPane>load()));
  	} catch (IOException e) {
  		e.printStackTrace();
  	}

  	EditSectorController settings = loader.<EditSectorController>getController();
  	settings.init(stage, sector);

  	stage.show();
  	return stage;
  }

  /**
   * Opens the zone picker for one sector at screen position (x, y). Setting X and Y before show
   * places the window there instead of centering it.
   */
  public Stage editSectorArea(Sector sector, double x, double y) {
  	FXMLLoader loader = new FXMLLoader();
  	loader.setLocation(this.getClass().getResource("/EditSectorArea.fxml"));

  	Stage stage = new Stage();
  	stage.setResizable(false);
  	stage.initStyle(StageStyle.UTILITY);
  	stage.setTitle("Set Zone");
  	stage.setX(x);
  	stage.setY(y);
  	try {
  		stage.setScene(new Scene(loader.<AnchorPane>load()));
  	} catch (IOException e) {
  		e.printStackTrace();
  	}

  	EditSectorAreaController settings = loader.<EditSectorAreaController>getController();
  	settings.init(controller, stage, sector);

  	stage.show();
  	return stage;
  }
  
  @Override
	public void start(Stage stage) throws IOException {
		this.stage = stage;
		FXMLLoader loader = new FXMLLoader();
  	loader.setLocation(this.getClass().getResource("/MainWindow.fxml"));
  	BorderPane root = loader.<BorderPane>load();
  	
  	// The controller exists only after load; init(this) below needs it.
  	controller = loader.getController();
  	
    mainScene = new Scene(root, 1024, 768);
    stage.setScene(mainScene);
    stage.setTitle("SecEditor");
    
    // controller.init must run before getMenuBar, because getMenuBar calls the controller to apply
    // the menu's starting check states.
    controller.init(this);
    initKeyHandler();
    root.setTop(getMenuBar());
    
    stage.show();
	}

  private void initKeyHandler() {
  	// Registered on the scene, so F9 saves from any focused node that doesn't consume the key.
  	mainScene.addEventHandler(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
      @Override public void handle(KeyEvent event) {
      	switch(event.getCode()) {
					case F9:
						saveSecFile();
						break;
					default:
						break;
      	}
      }
    });
  }
  
  /**
   * Builds the File, View, Settings and Help menus. It also sends each View check item's starting
   * state to the controller, so what is drawn matches the checkmarks: 3D and normal sectors on,
   * bridge sectors and zones off.
   */
  private MenuBar getMenuBar() {
  	MenuBar menuBar = new MenuBar();
  	// --- File menu
  	Menu menuFile = new Menu("File");
  	
  	MenuItem itemLoadSec = new MenuItem("Load BEL SEC");
  	itemLoadSec.setOnAction(new EventHandler<ActionEvent>() {
  		@Override
  		public void handle(ActionEvent event) {
  			loadSecFile();
  		}
  	});
  	
  	MenuItem itemLoadImage = new MenuItem("Load Map Image");
  	itemLoadImage.setOnAction(new EventHandler<ActionEvent>() {
  		@Override
  		public void handle(ActionEvent event) {
  			loadImage();
  		}
  	});
  	
  	MenuItem itemSaveSec = new MenuItem("Save as BEL SEC");
  	itemSaveSec.setOnAction(new EventHandler<ActionEvent>() {
  		@Override
  		public void handle(ActionEvent event) {
  			saveSecFile();
  		}
  	});
  	
  	MenuItem itemSaveSec2 = new MenuItem("Save as C2 SEC");
  	itemSaveSec2.setDisable(true);
  	
  	MenuItem itemExit = new MenuItem("Exit");
  	itemExit.setOnAction(new EventHandler<ActionEvent>() {
  		@Override
  		public void handle(ActionEvent event) {
  			exit();
  		}
  	});
  	
  	menuFile.getItems().addAll(
  			itemLoadSec, itemLoadImage,
  			new SeparatorMenuItem(),
  			itemSaveSec, itemSaveSec2,
  			new SeparatorMenuItem(),
  			itemExit
  	);
  	
  	// --- View menu
  	Menu menuView = new Menu("View");
  	
  	CheckMenuItem itemShow3d = new CheckMenuItem("Show Sectors in 3D");
  	itemShow3d.setSelected(true);
  	itemShow3d.setOnAction(new EventHandler<ActionEvent>() {
  		@Override
  		public void handle(ActionEvent event) {
  			controller.showSectors3d(itemShow3d.isSelected());
  		}
  	});
  	
  	CheckMenuItem itemShowNormal = new CheckMenuItem("Show Normal Sectors");
  	itemShowNormal.setSelected(true);
  	itemShowNormal.setOnAction(new EventHandler<ActionEvent>() {
  		@Override
  		public void handle(ActionEvent event) {
  			controller.showNormalSectors(itemShowNormal.isSelected());
  		}
  	});
  	
  	CheckMenuItem itemShowBridge = new CheckMenuItem("Show Bridge Sectors");
  	itemShowBridge.setOnAction(new EventHandler<ActionEvent>() {
  		@Override
  		public void handle(ActionEvent event) {
  			controller.showBridgeSectors(itemShowBridge.isSelected());
  		}
  	});
  	
  	CheckMenuItem itemShowAreas = new CheckMenuItem("Show Zones");
  	itemShowAreas.setOnAction(new EventHandler<ActionEvent>() {
  		@Override
  		public void handle(ActionEvent event) {
  			controller.showAreas(itemShowAreas.isSelected());
  		}
  	});
  	
  	// setOnAction fires only when the user toggles an item, so these calls are what bring the
  	// controller in line with the initial selection.
  	controller.showSectors3d(itemShow3d.isSelected());
  	controller.showNormalSectors(itemShowNormal.isSelected());
  	controller.showBridgeSectors(itemShowBridge.isSelected());
  	controller.showAreas(itemShowAreas.isSelected());
  	
  	menuView.getItems().addAll(
  			itemShow3d, itemShowNormal,
  			itemShowBridge, itemShowAreas
  	);
  	
  	// --- Settings menu
  	Menu menuSettings = new Menu("Settings");
  	
  	MenuItem itemMapSettings = new MenuItem("Map Settings");
  	itemMapSettings.setOnAction(new EventHandler<ActionEvent>() {
  		@Override
  		public void handle(ActionEvent event) {
  			try {
  				showSettings();
  			} catch (IOException e) {
  				e.printStackTrace();
  			}
  		}
  	});
  	
  	MenuItem itemEditAreas = new MenuItem("Zones");
  	itemEditAreas.setOnAction(new EventHandler<ActionEvent>() {
  		@Override
  		public void handle(ActionEvent event) {
  			try {
  				editAreas();
  			} catch (IOException e) {
  				e.printStackTrace();
  			}
  		}
  	});
  	
  	MenuItem autoFill = new MenuItem("Autofill (beta)");
  	autoFill.setOnAction(new EventHandler<ActionEvent>() {
  		@Override
  		public void handle(ActionEvent event) {
  			controller.createSectors();
  		}
  	});
  	
  	MenuItem exportOptions = new MenuItem("Export Options (beta)");
  	exportOptions.setOnAction(new EventHandler<ActionEvent>() {
  		@Override
  		public void handle(ActionEvent event) {
  			try {
  				showExportSettings();
  			} catch (IOException e) {
  				e.printStackTrace();
  			}
  		}
  	});
  	
  	menuSettings.getItems().addAll(
  			itemMapSettings, itemEditAreas, new SeparatorMenuItem(), autoFill, exportOptions
  	);
  	
  	// --- Help menu
  	Menu menuHelp = new Menu("Help");
  	
  	MenuItem itemUsage = new MenuItem("Usage");
  	menuHelp.setOnAction(new EventHandler<ActionEvent>() {
  		@Override
  		public void handle(ActionEvent event) {
  			Alert alert = new Alert(Alert.AlertType.INFORMATION);
  	    alert.initStyle(StageStyle.UTILITY);
  	    alert.setTitle("Usage");
  	    alert.setHeaderText(version);
  	    alert.setContentText(helpText);

  	    alert.showAndWait();
  		}
  	});
  	
  	menuHelp.getItems().addAll(
  			itemUsage
  	);
  	
  	menuBar.getMenus().addAll(
  			menuFile, menuView, menuSettings, menuHelp
  	);
  	
  	return menuBar;
  }
  
  /**
   * Asks whether a new SEC replaces the current one or merges into it. Any other result, including
   * the cancel button or closing the dialog, maps to CANCEL.
   */
  public Mode showLoadSecDialog() {
  	Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
	  alert.setTitle("Load SEC file");
	  alert.setHeaderText("");
	  alert.setContentText("Press 'Replace' to replace the currently opened SEC with the new one."
	  		+ " Or press 'Merge' to merge the new SEC with the current one.\n\nChoose your option:\n\n");

	  ButtonType buttonReplace = new ButtonType("Replace");
	  ButtonType buttonMerge = new ButtonType("Merge");
	  ButtonType buttonCancel = new ButtonType("Cancel", ButtonBar.ButtonData.CANCEL_CLOSE);
	  
	  alert.getButtonTypes().setAll(buttonReplace, buttonMerge, buttonCancel);
	  
	  Optional<ButtonType> result = alert.showAndWait();
	  if (result.get() == buttonReplace){
	  	return Mode.REPLACE;
	  } else if(result.get() == buttonMerge) {
	  	return Mode.MERGE;
	  } else {
	  	return Mode.CANCEL;
	  }
  }
  
  private void loadSecFile() {
  	// When there are no verts there is nothing to merge into, so the dialog is skipped and REPLACE
  	// is used.
  	Mode mode = Mode.REPLACE;
  	if(!controller.getService().getVerts().isEmpty()) {
  		mode = showLoadSecDialog();
    	
    	if(mode == Mode.CANCEL) {
    		return;
    	}
  	}
  	
  	FileChooser fileChooser = new FileChooser();
  	fileChooser.setTitle("Open SEC File");
  	FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("SEC files (*.sec)", "*.sec");
  	fileChooser.getExtensionFilters().add(extFilter);
  	
  	// The exists check keeps the chooser from starting in a remembered folder that has since been
  	// removed.
  	if(lastSecDir != null && lastSecDir.exists()) {
  		fileChooser.setInitialDirectory(lastSecDir);
  	}
  	
  	File file = fileChooser.showOpenDialog(stage);
  	if(file != null) {
  		try {
				controller.loadSecFile(file, mode);
			} catch (TextReaderException | InvalidSectorException e) {
				showError(e.getMessage());
			}
  		// Runs even after a failed load, so the folder is remembered either way.
  		setLastSecDir(file.getParentFile());
  	}
  }
  
  public void setLastSecDir(File dir) {
  	lastSecDir = dir;
  }
  
  public void showError(String errorMessage) {
  	Alert alert = new Alert(Alert.AlertType.ERROR);
    alert.initStyle(StageStyle.UTILITY);
    alert.setTitle("Error");
    alert.setHeaderText("");
    alert.setContentText(errorMessage);

    alert.showAndWait();
  }
  
  private void loadImage() {
  	FileChooser fileChooser = new FileChooser();
  	fileChooser.setTitle("Open Background Image");
  	FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Image files", "*.bmp", "*.jpg", "*.png");
  	fileChooser.getExtensionFilters().add(extFilter);
  	
  	if(lastImageDir != null && lastImageDir.exists()) {
  		fileChooser.setInitialDirectory(lastImageDir);
  	}
  	
  	File file = fileChooser.showOpenDialog(stage);
  	if(file != null) {
  		controller.loadImage(file);
  		// Only image loads update this folder; SEC folders are tracked separately in lastSecDir.
  		lastImageDir = file.getParentFile();
  	}
  }
  
  private void saveSecFile() {
  	FileChooser fileChooser = new FileChooser();
  	fileChooser.setTitle("Save SEC File");
  	FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("SEC files (*.sec)", "*.sec");
  	fileChooser.getExtensionFilters().add(extFilter);
  	
  	if(lastSecDir != null && lastSecDir.exists()) {
  		fileChooser.setInitialDirectory(lastSecDir);
  	}
  	
  	// Cancelling the dialog returns null, and then nothing is saved and the folder is unchanged.
  	File file = fileChooser.showSaveDialog(stage);
  	if(file != null) {
  		controller.saveSecFile(file);
  		setLastSecDir(file.getParentFile());
  	}
  }
  
  private void exit() {
  	// Platform.exit stops the JavaFX toolkit; System.exit(0) then ends the JVM even if other
  	// non-daemon threads are still running.
  	Platform.exit();
  	System.exit(0);
  }
  
  public static void main( String[] args ) {
      // launch creates the application instance and calls start on the JavaFX application thread.
      launch(args);
  }

	/**
	 * Returns the main scene built in start; it is null before start runs.
	 */
	public Scene getScene() {
		return mainScene;
	}
}
