/*
 * Stand-in for the Obrorio server, on 127.0.0.1 and free ports: serves the default config the SDK starts from
 * (GET /default_config), the assets it names (/event_handler.js: a script doing the Brain's part;
 * /offers_api; /video.mp4), the video pixels (/click; /conversion, which announces a reward in the msgstore),
 * the msgstore (GET /msgs) and answers the UDP beacon.
 * Run standalone with: java -cp target/classes com.obrorio.server.ObrorioServer [http port]
 */
package com.obrorio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ObrorioServer implements HttpHandler, Runnable {
    private static final Pattern LAST_ID = Pattern.compile("last_id\"?[=:]\\s*(\\d+)");

    /** Picks the first flow of the event's config; a reward flow only while an announced completion is not issued. */
    static final String EVENT_HANDLER_JS = "function get_current_flow_android(id) {\n"
            + "  var a = JSON.parse(Android.getInputParams(id))[0], e = a.event;\n"
            + "  var key = /^(button_clicked|show_ui|hide_ui)$/.test(e.name) ? e.name + '_' + e.info.info.name : e.name;\n"
            + "  var ev = (a.config.events || {})[key] || {}, flows = Object.keys(ev.flows || {});\n"
            + "  var issued = ev.completion_ids_issued || [];\n"
            + "  if (key == 'rewards' && !(ev.completion_ids_announced || []).some(function (c) { return issued.indexOf(c) < 0; })) flows = [];\n"
            + "  Android.onResult(id, JSON.stringify(flows.length ? {output: ev.flows[flows[0]]} : {error: 'no flow for ' + key}));\n"
            + "}\n"
            + "function on_state_change_android(id) { Android.onResult(id, '{}'); }\n";

    private final List<String> messages = new ArrayList<String>();
    private long completions;
    private HttpServer http;
    private DatagramSocket beacon;

    /** Starts on the given HTTP port (0: a free one); the beacon takes a free UDP port. */
    public synchronized void start(int httpPort) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        http.createContext("/", this);
        http.start();
        beacon = new DatagramSocket(0, local);
        Thread t = new Thread(this, "ObrorioBeacon");
        t.setDaemon(true);
        t.start();
    }

    public synchronized void stop() {
        http.stop(0);
        beacon.close();
    }

    /** e.g. "http://127.0.0.1:40123", the SDK's server setting */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * A video watched to its end (its conversion pixel) is a completion: puts a rewards_available message with a new
     * completion id into the msgstore; the beacon signals it.
     */
    private synchronized void convert() {
        messages.add("{\"id\":" + (messages.size() + 1) + ",\"should_ack\":false,\"data\":{\"header\":{\"type\":\""
                + "rewards_available\"},\"body\":{\"completion_ids\":{\"" + ++completions + "\":\"e\"}}}}");
    }

    String videoOffer() {
        String base = getUrl();
        return "{\"oid\":\"o1\",\"dl_url\":\"" + base + "/video.mp4\",\"ck_url\":\"" + base + "/click?vic=%25vic%25\","
                + "\"cn_url\":\"" + base + "/conversion?vic=%25vic%25\",\"ec_slcb\":1,\"ec_to\":5,\"ec_url\":\"" + base + "/endcap\","
                + "\"ec_ck_url\":\"" + base + "/click\",\"app_id\":\"o1app\",\"completion_time\":5,\"exit_delay\":3,"
                + "\"use_cd\":1,\"cd_text\":\"%d s\",\"tc\":\"Install\",\"exp\":86400}";
    }

    /** The subflows (offers) of each flow the default config names, as the offers API serves them. */
    String offers() {
        return "{\"v1\":{\"o1\":{\"video\":" + videoOffer() + "}},\"r1\":{\"o1\":{\"video\":" + videoOffer() + "}}}";
    }

    String defaultConfig() {
        String base = getUrl();
        String video = videoOffer();
        return "{\"ttl_default_config\":3600,"
                + "\"urls\":{\"offers_api\":{\"url\":\"" + base + "/offers_api\",\"url_info\":[\"base\"]}},"
                + "\"offers_api\":{\"ttl\":3600},"
                + "\"assets\":{\"event_handler_js\":{\"url\":\"" + base + "/event_handler.js\",\"ttl\":3600}},"
                + "\"combus_config\":{\"beacons\":{\"hosts\":[\"127.0.0.1:" + beacon.getLocalPort() + "\"],\"ping_freq\":1},"
                + "\"msgstores\":{\"hosts\":[\"127.0.0.1:" + http.getAddress().getPort() + "\"]}},"
                + "\"events\":{\"button_clicked_offerwall\":{\"reward_mode\":\"after\",\"flows\":{\"v1\":{\"container\":\"video\","
                + "\"hash\":\"v1\",\"ttl\":60,\"subflows\":{\"o1\":{\"video\":" + video + "}}}}},"
                + "\"rewards\":{\"flows\":{\"r1\":{\"container\":\"video\",\"hash\":\"r1\",\"ttl\":10,\"subflows\":{\"o1\":{\"video\":" + video + "}}}}}}}";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        byte[] body;
        int status = 200;
        String type = "application/json";
        if (path.equals("/default_config")) {
            body = defaultConfig().getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/event_handler.js")) {
            body = EVENT_HANDLER_JS.getBytes(StandardCharsets.UTF_8);
            type = "application/javascript";
        } else if (path.equals("/offers_api")) {
            body = ("{\"offers\":" + offers() + "}").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/video.mp4")) {
            body = video();
            type = "video/mp4";
        } else if (path.equals("/conversion") || path.equals("/click")) {
            if (path.equals("/conversion")) {
                convert();
            }
            body = "{}".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/msgs")) {
            body = msgs(lastId(query)).getBytes(StandardCharsets.UTF_8);
        } else {
            body = "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
            status = 404;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static long lastId(String text) {
        Matcher m = LAST_ID.matcher(text == null ? "" : text);
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    private synchronized String msgs(long lastId) {
        StringBuilder sb = new StringBuilder("{\"msgs\":[");
        for (int i = (int) Math.min(lastId, messages.size()); i < messages.size(); i++) {
            sb.append(sb.charAt(sb.length() - 1) == '[' ? "" : ",").append(messages.get(i));
        }
        return sb.append("],\"last_id\":").append(messages.size()).append('}').toString();
    }

    /** A small MP4: its ftyp box and an mdat box of 1 KB. */
    static byte[] video() {
        byte[] v = new byte[24 + 8 + 1024];
        byte[] head = "\0\0\0\u0018ftypisom\0\0\u0002\0isommp41\0\0\u0004\u0008mdat".getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(head, 0, v, 0, head.length);
        return v;
    }

    /** The beacon: {"s":"m","message_id":n} when the msgstore holds newer messages, else {"last_id":n}. */
    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        while (!beacon.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                beacon.receive(packet);
                long lastId = lastId(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                String reply;
                synchronized (this) {
                    reply = lastId < messages.size() ? "{\"s\":\"m\",\"message_id\":" + messages.size() + "}"
                            : "{\"last_id\":" + messages.size() + "}";
                }
                byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                beacon.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    public static void main(String[] args) throws Exception {
        ObrorioServer server = new ObrorioServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Obrorio stand-in server at " + server.getUrl());
        Thread.currentThread().join();
    }
}
