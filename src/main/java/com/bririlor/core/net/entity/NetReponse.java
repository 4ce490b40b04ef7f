package com.bririlor.core.net.entity;

/**
 * Every server reply: {status, msg, result}, parsed by Gson. Status 200 is success, -10000 asks
 * the user to log in again.
 */
public class NetReponse<T> {
    /**
     * Gson fills these fields by reflection; there are no setters.
     */
    private int status;
    private String msg;
    private T result;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }
}
