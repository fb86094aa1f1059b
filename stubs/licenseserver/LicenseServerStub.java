/*
 * Stand-in for the licence server. It listens on this machine's loopback address and answers
 * GET /PanelPlanner/get_licence_info.php?sn=KEY with one JSON object. It knows no key and always
 * refuses: the Status is "Expired" and the expiration date is the time of the request.
 * Start: java -cp "target/classes:target/lib/*" licenseserver.LicenseServerStub PORT
 */
package licenseserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.json.simple.JSONObject;

public class LicenseServerStub {

    /**
     * Starts the stand-in on the given port, or on a free one for port 0.
     */
    @SuppressWarnings("unchecked")
    public static HttpServer start(int port) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/PanelPlanner/get_licence_info.php", exchange -> {
            String key = "";
            String query = exchange.getRequestURI().getRawQuery();

            for(String pair : query == null ? new String[0] : query.split("&"))
            {
                if(pair.startsWith("sn="))
                {
                    key = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
                }
            }

            JSONObject reply = new JSONObject();
            reply.put("expiration_date_unix", System.currentTimeMillis() / 1000);
            reply.put("Serial_Number", key);
            reply.put("Status", "Expired");
            reply.put("cx_product_names", "");
            reply.put("is_beta_key", "no");

            byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try(OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException
    {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Licence server stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
