// Stand-in for the app's backend server (one part of it; BackendServer is the server): a failed request, answered
// with the HTTP status and the body {"status":"error","message":...} that the app's Volley error listeners read.
package backend;

final class ApiError extends RuntimeException {
	private static final long serialVersionUID = 1L;
	final int httpStatus;

	ApiError(int httpStatus, String message) {
		super(message);
		this.httpStatus = httpStatus;
	}
}
