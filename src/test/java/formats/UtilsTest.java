/*
 * Tests the autofill, which fills the placed points with new triangle sectors. Helpers place
 * points, run createSectors, and collect only the sectors that run appended. Each result is
 * checked by its shoelace area. The cases are a bare square, a square with a centre point, a
 * square already made into a sector, and points in a line.
 */
package formats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import application.FxTest;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Autofill (beta), through the running program's MainController.createSectors.
 */
public class UtilsTest extends FxTest {

	/**
	 * Takes the values as x, y pairs; an odd trailing value is dropped by the integer division.
	 */
	private Point[] points(double... xy) throws Exception {
		return fx(() -> {
			Point[] points = new Point[xy.length / 2];
			for (int i = 0; i < points.length; i++) {
				points[i] = service.createNewPoint(xy[2 * i], xy[2 * i + 1]);
			}
			return points;
		});
	}

	private List<Sector> autofill() throws Exception {
		int before = service.getSectors().size();
		fx(() -> { controller.createSectors(); return null; });
		// Only sectors appended after the count taken before the run are returned, copied so that
		// later runs leave the list unchanged.
		return List.copyOf(service.getSectors().subList(before, service.getSectors().size()));
	}

	/**
	 * Shoelace formula: half the absolute sum of cross products of consecutive points. Half of a
	 * 100 by 100 square gives 5000.
	 */
	private static double area(Sector sector) {
		List<Point> p = sector.getPoints();
		double sum = 0;
		for (int i = 0; i < p.size(); i++) {
			Point a = p.get(i), b = p.get((i + 1) % p.size());
			sum += a.x.get() * b.y.get() - b.x.get() * a.y.get();
		}
		return Math.abs(sum) / 2;
	}

	@Test
	public void autofillCoversASquareWithTwoTriangles() throws Exception {
		Point[] corners = points(0, 0, 100, 0, 100, 100, 0, 100);
		List<Sector> sectors = autofill();
		assertEquals(2, sectors.size());
		for (Sector sector : sectors) {
			assertEquals(3, sector.getPoints().size());
			// Every autofilled sector gets flags 384, the land type and height 0.
			assertEquals(384, sector.getFlags().getValue());
			assertEquals(Sector.Type.LAND, sector.getType());
			assertEquals(0, sector.getHeight());
			assertEquals(5000, area(sector), 1e-6);
			assertTrue(sector.getPolygon().getParent() != null, "drawn on the map");
		}
		// Four sides with one sector each, and one diagonal shared by both.
		List<Edge> edges = service.getEdges();
		assertEquals(5, edges.size());
		// Only the diagonal has a sector on both sides.
		long shared = edges.stream().filter(e -> e.sector1 != null && e.sector2 != null).count();
		assertEquals(1, shared);
		assertTrue(edges.stream().allMatch(e -> e.sector1 != null));
		assertTrue(corners[0].getSectors().size() >= 1);
	}

	@Test
	public void aCentrePointMakesFourTrianglesAndASecondRunAddsNothing() throws Exception {
		points(0, 0, 100, 0, 100, 100, 0, 100, 50, 50);
		List<Sector> sectors = autofill();
		assertEquals(4, sectors.size());
		for (Sector sector : sectors) {
			// The centre point at (50, 50) splits the square of area 10000 into four triangles of
			// 2500 each.
			assertEquals(2500, area(sector), 1e-6);
		}
		// Every point is already covered, so a second run adds nothing.
		assertTrue(autofill().isEmpty());
	}

	@Test
	public void existingSectorsAreNotCoveredAgain() throws Exception {
		Point[] p = points(0, 0, 100, 0, 100, 100, 0, 100, 200, 50);
		Sector square = fx(() -> {
			// The first four points become a square sector by hand, and only the fifth point at
			// (200, 50) lies outside it.
			service.startSectorCreation();
			for (int i = 0; i < 4; i++) {
				service.addPointToSector(p[i]);
			}
			service.finishSectorCreation();
			return service.getSectors().get(0);
		});
		List<Sector> sectors = autofill();
		assertEquals(1, sectors.size());
		Sector triangle = sectors.get(0);
		assertTrue(triangle.getPoints().containsAll(List.of(p[1], p[2], p[4])));
		// The lookup uses indexOf with a new Edge, so it relies on edges being equal by their
		// endpoints. The square existed first, so it holds sector1 and the triangle holds sector2.
		Edge side = service.getEdges().get(service.getEdges().indexOf(new Edge(p[1], p[2])));
		assertSame(square, side.sector1);
		assertSame(triangle, side.sector2);
		// An edge is the same edge, with the same hash, from either end.
		assertEquals(new Edge(p[2], p[4]).hashCode(), new Edge(p[4], p[2]).hashCode());
	}

	@Test
	public void pointsOnALineMakeNoSector() throws Exception {
		points(0, 0, 50, 0, 100, 0);
		assertTrue(autofill().isEmpty());
		// A point just off the line of the other two is no triangle either, nor is any edge
		// through a point.
		points(50, 0.0001);
		assertTrue(autofill().isEmpty());
		// No 100-long edge from (0, 0) to (100, 0) is made through the middle point.
		assertFalse(service.getEdges().stream().anyMatch(e -> e.getLength() == 100));
	}
}
