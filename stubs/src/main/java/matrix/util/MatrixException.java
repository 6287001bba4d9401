/* Stand-in for the platform kernel's client library (matrix.util): a failed kernel call. */
package matrix.util;

public class MatrixException extends Exception {
	private static final long serialVersionUID = 1L;

	public MatrixException(String message) {
		super(message);
	}
}
