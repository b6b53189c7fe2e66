/*
 * Stand-in for the practice's servers (bundle download and API), which cannot be reached from here.
 * HTTPS on 127.0.0.1 with the self-signed certificate the build makes (target/stub.p12); its data is
 * stubs/data/server.json. Pictures, practice logo and newsletter PDF are plain placeholders made
 * when asked. start() points the app at it through the prilevex.server setting.
 */
package de.prilevex.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the app's API calls from the JSON data: start builds one HTTPS server on a free port the
 * system picks and, on later calls, reuses it and only sets prilevex.server again, while stop
 * drops it so the next start binds a new port. handle splits /API/<call>/<id>, looks the id up
 * under practices, and answers getModules, getWaitingTicker, getOpeningHours and getNewsletter
 * from that practice. getRMZBundle instead matches the id against the MD5 hex of each study's code
 * and builds a zip. An unknown call, an unknown id or a path with fewer than four parts gets a 404
 * JSON error.
 */
public class StubServer implements HttpHandler {

    private static HttpsServer server;

    private final JsonObject data;

    StubServer(JsonObject data) {
        this.data = data;
    }

    /** Starts the server once per JVM and sets prilevex.server to it; returns that base URL. */
    public static synchronized String start() throws Exception {
        if (server == null) {
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub.p12"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(keys.getKeyManagers(), null, null);
            JsonObject data = new Gson().fromJson(new InputStreamReader(
                    StubServer.class.getResourceAsStream("/stubdata/server.json"), StandardCharsets.UTF_8), JsonObject.class);
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/API/", new StubServer(data));
            server.start();
        }
        String url = "https://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("prilevex.server", url);
        return url;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // /API/<call>/<id>[/<installation>]
        String[] path = exchange.getRequestURI().getPath().split("/");
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        if (path.length >= 4) {
            JsonObject practice = data.getAsJsonObject("practices").getAsJsonObject(path[3]);
            switch (path[2]) {
                case "getRMZBundle":
                    body = bundle(path[3]);
                    type = "application/zip";
                    break;
                case "getModules":
                    body = practice == null ? null : answer("availableModules", practice.get("availableModules"));
                    break;
                case "getWaitingTicker":
                    body = practice == null ? null : answer("modalities", practice.get("modalities"));
                    break;
                case "getOpeningHours":
                    body = practice == null ? null : openingHours(practice);
                    break;
                case "getNewsletter":
                    body = practice == null ? null : pdf(practice.get("newsletter").getAsString());
                    type = "application/pdf";
                    break;
            }
        }
        int status = 200;
        if (body == null) {
            status = 404;
            body = "{\"error\": \"not found\"}".getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    static byte[] answer(String key, JsonElement value) {
        JsonObject root = new JsonObject();
        root.add(key, value);
        return root.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The next seven days from today, in the practice's time zone, from its weekly schedule. */
    static byte[] openingHours(JsonObject practice) {
        String timezone = practice.get("timezone").getAsString();
        JsonArray schedule = practice.getAsJsonArray("schedule");
        LocalDate day = LocalDate.now(ZoneId.of(timezone));
        JsonArray weekdays = new JsonArray();
        for (int i = 0; i < 7; i++, day = day.plusDays(1)) {
            JsonElement hours = schedule.get(day.getDayOfWeek().getValue() - DayOfWeek.MONDAY.getValue());
            JsonObject weekday = new JsonObject();
            weekday.addProperty("day", day.toString());
            weekday.addProperty("open", !hours.isJsonNull());
            weekday.addProperty("start", hours.isJsonNull() ? "00:00:00" : hours.getAsJsonArray().get(0).getAsString());
            weekday.addProperty("end", hours.isJsonNull() ? "00:00:00" : hours.getAsJsonArray().get(1).getAsString());
            weekdays.add(weekday);
        }
        JsonObject conf = new JsonObject();
        conf.addProperty("timezone", timezone);
        JsonObject root = new JsonObject();
        root.add("weekdays", weekdays);
        root.add("conf", conf);
        return root.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The zip of the study whose code hashes to md5: meta.json, pictures, thumbnails and logo. */
    byte[] bundle(String md5) throws IOException {
        for (JsonElement element : data.getAsJsonArray("studies")) {
            JsonObject study = element.getAsJsonObject();
            if (!md5(study.get("code").getAsString()).equals(md5)) {
                continue;
            }
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                JsonObject praxis = copy(data.getAsJsonObject("practices").getAsJsonObject(study.get("practice").getAsString()));
                praxis.addProperty("logo", "logo.png");
                praxis.addProperty("translogo", "logo.png");
                JsonObject meta = copy(study);
                meta.remove("code");
                meta.remove("practice");
                meta.addProperty("md5code", md5);
                JsonArray images = new JsonArray();
                for (int i = 0; i < study.get("images").getAsInt(); i++) {
                    JsonObject image = new JsonObject();
                    image.addProperty("image", String.format("ima%03d.jpg", i));
                    image.addProperty("thumb", String.format("thumb%03d.jpg", i));
                    images.add(image);
                    add(out, image.get("image").getAsString(), picture(640, 480, i, "jpg"));
                    add(out, image.get("thumb").getAsString(), picture(100, 75, i, "jpg"));
                }
                meta.add("images", images);
                JsonObject root = new JsonObject();
                root.add("praxis", praxis);
                root.add("study", meta);
                add(out, "meta.json", root.toString().getBytes(StandardCharsets.UTF_8));
                add(out, "logo.png", picture(160, 64, 3, "png"));
            }
            return zip.toByteArray();
        }
        return null;
    }

    static JsonObject copy(JsonObject object) {
        return new Gson().fromJson(object, JsonObject.class);
    }

    static void add(ZipOutputStream out, String name, byte[] content) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        out.write(content);
        out.closeEntry();
    }

    /** A grey field with one light disc, placed by the picture's number. */
    static byte[] picture(int width, int height, int number, String format) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(40, 40, 40));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(220, 220, 220));
        int size = height / 2;
        g.fillOval((number % 3 + 1) * width / 4 - size / 2, height / 4, size, size);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** A one-page PDF with the title in Helvetica. */
    static byte[] pdf(String title) {
        String text = "BT /F1 20 Tf 72 760 Td (" + title.replaceAll("[^A-Za-z0-9 .,-]", "") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    static String md5(String code) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(code.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
