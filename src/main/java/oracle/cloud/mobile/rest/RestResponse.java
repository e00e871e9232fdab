package oracle.cloud.mobile.rest;

/**
 * Status and body of a completed HTTP request.
 */
public class RestResponse {

    private final int httpStatus;
    private final String body;

    RestResponse(int httpStatus, String body) {
        this.httpStatus = httpStatus;
        // From RestClient the body is never null; a missing error stream gives "".
        this.body = body;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public String getBody() {
        return body;
    }
}
