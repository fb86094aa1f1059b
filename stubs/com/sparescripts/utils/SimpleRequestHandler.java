/*
 * Stand-in for the helper library's SimpleRequestHandler: a plain HTTP GET that never returns null.
 * A failed connection gives code -1 and no body.
 */
package com.sparescripts.utils;

import com.sparescripts.swing.containers.RequestEntry;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

public class SimpleRequestHandler {

    public SimpleRequest performHTTPRequest(RequestEntry entry)
    {
        try
        {
            HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
            HttpRequest request = HttpRequest.newBuilder(URI.create(entry.getUrl())).timeout(Duration.ofSeconds(30)).build();
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            return new SimpleRequest(response.statusCode(), response.body());
        }
        catch(IOException | IllegalArgumentException e)
        {
            return new SimpleRequest(-1, null);
        }
        catch(InterruptedException e)
        {
            Thread.currentThread().interrupt();
            return new SimpleRequest(-1, null);
        }
    }
}
