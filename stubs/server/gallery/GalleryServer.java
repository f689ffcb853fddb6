/*
 * Stand-in for the app's gallery server, which can't be had here: a small working replacement
 * that computes each answer from the data folder beside it (gallery.properties, album/, apps/)
 * and the request, in one XML shape: <root><status>0</status>...</root>. Points are held per
 * device (the uid that the app sends as "name") in memory: a paid album spends them the first
 * time it opens for that device, and downloading a points wall app credits them once.
 */
package gallery;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import javax.imageio.ImageIO;

public class GalleryServer {
	public static final String HOST = "http://www.app-gallery.example/App/";
	private final HttpServer server;
	private final File data;
	private final Properties props = new Properties();
	private final Map<String, Integer> points = new HashMap<>();
	/** albums opened and apps credited, as "uid/cid" and "uid/app" */
	private final Set<String> done = new HashSet<>();
	private boolean cut;

	public GalleryServer(File data) throws IOException {
		this.data = data;
		try (Reader reader = new InputStreamReader(new FileInputStream(new File(data, "gallery.properties")),
				StandardCharsets.UTF_8)) {
			props.load(reader);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/App/", this::handle);
		server.start();
	}

	/** Sends the app's HttpURLConnection requests, which name the real host, to this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	/** The next answer breaks off halfway, as a dropped connection does. */
	public synchronized void cutNext() {
		cut = true;
	}

	public synchronized int points(String uid) {
		return points.getOrDefault(uid, Integer.parseInt(props.getProperty("start.points")));
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring("/App/".length()).split("/");
		Map<String, String> form = form(exchange.getRequestURI().getRawQuery());
		form.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		StringBuilder xml = new StringBuilder();
		int status = 0;
		switch (path[0]) {
		case "getCategory":
			for (String cid : list("albums")) {
				xml.append("<album>").append(tag("cid", cid)).append(tag("name", props.getProperty("album." + cid + ".name")))
						.append(tag("image", HOST + "image/widthxheight/album/" + cid + "/cover.png")).append("</album>");
			}
			break;
		case "getImageList":
			status = pictures(path[2], form.get("name"), xml);
			break;
		case "getConfig":
			xml.append("<app>").append(tag("name", props.getProperty("app.name")))
					.append(tag("version", props.getProperty("app.version")))
					.append(tag("url", HOST + "download/" + props.getProperty("app.file"))).append("</app>");
			break;
		case "getIntegralWall":
			xml.append(tag("integral", String.valueOf(points(form.get("name")))));
			apps("wall", "?name=" + URLEncoder.encode(form.get("name"), StandardCharsets.UTF_8), xml);
			break;
		case "getRecommend":
			apps("recommend", "", xml);
			break;
		case "image":
			send(exchange, image(new File(data, String.join("/", Arrays.copyOfRange(path, 2, path.length))), path[1]));
			return;
		case "download":
			send(exchange, download(path[1], form.get("name")));
			return;
		default:
			send(exchange, null);
			return;
		}
		send(exchange, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>" + tag("status", String.valueOf(status)) + xml
				+ "</root>").getBytes(StandardCharsets.UTF_8));
	}

	/** The body, or 404 where there is none; a cut one comes chunked and stops without its end. */
	private void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : cut ? 0 : body.length);
		if (body != null) {
			exchange.getResponseBody().write(body, 0, cut ? body.length / 2 : body.length);
		}
		if (cut) {
			cut = false;
			exchange.getResponseBody().flush();
			throw new IOException("cut");
		}
		exchange.close();
	}

	/** An album's pictures: 1 no such album, 2 no pictures yet, 3 the device lacks the points. */
	private int pictures(String cid, String uid, StringBuilder xml) {
		String cost = props.getProperty("album." + cid + ".cost");
		if (cost == null) {
			return 1;
		}
		String[] files = new File(data, "album/" + cid).list((dir, name) -> !name.equals("cover.png"));
		if (files == null || files.length == 0) {
			return 2;
		}
		if (!done.contains(uid + "/" + cid)) {
			if (points(uid) < Integer.parseInt(cost)) {
				return 3;
			}
			points.put(uid, points(uid) - Integer.parseInt(cost));
			done.add(uid + "/" + cid);
		}
		Arrays.sort(files);
		for (String file : files) {
			xml.append("<picture>").append(tag("image", HOST + "image/widthxheight/album/" + cid + "/" + file)).append("</picture>");
		}
		return 0;
	}

	private void apps(String key, String query, StringBuilder xml) {
		for (String app : list(key)) {
			xml.append("<app>").append(tag("name", props.getProperty("app." + app + ".name")))
					.append(tag("description", props.getProperty("app." + app + ".description")))
					.append(tag("points", props.getProperty("app." + app + ".points")))
					.append(tag("image", HOST + "image/widthxheight/apps/" + app + ".png"))
					.append(tag("url", HOST + "download/" + app + ".apk" + query)).append("</app>");
		}
	}

	/** A package file; one from the points wall, fetched for a device, credits its points once. */
	private byte[] download(String file, String uid) throws IOException {
		File apk = new File(data, "apps/" + file);
		if (!apk.isFile()) {
			return null;
		}
		String app = file.replace(".apk", "");
		if (uid != null && list("wall").contains(app) && done.add(uid + "/" + app)) {
			points.put(uid, points(uid) + Integer.parseInt(props.getProperty("app." + app + ".points")));
		}
		return Files.readAllBytes(apk.toPath());
	}

	/** An image, scaled to the "widthxheight" that the app put in its url. */
	private byte[] image(File file, String size) throws IOException {
		if (!file.isFile()) {
			return null;
		}
		if (!size.matches("\\d+x\\d+")) {
			return Files.readAllBytes(file.toPath());
		}
		String[] wh = size.split("x");
		BufferedImage scaled = new BufferedImage(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), BufferedImage.TYPE_INT_ARGB);
		scaled.createGraphics().drawImage(ImageIO.read(file), 0, 0, scaled.getWidth(), scaled.getHeight(), null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(scaled, "png", out);
		return out.toByteArray();
	}

	private java.util.List<String> list(String key) {
		return Arrays.asList(props.getProperty(key).split(","));
	}

	private static String tag(String name, String value) {
		return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;") + "</" + name + ">";
	}

	private static Map<String, String> form(String text) {
		Map<String, String> form = new HashMap<>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
