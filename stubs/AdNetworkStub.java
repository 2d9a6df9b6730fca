/*
 * A stand-in for the ad network's server, which is not part of this project. It is a small HTTP
 * server on the JDK's com.sun.net.httpserver that answers the SDK's three addresses:
 *   /campaigns?app_id=..&max=N  up to N campaigns from stubs/campaigns.tsv, as JSON; an empty
 *                               app id is refused with status 400 and a message
 *   /click?campaign_id=..&package=..  logs the click and answers the install referrer
 *   /icons/<file>               the campaign icons in stubs/icons/
 * Run it from the project's root: java stubs/AdNetworkStub.java PORT
 * Tests start it in-process with AdNetworkStub.start(0), on a free port.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdNetworkStub
{
    private static final Path DIR = Paths.get("stubs");
    
    private final HttpServer server;
    private final AtomicInteger clicks = new AtomicInteger();
    
    private AdNetworkStub(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/campaigns", this::campaigns);
        server.createContext("/click", this::click);
        server.createContext("/icons/", this::icon);
        server.start();
    }
    
    public static AdNetworkStub start(int port) throws IOException
    {
        return new AdNetworkStub(port);
    }
    
    /** The address to give the SDK as its server. */
    public String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
    
    /** How many clicks were reported. */
    public int clicks()
    {
        return clicks.get();
    }
    
    public void stop()
    {
        server.stop(0);
    }
    
    public static void main(String[] args) throws IOException
    {
        AdNetworkStub stub = start(Integer.parseInt(args[0]));
        System.out.println("ad network stand-in at " + stub.url());
    }
    
    private void campaigns(HttpExchange ex) throws IOException
    {
        Map<String, String> query = query(ex);
        String appId = query.get("app_id");
        if (appId == null || appId.isEmpty())
        {
            send(ex, 400, "text/plain", "app id is empty".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int max = Integer.parseInt(query.getOrDefault("max", "10"));
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        StringBuilder json = new StringBuilder("{\"campaigns\":[");
        int count = 0;
        for (String line : Files.readAllLines(DIR.resolve("campaigns.tsv")))
        {
            if (count == max)
            {
                break;
            }
            if (line.startsWith("#") || line.isEmpty())
            {
                continue;
            }
            String[] f = line.split("\t");
            json.append(count++ == 0 ? "" : ",").append("{\"id\":").append(f[0])
                .append(",\"package\":").append(quote(f[1]))
                .append(",\"name\":").append(quote(f[2]))
                .append(",\"desc\":").append(quote(f[3]))
                .append(",\"icon\":").append(quote(host + "/icons/" + f[4])).append('}');
        }
        send(ex, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }
    
    private void click(HttpExchange ex) throws IOException
    {
        Map<String, String> query = query(ex);
        clicks.incrementAndGet();
        System.out.println("click: " + query);
        String referrer = "utm_source=adnet&utm_campaign=" + query.get("campaign_id");
        send(ex, 200, "text/plain",
            URLEncoder.encode(referrer, "UTF-8").getBytes(StandardCharsets.UTF_8));
    }
    
    private void icon(HttpExchange ex) throws IOException
    {
        Path file = DIR.resolve("icons").resolve(
            Paths.get(ex.getRequestURI().getPath()).getFileName().toString());
        if (!Files.isRegularFile(file))
        {
            send(ex, 404, "text/plain", "no such icon".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "image/png", Files.readAllBytes(file));
    }
    
    private static Map<String, String> query(HttpExchange ex)
    {
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
            {
                query.put(pair.substring(0, eq),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }
    
    private static String quote(String s)
    {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
    
    private static void send(HttpExchange ex, int status, String type, byte[] body)
        throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(body);
        }
    }
}
