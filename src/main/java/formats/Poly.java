/*
 * Holds one polygon entry: a name, an integer centre, zoom, height, height offset and radius, each
 * set through its own setter, an array of further numbers, and point and tile lists that start
 * empty. The fields are package-private, so other code in the package reads them directly.
 */
package formats;

import java.util.ArrayList;
import java.util.List;

/**
 * One POLY, POLYRAMPA or POLYZOOM entry of a VOL file with its points and tiles.
 */
public class Poly {
    String name;
    int centerX, centerY, centerZ, zoom, height, heightOffset, radius;
    int[] extraInfo;
    /**
     * Handed out as they are by the getters, so callers fill these lists in place.
     */
    List<Point2D> points = new ArrayList<>();
    List<Tile> tiles = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    public void setCenterX(int centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(int centerY) {
        this.centerY = centerY;
    }

    public void setCenterZ(int centerZ) {
        this.centerZ = centerZ;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHeightOffset(int heightOffset) {
        this.heightOffset = heightOffset;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setExtraInfo(int[] extraInfo) {
        this.extraInfo = extraInfo;
    }

    public List<Point2D> getPoints() {
        return points;
    }

    public List<Tile> getTiles() {
        return tiles;
    }
}
