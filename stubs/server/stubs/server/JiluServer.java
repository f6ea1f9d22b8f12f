// Stands in for the app's backend: the HTTP server (JSON and multipart posts, config files, images, pages).
package stubs.server;

import com.google.gson.Gson;
import com.norlevo.jilu.biz.JiluInitConfig;
import com.norlevo.jilu.biz.JiluVersionConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JiluServer {

    static final String PREFIX = "/jilu/";
    static final String[][] PAGES = {
            {"jiluWebpage/jiluPage/help/index.html", "使用帮助", "保存位置、分组管理、公开分享与收藏的说明。"},
            {"jiluWebpage/jiluPage/about/index.html", "关于我们", "一个记录位置的小工具。"},
            {"jiluWebpage/jiluPage/download/index.html", "下载新版本", "新版本安装包：app/jilu.apk"},
            {"jiluWebpage/jiluPage/goods/index.html", "商品详情", "商品购买页面。"},
            {"fs/jilu/jilu_protocol.html", "服务协议", "使用本应用即表示同意本服务协议。"},
            {"fs/jilu/jilu_yinsi.html", "隐私政策", "本应用仅为保存与分享位置收集所需的信息。"},
    };

    static class Part {
        String name;
        String fileName;
        byte[] data;
    }

    private final HttpServer server;
    private final JiluStore store;
    private final Gson gson = new Gson();
    private volatile String failing;
    private volatile String extraFindUrl;

    private JiluServer(HttpServer server) throws IOException {
        this.server = server;
        this.store = new JiluStore(baseUrl());
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    public static JiluServer start(int port) throws IOException {
        // Only the loopback address is bound, so unlike a public backend it answers only to
        // programs on this machine.
        return new JiluServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
    }

    public static void main(String[] args) throws IOException {
        JiluServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8095);
        System.out.println("backend stand-in at " + s.baseUrl());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Base of every path, ending with '/': the value for Global.BASE_URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + PREFIX;
    }

    /** The last verification code written to the log for this phone. */
    public String verifyCode(String phone) {
        return store.codes.get(phone);
    }

    /** Whether list pages leave their total out (null). */
    public void omitTotals(boolean omit) {
        store.noTotal = omit;
    }

    /** Answers posts to this path (null: none) with status 500, as a failing server does. */
    public void failPath(String path) {
        failing = path;
    }

    /** Lists one more find-page entry opening this url (null: none), as a config for a newer app version may. */
    public void extraFindEntry(String url) {
        extraFindUrl = url;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(PREFIX.length());
        byte[] body = ex.getRequestBody().readAllBytes();
        if ("POST".equals(ex.getRequestMethod())) {
            // Unlike a working backend, a post to the path set by failPath always gets status 500,
            // and its body is never parsed or passed to the store.
            if (path.equals(failing)) {
                send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String json = new String(body, StandardCharsets.UTF_8);
            List<Part> files = new ArrayList<>();
            if (type != null && type.startsWith("multipart/")) {
                json = null;
                for (Part p : parts(body, type)) {
                    if ("jsonParam".equals(p.name)) {
                        json = new String(p.data, StandardCharsets.UTF_8);
                    } else if ("file".equals(p.name)) {
                        files.add(p);
                    }
                }
            }
            send(ex, 200, "application/json; charset=utf-8", store.call(path, json, files).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.equals("jilu_init_config.json")) {
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(initConfig()).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("jilu_version_config.json")) {
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(versionConfig()).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("img/") && store.images.containsKey(path.substring(4))) {
            String name = path.substring(4);
            String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
            send(ex, 200, ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif" : ext.equals("mp4") ? "video/mp4" : "image/jpeg", store.images.get(name));
        } else if (path.equals("app/jilu.apk")) {
            // The reply is a short text under the package content type, not an installable
            // package, so a downloaded update cannot be installed.
            send(ex, 200, "application/vnd.android.package-archive", "placeholder package".getBytes(StandardCharsets.UTF_8));
        } else {
            for (String[] page : PAGES) {
                if (page[0].equals(path)) {
                    // Each page is built from its row of PAGES, with the title in the head and the
                    // heading and one line of text as the body, rather than a full page.
                    String html = "<html><head><meta charset=\"utf-8\"><title>" + page[1] + "</title></head><body><h1>"
                            + page[1] + "</h1><p>" + page[2] + "</p></body></html>";
                    send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JiluInitConfig initConfig() {
        JiluInitConfig c = new JiluInitConfig();
        c.shareUrl = baseUrl() + "app/jilu.apk";
        c.imgPrefix = baseUrl() + "img/";
        c.splashAd = "yes";
        c.welfare = "yes";
        c.openTypeList = new ArrayList<>();
        String[] names = {"风景", "美食", "娱乐", "酒店", "实用", "其它"};
        int[] keys = {0, 1, 2, 3, 4, 99};
        for (int i = 0; i < keys.length; i++) {
            c.openTypeList.add(new JiluInitConfig.OpenType(keys[i], names[i]));
        }
        c.helperUrl = baseUrl() + PAGES[0][0];
        c.aboutUrl = baseUrl() + PAGES[1][0];
        c.findList = new ArrayList<>();
        c.findList.add(findItem(PAGES[0][1], c.imgPrefix + "find_1.png", c.helperUrl));
        c.findList.add(findItem("公开位置", c.imgPrefix + "find_2.png", "com.norlevo.jilu.func.point.JiluOpenPointActivity"));
        if (extraFindUrl != null) {
            c.findList.add(findItem("新功能", c.imgPrefix + "find_2.png", extraFindUrl));
        }
        // The ad ids are fixed placeholder text rather than ids of real ad slots.
        c.adTask1Id = "YOUR_AD_TASK1_ID";
        c.adTask2Id = "YOUR_AD_TASK2_ID";
        c.adBanner203Id = "YOUR_AD_BANNER_ID";
        return c;
    }

    private static JiluInitConfig.FindItem findItem(String name, String iconUrl, String url) {
        JiluInitConfig.FindItem f = new JiluInitConfig.FindItem();
        f.isShow = true;
        f.name = name;
        f.iconUrl = iconUrl;
        f.url = url;
        return f;
    }

    private JiluVersionConfig versionConfig() {
        JiluVersionConfig c = new JiluVersionConfig();
        c.newVersion = "v1.1";
        c.content = "1. 优化位置保存\n2. 修复已知问题";
        c.isForce = "false";
        c.webpage1 = baseUrl() + PAGES[2][0];
        c.webpage2 = baseUrl() + PAGES[1][0];
        c.appUrl = baseUrl() + "app/jilu.apk";
        c.appName = "jilu_v1.1.apk";
        return c;
    }

    static List<Part> parts(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!bm.find()) {
            return parts;
        }
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delim, 0);
        while (pos >= 0 && pos + delim.length + 2 <= data.length && data[pos + delim.length] != '-') {
            int start = pos + delim.length + 2;
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(data, delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            p.name = m.find() ? m.group(1) : null;
            m = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            p.fileName = m.find() ? m.group(1) : null;
            p.data = java.util.Arrays.copyOfRange(data, headEnd + 4, next);
            parts.add(p);
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
