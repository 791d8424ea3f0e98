package com.nornezo.sdk.models.resp;

/**
 * A user-centre reply (JSON): {"response":{"body":{...}}}, body being the typed answer.
 */
public class ResponseBean<T> {
    private Response<T> response;

    public Response<T> getResponse() { return response; }

    public static class Response<T> {
        private T body;

        public T getBody() { return body; }
    }
}
