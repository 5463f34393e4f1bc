// Stand-in for the LINE share library (not served): the error when content can't be handed to LINE.
package share.line.api.errors;

public class LineShareException extends Exception {

	private static final long serialVersionUID = 1L;

	public LineShareException(String message) {
		super(message);
	}
}
