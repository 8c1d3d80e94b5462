package application.exceptions;

/**
 * Signals unreadable input or malformed content in a parsed text file.
 */
public class TextReaderException extends Exception {
	private static final long serialVersionUID = -3235985220897543491L;

	/**
	 * @param msg The message describing the error.
	 */
	public TextReaderException( final String msg ) {
		super( msg );
	}
}
