// Small working replacement for the app's own HTTP API (apicontrollers/*.php and uploads/), which
// can't be had here. It listens on loopback only and keeps real state in memory: registered
// devices, views, likes, shares and uploads change what later calls return. The seed catalogue is
// stubs/server/catalogue.json with its placeholder images under stubs/server/uploads; the ads
// settings are read from stubs/server/ads.json (or the file named by -Dapiserver.ads) on each call.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Every request goes through handle, which is synchronized, so the catalogue counters, likes,
 * devices and uploads are changed by one request at a time even though the executor runs several
 * threads.
 */
public class ApiServer {
    public static final int PORT = 8765;
    /**
     * The path is relative to the working directory, so catalogue.json, ads.json and uploads
     * resolve only when the process runs from the folder that holds stubs.
     */
    static final File DIR = new File("stubs/server");
    private static final Gson GSON = new Gson();

    static class Category {
        String id, name, photo;
    }

    /**
     * Field names double as JSON keys, both when catalogue.json is read and when rows copies
     * fields by name from Gson's tree of this object; id holds a decimal number as text, which
     * newest and addImage parse.
     */
    static class Image {
        String id, name, cat_id, photo;
        int views, likes, shares;
    }

    static class Catalogue {
        List<Category> categories;
        List<Image> images;
    }

    /**
     * Loaded once by the constructor; views, likes, shares and added images change this object in
     * place and last only as long as the process.
     */
    private final Catalogue catalogue;
    /**
     * Maps a device id to the user id that userregister.php handed out; ids count up from 1 in
     * order of first registration.
     */
    private final Map<String, String> devices = new HashMap<>();
    /**
     * Holds image_id:user_id keys, one per user who liked an image, so a repeated like by the same
     * user is not counted again.
     */
    private final Set<String> likes = new HashSet<>();
    /**
     * Uploaded originals sit under upload_N.ext and their thumbnails under thumbs/upload_N.ext;
     * image() looks here before it looks on disk.
     */
    private final Map<String, byte[]> uploads = new HashMap<>();

    /**
     * A missing or unreadable catalogue.json throws IOException, which start passes on to its
     * caller.
     */
    ApiServer() throws IOException {
        try (Reader reader = Files.newBufferedReader(new File(DIR, "catalogue.json").toPath())) {
            catalogue = GSON.fromJson(reader, Catalogue.class);
        }
    }

    /** Starts the server on loopback, unless one is already listening on the port. */
    public static void start() throws IOException {
        HttpServer http;
        try {
            // Binding to the loopback address keeps the server out of reach of other hosts; 50 is
            // the backlog of pending connections.
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 50);
        } catch (BindException alreadyRunning) {
            // A taken port is read as a server already running, so start returns quietly; other IO
            // failures still propagate.
            return;
        }
        final ApiServer api = new ApiServer();
        // One ApiServer instance serves every path; an exception in handle becomes a 500 with no
        // body, and finally closes the exchange either way.
        http.createContext("/", exchange -> {
            try {
                api.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        // The handler threads are daemons, so they do not by themselves keep the JVM alive.
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "api-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
    }

    /**
     * Because start returns quietly on a taken port, this line is printed even when another
     * process already holds it.
     */
    public static void main(String[] args) throws IOException {
        start();
        System.out.println("API server replacement on http://127.0.0.1:" + PORT + "/");
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        // the app writes server_url + "/apicontrollers/..." in places: a doubled slash is served the same
        String[] target = exchange.getRequestURI().toString().split("\\?", 2);
        // URLDecoder also turns a plus sign into a space, and the whole path is decoded before
        // routing.
        String path = URLDecoder.decode(target[0], StandardCharsets.UTF_8).replaceAll("/+", "/");
        Map<String, String> q = query(target.length > 1 ? target[1] : null);
        if (path.startsWith("/uploads/")) {
            byte[] bytes = image(path.substring("/uploads/".length()));
            // The content type is chosen by extension alone: anything not ending in .png is
            // labelled JPEG.
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
            // A length of -1 tells HttpServer there is no body, so a missing file yields a bare
            // 404.
            exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
            if (bytes != null) {
                exchange.getResponseBody().write(bytes);
            }
            return;
        }
        Object answer;
        switch (path) {
            case "/apicontrollers/home_page.php":
                // Newest first, paged by the page and pp parameters, each row carrying id, photo
                // and name.
                answer = ok("home photo", page(newest(catalogue.images), q, "name"));
                break;
            case "/apicontrollers/searchdetail.php": {
                String term = q.getOrDefault("name", "").toLowerCase();
                List<Image> found = newest(catalogue.images).stream()
                        .filter(image -> image.name.toLowerCase().contains(term)).collect(Collectors.toList());
                // The match is a case-insensitive substring test on the name and is not paged; an
                // empty or absent term answers 404 instead of every image, which it would
                // otherwise match.
                answer = found.isEmpty() || term.isEmpty() ? failed("404", "No data found") : ok("home photo", rows(found, "name"));
                break;
            }
            case "/apicontrollers/userregister.php": {
                String device = q.getOrDefault("device_id", "");
                // An unknown device gets the next number, e.g. the third distinct device_id gets
                // "3", and a repeat gets its first id back; a missing device_id registers under
                // the empty string.
                String id = devices.computeIfAbsent(device, d -> String.valueOf(devices.size() + 1));
                // type is echoed from the query; with Gson's default settings a null value is left
                // out of the JSON.
                answer = map("status", "Success", "UserDetail", map("id", id, "device_id", device, "type", q.get("type")));
                break;
            }
            case "/apicontrollers/ads.php":
                // The file's JSON is passed through unchanged under response.data; the system
                // property apiserver.ads replaces the default path, and a missing file throws,
                // which becomes a 500.
                try (Reader reader = Files.newBufferedReader(new File(System.getProperty("apiserver.ads",
                        new File(DIR, "ads.json").getPath())).toPath())) {
                    answer = map("status", "200", "response", map("data", JsonParser.parseReader(reader)));
                }
                break;
            case "/apicontrollers/getcategory.php":
                answer = map("status", "200", "response", map("data", map("category", catalogue.categories)));
                break;
            case "/apicontrollers/category_wise_photo.php": {
                // A missing cat_id matches no image, since equals(null) is false, and so answers
                // 404.
                String cat = q.get("cat_id");
                List<Image> inCategory = newest(catalogue.images).stream()
                        .filter(image -> image.cat_id.equals(cat)).collect(Collectors.toList());
                answer = inCategory.isEmpty() ? failed("404", "No data found")
                        : ok("category_wise_wallpaper", page(inCategory, q, "cat_id"));
                break;
            }
            case "/apicontrollers/mostviewdetail.php":
                answer = ranking(image -> image.views, q);
                break;
            case "/apicontrollers/mostlikedetail.php":
                answer = ranking(image -> image.likes, q);
                break;
            case "/apicontrollers/mostsharedetail.php":
                answer = ranking(image -> image.shares, q);
                break;
            case "/apicontrollers/imageview.php":
            case "/apicontrollers/likeimage.php":
            case "/apicontrollers/shareimage.php":
            case "/apicontrollers/checklikeimage.php":
                // The like key pairs image and user, e.g. image 7 and user 2 give 7:2; an unknown
                // or missing image_id answers 404 through count.
                answer = count(path, find(q.get("image_id")), q.get("image_id") + ":" + q.get("user_id"));
                break;
            case "/apicontrollers/addimage.php":
                answer = addImage(exchange);
                break;
            default:
                // Returning here skips the JSON write below, so no body is sent.
                exchange.sendResponseHeaders(404, -1);
                return;
        }
        byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    /**
     * Only the counter named by the path moves: imageview adds a view, shareimage a share,
     * likeimage a like at most once per key, and checklikeimage changes nothing; the reply reports
     * whether this key has liked as True or False, with all three counts.
     */
    private Object count(String path, Image image, String like) {
        if (image == null) {
            return failed("404", "No such image");
        }
        if (path.endsWith("imageview.php")) {
            image.views++;
        } else if (path.endsWith("shareimage.php")) {
            image.shares++;
        } else if (path.endsWith("likeimage.php") && !path.endsWith("checklikeimage.php") && likes.add(like)) {
            image.likes++;
        }
        return map("status", "200", "like", likes.contains(like) ? "True" : "False",
                "views", image.views, "likes", image.likes, "shares", image.shares);
    }

    private Object ranking(ToIntFunction<Image> by, Map<String, String> q) {
        List<Image> ordered = newest(catalogue.images);
        // List.sort is stable and the list starts newest first, so equal counts keep that order:
        // two images with 5 views each list the higher id first.
        ordered.sort(Comparator.comparingInt(by).reversed());
        // Rows carry name and all three counts.
        return ok("mostlike", page(ordered, q, "name", "views", "likes", "shares"));
    }

    /**
     * Expects multipart parts image, cat_name and name; the category is matched by exact name, not
     * id, and the image must decode with ImageIO, otherwise a Failed status returns and nothing is
     * stored.
     */
    private Object addImage(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        multipart(exchange, parts, fileNames);
        byte[] file = parts.get("image");
        String catName = parts.containsKey("cat_name") ? new String(parts.get("cat_name"), StandardCharsets.UTF_8) : "";
        String name = parts.containsKey("name") ? new String(parts.get("name"), StandardCharsets.UTF_8).trim() : "";
        Category category = catalogue.categories.stream().filter(c -> c.name.equals(catName)).findFirst().orElse(null);
        BufferedImage picture = file == null ? null : ImageIO.read(new ByteArrayInputStream(file));
        if (category == null || name.isEmpty() || picture == null) {
            return failed("Failed", "An image, a known cat_name and a name are needed");
        }
        Image image = new Image();
        // The new id is one more than the highest numeric id, e.g. ids 1 to 40 give 41; an empty
        // catalogue gives 1.
        image.id = String.valueOf(catalogue.images.stream().mapToInt(i -> Integer.parseInt(i.id)).max().orElse(0) + 1);
        String fileName = fileNames.getOrDefault("image", "");
        // The extension follows the uploaded filename: anything but .png is named and encoded as
        // jpg, though the original bytes are stored as sent.
        String ext = fileName.toLowerCase().endsWith(".png") ? "png" : "jpg";
        image.photo = "upload_" + image.id + "." + ext;
        image.name = name;
        image.cat_id = category.id;
        // The thumbnail is at most 120 pixels wide and keeps the aspect ratio: 480x320 gives
        // 120x80, a narrower image keeps its width, and the height is floored at 1 so a very wide
        // image still gives a valid BufferedImage.
        int width = Math.min(120, picture.getWidth());
        int height = Math.max(1, picture.getHeight() * width / picture.getWidth());
        // TYPE_INT_RGB has no alpha, so transparent PNG areas come out black, and ImageIO's JPEG
        // writer accepts this type.
        BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = thumb.createGraphics();
        graphics.drawImage(picture, 0, 0, width, height, null);
        graphics.dispose();
        ByteArrayOutputStream thumbBytes = new ByteArrayOutputStream();
        ImageIO.write(thumb, ext, thumbBytes);
        // Both copies are held in memory under the names the /uploads/ route looks up, so the
        // thumbnail is served at /uploads/thumbs/upload_N.ext.
        uploads.put(image.photo, file);
        uploads.put("thumbs/" + image.photo, thumbBytes.toByteArray());
        // With the highest id, the new image lists first wherever newest is used and is searchable
        // at once.
        catalogue.images.add(image);
        return map("status", "Success", "message", "Image uploaded", "id", image.id);
    }

    /**
     * In-memory uploads win over disk files of the same name; on disk a name containing .. is
     * refused, and a directory or missing file gives null, which handle turns into 404.
     */
    private byte[] image(String name) throws IOException {
        if (uploads.containsKey(name)) {
            return uploads.get(name);
        }
        File file = new File(DIR, "uploads/" + name);
        boolean inside = !name.contains("..") && file.isFile();
        return inside ? Files.readAllBytes(file.toPath()) : null;
    }

    private Image find(String id) {
        return catalogue.images.stream().filter(image -> image.id.equals(id)).findFirst().orElse(null);
    }

    /**
     * Returns a new list ordered by numeric id, highest first, leaving the catalogue's own order
     * alone so callers may sort or slice the result; a non-numeric id throws
     * NumberFormatException.
     */
    private static List<Image> newest(List<Image> images) {
        List<Image> sorted = new ArrayList<>(images);
        sorted.sort(Comparator.comparingInt((Image image) -> Integer.parseInt(image.id)).reversed());
        return sorted;
    }

    /** The page'th (1-based) slice of pp rows; a page past the end is empty. */
    private static List<Map<String, Object>> page(List<Image> images, Map<String, String> q, String... fields) {
        // Defaults are 12 per page and page 1; pp below 1 is raised to 1 and a page below 1 counts
        // as 1. Example: page=3 and pp=12 give rows 24 to 35, fewer at the end; non-numeric values
        // throw, which ends in a 500.
        int pp = Math.max(1, Integer.parseInt(q.getOrDefault("pp", "12")));
        int from = Math.max(0, Integer.parseInt(q.getOrDefault("page", "1")) - 1) * pp;
        List<Image> slice = from >= images.size() ? new ArrayList<>() : images.subList(from, Math.min(images.size(), from + pp));
        return rows(slice, fields);
    }

    /**
     * Each row always has id and photo, then the named fields read from Gson's JSON tree of the
     * Image; a name that is no Image field gives null, which drops out of the output.
     */
    private static List<Map<String, Object>> rows(List<Image> images, String... fields) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Image image : images) {
            Map<String, Object> row = map("id", image.id, "photo", image.photo);
            com.google.gson.JsonObject json = GSON.toJsonTree(image).getAsJsonObject();
            for (String field : fields) {
                row.put(field, json.get(field));
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * Wraps a list as status "200" with response.data.key holding the list, the shape the listing
     * routes share.
     */
    private static Map<String, Object> ok(String key, Object list) {
        return map("status", "200", "response", map("data", map(key, list)));
    }

    /**
     * status is a string code such as "404" or "Failed", sent beside a message instead of data.
     */
    private static Map<String, Object> failed(String status, String message) {
        return map("status", status, "message", message);
    }

    /**
     * Builds an insertion-ordered map from alternating keys and values, so the JSON keeps that key
     * order; an odd count throws ArrayIndexOutOfBoundsException and a key that is not a String
     * throws ClassCastException.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Pairs without = or with an empty name are skipped, only values are URL-decoded, and a
     * repeated name keeps its last value: a=1&&b&=x&a=2 gives just a=2.
     */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    /** Splits a multipart/form-data body into its parts' bytes, by field name. */
    private static void multipart(HttpExchange exchange, Map<String, byte[]> parts, Map<String, String> fileNames) throws IOException {
        // String.valueOf turns a missing header into the text null, which holds no boundary, so
        // the body is left unread and no parts are found.
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        // Example: boundary="abc" gives the delimiter --abc; ISO-8859-1 maps each char to one
        // byte, so the delimiter compares byte for byte with the body.
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            // Skips the delimiter and its CRLF to the part's headers, which end at the first blank
            // line; the closing delimiter is found as a start but has no later delimiter, so the
            // loop stops there.
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String name = attribute(headers, "name");
            if (name != null) {
                // Example: headers ending at 100 put content at 104, and a next delimiter at 150
                // gives 150-2-104 = 44 bytes, dropping the CRLF before it; the max keeps the
                // length from going negative.
                byte[] content = new byte[Math.max(0, next - 2 - (headersEnd + 4))];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                // A repeated field name keeps its last part.
                parts.put(name, content);
                String fileName = attribute(headers, "filename");
                if (fileName != null) {
                    fileNames.put(name, fileName);
                }
            }
            start = next;
        }
    }

    /**
     * Finds key=" after a space or semicolon, so looking up name does not hit the end of filename;
     * the value runs to the next quote, e.g. form-data; name="image"; filename="a.png" gives image
     * and a.png.
     */
    private static String attribute(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + key + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    /**
     * Naive byte search giving the first match at or after from, or -1; a pattern longer than the
     * remaining data gives -1 at once.
     */
    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
