/*
 * Stand-in for the helper library's SimpleRequest: the response code and body of one HTTP request.
 * A request that got no response has code -1 and a null body.
 */
package com.sparescripts.utils;

public class SimpleRequest {
    private final int responceCode;
    private final String message;

    public SimpleRequest(int responceCode, String message)
    {
        this.responceCode = responceCode;
        this.message = message;
    }

    public int getResponceCode()
    {
        return responceCode;
    }

    public String getMessage()
    {
        return message;
    }
}
