package application.exceptions;

public class InvalidSectorException extends Exception {
	private static final long serialVersionUID = -2141302912100725772L;

	/**
	 * @param msg The message describing the error.
	 */
	public InvalidSectorException( final String msg ) {
		super( msg );
	}

	/**
	 * @param msg The message describing the error.
	 * @param lineNumber The line number of the original SEC file where the error occured.
	 */
	public InvalidSectorException( final String msg, int lineNumber ) {
		// Appends the line number to the message, so "Bad sector" at line 42 becomes "Bad sector
		// (line 42)".
		super( msg + " (line " + lineNumber + ")" );
	}
}
