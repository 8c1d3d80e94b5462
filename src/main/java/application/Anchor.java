/*
 * Makes a draggable circle handle for one Point and binds the circle's center to the point's x and
 * y properties both ways, so moving the circle moves the point. Mouse handlers pass user actions
 * to Service: right-click deletes, middle-click edits, Shift-press adds the point to a sector, and
 * release asks for a validity check. Every handler returns at once while the service reports that
 * areas are shown. setZoom changes only the handle's size.
 */
package application;

import formats.Point;

import javafx.beans.property.DoubleProperty;
import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.StrokeType;

public class Anchor extends Circle {
	/**
	 * These are the point's own property objects, kept so the two bindings can be installed.
	 */
	private final DoubleProperty x, y;
	/**
	 * True only from a plain primary press until the release; drag events are ignored while it is
	 * false.
	 */
	private boolean moving = false;
	private Service service;
	private Point point;

  public Anchor(Service service, Point point) {
    // Starts the center at the point's position, so the bindings below leave the point's
    // coordinates unchanged.
    super(point.x.get(), point.y.get(),6);
    this.service = service;
    this.point = point;
    
    this.x = point.x;
    this.y = point.y;
    
    x.bindBidirectional(centerXProperty());
    y.bindBidirectional(centerYProperty());
    
    setFill(Color.PINK);
    setStroke(Color.BLACK);
    setStrokeType(StrokeType.OUTSIDE);
    enableDrag();
  }

  /**
   * Installs the mouse handlers for deleting, editing, dragging and cursor changes.<br>
   * While dragging, the offset between the anchor center and the mouse position is kept.
   */
  private void enableDrag() {
    // Shared by the press and drag handlers: press stores center minus mouse position, and drag
    // adds that back, so the circle keeps the spot where it was grabbed. E.g. center 100 and press
    // at 96 store 4; dragging to 150 puts the center at 154.
    final Delta dragDelta = new Delta();
    setOnMouseClicked(new EventHandler<MouseEvent>() {
      @Override public void handle(MouseEvent mouseEvent) {
      	if(service.isShowAreas()) {
      		return;
      	}
        if( mouseEvent.getButton()==MouseButton.SECONDARY ) {
          service.deleteAnchor(getAnchor());
          // Consumed so parent nodes don't also react to the right-click that deleted this anchor.
          mouseEvent.consume();
        } else if(mouseEvent.getButton()==MouseButton.MIDDLE) {
        	service.editPoint(point);
        }
      }
    });
    setOnMousePressed(new EventHandler<MouseEvent>() {
      @Override public void handle(MouseEvent mouseEvent) {
      	if(service.isShowAreas()) {
      		return;
      	}
      	if(mouseEvent.isPrimaryButtonDown()) {
	        // Ctrl with the primary button starts no drag and does nothing here.
	        if(mouseEvent.isControlDown()) {
	        	return;
	        } else if(mouseEvent.isShiftDown()) {
	        	service.addPointToSector(point);
	        	return;
	        } else {
	          moving = true;
	          dragDelta.x = getCenterX() - mouseEvent.getX();
	          dragDelta.y = getCenterY() - mouseEvent.getY();
	          getScene().setCursor(Cursor.MOVE);
	        }
      	}
      }
    });
    setOnMouseReleased(new EventHandler<MouseEvent>() {
      @Override public void handle(MouseEvent mouseEvent) {
      	if(service.isShowAreas()) {
      		return;
      	}
        // Runs on every release outside area mode, even without a drag, so checkValidity also
        // follows a plain click.
        getScene().setCursor(Cursor.HAND);
        moving = false;
        service.checkValidity(point);
      }
    });
    setOnMouseDragged(new EventHandler<MouseEvent>() {
      @Override public void handle(MouseEvent mouseEvent) {
      	if(service.isShowAreas()) {
      		return;
      	}
        if(moving) {
          double newX = mouseEvent.getX() + dragDelta.x;
          setCenterX(newX);
          double newY = mouseEvent.getY() + dragDelta.y;
          setCenterY(newY);
        }
      }
    });
    setOnMouseEntered(new EventHandler<MouseEvent>() {
      @Override public void handle(MouseEvent mouseEvent) {
      	if(service.isShowAreas()) {
      		return;
      	}
        if ( ! mouseEvent.isPrimaryButtonDown()) {
          getScene().setCursor(Cursor.HAND);
        }
      }
    });
    setOnMouseExited(new EventHandler<MouseEvent>() {
      @Override public void handle(MouseEvent mouseEvent) {
      	if(service.isShowAreas()) {
      		return;
      	}
        if ( ! mouseEvent.isPrimaryButtonDown()) {
          getScene().setCursor(Cursor.DEFAULT);
        }
      }
    });
  }
  
  public void setZoom(double zoomFactor) {
  	// The radius shrinks as zoom grows: zoom 1 gives radius 5, and zoom 0.5 gives 6.
  	setRadius(7 - (zoomFactor*2));
  }
  
  public Point getPoint() {
  	return point;
  }
  
  /**
   * Lets the anonymous handlers pass the anchor itself, since inside them this refers to the
   * handler.
   */
  private Anchor getAnchor() {
  	return this;
  }
}
