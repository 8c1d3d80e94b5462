package fileIO;

import application.exceptions.TextReaderException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * This class is used to parse line by line text files, while ignoring comments
 * (indicated by a comment symbol).
 */
public class TextReader {

	private String commentSymbol;
	private BufferedReader in;
	/**
	 * Counts every physical line read, including blank and comment lines, so it matches the file
	 * line last returned.
	 */
	private int lineNumber;

	/**
	 * @param inputFile The input file object.
	 * @param commentSymbol The symbol which indicates the beginning of a comment.
	 * @throws TextReaderException If the input file is not available.
	 */
	public TextReader( File inputFile, String commentSymbol ) throws TextReaderException {
		this.commentSymbol = commentSymbol;
		try {
			in = new BufferedReader( new FileReader( inputFile ) );
		} catch( FileNotFoundException e ) {
			throw new TextReaderException( "An file access error occured: " + e.getMessage() );
		}
	}

	/**
	 * Reads the next line of the input file which is not commented.
	 * Usually, this is the next line of the file.
	 * @return The next line of the input file which is not commented.
	 * @throws TextReaderException In case of any error.
	 */
	public String getNextLine() throws TextReaderException {
		String line = null;
		do {
			try {
				// Incremented before reading, so the number refers to the line just read.
				lineNumber++;
				line = in.readLine();
				if( line == null ) {
					// End of file is an error rather than a null return; callers must know how
					// many lines to expect.
					throw new TextReaderException( "An error occured during file parsing: End of file reached" );
				}
			} catch( IOException e ) {
				throw new TextReaderException( "An error occured during file parsing (line " + lineNumber + "): " + e.getMessage() );
			}
			line = line.trim();
		} while( line.length() == 0 || line.startsWith( commentSymbol ) );
		// A trailing comment is cut off, so "12 # count" yields "12".
		int index = line.indexOf( commentSymbol );
		if( index != -1 ) {
			line = line.substring( 0, index );
			line = line.trim();
			if( line.length() == 0 ) {
				return getNextLine();
			}
		}
		return line;
	}

	/**
	 * @return The next integer.
	 * @throws TextReaderException If something goes wrong.
	 */
	public int getNextInt() throws TextReaderException {
		String line = getNextLine();
		try {
			// The whole line must be one integer; "12 3" fails.
			return Integer.parseInt( line );
		} catch( NumberFormatException e ) {
			throw new TextReaderException( "An error occured during reading a number (line " + lineNumber + "): " + e.getMessage() );
		}
	}

	/**
	 * @param delim The delimiters for tokenizing the line.
	 * @return The next line of the input file, tokenized using the given delimiters.
	 * @throws TextReaderException If something goes wrong.
	 */
	public StringTokenizer getNextTokenizedLine( String delim ) throws TextReaderException {
		String line = getNextLine();
		return new StringTokenizer( line, delim );
	}

	/** Closes the input file.
	 */
	public void close() {
		// Errors on close are ignored.
		try {
			in.close();
		} catch( IOException e ) {
			// Nothing
		}
	}

	/**
	 * @return The current line number.
	 */
	public int getLineNumber() {
		return lineNumber;
	}
}
