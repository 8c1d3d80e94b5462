/*
 * Converts mission data between an in-memory SEC and its text layout, and reads VOL text into a
 * VOL. writeSec writes five count-prefixed sections in this order: points, sectors, bridge
 * sectors, areas and connections. Sectors refer to points by index, and areas and connections
 * refer to sectors by index. The private readSec parses the same section order through a
 * TextReader that uses '#' comments. It builds the point list first because every later section
 * looks entries up by index in what was already read. readVol parses a braced VOL layout with ';'
 * comments into polys and extra sprite names.
 */
package fileIO;

import application.ExportSettings;
import application.Service;
import application.exceptions.InvalidSectorException;
import application.exceptions.TextReaderException;

import formats.Area;
import formats.Point;
import formats.Point2D;
import formats.Poly;
import formats.SEC;
import formats.Sector;
import formats.Tile;
import formats.VOL;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javafx.scene.paint.Color;

/**
 * This class provides methods for writing/reading COMMANDOS mission files (.sec).
 */
public class CommandosFileIO {

	/**
	 * @param sec The <code>SEC</code> object that shall be written to the file given in another parameter.
	 * @param outputFile The file into which the SEC data shall be written.
	 * @param exportSettings The export settings needed to correctly translate EDD to game data.
	 * @return Whether the file was written successfully or not.
	 */
	public static boolean writeSec( SEC sec, File outputFile, ExportSettings exportSettings ) {
		// X and Y offsets go to Point.toString and the height offset to Sector.toString. vertIndex
		// is added to every written point index, so with vertIndex 1 the first point is written as
		// 1 rather than 0.
		int offsetX = exportSettings.getOffsetX();
		int offsetY = exportSettings.getOffsetY();
		int offsetHeight = exportSettings.getOffsetHeight();
		int vertIndex = exportSettings.getVertsIndex();

		try {
			// Every line written below ends with "\r\n" whatever the platform.
			BufferedWriter out = new BufferedWriter( new FileWriter( outputFile ) );

			List<Point> points = sec.getPoints();
			List<Sector> sectors = sec.getSectors();
			List<Sector> bridgeSectors = sec.getBridgeSectors();
			List<Area> areas = sec.getAreas();
			List<Sector[]> connections = sec.getConnections();

			// write points
			out.write( points.size() + "\r\n" );
			for( Point point : points ) {
				out.write( point.toString( offsetX, offsetY ) + "\r\n" );
			}
			// Blank lines only separate sections; TextReader skips empty lines, so their number
			// does not affect reading.
			out.write( "\r\n" );

			// write sectors
			out.write( sectors.size() + "\r\n\r\n" );
			for( Sector sector : sectors ) {
				out.write( sector.toString( offsetHeight ) + "\r\n" );
				for( Point point : sector.getPoints() ) {
					// Each vertex is written on its own line as the index sec.getPointIndex
					// reports, shifted by vertIndex.
					out.write( ( sec.getPointIndex( point ) + vertIndex ) + "\r\n" );
				}
				out.write( "\r\n" );
			}
			out.write( "\r\n" );

			// write bridge sectors
			out.write( bridgeSectors.size() + "\r\n\r\n" );
			for( Sector bridgeSector : bridgeSectors ) {
				out.write( bridgeSector.toString( offsetHeight ) + "\r\n" );
				for( Point point : bridgeSector.getPoints() ) {
					out.write( ( sec.getPointIndex( point ) + vertIndex ) + "\r\n" );
				}
				out.write( "\r\n" );
			}

			// write areas
			out.write( areas.size() + "\r\n" );
			for( Area area : areas ) {
				out.write( area.getString() + "\r\n" );
				for( Sector sector : area.getSectors() ) {
					out.write( sec.getSectorIndex( sector ) + "\r\n" );
				}
			}
			out.write( "\r\n" );

			// write connections
			out.write( connections.size() + "\r\n" );
			for( Sector[] conn : connections ) {
				out.write( sec.getSectorIndex( conn ) + "\r\n" );
			}
			out.write( "\r\n" );

			// Closing flushes the buffered text, and true is returned only after that succeeded;
			// an IOException prints its stack trace and yields false.
			out.close();
			return true;

		} catch( IOException e ) {
			// There was a problem:
			// Print the stack trace.
			e.printStackTrace();
		}
		// the SEC could not be written
		return false;
	}

	/**
	 * @param service The current service object.
	 * @param inputFile The input sec file.
	 * @return A <code>SEC</code> object which represents the information stored in the given input file.
	 * @throws TextReaderException If the file cannot be read for some reason, or if the stored information is not correct.
	 * @throws InvalidSectorException If there are some sectors inside the file that are not valid sectors (for example, not planar sectors).
	 */
	public static SEC readSec( Service service, File inputFile ) throws TextReaderException, InvalidSectorException {
		String commentSymbol = "#";
		TextReader textReader = new TextReader( inputFile, commentSymbol );
		try {
			// NumberFormatException from parsing and NoSuchElementException from a tokenizer
			// running out of tokens become TextReaderException with the current line number;
			// finally closes the file on success and on failure alike.
			return readSec( service, textReader );
		} catch( NumberFormatException | NoSuchElementException e ) {
			throw new TextReaderException( "An error occured during reading a number (line " + textReader.getLineNumber() + "): " + e.getMessage() );
		} finally {
			textReader.close();
		}
	}

	/**
	 * Each section starts with a count line read by getNextInt, and exactly that many entries are
	 * consumed, so a wrong count shifts every following section.
	 */
	private static SEC readSec( Service service, TextReader textReader ) throws TextReaderException, InvalidSectorException {
		// Bounds of the read points:
		float west = Float.MAX_VALUE;
		// Bounds start at the extremes so that the first point replaces all four; east and north
		// (largest x and scaled y) are passed to the SEC constructor.
		float south = Float.MAX_VALUE;
		float east = -Float.MAX_VALUE;
		float north = -Float.MAX_VALUE;

		int numPoints = textReader.getNextInt();
		List<Point> points = new ArrayList<>( numPoints );
		for( int i = 0; i < numPoints; i++ ) {
			StringTokenizer st = textReader.getNextTokenizedLine( " " );
			float x = Float.parseFloat( st.nextToken() );
			// The y value is divided by 1.5557 before it is stored and before the bounds see it:
			// the line "10 31.114" gives the point (10, 20).
			float y = Float.parseFloat( st.nextToken() ) / 1.5557f;
			Point p = new Point( x, y );
			// Duplicate points are only reported on standard output, not rejected; each point is
			// compared with every earlier one using Point.equals.
			for( Point p2 : points ) {
				if( p.equals( p2 ) ) {
					System.out.println( "Points are equal: " + i + " (line " + textReader.getLineNumber() + ")" );
				}
			}
			points.add( p );
			west = Math.min( west, x );
			south = Math.min( south, y );
			east = Math.max( east, x );
			north = Math.max( north, y );
		}

		// Marks every point referenced by a sector or bridge sector, for the unused-point warning
		// after both sections.
		boolean[] pointsUsed = new boolean[ numPoints ];

		int numSectors = textReader.getNextInt();
		List<Sector> sectors = new ArrayList<>( numSectors );
		for( int i = 0; i < numSectors; i++ ) {
			StringTokenizer st = textReader.getNextTokenizedLine( " " );
			// Taken right after the header line, so a validity error points at the sector's header
			// rather than at its last vertex line.
			int startLine = textReader.getLineNumber();
			int numVertIds = Integer.parseInt( st.nextToken() );
			float kx = Float.parseFloat( st.nextToken() );
			float ky = Float.parseFloat( st.nextToken() );
			float bz = Float.parseFloat( st.nextToken() );
			int type = Integer.parseInt( st.nextToken() );
			// Height and offset are parsed as floats and cast, truncating toward zero: "12.7"
			// becomes 12 and "-3.5" becomes -3.
			int height = ( int )Float.parseFloat( st.nextToken() );
			int offset = ( int )Float.parseFloat( st.nextToken() );
			int flags = Integer.parseInt( st.nextToken() );

			List<Point> vertices = new ArrayList<>();
			for( int j = 0; j < numVertIds; j++ ) {
				// Each vertex index has its own line and is range-checked, so a bad index raises
				// InvalidSectorException with its line instead of an IndexOutOfBoundsException.
				int vertId = textReader.getNextInt();
				if( vertId < 0 || vertId >= points.size() ) {
					throw new InvalidSectorException( "Error: Point Index out of range: " + vertId, textReader.getLineNumber() );
				}
				vertices.add( points.get( vertId ) );
				pointsUsed[ vertId ] = true;
			}
			Sector sector = new Sector( service, kx, ky, bz, type, height, offset, flags, vertices );
			try {
				// The message from checkValidity is rethrown with startLine attached.
				sector.checkValidity();
			} catch( InvalidSectorException e ) {
				// if the sector is invalid, add the line number where the error occured.
				throw new InvalidSectorException( e.getMessage(), startLine );
			}
			sectors.add( sector );
		}

		int numBridgeSectors = textReader.getNextInt();
		List<Sector> bridgeSectors = new ArrayList<>( numBridgeSectors );
		// Bridge sectors use the same header layout, but height and offset go through
		// Integer.parseInt, so "12.5" fails here; checkValidity is not called for them.
		for( int i = 0; i < numBridgeSectors; i++ ) {
			StringTokenizer st = textReader.getNextTokenizedLine( " " );
			int numVertIds = Integer.parseInt( st.nextToken() );
			float kx = Float.parseFloat( st.nextToken() );
			float ky = Float.parseFloat( st.nextToken() );
			float bz = Float.parseFloat( st.nextToken() );
			int type = Integer.parseInt( st.nextToken() );
			int height = Integer.parseInt( st.nextToken() );
			int offset = Integer.parseInt( st.nextToken() );
			int flags = Integer.parseInt( st.nextToken() );

			List<Point> vertices = new ArrayList<>();
			for( int j = 0; j < numVertIds; j++ ) {
				int vertId = textReader.getNextInt();
				if( vertId < 0 || vertId >= points.size() ) {
					throw new InvalidSectorException( "Error: Point Index out of range: " + vertId, textReader.getLineNumber() );
				}
				vertices.add( points.get( vertId ) );
				pointsUsed[ vertId ] = true;
			}
			Sector sector = new Sector( service, kx, ky, bz, type, height, offset, flags, vertices );
			bridgeSectors.add( sector );
		}

		for( int i = 0; i < pointsUsed.length; i++ ) {
			if( !pointsUsed[ i ] ) {
				System.out.println( "Warning: Unused point, index: " + i + ", values: " + String.valueOf( points.get( i ) ) );
			}
		}

		// Eight translucent colours (alpha 0.35) that areas take in turn.
		Color[] colors = new Color[] {
				new Color( 0.9, 0.6, 0.13, 0.35 ), // rgb(230, 153,  33)
				new Color( 0.87, 0.37, 0.18, 0.35 ), // rgb(222, 94,  46)
				new Color( 0.76, 0.29, 0.41, 0.35 ), // rgb(194, 74,  104)
				new Color( 0.56, 0.25, 0.73, 0.35 ), // rgb(144, 64,  186)
				new Color( 0.28, 0.36, 0.75, 0.35 ), // rgb(71, 92,  190)
				new Color( 0.27, 0.64, 0.75, 0.35 ), // rgb(68, 163,  192)
				new Color( 0.33, 0.67, 0.33, 0.35 ), // rgb(84, 170,  84)
				new Color( 0.53, 0.53, 0.53, 0.35 ) }; // rgb(135, 135,  135)

		int numAreas = textReader.getNextInt();
		List<Area> areas = new ArrayList<>( numAreas );
		for( int i = 0; i < numAreas; i++ ) {
			StringTokenizer st = textReader.getNextTokenizedLine( " " );
			// An area header is an entry count followed by the name, taken as the next single
			// space-delimited token.
			int numEntries = Integer.parseInt( st.nextToken() );
			String name = st.nextToken();
			List<Sector> sectorList = new ArrayList<>( numEntries );
			for( int j = 0; j < numEntries; j++ ) {
				st = textReader.getNextTokenizedLine( " " );
				int type = Integer.parseInt( st.nextToken() );
				int id = Integer.parseInt( st.nextToken() );
				// Each entry line is "type id": type 0 indexes the sectors and type 1 the bridge
				// sectors; any other type is rejected.
				if( type == 0 ) {
					// Normal sector
					if( id < 0 || id >= sectors.size() ) {
						throw new InvalidSectorException( "Error: Sector Index out of range: " + id, textReader.getLineNumber() );
					}
				} else if( type == 1 ) {
					// Bridge
					if( id < 0 || id >= bridgeSectors.size() ) {
						throw new InvalidSectorException( "Error: Sector Index out of range: " + id, textReader.getLineNumber() );
					}
				} else {
					throw new InvalidSectorException( "Error: Invalid Sector Type (0 or 1 expected): " + type, textReader.getLineNumber() );
				}
				if( type == 0 ) {
					sectorList.add( sectors.get( id ) );
				} else {
					sectorList.add( bridgeSectors.get( id ) );
				}
			}
			// Colours cycle by area position: area 8 gets colours[0] again, since 8 % 8 == 0.
			areas.add( new Area( name, sectorList, colors[ i % colors.length ] ) );
		}

		int numConnections = textReader.getNextInt();
		List<Sector[]> connectedSectors = new ArrayList<>( numConnections );
		for( int i = 0; i < numConnections; i++ ) {
			StringTokenizer st = textReader.getNextTokenizedLine( " " );
			int id1 = Integer.parseInt( st.nextToken() );
			int id2 = Integer.parseInt( st.nextToken() );
			// Both ends of a connection must be normal sectors; bridge sector indices are not
			// accepted here.
			if( id1 < 0 || id1 >= sectors.size() ) {
				throw new InvalidSectorException( "Error: Sector Index out of range: " + id1, textReader.getLineNumber() );
			}
			if( id2 < 0 || id2 >= sectors.size() ) {
				throw new InvalidSectorException( "Error: Sector Index out of range: " + id2, textReader.getLineNumber() );
			}
			// Each connection is kept as a two-element array in file order.
			connectedSectors.add( new Sector[] { sectors.get( id1 ), sectors.get( id2 ) } );
		}

		return new SEC( points, sectors, bridgeSectors, areas, connectedSectors, east, north );
	}

	/**
	 * @param volFileName The source VOL file.
	 * @return The read VOL file.
	 * @throws TextReaderException If the file cannot be read for some reason, or if the stored information is not correct.
	 */
	public static VOL readVol( String volFileName ) throws TextReaderException {
		String commentSymbol = ";";
		// Uses ';' as the comment symbol; a missing file raises TextReaderException from the
		// constructor.
		TextReader textReader = new TextReader( new File( volFileName ), commentSymbol );

		ArrayList<Poly> polys = new ArrayList<>();
		ArrayList<String> extraSprites = new ArrayList<>();

		// line: {
		if( !textReader.getNextLine().equals( "{" ) ) {
			return null;
		}
		// line: MAPDIMXY            221,  191
		StringTokenizer st = textReader.getNextTokenizedLine( " ," );
		if( !st.nextToken().equals( "MAPDIMXY" ) ) {
			return null;
		}
		int mapWidth = Integer.parseInt( st.nextToken() );
		int mapHeight = Integer.parseInt( st.nextToken() );
		// line: MAPTABPOLYS
		if( !textReader.getNextLine().equals( "MAPTABPOLYS" ) ) {
			return null;
		}
		// line: {
		if( !textReader.getNextLine().equals( "{" ) ) {
			return null;
		}

		// Parse the POLY section
		String line = textReader.getNextLine();
		Poly poly = null;
		boolean fin = false;
		while( !fin ) {
			// line: POLY         "Poly_rampa1",	       88,	      206,	        0,  7
			// line: POLYRAMPA    "Poly_Puenterampa1",	       90,	      199,	        0,	  7,  0
			// line: POLYZOOM     "ZOOM17A",	      141,	      154,	        0,  5,  3
			// line: DEBUG          1,   2,   3,  15,   7,   0,   0,   0
			// line: RADIO			200
			// line: POINT       	  88,	      207
			// line: EXTRAINFO		   0,   0,   0,   0,   0,   0,   0,   0
			// line: TILE			 18,  30,  24,  39, 120,  58,  50, "GROEN32X29", XYL
			st = new StringTokenizer( line, " ,\"\t" );
			// Quote and tab are delimiters too, so a line such as POLY "A", 1, 2, 0, 5 yields the
			// bare tokens POLY, A, 1, 2, 0, 5.
			String cmd = st.nextToken();
			// startsWith matches POLY, POLYRAMPA and POLYZOOM. After the name and the three centre
			// values, POLYZOOM adds a zoom before the height and POLYRAMPA adds a height offset
			// after it.
			if( cmd.startsWith( "POLY" ) ) {
				poly = new Poly();
				String name = st.nextToken();
				polys.add( poly );
				poly.setName( name );
				poly.setCenterX( Integer.parseInt( st.nextToken() ) );
				poly.setCenterY( Integer.parseInt( st.nextToken() ) );
				poly.setCenterZ( Integer.parseInt( st.nextToken() ) );
				if( cmd.equals( "POLYZOOM" ) ) {
					// zoom level only for zoom objects
					poly.setZoom( Integer.parseInt( st.nextToken() ) );
				}
				poly.setHeight( Integer.parseInt( st.nextToken() ) );
				if( cmd.equals( "POLYRAMPA" ) ) {
					// height offset only for ramp objects
					poly.setHeightOffset( Integer.parseInt( st.nextToken() ) );
				}
			} else if( cmd.equals( "RADIO" ) ) {
				// RADIO, POINT, EXTRAINFO and TILE lines modify the most recently created poly, so
				// they rely on a POLY line before them. Unrecognised commands such as DEBUG fall
				// through and are ignored.
				poly.setRadius( Integer.parseInt( st.nextToken() ) );
			} else if( cmd.equals( "POINT" ) ) {
				poly.getPoints().add( new Point2D( Integer.parseInt( st.nextToken() ), Integer.parseInt( st.nextToken() ) ) );
			} else if( cmd.equals( "EXTRAINFO" ) ) {
				// Exactly eight values are read; a shorter line throws NoSuchElementException and
				// any extra values are ignored.
				int[] extraInfo = new int[ 8 ];
				for( int i = 0; i < extraInfo.length; i++ ) {
					extraInfo[ i ] = Integer.parseInt( st.nextToken() );
				}
				poly.setExtraInfo( extraInfo );
			} else if( cmd.equals( "TILE" ) ) {
				int xOffset = Integer.parseInt( st.nextToken() );
				int yOffset = Integer.parseInt( st.nextToken() );
				int width = Integer.parseInt( st.nextToken() );
				int height = Integer.parseInt( st.nextToken() );
				int xShadow = Integer.parseInt( st.nextToken() );
				int yShadow = Integer.parseInt( st.nextToken() );
				int depth = Integer.parseInt( st.nextToken() );
				String spriteName = st.nextToken();
				boolean isLight = false;
				boolean isMirror = false;
				boolean isFlipped = false;
				// Every token after the sprite name is scanned character by character: X sets
				// mirror, Y sets flip, L sets light, and other characters are ignored. "XYL" and
				// "X Y L" therefore give the same tile.
				while( st.hasMoreTokens() ) {
					String transformation = st.nextToken();
					for( int i = 0; i < transformation.length(); i++ ) {
						char modifier = transformation.charAt( i );
						if( modifier == 'X' ) {
							isMirror = true;
						}
						else if( modifier == 'Y' ) {
							isFlipped = true;
						}
						else if( modifier == 'L' ) {
							isLight = true;
						}
					}
				}
				Tile tile = new Tile( xOffset, yOffset, width, height, xShadow, yShadow, depth, spriteName, isMirror, isFlipped, isLight );
				poly.getTiles().add( tile );
			}
			line = textReader.getNextLine();
			// Only a line beginning with "}" ends the poly section.
			if( line.startsWith( "}" ) ) {
				fin = true;
			}
		} // while( !fin ) -> POLY section

		// line: PARTIDASWIDTH			 233
		// line: PARTIDASHEIGHT		 193
		// skip these two
		fin = false;
		line = textReader.getNextLine();
		// The second section runs up to its own "}"; only lines starting with EXTRASPRITE
		// contribute, and other lines such as the width and height entries are skipped.
		while( !line.startsWith( "}" ) ) {
			st = new StringTokenizer( line, " ,\"\t" );
			String cmd = st.nextToken();
			if( cmd.startsWith( "EXTRASPRITE" ) ) {
				String spriteName = st.nextToken();
				extraSprites.add( spriteName );
			}
			line = textReader.getNextLine();
		}

		textReader.close();

		return new VOL( mapWidth, mapHeight, polys, extraSprites );
	}

}
