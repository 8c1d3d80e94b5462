/*
 * Models one convex map sector as a clickable JavaFX polygon, with optional raised 3D outline
 * shapes, a terrain type, flags, a height and the slope coefficients kx, ky and bz that toString
 * writes out. The loading constructor validates the point list, links the sector to its points and
 * draws it. The Service-only constructor starts empty, so points are added with addPoint and
 * finalizeSector runs later. Mouse clicks edit, restyle, delete or re-area the sector, using
 * static last-used values shared by every sector, and each change is pushed back through Service,
 * which owns the global edge list and the 3D shape layer.
 */
package formats;

import application.SectorUtils;
import application.Service;
import application.exceptions.InvalidSectorException;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Shape;

public class Sector {
	/**
	 * Prints up to six fractional digits with an English decimal point and drops the fraction for
	 * whole numbers, e.g. 2.5f gives "2.5" and 3 gives "3".
	 */
	private final static DecimalFormat df;

	static {
		df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		df.setMaximumFractionDigits(6);
	}

	/**
	 * Fills used when areas are hidden; each is 35% opaque.
	 */
	private final static Color
			COLOR_LAND = new Color(0, 1, 0, .35),
			COLOR_WATER = new Color(0, 0, 1, .35),
			COLOR_SNOW = new Color(1, 1, 1, .35),
			COLOR_DEEP_WATER = new Color(0, 0, .5, .35),
			COLOR_OTHER = new Color(1, 0, .5, .35),
			COLOR_FENCE = new Color(1, 1, 0, .35),
			COLOR_BLOCKED = new Color(1, 0, 0, .35);

	/**
	 * Static state shared by every sector: the values most recently applied, reused by Ctrl-click,
	 * Alt-click, middle-click and the Service-only constructor.
	 */
	private static Area lastArea = null;

	public enum Type {
		/**
		 * Each int value matches the numeric code accepted by the loading constructor and printed
		 * by toString.
		 */
		LAND(0), WATER(1), SNOW(2), DEEP_WATER(3), CONVEYOR(4), UNDEFINED(5);

		private final int value;

		private Type(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private static Type lastType = Type.LAND;
	/**
	 * Starts at 384, the flags value for which updatePolygonColor colors by terrain type.
	 */
	private static int lastFlags = 384;
	private static int lastHeight = 0;

	private Area area;
	private Service service;
	private Type type;
	private Flags flags;
	private float kx, ky, bz;
	private int height, offset;
	private List<Point> points;
	private List<Edge> edges;
	private Polygon polygon;
	private ObservableList<Shape> shape3d;

	/**
	 * Any type code outside 0 to 4 becomes UNDEFINED. If validation fails, the message is printed
	 * and the sector still exists, but it is not linked to its points and its polygon has no
	 * vertices.
	 */
	public Sector(Service service, float kx, float ky, float bz, int type, int height, int offset,
							 int flags, List<Point> points) {
		this.service = service;
		this.kx = kx;
		this.ky = ky;
		this.bz = bz;
		this.height = height;
		this.offset = offset;
		this.points = points;
		switch (type) {
			case 0:
				this.type = Type.LAND;
				break;
			case 1:
				this.type = Type.WATER;
				break;
			case 2:
				this.type = Type.SNOW;
				break;
			case 3:
				this.type = Type.DEEP_WATER;
				break;
			case 4:
				this.type = Type.CONVEYOR;
				break;
			default:
				this.type = Type.UNDEFINED;
		}
		this.flags = new Flags(flags);
		initPolygon();
		try {
			finalizeSector();
		} catch (InvalidSectorException e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Builds one edge per pair of consecutive points, wrapping the last back to the first (3
	 * points give 0-1, 1-2, 2-0). An edge already in the Service list, matched by equals, is
	 * reused and this sector is recorded as its sector2, so a shared border becomes a single Edge
	 * linking both sectors.
	 */
	public void calculateEdges() {
		List<Edge> globalEdges = service.getEdges();
		edges = new ArrayList<Edge>(points.size());
		for (int i = 0; i < points.size(); i++) {
			Edge e = new Edge(points.get(i), points.get((i + 1) % points.size()), this);
			int index = globalEdges.indexOf(e);
			if (index == -1) {
				globalEdges.add(e);
				edges.add(e);
			} else {
				globalEdges.get(index).sector2 = this;
				edges.add(globalEdges.get(index));
			}
		}
	}

	/**
	 * Takes the last-used type and flags. The polygon has no vertices until finalizeSector runs.
	 */
	public Sector(Service service) {
		this.service = service;
		points = new ArrayList<Point>();
		type = lastType;
		flags = new Flags(lastFlags);
		initPolygon();
	}

	/**
	 * With areas shown, left-click opens area editing, Ctrl+left-click applies the last area and
	 * right-click clears the area. Otherwise Alt+left-click copies the last type and flags,
	 * left-click opens the sector editor, right-click deletes and middle-click applies the last
	 * height. Shift+left-click does nothing in that mode.
	 */
	private void initPolygon() {
		polygon = new Polygon();
		shape3d = FXCollections.observableList(new ArrayList<Shape>());

		updatePolygonColor();
		polygon.setStroke(Color.BLACK);
		polygon.addEventHandler(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				if (service.isShowAreas()) {
					if (event.getButton() == MouseButton.PRIMARY && !event.isControlDown()) {
						service.editSectorArea(getSector(), event.getScreenX() - 65, event.getScreenY() - 38);
					} else if (event.getButton() == MouseButton.PRIMARY && event.isControlDown()) {
						if (lastArea != null) {
							setNewArea(lastArea);
						}
					} else if (event.getButton() == MouseButton.SECONDARY) {
						removeArea();
					}
				} else {
					if (event.getButton() == MouseButton.PRIMARY && !event.isShiftDown()) {
						if (event.isAltDown()) {
							Sector s = getSector();
							s.setType(lastType);
							// setFlags may recompute ramp coefficients and notifies Service, so
							// color and vertices are refreshed after it.
							s.setFlags(new Flags(lastFlags));
							s.updatePolygonColor();
							s.updatePolygon();
						} else {
							service.editSector(getSector());
						}
					} else if (event.getButton() == MouseButton.SECONDARY) {
						deleteSector();
					} else if (event.getButton() == MouseButton.MIDDLE) {
						setHeight(lastHeight);
						updateShape3d();
					}
				}
			}
		});
	}

	/**
	 * Setting height 0 before redrawing leaves no raised 3D shapes behind once Service drops the
	 * sector.
	 */
	protected void deleteSector() {
		removeArea();
		setHeight(0);
		updateShape3d();
		service.deleteSector(getSector());
	}

	protected void removeArea() {
		if (area != null) {
			area.removeSector(this);
			area = null;
			updatePolygonColor();
		}
	}

	/**
	 * Gives the anonymous click handler the outer instance, since "this" there is the handler.
	 */
	private Sector getSector() {
		return this;
	}

	/**
	 * A point already in the list is ignored, so no vertex repeats.
	 */
	public void addPoint(Point point) {
		if (points.contains(point)) {
			return;
		}
		points.add(point);
	}

	/**
	 * Needs at least three points and a convex shape. A counter-clockwise list is reversed in
	 * place, so the stored order ends up clockwise.
	 */
	public void checkValidity() throws InvalidSectorException {
		if (points.size() < 3) {
			throw new InvalidSectorException("Cannot create sector: sector has less than 3 points!");
		}
		if (!SectorUtils.isConvex(this)) {
			throw new InvalidSectorException("Cannot create sector: sector is not convex!");
		}
		if (!SectorUtils.isClockwise(this)) {
			Collections.reverse(points);
		}
	}

	/**
	 * Validation runs first, so a rejected sector is never linked to its points or given vertices.
	 */
	public void finalizeSector() throws InvalidSectorException {
		checkValidity();
		for (Point point : points) {
			point.addSector(this);
		}
		updatePolygon();
	}

	public void updatePolygonColor() {
		if (service.isShowAreas()) {
			if (area == null) {
				polygon.setFill(Color.WHITE);
			} else {
				polygon.setFill(area.getColor());
			}
		} else {
			// Matches the exact flags value: 4 and 260 give the fence fill, 276 the blocked fill,
			// 384 a fill by terrain type, and any other value the catch-all fill.
			switch (flags.getValue()) {
				case 4:
				case 260:
					polygon.setFill(COLOR_FENCE);
					break;
				case 276:
					polygon.setFill(COLOR_BLOCKED);
					break;
				case 384:
					switch (type) {
						case LAND:
							polygon.setFill(COLOR_LAND);
							break;
						case WATER:
							polygon.setFill(COLOR_WATER);
							break;
						case SNOW:
							polygon.setFill(COLOR_SNOW);
							break;
						case DEEP_WATER:
							polygon.setFill(COLOR_DEEP_WATER);
							break;
						default:
							polygon.setFill(COLOR_OTHER);
							break;
					}
					break;
				default:
					polygon.setFill(COLOR_OTHER);
					break;
			}
		}
	}

	/**
	 * Rebuilds the vertices and then the 3D shapes, which are drawn from the same coordinates.
	 */
	public void updatePolygon() {
		polygon.getPoints().clear();
		for (Point point : points) {
			polygon.getPoints().addAll(point.getPoint());
		}
		updateShape3d();
	}

	/**
	 * Clears the previous shapes from the Service layer first and draws new ones only when the 3D
	 * view is on and height is nonzero. Each vertex gets a blue line up to a top polygon raised by
	 * height/1.3 pixels; height 13 raises it 10 pixels.
	 */
	public void updateShape3d() {
		service.clearShape3d(shape3d);
		shape3d.clear();
		if (service.isShowSectors3d() && height != 0) {
			Polygon polyTop = new Polygon();
			polyTop.setMouseTransparent(true);
			polyTop.setFill(polygon.getFill());
			polyTop.setStroke(Color.RED);

			for (Point point : points) {
				Double[] p = point.getPoint();
				Line line = new Line();
				line.setStroke(Color.BLUE);
				line.setStartX(p[0]);
				line.setStartY(p[1]);
				// The line start is set before this shift, so each line runs from the base vertex
				// to the raised one.
				p[1] -= height / 1.3;
				polyTop.getPoints().addAll(p);
				line.setEndX(p[0]);
				line.setEndY(p[1]);
				shape3d.add(line);
			}
			shape3d.add(polyTop);
			service.updateShape3d(shape3d);
		}
	}

	public ObservableList<Shape> getShape3d() {
		return shape3d;
	}

	public Polygon getPolygon() {
		return polygon;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
		Sector.lastType = type;
	}

	public Flags getFlags() {
		return flags;
	}

	/**
	 * Treats the sector as a quad: n[j] is the neighbor sharing the side from point j to point
	 * j+1. Opposite sides 0 and 2 are compared first and then 1 and 3; if both pairs are level,
	 * the sector is no ramp. For example, heights {0, 5, 20, 5} make n[0] the low side and n[2]
	 * the top, giving height 0 and offset 20.
	 */
	private void calcRamp() {
		List<Sector> neighbors = service.getNeighbors(this);
		if (neighbors.size() != 4) {
			flags.setRamp(false);
			return;
		}
		Sector[] n = new Sector[4];

		for (int i = 0; i < 4; i++) {
			Sector s = neighbors.get(i);
			for (int j = 0; j < 4; j++) {
				if (s.getPoints().contains(points.get(j)) && s.getPoints().contains(points.get((j + 1) % 4))) {
					n[j] = s;
				}
			}
		}

		// calc kx and ky
		Sector secLow, secTop;
		int[] height = new int[4];
		for (int i = 0; i < 4; i++) {
			height[i] = n[i].getHeight();
		}
		if (height[0] != height[2]) {
			if (height[0] < height[2]) {
				secLow = n[0];
				secTop = n[2];
			} else {
				secLow = n[2];
				secTop = n[0];
			}
		} else if (height[1] == height[3]) {
			flags.setRamp(false);
			return;
		} else {
			if (height[1] < height[3]) {
				secLow = n[1];
				secTop = n[3];
			} else {
				secLow = n[3];
				secTop = n[1];
			}
		}

		setHeight(secLow.getHeight());
		setOffset(secTop.getHeight() - secLow.getHeight());

		Point point0, point1, point2;
		point0 = point1 = point2 = null;
		// point0 and point1 are the first two vertices shared with the lower neighbor, and point2
		// is the first vertex shared with the upper one.
		for (Point p : getPoints()) {
			if (secLow.getPoints().contains(p)) {
				if (point0 == null) {
					point0 = p;
				} else if (point1 == null) {
					point1 = p;
				}
			}
			if (secTop.getPoints().contains(p) && point2 == null) {
				point2 = p;
			}
		}
		double temp1, temp2, x1, y1, z1, z2, kx, ky, bz;
		temp1 = point0.x.get() - point1.x.get();
		temp2 = point1.y.get() - point0.y.get();
		// A zero difference becomes 0.0001 so the divisions for x1 and y1 stay finite.
		if (temp1 == 0)
			temp1 = 0.0001;
		if (temp2 == 0)
			temp2 = 0.0001;
		x1 = temp2 / temp1;
		y1 = temp1 / temp2;
		z1 = (point0.x.get() + point0.y.get() * y1) * (-1);
		z2 = (point0.x.get() * x1 + point0.y.get()) * (-1);

		// bz is chosen so that kx*x + ky*y + bz equals height + offset at point2.
		kx = getOffset() / (point2.x.get() + point2.y.get() * y1 + z1);
		ky = getOffset() / (point2.x.get() * x1 + point2.y.get() + z2);
		bz = (point2.x.get() * kx + point2.y.get() * ky - getOffset()) * (-1) + getHeight();
		setKx((float) kx);
		setKy((float) ky / 1.5557f);
		setBz((float) bz);
	}

	/**
	 * Ramp flags recompute the slope from the neighbors; any other flags make the sector flat,
	 * with kx and ky at 0 and bz equal to height. Only non-ramp flags are remembered as lastFlags.
	 * Visibility follows the Service toggle for bridge or normal sectors.
	 */
	public void setFlags(Flags flags) {
		this.flags = flags;
		if (flags.isRamp()) {
			calcRamp();
		} else {
			kx = 0;
			ky = 0;
			bz = height;
			lastFlags = flags.getValue();
		}
		if (flags.isBridge()) {
			polygon.setVisible(service.isShowBridgeSectors());
		} else {
			polygon.setVisible(service.isShowNormalSectors());
		}
		service.updateSector(this);
	}

	public float getKx() {
		return kx;
	}

	public void setKx(float kx) {
		this.kx = kx;
	}

	public float getKy() {
		return ky;
	}

	public void setKy(float ky) {
		this.ky = ky;
	}

	public float getBz() {
		return bz;
	}

	public void setBz(float bz) {
		this.bz = bz;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Resets bz to the flat height. calcRamp calls this before it computes bz, so the ramp value
	 * is not overwritten.
	 */
	public void setHeight(int height) {
		this.height = height;
		setBz(height);
		Sector.lastHeight = height;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public List<Point> getVertices() {
		return points;
	}

	public void setVertices(List<Point> vertices) {
		this.points = vertices;
	}

	@Override
	public String toString() {
		// Writes point count, kx, ky, bz, type code, height, offset and flags, e.g. "4 0 0 10 0 10
		// 0 384".
		return String.format("%d %s %s %s %d %s %s %d", points.size(), df.format(kx), df.format(ky),
				df.format(bz), type.getValue(), df.format(height), df.format(offset), flags.getValue());
	}

	/**
	 * Raises bz and height by offsetHeight and leaves the slope and offset unchanged; offsetHeight
	 * 5 turns bz 10 and height 10 into 15 and 15.
	 */
	public String toString(int offsetHeight) {
		return String.format("%d %s %s %s %d %s %s %d", points.size(), df.format(kx), df.format(ky),
				df.format(bz + offsetHeight), type.getValue(), df.format(height + offsetHeight), df.format(offset),
				flags.getValue());
	}

	public List<Point> getPoints() {
		return points;
	}

	public void setArea(Area area) {
		this.area = area;
	}

	public Area getArea() {
		return area;
	}

	/**
	 * Records newArea as the last area even when it is unchanged. newArea must be non-null,
	 * because addSector is called on it.
	 */
	public void setNewArea(Area newArea) {
		Sector.lastArea = newArea;

		if (area == newArea) {
			return;
		}
		if (area != null) {
			area.removeSector(this);
		}
		area = newArea;
		area.addSector(this);
		updatePolygonColor();
	}

	public boolean containsPoint(Point point) {
		return points.contains(point);
	}

	/**
	 * The next updatePolygonColor call replaces this fill.
	 */
	public void problemDetected() {
		polygon.setFill(COLOR_OTHER);
	}
}
