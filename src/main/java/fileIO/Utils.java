package fileIO;

import application.exceptions.TextReaderException;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * This class contains several functions that are helpful when reading text files.
 */
public class Utils {

	/**
	 * Static state shared by every caller; setting it anywhere changes later one-argument calls
	 * everywhere.
	 */
	private static String commentSymbol;

	/** Reads the next uncommented line, using the comment symbol set last.
	 */
	public static String getNextLine( BufferedReader br ) throws TextReaderException {
		// Requires a comment symbol to have been set first, through setCommentSymbol or the
		// two-argument overload.
		return getNextLine( br, commentSymbol );
	}

	/** Reads the next line of the given input stream that is not commented.
	 * @param br
	 *            The instance of <code>BufferedReader</code> which is connected with the file to read from.
	 * @param newCommentSymbol
	 *            The symbol in the file which determines a commented line.
	 *            This symbol may occur after some 'real' content in a line,
	 *            in this case only the string until the occurrence of the comment symbol
	 *            is interpreted.
	 *            It is stored and used by following calls without a comment symbol.
	 * @return The next uncommented line, with leading and trailing whitespaces removed.
	 * @throws TextReaderException If the input cannot be read, or has no uncommented line left.
	 */
	public static String getNextLine( BufferedReader br, String newCommentSymbol ) throws TextReaderException {
		// Every call overwrites the stored symbol for later one-argument calls.
		commentSymbol = newCommentSymbol;
		String line = null;
		do {
			try {
				line = br.readLine();
				if( line == null ) {
					throw new TextReaderException( "An error occured during file parsing: End of file reached" );
				}
			} catch( IOException e ) {
				throw new TextReaderException( "An error occured during file parsing: " + e.getMessage() );
			}
			line = line.trim();
		} while( line.length() == 0 || line.startsWith( commentSymbol ) );
		// A trailing comment is cut off, so "7 ; note" yields "7".
		int index = line.indexOf( commentSymbol );
		if( index != -1 ) {
			line = line.substring( 0, index );
			line = line.trim();
			if( line.length() == 0 ) {
				return getNextLine( br, commentSymbol );
			}
		}
		return line;
	}

	/** Sets the comment symbol. This will be used in consecutive
	 * <code>getNextLine(BufferedReader)</code> calls.
	 *
	 * @param newCommentSymbol
	 *            The symbol in the file which determines a commented line.
	 *            This symbol may occur after some 'real' content in a line,
	 *            in this case only the string until the occurrence of the comment symbol
	 *            is interpreted.
	 */
	public static void setCommentSymbol( String newCommentSymbol ) {
		commentSymbol = newCommentSymbol;
	}

	/** Gets an integer value from the next uncommented line of the input stream.
	 *
	 * @param br
	 *            The instance of <code>BufferedReader</code> which is connected with the file to read from.
	 * @return The read integer value. If the line is not an integer,
	 *            a <code>NumberFormatException</code> is thrown.
	 */
	public static int getNextInt( BufferedReader br ) throws TextReaderException {
		String line = getNextLine( br );
		// A non-integer line throws an unchecked NumberFormatException, not TextReaderException.
		return Integer.parseInt( line );
	}
}
