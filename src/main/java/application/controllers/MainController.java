/*
 * Drives the main editing view. A sub-scene group holds every drawn node: sector polygons, 3D
 * shapes, vertex anchors and edge lines. Service holds and builds the sector data, and this class
 * mirrors its results into the group's children. A Scale transform on the zoom group follows
 * zoomFactor. Key, mouse and drag-and-drop handlers create points and sectors, pan the scroll pane
 * and load dropped files. The FXML initialize runs first, then init must run before anything that
 * resizes or draws, because it creates the sub-scene and the offset margin.
 */
package application.controllers;

import application.Anchor;
import application.Delta;
import application.ExportSettings;
import application.SecEditor;
import application.Service;
import application.exceptions.InvalidSectorException;
import application.exceptions.TextReaderException;

import formats.Edge;
import formats.Point;
import formats.Sector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.SceneAntialiasing;
import javafx.scene.SubScene;
import javafx.scene.control.Alert;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Shape;
import javafx.scene.transform.Scale;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class MainController {
	
	// FXML
	@FXML
	private Group zoomGroup;
	 
	@FXML
	private ScrollPane scrollPane;
	
	@FXML
	private AnchorPane anchorPane;
	
	@FXML
	private ImageView imageView;
			
	@FXML
	private URL location;

	@FXML
	private ResourceBundle resources;
	
	// Variables
	private Service service;
    /**
     * Alias of secRoot's children list, so adding to or removing from it changes what is drawn.
     */
    private ObservableList<Node> nodes;
    
    private Group secRoot;
    private SubScene subScene;
    
    /**
     * Model area size without the margin. It starts at 1024x768 and setDimensions only grows it.
     */
    private int width = 1024;
    private int height = 768;
    
    private DoubleProperty zoomFactor;
    /**
     * Every 3D shape list that has been drawn at least once, used by clearShape3d to find the
     * shapes to remove.
     */
    private ObservableList<ObservableList<Shape>> polys3d = FXCollections.observableList(new ArrayList<>());

    private SecEditor main;
    
	/**
	 * Margin in pixels added on every side of the model area. It is 200 once the sub-scene is
	 * created.
	 */
	private int offset;
    
    private boolean spacePressed;
    /**
     * Last mouse position seen by the move handler, used as the origin of the next pan step.
     */
    Delta moveDelta = new Delta();
    
    private ExportSettings exportSettings;
    
	/**
	 * Creates the service and default export settings, and makes changes to zoomFactor update both
	 * axes of the zoom Scale.
	 */
	@FXML
	private void initialize() throws FileNotFoundException {
		service = new Service(this);
		
    	exportSettings = new ExportSettings();
    	
		// Setup zooming
        Scale scale = new Scale(1.0, 1.0);
        zoomGroup.getTransforms().add(scale);
        
        zoomFactor = new SimpleDoubleProperty(1.0);
        zoomFactor.addListener(new ChangeListener<Number>() {

        	@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				scale.setX(newValue.doubleValue());
				scale.setY(newValue.doubleValue());
			}
		});
    }
	
	/**
	 * Also grows the model area to fit the image. A read failure is printed and otherwise ignored.
	 */
	public void loadImage(File file) {
		try (FileInputStream in = new FileInputStream(file)) {
			Image image = new Image(in);
			setDimensions(image.getWidth(), image.getHeight());
			imageView.setImage(image);
			updateSceneDimensions();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Width only ever grows. Height grows but is capped at 8192 minus both margins, so with offset
	 * 200 an image 9000 tall gives a height of min(7792, 9000) = 7792.
	 */
	private void setDimensions(double width, double height) {
		this.width = Math.max(this.width, (int) width);
		this.height = Math.min(8192 - offset * 2, Math.max(this.height, (int) height));
		updateSceneDimensions();
	}
	
	/**
	 * Requires createSubScene to have run. Model coordinate (0,0) sits at the offset inside the
	 * sub-scene, and the image is inset by the same margin on every side.
	 */
	public void updateSceneDimensions() {
		subScene.setWidth(width + offset * 2);
		subScene.setHeight(height + offset * 2);
		secRoot.setLayoutX(offset);
		secRoot.setLayoutY(offset);
		
		AnchorPane.setTopAnchor(imageView, (double) offset);
		AnchorPane.setBottomAnchor(imageView, (double) offset);
		AnchorPane.setLeftAnchor(imageView, (double) offset);
		AnchorPane.setRightAnchor(imageView, (double) offset);
	}
	
	/**
	 * The sub-scene uses a depth buffer and balanced antialiasing. offset is set before
	 * updateSceneDimensions so the first sizing already includes the margin.
	 */
	private void createSubScene() {
        secRoot = new Group();
        subScene = new SubScene(secRoot, width, height, true, SceneAntialiasing.BALANCED);
        
        offset = 200;
        updateSceneDimensions();
        
        nodes = secRoot.getChildren();  
	}
	
	/**
	 * The sub-scene is created before setDimensions, because sizing writes to it.
	 */
	public void init(SecEditor main) {
		this.main = main;
    	Scene scene = main.getScene();
    	
    	createSubScene();
    	setDimensions(scene.getWidth(), scene.getHeight());
    	
    	anchorPane.getChildren().add(subScene);
    	
		scene.setOnKeyPressed(new EventHandler<KeyEvent>() {
        	public void handle(KeyEvent event) {
                    switch (event.getCode()) {
                        case PLUS:
                        	zoomIn();
                            break;
                        case MINUS:
                        	zoomOut();
                            break;
                        default:
                            break;
                    }
        		}
        	});
        
	    anchorPane.addEventHandler(MouseEvent.MOUSE_MOVED, new EventHandler<MouseEvent>() {
        	@Override
        	public void handle(MouseEvent event) {
        		// Drag the scrollpane
        		if (spacePressed) {
	        		// The mouse movement is converted into a fraction of the sub-scene size and
	        		// subtracted from the scroll values, so content follows the cursor. For
	        		// example, moving 142 px right over a 1424 px wide sub-scene lowers Hvalue by
	        		// 0.1.
	        		double newX = (event.getX() - moveDelta.x) / subScene.getWidth();
	        		double newY = (event.getY() - moveDelta.y) / subScene.getHeight();
	        		
	        		scrollPane.setHvalue(scrollPane.getHvalue() - newX);
	        		scrollPane.setVvalue(scrollPane.getVvalue() - newY);
        		}
        		
        		// Updated on every move, pressed or not, so panning starts from the current
        		// position rather than jumping.
        		moveDelta.x = event.getX();
        		moveDelta.y = event.getY();
        		
        	}
        });
        
        anchorPane.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
			@Override
        	public void handle(MouseEvent event) {
        		// Don't allow this if the areas are displayed
        		if (service.isShowAreas()) {
        			return;
        		}			
        		
        		// Control plus left click adds a vertex at the click position minus the margin,
        		// which is in model coordinates, and shows its anchor at the current zoom.
        		if (event.getButton() == MouseButton.PRIMARY && event.isControlDown()) {
        			Point vertex = service.createNewPoint(event.getX() - offset, event.getY() - offset);
					Anchor anchor = createAnchor(vertex);
					anchor.setZoom(zoomFactor.doubleValue());
        		}        		
        	}
		});
        
        // Add listeners for keyboard events
        scene.addEventHandler(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
        		if (service.isShowAreas()) {
        			return;
        		}
        		
            	// Holding Shift starts a sector, and releasing it finishes the sector in the
            	// handler below.
            	if (event.getCode() == KeyCode.SHIFT) {
            		service.startSectorCreation();
            	}
            }
        });
        
        scene.addEventHandler(KeyEvent.KEY_RELEASED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
        		if (service.isShowAreas()) {
        			return;
        		}
        		
            	if (event.getCode() == KeyCode.SHIFT) {
            		try {
            			Polygon polygon = service.finishSectorCreation();
            			addPolygon(polygon);            			
					} catch (InvalidSectorException e) {
						showAlert("Sector creation failed!", e.getMessage());
					}
            	} 
            }
        });
        
        scrollPane.addEventHandler(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
            	// Consumed so the space press stops here and does not travel further up the scene
            	// graph.
            	if (event.getCode() == KeyCode.SPACE) {
                	spacePressed = true;
                	event.consume();
            	}
            }
        });
        
        scrollPane.addEventHandler(KeyEvent.KEY_RELEASED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
            	if (event.getCode() == KeyCode.SPACE) {
            		spacePressed = false;
            	} 
            }
        });
        
        anchorPane.setOnDragOver(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                // Only file drags coming from outside this pane are accepted.
                if (event.getGestureSource() != anchorPane && event.getDragboard().hasFiles()) {
                    event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                }
                
                event.consume();
            }
        });
		
        anchorPane.setOnDragDropped(new EventHandler<DragEvent>() {
        	@Override
        	public void handle(DragEvent event) {
                Dragboard db = event.getDragboard();
                boolean success = false;
                
                // When files are present the drop counts as completed even if loading threw. The
                // error is shown through the main window instead.
                if (db.hasFiles()) {
                	try {
						handleFiles(db.getFiles());
					} catch (TextReaderException | InvalidSectorException e) {
						main.showError(e.getMessage());
					}
                    
					success = true;
                }
                // let the source know whether the files were transferred
                event.setDropCompleted(success);
                
                event.consume();
        	}
        });     
	}
	
	public void showAlert(String title, String msg) {
		Alert alert = new Alert(Alert.AlertType.WARNING);
		alert.initStyle(StageStyle.UTILITY);
		alert.setTitle(title);
		alert.setHeaderText(null);
		alert.setContentText(msg);
		alert.showAndWait();
	}
	
	/**
	 * Only the first dropped file is used, and its extension is matched case-insensitively. Files
	 * with other extensions are ignored.
	 */
	private void handleFiles(List<File> files) throws TextReaderException, InvalidSectorException {
		File file = files.get(0);
		
		String filename = file.getName().toUpperCase();
		
		if (filename.endsWith(".SEC")) {
			// sec file...
			SecEditor.Mode mode = SecEditor.Mode.REPLACE;
			
			// Asks how to merge only when vertices already exist; otherwise the file replaces the
			// empty content.
			if (!service.getVerts().isEmpty()) {
				mode = main.showLoadSecDialog();
				
				if (mode == SecEditor.Mode.CANCEL) {
					return;
				}
			}
			
			loadSecFile(file, mode);
		} else if (filename.endsWith(".PNG") || filename.endsWith(".BMP") || filename.endsWith(".JPG")) {
			// Load image
			loadImage(file);
		}
		
	}
	
	/**
	 * The node list is snapshotted before loading. On failure the list is restored and the
	 * exception is rethrown, so the last directory and the scene stay as they were.
	 */
	public void loadSecFile(File secFile, SecEditor.Mode mode) throws TextReaderException, InvalidSectorException {
		// Sectors draw their 3D shapes while the file is read, so a file that fails must not leave
		// them behind.
		List<Node> shown = new ArrayList<Node>(nodes);
		try {
			service.loadSecFile(secFile, mode);
		} catch (TextReaderException | InvalidSectorException e) {
			nodes.setAll(shown);
			throw e;
		}
		main.setLastSecDir(secFile.getParentFile());
		
        // After a successful load the drawing is rebuilt from scratch from the service's data.
        nodes.clear();
        
		// Polygons hidden by the current filters are still added, only invisible, so toggling a
		// filter later can show them.
		for (Polygon polygon : service.getPolygons()) {
			if (!service.isShowNormalSectors()) {
				polygon.setVisible(false);
			}
			addPolygon(polygon);
		}
		
		for (Polygon polygon : service.getBridgePolygons()) {
			if (!service.isShowBridgeSectors()) {
				polygon.setVisible(false);
			}
			
			addPolygon(polygon);
		}
		
		for (Sector sector : service.getSectors()) {
			updateShape3d(sector.getShape3d());
		}
		
		// Anchors are appended last so they draw above the polygons and shapes.
		List<Anchor> anchors = new ArrayList<Anchor>();
		for (Point vertex : service.getVerts()) {
			Anchor anchor = new Anchor(service, vertex);
			anchor.setZoom(zoomFactor.doubleValue());
			anchors.add(anchor);
		}
				
		nodes.addAll(anchors);
		
		setDimensions(service.getWidth(), service.getHeight());
	}
	
	/**
	 * The list stays registered in polys3d, so a later updateShape3d does not register it again.
	 */
	public void clearShape3d(ObservableList<Shape> shape3d) {
		int index = polys3d.indexOf(shape3d);
		
		if (index != -1) {
			for (Shape shape : polys3d.get(index)) {
				nodes.remove(shape);
			}
		}
	}
	
	/**
	 * Shapes are appended without removing earlier copies, so a previous set is taken out with
	 * clearShape3d first.
	 */
	public void updateShape3d(ObservableList<Shape> shape3d) {
		int index = polys3d.indexOf(shape3d);
		
		if (index == -1) {
			polys3d.add(shape3d);
		}
		
		for (Shape shape : shape3d) {
			nodes.add(shape);
		}
	}
	
	public void saveSecFile(File file) {
		service.saveSecFile(file, exportSettings);
	}
	
	/**
	 * Removing first keeps a re-added polygon from appearing twice. Inserting at index 0 puts it
	 * behind anchors, lines and earlier polygons.
	 */
	public void addPolygon(Polygon polygon) {
		nodes.remove(polygon);
		nodes.add(0, polygon);
	}
	
	public void removePolygon(Polygon polygon) {
		nodes.remove(polygon);
	}	
	
	public Anchor createAnchor(Point vertex) {
		
		Anchor anchor = new Anchor(service, vertex);
		nodes.add(anchor);
		
		return anchor;
	}
	
    /**
     * Zoom rises in steps of 0.5 up to 2.0, and is refused if the scaled sub-scene would exceed
     * 8192. With width 4000 and offset 200, 4400 × 2.0 = 8800, so the step from 1.5 is refused.
     */
    public void zoomIn() {
    	if (zoomFactor.doubleValue() <= 1.5) {
			double newZoomFactor = zoomFactor.doubleValue() + 0.5;
			
			// Check that the zoomed scene won't be too big
			int newWidth = (int) (newZoomFactor * (width + offset * 2));
	        int newHeight = (int) (newZoomFactor * (height + offset * 2));
	        
	        if (newWidth > 8192 || newHeight > 8192) {
	        	return;
	        }
	        
			zoomFactor.set(newZoomFactor);
		
			// Update anchors
	        for (Node n : nodes) {
	        	// Each anchor is given the new factor; the shape nodes are scaled by the group
	        	// transform alone.
	        	if (n instanceof Anchor) {
	        		((Anchor) n).setZoom(zoomFactor.doubleValue());
	        	}
	        }
        }
    }
    
    public void zoomOut() {
       	// Zoom falls in steps of 0.5 down to a minimum of 0.5.
       	if (zoomFactor.doubleValue() >= 1.0) {
			zoomFactor.set(zoomFactor.doubleValue() - 0.5);

			for (Node n : nodes) {
	        	if (n instanceof Anchor) {
	        		((Anchor) n).setZoom(zoomFactor.doubleValue());
	        	}
	        }
       	}
    }

	public int getWidth() {
		return width;
	}

	/**
	 * Only stores the value; the sub-scene is resized at the next updateSceneDimensions.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void deleteNodes(List<Node> nodes) {
		this.nodes.removeAll(nodes);
	}
	
	public void deleteNode(Node node) {
		nodes.remove(node);
	}

	public void editSector(Sector sector) {
		main.editSector(sector);
	}
	
	public void editSectorArea(Sector sector, double x, double y) {
		main.editSectorArea(sector, x, y);
	}

	public void showNormalSectors(boolean selected) {
		service.showNormalSectors(selected);
	}

	public void showBridgeSectors(boolean selected) {
		service.showBridgeSectors(selected);
	}

	public void showAreas(boolean selected) {
		service.showAreas(selected);
	}

	public Service getService() {
		return service;
	}

	public void showSectors3d(boolean selected) {
		service.showSectors3d(selected);
	}

	/**
	 * Each call adds a new dashed blue line per edge on top of the existing nodes, using the
	 * points' current coordinates.
	 */
	public void createEdges() {
		
		List<Edge> edges = service.createEdges();
		
		for (Edge e : edges) {
			Line line = new Line(e.point1.x.get(), e.point1.y.get(), e.point2.x.get(), e.point2.y.get());
			line.setStroke(Color.BLUE);
			line.setStrokeWidth(2.0);
			line.getStrokeDashArray().addAll(5.0);
			nodes.add(line);
		}
	}

	/**
	 * Opens a non-modal point editor and returns its stage to the caller. A load failure is
	 * printed, and the stage is still set up and shown.
	 */
	public Stage editPoint(Point point) {
		FXMLLoader loader = new FXMLLoader();
        loader.setLocation(getClass().getResource("/EditPoint.fxml"));
        
        Stage stage = new Stage();
        stage.setResizable(false);
        stage.initStyle(StageStyle.UTILITY);
        stage.setTitle("Point");
        
    	try {
    		stage.setScene(new Scene(loader.load()));
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    	EditPointController ctrl = loader.getController();
    	ctrl.init(stage, point);
    	
    	stage.show();
    	
    	return stage;
	}

	public void createSectors() {
		List<Polygon> polygons = service.createSectors();
		
		for (Polygon p : polygons)  {
			addPolygon(p);
		}
	}

	/**
	 * Replaced by the export settings dialog on OK, and read by saveSecFile for every save.
	 */
	public void setExportSettings(ExportSettings exportSettings) {
		this.exportSettings = exportSettings;
	}
	
	public ExportSettings getExportSettings() {
		return exportSettings;
	}

}
