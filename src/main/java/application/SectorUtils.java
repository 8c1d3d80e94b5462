/*
 * Provides geometric tests on a sector's ordered point list. isConvex checks that the cross
 * products at consecutive vertices all share one sign, and isClockwise reads the turn direction at
 * an extreme vertex that findLR picks.
 */
package application;

import formats.Point;
import formats.Sector;

import java.util.List;

public class SectorUtils {
	public static boolean isConvex(Sector sector) {
		List<Point> points = sector.getPoints();
		// Lists of zero to three points are reported convex without any check.
		if(points.size() < 4) {
			return true;
		}
		boolean sign = false;
		int n = points.size();
		for (int i = 0; i < n; i++)
		{
			double dx1 = points.get((i + 2) % n).x.doubleValue() - points.get((i + 1) % n).x.doubleValue();
			double dy1 = points.get((i + 2) % n).y.doubleValue() - points.get((i + 1) % n).y.doubleValue();
			double dx2 = points.get(i).x.doubleValue() - points.get((i + 1) % n).x.doubleValue();
			double dy2 = points.get(i).y.doubleValue() - points.get((i + 1) % n).y.doubleValue();
			// Z part of the cross product of the two edges meeting at vertex i+1. Every vertex
			// must match the sign of the first one, and a zero, from collinear points, counts as
			// non-positive.
			double zcrossproduct = dx1 * dy2 - dy1 * dx2;
			if (i == 0) {
				sign = zcrossproduct > 0;
			} else if (sign != (zcrossproduct > 0)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isClockwise(Sector sector) {
		List<Point> points = sector.getPoints();
		int n = points.size();
		// Picks the vertex with the smallest y, taking the largest x on ties; at such an extreme
		// vertex of a simple polygon, the local turn gives the whole polygon's winding.
		int m = findLR(points);
		int m1 = ( m + (n - 1) ) % n;
		double ax = points.get(m1).x.get();
		double ay = points.get(m1).y.get();
		double bx = points.get(m).x.get();
		double by = points.get(m).y.get();
		double cx = points.get((m + 1) % n).x.get();
		double cy = points.get((m + 1) % n).y.get();
		// Twice the signed area of the triangle (previous, m, next). E.g. (0,0), (1,0), (1,1)
		// gives 1, which is a clockwise turn on a screen where y points down. Zero also counts as
		// clockwise.
		double area2 = ax * by - ay * bx + ay * cx - ax * cy + bx * cy - cx * by;
		if (area2 < 0) {
			return false;
		}
		else {
			return true;
		}
	}
	
	private static int findLR(List<Point> points) {
		int m = 0;
		double minX = points.get(0).x.get();
		double minY = points.get(0).y.get();
		int i = 0;
		for(Point p : points) {
			// Starts from point 0 and replaces the pick only on a strictly smaller y, or an equal
			// y with a larger x.
			if ((p.y.get() < minY) || (p.y.get() == minY && p.x.get() > minX)) {
				m = i;
				minX = p.x.get();
				minY = p.y.get();
			}
			i++;
		}
		return m;
	}
}
