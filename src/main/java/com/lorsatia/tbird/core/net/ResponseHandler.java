package com.lorsatia.tbird.core.net;

/**
 * Answer of an HttpRequests request: 2xx comes to onSuccess, any other status (a redirect too) and
 * a failed connection (status 0, no body) to onFailure.
 */
public interface ResponseHandler {
    /**
     * The body is never null here, though it may be empty.
     */
    void onSuccess(int statusCode, byte[] body);

    /**
     * Status 0 with a null body when no response came.
     */
    void onFailure(int statusCode, byte[] body);
}
