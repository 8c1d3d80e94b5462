package formats;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.paint.Color;

/**
 * A zone: a named, coloured group of sectors.
 */
public class Area {
    private String name;
    private List<Sector> sectors;
    private Color color;

    /**
     * A new zone has an empty name and a random colour with the alpha of the zones read from a file.
     */
    public Area() {
        this("", new ArrayList<>(), Color.color(Math.random(), Math.random(), Math.random(), 0.35));
    }

    /**
     * Each given sector is told that it belongs to this zone.
     */
    public Area(String name, List<Sector> sectors, Color color) {
        this.name = name;
        // The list is held as given, not copied, so later changes to it show in this zone.
        this.sectors = sectors;
        this.color = color;
        for (Sector sector : sectors) {
            sector.setArea(this);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public List<Sector> getSectors() {
        return sectors;
    }

    /**
     * Unlike the constructor, this leaves the sector's own zone as it was.
     */
    public void addSector(Sector sector) {
        sectors.add(sector);
    }

    public void removeSector(Sector sector) {
        sectors.remove(sector);
    }

    /**
     * The header line of the zone in a SEC file: the number of its sectors and its name.
     */
    public String getString() {
        // For example, a zone of two sectors named Zone_A gives "2 Zone_A".
        return sectors.size() + " " + name;
    }

    /**
     * The name, as the Set Zone box shows the zone it holds.
     */
    @Override
    public String toString() {
        return name;
    }
}
