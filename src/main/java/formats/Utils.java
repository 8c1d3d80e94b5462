package formats;

import application.Service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the edges and the triangular sectors with which Autofill covers the area spanned by the
 * points of a SEC.
 */
public class Utils {

    /**
     * Distance in pixels below which a point counts as lying on a line, so nearly collinear points
     * make no triangle.
     */
    private static final double EPSILON = 1e-3;

    /**
     * Registers the edges of the existing sectors, then, shortest first, joins two points wherever
     * the new edge is not listed yet, crosses no listed edge, passes through no other point and
     * does not run through an existing sector.
     */
    public static List<Edge> createEdges(SEC sec) {
        List<Edge> edges = sec.getEdges();
        // Registered anew each time, as calculateEdges makes a sector the second owner of an edge
        // that is already listed.
        edges.clear();
        for (Sector sector : sec.getSectors()) {
            sector.calculateEdges();
        }
        List<Point> points = sec.getPoints();
        List<Edge> candidates = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            for (int j = i + 1; j < points.size(); j++) {
                Edge edge = new Edge(points.get(i), points.get(j));
                // Two points at the same spot give no edge.
                if (edge.getLength() > 0) {
                    candidates.add(edge);
                }
            }
        }
        // Shortest first, so wherever two joins would cross, the shorter one is kept.
        candidates.sort(Comparator.comparingDouble(Edge::getLength));
        for (Edge candidate : candidates) {
            if (isFree(candidate, sec, edges)) {
                edges.add(candidate);
            }
        }
        return edges;
    }

    /**
     * Each triangle of three joined points that has an area, holds no other point and lies in no
     * existing sector becomes a new standard land sector; the new sectors are returned, not added.
     */
    public static List<Sector> createSectors(SEC sec, Service service) {
        List<Edge> edges = createEdges(sec);
        // Identity maps keep two distinct points at the same spot apart, whatever Point.equals
        // does.
        Map<Point, Set<Point>> joined = new IdentityHashMap<>();
        Map<Point, Integer> index = new IdentityHashMap<>();
        for (Edge edge : edges) {
            joined.computeIfAbsent(edge.point1, p -> Collections.newSetFromMap(new IdentityHashMap<>())).add(edge.point2);
            joined.computeIfAbsent(edge.point2, p -> Collections.newSetFromMap(new IdentityHashMap<>())).add(edge.point1);
            // Numbers each point in the order it first appears among the edges. The triangle test
            // below relies on this order.
            index.putIfAbsent(edge.point1, index.size());
            index.putIfAbsent(edge.point2, index.size());
        }
        List<List<Point>> triangles = new ArrayList<>();
        for (Edge edge : edges) {
            Point a = edge.point1, b = edge.point2;
            // Never null, since a is an endpoint of a listed edge.
            for (Point c : joined.get(a)) {
                // Each triangle is taken once: from its edge between the two points indexed first.
                if (index.get(c) > Math.max(index.get(a), index.get(b)) && joined.get(b).contains(c)
                        && isNewTriangle(sec, a, b, c)) {
                    triangles.add(new ArrayList<>(Arrays.asList(a, b, c)));
                }
            }
        }
        // Joins that bound no sector are dropped, so each edge's first sector is the one that
        // registers it.
        edges.removeIf(edge -> edge.sector1 == null);
        List<Sector> sectors = new ArrayList<>();
        for (List<Point> triangle : triangles) {
            Sector sector = new Sector(service, 0, 0, 0, Sector.Type.LAND.getValue(), 0, 0,
                    Flags.FLAG128 | Flags.FLAG256, triangle);
            sector.calculateEdges();
            sectors.add(sector);
        }
        return sectors;
    }

    private static boolean isFree(Edge edge, SEC sec, List<Edge> edges) {
        // The longest edges, listed last, are the likeliest to cross.
        for (int i = edges.size() - 1; i >= 0; i--) {
            Edge listed = edges.get(i);
            if (listed.equals(edge) || crosses(edge, listed)) {
                return false;
            }
        }
        for (Point point : sec.getPoints()) {
            if (isBetween(edge.point1, edge.point2, point)) {
                return false;
            }
        }
        // An edge whose midpoint lies in a sector runs through it. For example, the diagonal of
        // the square from (0,0) to (100,100) has its midpoint (50,50) inside that square.
        double x = (edge.point1.x.get() + edge.point2.x.get()) / 2;
        double y = (edge.point1.y.get() + edge.point2.y.get()) / 2;
        return !inSector(sec, x, y);
    }

    private static boolean isNewTriangle(SEC sec, Point a, Point b, Point c) {
        // Three points on one line enclose no area.
        if (side(a, b, c.x.get(), c.y.get()) == 0) {
            return false;
        }
        List<Point> triangle = Arrays.asList(a, b, c);
        for (Point point : sec.getPoints()) {
            // The inside test is strict, so a, b and c, which lie on the triangle's own sides,
            // never count.
            if (inside(triangle, point.x.get(), point.y.get())) {
                return false;
            }
        }
        // The centroid lies in an existing sector when the triangle covers part of it.
        return !inSector(sec, (a.x.get() + b.x.get() + c.x.get()) / 3, (a.y.get() + b.y.get() + c.y.get()) / 3);
    }

    private static boolean inSector(SEC sec, double x, double y) {
        for (Sector sector : sec.getSectors()) {
            if (inside(sector.getPoints(), x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether two edges cross or overlap; edges that only share an endpoint do not.
     */
    private static boolean crosses(Edge e, Edge f) {
        // Edges whose bounding boxes lie apart can neither cross nor touch.
        if (Math.max(e.point1.x.get(), e.point2.x.get()) < Math.min(f.point1.x.get(), f.point2.x.get()) - EPSILON
                || Math.max(f.point1.x.get(), f.point2.x.get()) < Math.min(e.point1.x.get(), e.point2.x.get()) - EPSILON
                || Math.max(e.point1.y.get(), e.point2.y.get()) < Math.min(f.point1.y.get(), f.point2.y.get()) - EPSILON
                || Math.max(f.point1.y.get(), f.point2.y.get()) < Math.min(e.point1.y.get(), e.point2.y.get()) - EPSILON) {
            return false;
        }
        // This is a proper crossing: each edge has its two ends on opposite sides of the other
        // edge.
        if (side(e.point1, e.point2, f.point1.x.get(), f.point1.y.get()) * side(e.point1, e.point2, f.point2.x.get(), f.point2.y.get()) < 0
                && side(f.point1, f.point2, e.point1.x.get(), e.point1.y.get()) * side(f.point1, f.point2, e.point2.x.get(), e.point2.y.get()) < 0) {
            return true;
        }
        // Catches a T-junction or a collinear overlap, where an end lies within the other edge.
        // isBetween never counts a shared endpoint.
        return isBetween(e.point1, e.point2, f.point1) || isBetween(e.point1, e.point2, f.point2)
                || isBetween(f.point1, f.point2, e.point1) || isBetween(f.point1, f.point2, e.point2);
    }

    /**
     * Whether the point lies on the segment from a to b, between its ends.
     */
    private static boolean isBetween(Point a, Point b, Point point) {
        // An endpoint itself, or a point off the line, is not between the ends.
        if (point == a || point == b || side(a, b, point.x.get(), point.y.get()) != 0) {
            return false;
        }
        double dx = b.x.get() - a.x.get(), dy = b.y.get() - a.y.get();
        // t is the projection onto a to b scaled by its squared length. With a=(0,0), b=(10,0) and
        // point (5,0), t is 50 against a bound of 100.
        double t = (point.x.get() - a.x.get()) * dx + (point.y.get() - a.y.get()) * dy;
        return t > 0 && t < dx * dx + dy * dy;
    }

    /**
     * Whether (x, y) lies strictly inside the convex polygon, whichever way round it runs.
     */
    private static boolean inside(List<Point> polygon, double x, double y) {
        int n = polygon.size();
        // Starting from the closing side means both winding directions are handled. Every side
        // must then agree, and 0 on any side rejects the point.
        int first = side(polygon.get(n - 1), polygon.get(0), x, y);
        for (int i = 0; i + 1 < n; i++) {
            if (side(polygon.get(i), polygon.get(i + 1), x, y) != first) {
                return false;
            }
        }
        return first != 0;
    }

    /**
     * The side of the line from a to b on which (x, y) lies: 1, -1, or 0 within EPSILON of it.
     */
    private static int side(Point a, Point b, double x, double y) {
        double dx = b.x.get() - a.x.get(), dy = b.y.get() - a.y.get();
        // The cross product divided by the length gives the signed distance. With a=(0,0),
        // b=(10,0) and (5,2), it is (10·2 − 0)/10 = 2, giving 1. If a and b coincide the result is
        // NaN, which fails both tests and yields 0.
        double distance = (dx * (y - a.y.get()) - dy * (x - a.x.get())) / Math.hypot(dx, dy);
        return distance > EPSILON ? 1 : distance < -EPSILON ? -1 : 0;
    }
}
