/*
 * Stand-in for the helper library's RequestEntry: the address of one HTTP request.
 */
package com.sparescripts.swing.containers;

public class RequestEntry {
    private final String url;

    public RequestEntry(String url)
    {
        this.url = url;
    }

    public String getUrl()
    {
        return url;
    }
}
