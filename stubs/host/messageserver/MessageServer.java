package messageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Small working replacement for the message server that PTPService asks, whose production host
 * can't be had here. It serves the messages of its data folder: a folder per language id, holding
 * a folder per message, named by its record id, with message.properties (MessageID, Version, and
 * optional StartDate and ExpirationDate as dd/MM/yyyy) and the message's files (home.html).
 * <pre>
 * GET  /Service/GetAppVersion?appId=1&amp;lngId=N          {"VersionNumber": highest Version of N's messages, 0 for none}
 * GET  /Service/GetAppLngMessageIdList?appId=1&amp;lngId=N {"listALM_Ids": [N's record ids]}
 * POST /Service/GetMessagesList, form field ALM_Ids repeated {"messagesList": [{"ID", "MessageID", "LngID",
 *                                                       "Version", "StartDate", "ExpirationDate", "Path"}]}
 * GET  /Messages/ID.zip (the Path above)                 the message's files, zipped
 * </pre>
 * Start: java stubs/host/messageserver/MessageServer.java DATA_FOLDER [PORT]; it listens on loopback.
 */
public class MessageServer {

    private final File data;
    private final HttpServer server;
    /** Each request's method and path, in the order they came. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public MessageServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        MessageServer server = new MessageServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Serving the messages of " + args[0] + " at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body;
        if (path.equals("/Service/GetAppVersion")) {
            int version = 0;
            for (File message : messages(field(query, "lngId").get(0))) {
                version = Math.max(version, Integer.parseInt(properties(message).getProperty("Version")));
            }
            body = json("{\"VersionNumber\":" + version + "}");
        } else if (path.equals("/Service/GetAppLngMessageIdList")) {
            StringJoiner ids = new StringJoiner(",", "{\"listALM_Ids\":[", "]}");
            for (File message : messages(field(query, "lngId").get(0))) {
                ids.add(message.getName());
            }
            body = json(ids.toString());
        } else if (path.equals("/Service/GetMessagesList") && exchange.getRequestMethod().equals("POST")) {
            StringJoiner list = new StringJoiner(",", "{\"messagesList\":[", "]}");
            for (String id : field(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "ALM_Ids")) {
                File message = find(id);
                if (message != null) {
                    Properties p = properties(message);
                    list.add("{\"ID\":" + id + ",\"MessageID\":" + p.getProperty("MessageID") + ",\"LngID\":"
                            + message.getParentFile().getName() + ",\"Version\":" + p.getProperty("Version")
                            + ",\"StartDate\":\"" + p.getProperty("StartDate", "") + "\",\"ExpirationDate\":\""
                            + p.getProperty("ExpirationDate", "") + "\",\"Path\":\"/Messages/" + id + ".zip\"}");
                }
            }
            body = json(list.toString());
        } else if (path.startsWith("/Messages/") && path.endsWith(".zip")
                && find(path.substring("/Messages/".length(), path.length() - 4)) != null) {
            body = zip(find(path.substring("/Messages/".length(), path.length() - 4)));
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The values of a field in a query string or form body. */
    private static List<String> field(String form, String name) {
        List<String> values = new ArrayList<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2 && URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8).equals(name)) {
                values.add(URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** A language's message folders, by record id. */
    private List<File> messages(String languageId) {
        File[] folders = new File(data, languageId).listFiles(File::isDirectory);
        List<File> messages = new ArrayList<>(Arrays.asList(folders == null ? new File[0] : folders));
        messages.sort((a, b) -> Integer.compare(Integer.parseInt(a.getName()), Integer.parseInt(b.getName())));
        return messages;
    }

    private File find(String recordId) {
        File[] languages = data.listFiles(File::isDirectory);
        for (File language : languages == null ? new File[0] : languages) {
            if (new File(language, recordId).isDirectory()) return new File(language, recordId);
        }
        return null;
    }

    private static Properties properties(File message) throws IOException {
        Properties properties = new Properties();
        try (FileReader reader = new FileReader(new File(message, "message.properties"), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }

    private static byte[] json(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] zip(File message) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : message.listFiles(File::isFile)) {
                if (file.getName().equals("message.properties")) continue;
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
