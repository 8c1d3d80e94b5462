/*
 * Represents a segment between two shared Point objects, with up to two adjoining sectors;
 * endpoints are stored in a fixed coordinate order so that edges built from the same two points in
 * either order compare and hash alike.
 */
package formats;

import java.util.Objects;

public class Edge {

    public final Point point1, point2;
    /**
     * sector1 is set by the constructor; sector2 starts null and only changes through direct
     * assignment.
     */
    public Sector sector1, sector2;
    /**
     * Cached Euclidean length, where 0.0 means not yet computed.
     */
    private double length;

    /**
     * Endpoints are ordered so the one with the smaller x comes first; when both x are equal, a
     * smaller y also swaps, so equal and mirrored endpoint pairs land in the same order.
     */
    public Edge(Point point1, Point point2, Sector sector1) {
        if (point2.x.get() < point1.x.get()) {
            this.point2 = point1;
            this.point1 = point2;
        } else if (point2.x.get() == point1.x.get() && point2.y.get() < point1.y.get()) {
            this.point2 = point1;
            this.point1 = point2;
        } else {
            this.point1 = point1;
            this.point2 = point2;
        }
        this.sector1 = sector1;
    }

    public Edge(Point point1, Point point2) {
        this(point1, point2, null);
    }

    /**
     * True when the edges share at least one endpoint object, compared by reference rather than by
     * Point.equals; an edge counts as its own neighbor.
     */
    public boolean neighborOf(Edge that) {
        if (point1 != that.point1 && point2 != that.point2 && point1 != that.point2 && point2 != that.point1)
            return false;
        return true;
    }

    public double getLength() {
        // A zero-length edge is recomputed on every call because its result equals the unset
        // marker. For example, (0,0)-(3,4) gives 5.
        if (length == 0.0)
            this.length = Math.sqrt(Math.pow(point1.x.get() - point2.x.get(), 2) + Math.pow(point1.y.get() - point2.y.get(), 2));
        return length;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null)
            return false;
        if (!(other instanceof Edge))
            return false;
        final Edge that = (Edge) other;
        // Endpoints compare by reference; the reversed check covers the same two points stored in
        // the other order, e.g. if coordinates moved between the two constructions.
        if (this.point1 == that.point1 && this.point2 == that.point2)
            return true;
        else if (this.point1 == that.point2 && this.point2 == that.point1)
            return true;
        return false;
    }

    @Override
    public int hashCode() {
        // The constructor's ordering puts the same two points in the same order, so
        // reference-equal edges also get equal hashes.
        return Objects.hash(point1, point2);
    }

    @Override
    public String toString() {
        return "E:" +
                "\tL: " + getLength() +
                "\n\tP1: " + point1 +
                "\n\tP2: " + point2 +
                "\n\tS1: " + sector1 +
                "\n\tS2: " + sector2;
    }

    /**
     * Reference comparison, so a different Point at the same coordinates is not contained.
     */
    public boolean containsPoint(Point point) {
        if (this.point1 == point || this.point2 == point)
            return true;
        return false;
    }
}
