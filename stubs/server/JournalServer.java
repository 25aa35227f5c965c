/*
 * Stand-in for the journal's servers (the issue and banner lists of journal-api.example and the
 * tables of contents of journal-server.example), which cannot be had here. It answers the app's
 * requests from the files under stubs/server/data, read anew for each request: issues.tsv,
 * banners.tsv, index/<code>.tsv, and files/ for the covers, banner images and PDFs, whose URLs it
 * writes with its own address and port.
 *
 * Run alone: java stubs/server/JournalServer.java PORT [DATA_DIR]   (PORT 0 takes a free port)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class JournalServer {
	private final File data;
	private final HttpServer http;

	private JournalServer(int port, File data) throws IOException {
		this.data = data;
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", this::answer);
		http.start();
	}

	/** Starts a server on the port (0: a free one) that answers from the data folder. */
	public static JournalServer start(int port, File data) throws IOException {
		return new JournalServer(port, data);
	}

	/** host:port, the value of the app's journal.api and journal.server settings. */
	public String host() {
		return "localhost:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void answer(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getQuery();
		try {
			if (path.equals("/workxml/get_magazinelist.php"))
				send(ex, items(table("issues.tsv"), true));
			else if (path.equals("/workxml/get_bannerlist.php"))
				send(ex, items(table("banners.tsv"), false));
			else if (path.equals("/workxml/get_magazineindex.php"))
				send(ex, items(table("index/" + param(query, "appdtl_code") + ".tsv"), false));
			else if (path.startsWith("/files/"))
				file(ex, path.substring("/files/".length()));
			else
				notFound(ex);
		} catch (RuntimeException e) {
			notFound(ex);
		}
	}

	private static String param(String query, String name) {
		if (query != null)
			for (String pair : query.split("&"))
				if (pair.startsWith(name + "="))
					return pair.substring(name.length() + 1);
		return "";
	}

	/** Rows of a tab-separated file whose first line names the columns; none if it is missing or its name is not plain. */
	private List<String[]> table(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		File f = new File(data, name);
		if (!name.matches("[A-Za-z0-9_/]+\\.tsv") || !f.isFile())
			return rows;
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
			if (!line.isEmpty())
				rows.add(line.split("\t", -1));
		return rows;
	}

	/** The rows as <item>s, each value in CDATA, after a header; issues also get their URLs, size and the total. */
	private String items(List<String[]> rows, boolean issues) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<list>\n");
		String files = "http://" + host() + "/files/";
		for (int r = 1; r < rows.size(); r++) {
			String[] head = rows.get(0), row = rows.get(r);
			xml.append("<item>");
			for (int c = 0; c < head.length; c++) {
				String value = row[c];
				if (head[c].equals("banner_vimg"))
					value = files + value;
				tag(xml, head[c], value);
			}
			if (issues) {
				String thumb = row[col(head, "appdtl_thumbname")], pdf = row[col(head, "appdtl_filename")];
				tag(xml, "appdtl_thumb", files + thumb);
				tag(xml, "appdtl_fileurl", files + pdf);
				tag(xml, "appdtl_size", String.valueOf(new File(data, "files/" + pdf).length()));
				tag(xml, "totalcnt", String.valueOf(rows.size() - 1));
			}
			xml.append("</item>\n");
		}
		return xml.append("</list>\n").toString();
	}

	private static int col(String[] head, String name) {
		for (int c = 0; c < head.length; c++)
			if (head[c].equals(name))
				return c;
		throw new IllegalArgumentException(name);
	}

	private static void tag(StringBuilder xml, String name, String value) {
		xml.append('<').append(name).append("><![CDATA[").append(value).append("]]></").append(name).append('>');
	}

	private static void send(HttpExchange ex, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private void file(HttpExchange ex, String name) throws IOException {
		File f = new File(data, "files/" + name);
		if (!name.matches("[A-Za-z0-9_.-]+") || !f.isFile()) {
			notFound(ex);
			return;
		}
		ex.sendResponseHeaders(200, f.length());
		try (OutputStream out = ex.getResponseBody()) {
			Files.copy(f.toPath(), out);
		}
	}

	private static void notFound(HttpExchange ex) throws IOException {
		ex.sendResponseHeaders(404, -1);
		ex.close();
	}

	public static void main(String[] args) throws IOException {
		JournalServer server = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "stubs/server/data"));
		System.out.println("listening on " + server.host());
	}
}
