/*
 * Part of the stand-in for the school platform's REST services (see StubServer): a 4xx reply,
 * sent as the error body the app parses (code, requestId, errorMsg, develMsg).
 */
package server;

class ApiError extends Exception {
    /** The code the app treats as "token invalid": it shows the re-login dialog. */
    static final int TOKEN_INVALID = 40240001;

    final int status;
    final int code;
    final String develMsg;

    ApiError(int status, int code, String errorMsg, String develMsg) {
        super(errorMsg);
        this.status = status;
        this.code = code;
        this.develMsg = develMsg;
    }

    static ApiError badRequest(String errorMsg) {
        return new ApiError(400, 40040001, errorMsg, "bad request");
    }

    static ApiError unauthorized() {
        return new ApiError(401, TOKEN_INVALID, "登录已失效，请重新登录", "missing or unknown accessToken");
    }

    static ApiError forbidden(String errorMsg) {
        return new ApiError(403, 40340001, errorMsg, "forbidden");
    }

    static ApiError notFound(String errorMsg) {
        return new ApiError(404, 40440001, errorMsg, "not found");
    }

    static ApiError conflict(String errorMsg) {
        return new ApiError(409, 40940001, errorMsg, "conflict");
    }
}
