/*
 * Sits between the main controller and the loaded SEC model. loadSecFile reads a file or merges it
 * into the model, and saveSecFile writes the model out. The other methods create, delete and query
 * points, sectors, edges and areas, and tell the controller which view nodes to drop or redraw. A
 * new sector is built in three steps that share the newSector field: startSectorCreation, then
 * addPointToSector for each corner, then finishSectorCreation. The four show flags are stored here
 * and read back through their getters, while their setters also push the change to every affected
 * sector.
 */
package application;

import application.controllers.MainController;
import application.exceptions.InvalidSectorException;
import application.exceptions.TextReaderException;

import fileIO.CommandosFileIO;

import formats.Area;
import formats.Edge;
import formats.Point;
import formats.SEC;
import formats.Sector;
import formats.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Shape;

public class Service
{
	/**
	 * Sector being built; startSectorCreation sets it, so addPointToSector and
	 * finishSectorCreation must only run after that call.
	 */
	private Sector newSector;
	/**
	 * The model every method reads and changes; loadSecFile either replaces it or merges into it.
	 */
	private SEC sec = new SEC();
	private MainController controller;
	private boolean showSectors3d;
	private boolean showNormalSectors;
	private boolean showBridgeSectors;
	private boolean showAreas;

	public Service(MainController controller)
	{
		this.controller=controller;
	}

	/**
	 * If readSec throws, the current model is left as it was. MERGE folds the new file into the
	 * existing model; any other mode replaces it.
	 */
	public void loadSecFile(File secFile, SecEditor.Mode mode) throws TextReaderException, InvalidSectorException
	{
		SEC newSec=CommandosFileIO.readSec(this, secFile);
		if (mode==SecEditor.Mode.MERGE)
			sec.merge(newSec);
		else
			this.sec=newSec;
	}

	public List<Polygon> getPolygons()
	{
		List<Polygon> polygons = new ArrayList<Polygon>();
		for (Sector sector: sec.getSectors())
			polygons.add(sector.getPolygon());
		return polygons;
	}
	
	public List<Polygon> getBridgePolygons()
	{
		List<Polygon> polygons = new ArrayList<Polygon>();
		for (Sector sector: sec.getBridgeSectors())
			polygons.add(sector.getPolygon());
		return polygons;
	}

	public List<Point> getVerts()
	{
		return sec.getPoints();
	}

	public List<Sector> getSectors()
	{
		return sec.getSectors();
	}

	//Create new point, add it to sec
	public Point createNewPoint(double x, double y)
	{
		Point vertex = new Point(x, y);
		sec.addPoint(vertex);
		return vertex;
	}

	public void startSectorCreation()
	{
		newSector = new Sector(this);
	}

	/**
	 * finalizeSector runs first, so when it throws InvalidSectorException the sector is never
	 * added to the model.
	 */
	public Polygon finishSectorCreation() throws InvalidSectorException
	{
		newSector.finalizeSector();
		sec.addSector(newSector);
		return newSector.getPolygon();
	}

	public void addPointToSector(Point vertex)
	{
		newSector.addPoint(vertex);
	}


	/**
	 * The cast truncates, so a maximum X of 640.9 gives a width of 640.
	 */
	public int getWidth()
	{
		return (int) sec.getXMax();
	}

	public int getHeight()
	{
		return (int) sec.getYMax();
	}


	public void saveSecFile(File file, ExportSettings exportSettings)
	{
		CommandosFileIO.writeSec(sec, file, exportSettings);
	}
	
	/**
	 * The point's sectors are copied before deletePoint runs, as each sector leaves that list when
	 * it is deleted, and the copy is then used to delete those sectors. Their polygons and the
	 * anchor are removed from the view first, then the point and sectors are removed from the model.
	 */
	public void deleteAnchor(Anchor anchor)
	{
		Point point = anchor.getPoint();
		List<Sector> sectors = new ArrayList<Sector>(point.getSectors());
		List<Node> nodes = new ArrayList<Node>();
		for(Sector s: sectors)
			nodes.add(s.getPolygon());
		nodes.add(anchor);
		controller.deleteNodes(nodes);
		sec.deletePoint(point);
		sec.deleteSectors(sectors);
	}
	
	/**
	 * The polygon and every 3D shape leave the view before the sector leaves the model.
	 */
	public void deleteSector(Sector sector)
	{
		controller.deleteNode(sector.getPolygon());
		for(Shape shape: sector.getShape3d())
			controller.deleteNode(shape);
		sec.deleteSector(sector);
	}
	
	public void editSector(Sector sector)
	{
		controller.editSector(sector);
	}
	
	public void editSectorArea(Sector sector, double screenX, double screenY)
	{
		controller.editSectorArea(sector, screenX, screenY);
	}

	public void showNormalSectors(boolean selected)
	{
		showNormalSectors=selected;
		for (Sector s: sec.getSectors())
			s.getPolygon().setVisible(selected);
	}
	
	


	public void showBridgeSectors(boolean selected)
	{
		showBridgeSectors=selected;
		for (Sector s: sec.getBridgeSectors())
			s.getPolygon().setVisible(selected);
	}


	/**
	 * The flag is stored before the loops, then each normal and bridge sector rebuilds its 3D
	 * shapes.
	 */
	public void showSectors3d(boolean selected)
	{
		showSectors3d=selected;
		for (Sector s: sec.getSectors())
			s.updateShape3d();
		for (Sector s: sec.getBridgeSectors())
			s.updateShape3d();
	}
	
	public boolean isShowSectors3d()
	{
		return showSectors3d;
	}
	
	public boolean isShowNormalSectors()
	{
		return showNormalSectors;
	}
	
	public boolean isShowBridgeSectors()
	{
		return showBridgeSectors;
	}

	public void updateSector(Sector sector)
	{
		sec.updateSector(sector);
	}
	
	/**
	 * The flag is stored first, then each normal and bridge sector recolours its polygon.
	 */
	public void showAreas(boolean selected)
	{
		showAreas=selected;
		for (Sector s: sec.getSectors())
			s.updatePolygonColor();
		for (Sector s: sec.getBridgeSectors())
			s.updatePolygonColor();
	}
	
	public boolean isShowAreas()
	{
		return showAreas;
	}
	
	public List<Area> getAreas()
	{
		return sec.getAreas();
	}
	
	public void updateArea(Area area)
	{
		sec.updateArea(area);
	}

	public void deleteArea(Area area)
	{
		sec.deleteArea(area);
	}
	
	public void updateShape3d(ObservableList<Shape> shape3d)
	{
		controller.updateShape3d(shape3d);
	}
	
	public void clearShape3d(ObservableList<Shape> shape3d)
	{
		controller.clearShape3d(shape3d);
	}
	
	/**
	 * Only normal sectors are searched. A sector counts as a neighbour when exactly two of the
	 * given sector's points are among its points. One shared corner gives a count of 1 and is
	 * skipped, a shared edge gives 2 and is kept, and three shared points give 3 and are also
	 * skipped.
	 */
	public List<Sector> getNeighbors(Sector sector)
	{
		List<Sector> neighbors = new ArrayList<Sector>();
		List<Point> points = sector.getPoints();
		for(Sector s: sec.getSectors())
		{
			if (s==sector)
				continue;
			int counter = 0;
			for(Point p: points)
			{
				if (s.getPoints().contains(p))
					counter++;
			}
			if (counter==2)
				neighbors.add(s);
		}
		return neighbors;
	}
	
	public List<Edge> getEdges()
	{
		return sec.getEdges();
	}
	
	public List<Edge> createEdges()
	{
		return Utils.createEdges(sec);
	}
	
	public void editPoint(Point point)
	{
		controller.editPoint(point);
	}
	
	/**
	 * Utils builds sectors from the current model; each one is added to the model and its polygon
	 * is returned for the view to show.
	 */
	public List<Polygon> createSectors()
	{
		List<Polygon> polygons = new ArrayList<Polygon>();
		List<Sector> sectors = Utils.createSectors(sec, this);
		for(Sector s: sectors)
		{
			sec.addSector(s);
			polygons.add(s.getPolygon());
		}
		return polygons;
	}
	
	/**
	 * Every sector that uses the point is tested. Each non-convex one is marked and raises its own
	 * alert, so two bad sectors give two alerts.
	 */
	public void checkValidity(Point point)
	{
		for (Sector sector: point.getSectors())
		{
			if(!SectorUtils.isConvex(sector))
			{
				sector.problemDetected();
				controller.showAlert("Invalid sector!", "Sector is not convex!");
			}
		}
	}

}
