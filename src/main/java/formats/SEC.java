/*
 * Holds one geometry set: points, sectors split into regular and bridge lists by their bridge
 * flag, areas, sector pairs recorded as connections, edges, and the largest x and y. Sector
 * indices written as strings depend on this split, prefixed 0 for the regular list and 1 for the
 * bridge list. After a sector's bridge flag changes, updateSector moves it to the matching list.
 * deleteSector also unlinks the sector from its points and drops any connection naming it, and
 * merge appends another instance's contents into this one.
 */
package formats;

import java.util.ArrayList;
import java.util.List;

public class SEC {
    private List<Point> points;
    private List<Sector> sectors;
    private List<Sector> bridgeSectors;
    private List<Area> areas;
    /**
     * Each entry is a pair of sectors; getSectorIndex(Sector[]) looks both of them up in the
     * regular list only.
     */
    private List<Sector[]> connections;
    private List<Edge> edges;
    /**
     * Stay 0 with the no-argument constructor until merge raises them.
     */
    private float xMax;
    private float yMax;

    public SEC(List<Point> points, List<Sector> sectors, List<Sector> bridgeSectors, List<Area> areas, List<Sector[]> connections, float xMax, float yMax) {
        // Lists are kept as given, so callers share them; edges always start empty here.
        this.points = points;
        this.sectors = sectors;
        this.bridgeSectors = bridgeSectors;
        this.areas = areas;
        this.connections = connections;
        this.edges = new ArrayList<>();
        this.xMax = xMax;
        this.yMax = yMax;
    }

    public SEC() {
        points = new ArrayList<>();
        sectors = new ArrayList<>();
        bridgeSectors = new ArrayList<>();
        areas = new ArrayList<>();
        connections = new ArrayList<>();
        edges = new ArrayList<>();
    }

    public void merge(SEC newSec) {
        // Appends without duplicate checks and shares newSec's objects. The bounds take the larger
        // value of each pair, e.g. 100 and 80 give 100.
        points.addAll(newSec.getPoints());
        sectors.addAll(newSec.getSectors());
        bridgeSectors.addAll(newSec.getBridgeSectors());
        areas.addAll(newSec.getAreas());
        connections.addAll(newSec.getConnections());
        edges.addAll(newSec.getEdges());

        xMax = Math.max(xMax, newSec.getXMax());
        yMax = Math.max(yMax, newSec.getYMax());
    }

    // region getter/setter / add/remove

    public List<Point> getPoints() {
        return points;
    }

    public void setVertices(List<Point> points) {
        this.points = points;
    }

    public List<Sector> getSectors() {
        return sectors;
    }

    public void setSectors(List<Sector> sectors) {
        this.sectors = sectors;
    }

    public List<Sector> getBridgeSectors() {
        return bridgeSectors;
    }

    public void setBridgeSectors(List<Sector> bridgeSectors) {
        this.bridgeSectors = bridgeSectors;
    }

    public List<Area> getAreas() {
        return areas;
    }

    public void setAreas(List<Area> areas) {
        this.areas = areas;
    }

    public List<Sector[]> getConnections() {
        return connections;
    }

    public void setConnections(List<Sector[]> connections) {
        this.connections = connections;
    }

    public void addPoint(Point point) {
        this.points.add(point);
    }

    public void addSector(Sector sector) {
        // The bridge flag picks the list; if the flag changes later, updateSector is needed to
        // move the sector.
        if (sector.getFlags().isBridge()) {
            this.bridgeSectors.add(sector);
        } else {
            this.sectors.add(sector);
        }
    }

    // endregion

    public float getXMax() {
        return xMax;
    }


    public float getYMax() {
        return yMax;
    }

    //indexOf relies on Point.equals, which compares truncated coordinates,
    //so different points at the same integer position share an index
    public int getPointIndex(Point point) {
        return points.indexOf(point);
    }

    public String getSectorIndex(Sector s) {
        int index = sectors.indexOf(s);
        // Example: the third regular sector gives "0 2", and a sector in neither list gives "1
        // -1".
        if (index != -1) {
            return "0 " + index;
        } else {
            index = bridgeSectors.indexOf(s);
            return "1 " + index;
        }
    }

    public String getSectorIndex(Sector[] s) {
        // Both lookups use the regular list only, so a bridge sector yields -1, e.g. "3 -1".
        return sectors.indexOf(s[0]) + " " + sectors.indexOf(s[1]);
    }

    public void deletePoint(Point point) {
        points.remove(point);
    }

    public void deleteSectors(List<Sector> sectors) {
        for (Sector s : sectors) {
            s.deleteSector();
        }
    }

    public void deleteSector(Sector sector) {
        if (sector.getFlags().isBridge()) {
            bridgeSectors.remove(sector);
        } else {
            sectors.remove(sector);
        }
        // Unlinks the sector from its points so that later coordinate changes no longer trigger
        // its polygon update.
        for (Point p : sector.getPoints()) {
            p.getSectors().remove(sector);
        }
        // Matches by reference on either side of each pair.
        connections.removeIf(c -> c[0] == sector || c[1] == sector);
    }

    public void updateSector(Sector sector) {
        if (sector.getFlags().isBridge()) {
            // Moves the sector only when it is missing from its target list; if it is in neither
            // list, remove does nothing and add just appends it.
            if (!bridgeSectors.contains(sector)) {
                sectors.remove(sector);
                bridgeSectors.add(sector);
            }
        } else {
            if (!sectors.contains(sector)) {
                bridgeSectors.remove(sector);
                sectors.add(sector);
            }
        }
    }

    public void updateArea(Area area) {
        // Removing and re-adding moves the area to the end of the list, changing its index; an
        // absent area is simply appended.
        if (areas.contains(area)) {
            areas.remove(area);
        }
        areas.add(area);

        // Refreshes each member sector's polygon color after the area changes.
        for (Sector s : area.getSectors()) {
            s.updatePolygonColor();
        }
    }

    public void deleteArea(Area area) {
        for (Sector s : area.getSectors()) {
            // Clears each sector's area link before refreshing its color, then drops the area
            // itself.
            s.setArea(null);
            s.updatePolygonColor();
        }
        areas.remove(area);
    }

    public List<Edge> getEdges() {
        return edges;
    }
}
