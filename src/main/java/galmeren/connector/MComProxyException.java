package galmeren.connector;

/**
 * A failed call to the management server; the cause is the underlying error.
 */
public class MComProxyException extends Exception {
	private static final long serialVersionUID = 1L;

	public MComProxyException(String message, Throwable cause) {
		super(message, cause);
	}
}
