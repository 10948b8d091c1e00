/*
 * Stand-in for the app's own backend (the m.autoservice.example gateway and site root), which cannot be had
 * here. A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) answering the calls the app's jobs make,
 * in the backend's {statusCode, msg, result} envelope, from the data in backend-data.json beside this file.
 * The app is pointed at it by a setting (AppSession.isDebug with prefs_soa_url / prefs_rn_url), never by a
 * fixed address; the news host, a fixed name in the code, through the JVM's HTTP proxy setting (http.proxyHost /
 * http.proxyPort at this server, which routes a request by its Host header).
 * Run alone: java -cp target/classes:... eltelor.backend.BackendServer [port]
 */
package eltelor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class BackendServer {

    public static final int OK = 200;
    public static final int LOGIN_REQUIRED = 904;
    public static final int FAILED = 500;
    public static final int CAPTCHA_REQUIRED = 9135;
    /** Rows of each digit 0-9 in a 5x7 dot font, one hex number a row, the leftmost dot the highest bit. */
    private static final String[] DIGIT_DOTS = {
            "0E 11 13 15 19 11 0E", "04 0C 04 04 04 04 0E", "0E 11 01 02 04 08 1F", "1F 02 04 02 01 11 0E",
            "02 06 0A 12 1F 02 02", "1F 10 1E 01 01 11 0E", "06 08 10 1E 11 11 0E", "1F 01 02 04 08 08 08",
            "0E 11 11 0E 11 11 0E", "0E 11 11 0F 01 02 0C"};

    private static final String DATA_FILE = "stubs/eltelor/backend/backend-data.json";

    private final HttpServer server;
    private final JsonObject data;
    /** Routes by host prefix: the SOA gateway ("gateway/"), "gateway_ext/" and the site root; a route answers only under its own. */
    private final Map<String, Function<JsonObject, JsonObject>> gateway = new HashMap<>();
    private final Map<String, Function<JsonObject, JsonObject>> gatewayExt = new HashMap<>();
    private final Map<String, Function<JsonObject, JsonObject>> site = new HashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> pushBindings = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, String> wechatCodes = new ConcurrentHashMap<>();
    private final Random random = new Random();

    private BackendServer(int port) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        routes();
        server.start();
    }

    public static BackendServer start() throws IOException {
        return new BackendServer(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend at " + backend.hostUrl() + ", the news host's proxy: -Dhttp.proxyHost="
                + backend.address().getHostString() + " -Dhttp.proxyPort=" + backend.address().getPort());
    }

    public String hostUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Where the server listens: also the JVM's HTTP proxy (http.proxyHost / http.proxyPort) that reaches the news host. */
    public InetSocketAddress address() {
        return server.getAddress();
    }

    public String gatewayUrl() {
        return hostUrl() + "gateway/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code sent to a mobile: what the user would read on the phone. */
    public String smsCodeFor(String mobile) {
        return smsCodes.get(mobile);
    }

    public JsonObject pushBindingFor(String token) {
        return pushBindings.get(token);
    }

    /**
     * The site's side of a checkout: the user signed in with userToken orders something for amount (fen), to be shown
     * returnUrl once paid. Returns the payment token the page hands to payment.select.
     */
    public String placeOrder(String userToken, int amount, String returnUrl) {
        JsonObject order = new JsonObject();
        order.addProperty("user", sessions.get(userToken));
        order.addProperty("orderId", String.valueOf(orders.size() + 1));
        order.addProperty("amount", amount);
        order.addProperty("returnUrl", returnUrl);
        order.addProperty("fromBalance", 0);
        order.addProperty("paid", false);
        String paymentToken = UUID.randomUUID().toString().replace("-", "");
        orders.put(paymentToken, order);
        return paymentToken;
    }

    /** The balance (fen) of the user signed in with token. */
    public int balanceOf(String token) {
        return users.get(sessions.get(token)).get("balance").getAsInt();
    }

    /** The code on the captcha picture last shown for a mobile: what the user reads off the image. */
    public String captchaCodeFor(String mobile) {
        for (String captcha : captchas.values()) {
            if (captcha.startsWith(mobile + ":")) {
                return captcha.substring(mobile.length() + 1);
            }
        }
        return null;
    }

    /** WeChat's side of a sign-in: the holder of a WeChat account in the data agrees, and WeChat hands the app a one-time code. */
    public String authorizeWechat(String openid) {
        if (!data.getAsJsonObject("wechatAccounts").has(openid)) {
            throw new IllegalArgumentException("no WeChat account " + openid);
        }
        String code = UUID.randomUUID().toString();
        wechatCodes.put(code, openid);
        return code;
    }

    private static File dataFile() {
        File file = new File(DATA_FILE);
        return file.exists() ? file : new File("../" + DATA_FILE);
    }

    private void routes() {
        gateway.put("mkt/getBannerAdByMobile", body -> ok(data.get("bannerAd")));
        gateway.put("mkt/getShowcaseModules", this::showcaseModules);
        gateway.put("home/getHomeData", this::homeData);
        gateway.put("mycar/getMyDefaultCar", body -> withUser(body, user -> ok(data.getAsJsonObject("myCars").get(string(user, "mobile")))));
        site.put("retail/app/api/homepage/getHomePageCarInfo", this::homePageCarInfo);
        gateway.put("mkt/getServiceList", this::services);
        // the in-app ad of the asking city (AdvHttpManager, shown by LCMarketAdvActivity)
        gateway.put("mkt/getAppAdv", body -> data.getAsJsonObject("appAdv").has(string(body, "cityId"))
                ? ok(hostImages(data.getAsJsonObject("appAdv").getAsJsonObject(string(body, "cityId")).deepCopy())) : fail("暂无广告"));
        gateway.put("ord_comment/getOrderHyperCommentList", this::comments);
        gateway.put("comment/addArticleThumbUp", this::thumbUp);
        gateway.put("place/queryServiceCities", body -> ok(data.get("serviceCities")));
        gateway.put("maintenance/getCitys", body -> ok(cityList()));
        gateway.put("maintenance/getCity", this::city);
        gateway.put("shop/getServiceNetList", this::shops);
        gateway.put("car/getFirstLevelBrandType", body -> ok(data.get("brands")));
        gateway.put("car/getBrandProducerCar", this::producers);
        gateway.put("user/sendSecurityLoginSms", this::sendSms);
        gateway.put("user/sendSecurityLoginVoiceSms", this::sendSms);
        gateway.put("user/sendSecurityBindSms", this::sendSms);
        gateway.put("user/sendSecurityBindVoiceSms", this::sendSms);
        gateway.put("user/smsLogin", this::smsLogin);
        gateway.put("user/bindMobile", this::bindMobile);
        gatewayExt.put("WechatApp/login", this::wechatLogin);
        gateway.put("user/bindWechatAuth", this::bindWechat);
        gateway.put("user/getBindWechatAuth", body -> withUserId(body, user ->
                ok(user.has("wechatOpenid") ? wechatBinding(user) : new com.google.gson.JsonPrimitive(""))));
        gateway.put("user/currentUser", body -> withUser(body, user -> ok(user)));
        gateway.put("appinfo/checkUpdates", this::checkUpdates);
        gateway.put("push/batchBindPushClient", body -> withUser(body, user -> {
            pushBindings.put(body.get("token").getAsString(), body);
            return ok(null);
        }));
        gateway.put("img_upload/getUploadToken", this::uploadTokens);
        gateway.put("vipwallet/member/getAccountBalance", body -> withUser(body, user -> ok(user.get("balance"))));
        gateway.put("mtnorder/queryPaymentStatus", this::paymentStatus);
        for (int platform : new int[]{12, 52, 5, 7, 9}) {
            site.put("pay/app_pay/" + platform + ".htm", form -> appPay(platform, form));
        }
        // mails the invoice of one of the user's orders ("invoices": {orderId: {mobile, amount}})
        gateway.put("ord_user/sendInvoiceToEmail", body -> withUser(body, user -> {
            JsonElement invoice = data.getAsJsonObject("invoices").get(string(body, "orderId"));
            if (invoice == null || !string(invoice.getAsJsonObject(), "mobile").equals(string(user, "mobile"))) {
                return fail("订单不存在");
            }
            return string(body, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? ok(null) : fail("邮箱格式不正确");
        }));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        JsonElement answer;
        if (host.equals(string(data, "newsHost"))) {
            answer = news(path, form(String.valueOf(exchange.getRequestURI().getRawQuery())));
        } else if (!host.equals(server.getAddress().getHostString())) {
            // asked as a proxy for a host it does not stand in for: unreachable from here
            sendBytes(exchange, 502, "text/plain", ("no route to " + host).getBytes(StandardCharsets.UTF_8));
            return;
        } else if (path.matches("invoice/[^/]+\\.pdf") && data.getAsJsonObject("invoices").has(path.substring(8, path.length() - 4))) {
            sendBytes(exchange, 200, "application/pdf", invoicePdf(path.substring(8, path.length() - 4)));
            return;
        } else if (path.equals("hybrid/manifest.mf") || path.equals("rn/android-manifest.mf")) {
            answer = manifest(data.getAsJsonObject(path.startsWith("hybrid") ? "hybridManifest" : "rnManifest"));
        } else if (path.matches("modules/[^/]+\\.zip") && data.getAsJsonObject("modules").has(path.substring(8, path.length() - 4))) {
            sendBytes(exchange, 200, "application/zip", moduleZip(path.substring(8, path.length() - 4)));
            return;
        } else if (path.startsWith("gateway/captcha/") && captchas.containsKey(path.substring(16))) {
            sendBytes(exchange, 200, "image/png", captchaImage(captchas.get(path.substring(16)).replaceFirst(".*:", "")));
            return;
        } else if (path.startsWith("images/") && data.getAsJsonObject("images").has(path.substring(7))) {
            sendBytes(exchange, 200, "image/" + path.replaceFirst(".*\\.", ""), image(path.substring(7)));
            return;
        } else if (path.equals("apk/eltelor_" + string(data.getAsJsonObject("latestApp"), "version") + ".apk")) {
            sendBytes(exchange, 200, "application/vnd.android.package-archive", apk(string(data.getAsJsonObject("latestApp"), "version")));
            return;
        } else {
            Function<JsonObject, JsonObject> route = path.startsWith("gateway/") ? gateway.get(path.substring(8))
                    : path.startsWith("gateway_ext/") ? gatewayExt.get(path.substring(12)) : site.get(path);
            if (route == null) {
                send(exchange, 404, "{}");
                return;
            }
            answer = route.apply(requestBody(exchange));
        }
        send(exchange, 200, answer.toString());
    }

    /** An update manifest: each module that has files in the data is offered as a zip here, with its MD5. */
    private JsonObject manifest(JsonObject modules) throws IOException {
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> module : modules.entrySet()) {
            JsonObject info = module.getValue().getAsJsonObject().deepCopy();
            if (data.getAsJsonObject("modules").has(module.getKey())) {
                byte[] zip = moduleZip(module.getKey());
                info.addProperty("url", hostUrl() + "modules/" + module.getKey() + ".zip");
                info.addProperty("size", zip.length);
                info.addProperty("md5", md5(zip));
            }
            result.add(module.getKey(), info);
        }
        return result;
    }

    private static String md5(byte[] bytes) throws IOException {
        try {
            StringBuilder md5 = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
                md5.append(String.format("%02x", b));
            }
            return md5.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** A module's files from the data ("modules": {name: {path: text}}), zipped under the module's folder. */
    private byte[] moduleZip(String name) throws IOException {
        return zip(name + "/", data.getAsJsonObject("modules").getAsJsonObject(name));
    }

    /** The released app's package: an archive naming its version, so each release has its own bytes and MD5. */
    private static byte[] apk(String version) throws IOException {
        JsonObject files = new JsonObject();
        files.addProperty("assets/version.txt", "eltelor " + version);
        return zip("", files);
    }

    private static byte[] zip(String folder, JsonObject files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            for (Map.Entry<String, JsonElement> file : files.entrySet()) {
                java.util.zip.ZipEntry entry = new java.util.zip.ZipEntry(folder + file.getKey());
                entry.setTime(0L);
                zip.putNextEntry(entry);
                zip.write(file.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** Publishes an app release: appinfo/checkUpdates offers it to clients older than version. */
    public void releaseApp(String version) throws IOException {
        JsonObject latest = data.getAsJsonObject("latestApp");
        latest.addProperty("version", version);
        latest.addProperty("apkUrl", hostUrl() + "apk/eltelor_" + version + ".apk");
        byte[] apk = apk(version);
        latest.addProperty("apkMd5", md5(apk));
        latest.addProperty("size", apk.length);
    }

    private static JsonObject requestBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        String text = out.toString("UTF-8").trim();
        // a form (the pay host's app_pay): its fields as strings
        return text.startsWith("{") ? new JsonParser().parse(text).getAsJsonObject() : form(text);
    }

    /** A form body or query string's fields as strings. */
    private static JsonObject form(String text) throws IOException {
        JsonObject form = new JsonObject();
        for (String field : text.split("&")) {
            String[] nameValue = field.split("=", 2);
            if (nameValue.length == 2) {
                form.addProperty(java.net.URLDecoder.decode(nameValue[0], "UTF-8"), java.net.URLDecoder.decode(nameValue[1], "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        sendBytes(exchange, status, "application/json;charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject envelope(int status, String msg, JsonElement result) {
        JsonObject json = new JsonObject();
        json.addProperty("statusCode", status);
        json.addProperty("msg", msg);
        if (result != null) {
            json.add("result", result);
        }
        return json;
    }

    private static JsonObject ok(JsonElement result) {
        return envelope(OK, "成功", result);
    }

    private static JsonObject fail(String msg) {
        return envelope(FAILED, msg, null);
    }

    private static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private JsonObject withUser(JsonObject body, Function<JsonObject, JsonObject> action) {
        String mobile = sessions.get(string(body, "token"));
        return mobile == null ? envelope(LOGIN_REQUIRED, "请重新登录", null) : action.apply(users.get(mobile));
    }

    private JsonObject showcaseModules(JsonObject body) {
        JsonObject all = data.getAsJsonObject("showcase");
        JsonObject result = new JsonObject();
        JsonArray wanted = body.has("positionId") ? body.getAsJsonArray("positionId") : new JsonArray();
        for (JsonElement id : wanted) {
            if (all.has(id.getAsString())) {
                JsonObject block = all.getAsJsonObject(id.getAsString()).deepCopy();
                for (JsonElement item : block.getAsJsonArray("content")) {
                    hostImages(item.getAsJsonObject());
                }
                result.add(id.getAsString(), block);
            }
        }
        return ok(result);
    }

    /** The data's image paths ("images/...") as addresses under this server, which serves them. */
    private JsonObject hostImages(JsonObject item) {
        for (String key : new String[]{"iphoneImgUrl", "imgUrl", "imgUrlSelected", "preview_img", "preview_large_img"}) {
            if (string(item, key).startsWith("images/")) {
                item.addProperty(key, hostUrl() + string(item, key));
            }
        }
        if (item.has("preview_list_img")) {
            JsonArray images = new JsonArray();
            for (JsonElement image : item.getAsJsonArray("preview_list_img")) {
                images.add(hostUrl() + image.getAsString());
            }
            item.add("preview_list_img", images);
        }
        return item;
    }

    /**
     * The news host: article/refresh answers the top_limit top articles and the ref_limit newest others; article/list
     * the limit newest others released before last_time (the last one the app has). Newest first, with images served
     * here and the site's detail page as share_url.
     */
    private JsonObject news(String path, JsonObject query) {
        boolean refresh = path.equals("article/refresh");
        if (!refresh && !path.equals("article/list")) {
            return fail("not found");
        }
        long before = query.has("last_time") && query.get("last_time").getAsLong() > 0 ? query.get("last_time").getAsLong() : Long.MAX_VALUE;
        int tops = refresh ? Integer.parseInt("0" + string(query, "top_limit")) : 0;
        int others = Integer.parseInt("0" + string(query, refresh ? "ref_limit" : "limit"));
        java.util.List<JsonObject> articles = new java.util.ArrayList<>();
        for (JsonElement article : data.getAsJsonArray("articles")) {
            articles.add(article.getAsJsonObject());
        }
        articles.sort((a, b) -> Long.compare(b.get("release_time").getAsLong(), a.get("release_time").getAsLong()));
        JsonArray top = new JsonArray();
        JsonArray list = new JsonArray();
        for (JsonObject article : articles) {
            boolean isTop = article.get("is_top").getAsInt() == 1;
            JsonArray into = isTop ? top : list;
            if (into.size() < (isTop ? tops : others) && (isTop || article.get("release_time").getAsLong() < before)) {
                JsonObject item = hostImages(article.deepCopy());
                item.addProperty("share_url", hostUrl() + "article/detail?id=" + article.get("id"));
                into.add(item);
            }
        }
        JsonObject result = new JsonObject();
        result.add("top_list", top);
        result.add("article_list", list);
        return ok(refresh ? result : list);
    }

    /** An order's invoice: a one-page PDF naming the order and its amount. */
    private byte[] invoicePdf(String orderId) {
        int amount = data.getAsJsonObject("invoices").getAsJsonObject(orderId).get("amount").getAsInt();
        String text = "BT /F1 14 Tf 60 760 Td (Invoice of order " + orderId + ") Tj 0 -24 Td (Amount CNY "
                + String.format("%.2f", amount / 100.0) + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xrefStart = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xrefStart).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** An image of the data ("images": {name: colour}): a 16x16 square of that colour, in the format its name ends in. */
    private byte[] image(String name) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D pen = image.createGraphics();
        pen.setColor(java.awt.Color.decode(string(data.getAsJsonObject("images"), name)));
        pen.fillRect(0, 0, 16, 16);
        pen.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, name.replaceFirst(".*\\.", ""), bytes);
        return bytes.toByteArray();
    }

    /** Whether a shop of the city services the brand (any brand when none is given). */
    private boolean cityServices(String cityId, String brandTypeId) {
        for (JsonElement shop : data.getAsJsonArray("shops")) {
            JsonObject store = shop.getAsJsonObject();
            if (string(store, "cityId").equals(cityId) && (brandTypeId.isEmpty()
                    || store.getAsJsonArray("carBrandTypeIds").contains(new com.google.gson.JsonPrimitive(brandTypeId))
                    || store.getAsJsonArray("crossBrandTypeId").contains(new com.google.gson.JsonPrimitive(brandTypeId)))) {
                return true;
            }
        }
        return false;
    }

    /** The home's car part: maintenance items for the car's brand type in the city, the next plan by mileage, the brands serviced there with the lowest price. */
    private JsonObject homeData(JsonObject body) {
        String cityId = string(body, "cityId");
        boolean supported = cityServices(cityId, "0".equals(string(body, "brandTypeId")) ? "" : string(body, "brandTypeId"));
        JsonArray items = new JsonArray();
        int lowest = Integer.MAX_VALUE;
        for (JsonElement element : data.getAsJsonArray("maintainItems")) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            item.addProperty("hasSupport", supported ? 1 : 0);
            lowest = Math.min(lowest, item.get("minSalePrice").getAsInt());
            items.add(item);
        }
        JsonArray brands = new JsonArray();
        boolean cityHasShops = cityServices(cityId, "");
        for (JsonElement letter : data.getAsJsonArray("brands")) {
            for (JsonElement brand : cityHasShops ? letter.getAsJsonObject().getAsJsonArray("results") : new JsonArray()) {
                JsonObject priced = brand.getAsJsonObject().deepCopy();
                priced.addProperty("minPrice", lowest);
                brands.add(priced);
            }
        }
        JsonObject plan = new JsonObject();
        plan.addProperty("mileage", (body.has("mileage") ? body.get("mileage").getAsInt() / 5000 + 1 : 1) * 5000);
        JsonObject history = new JsonObject();
        history.addProperty("isCanUse", supported ? 1 : 0);
        history.add("plan", plan);
        history.add("mileages", new JsonArray());
        JsonObject result = new JsonObject();
        result.add("maintenanceHistory", history);
        result.add("brandsMinPrice", brands);
        result.add("maintainItems", items);
        return ok(result);
    }

    /** The all-services groups, their icons as addresses under this server. */
    private JsonObject services(JsonObject body) {
        JsonArray groups = data.getAsJsonArray("services").deepCopy();
        for (JsonElement group : groups) {
            for (JsonElement service : group.getAsJsonObject().getAsJsonArray("serviceList")) {
                hostImages(service.getAsJsonObject());
            }
        }
        return ok(groups);
    }

    /** The my-car card's entries (maintenance price, violations, inspection, valuation): the car's own figures, or a prompt without a car. */
    private JsonObject homePageCarInfo(JsonObject body) {
        JsonObject user = sessions.containsKey(string(body, "token")) ? users.get(sessions.get(string(body, "token"))) : null;
        JsonElement mine = user == null ? null : data.getAsJsonObject("myCars").get(string(user, "mobile"));
        JsonObject car = mine != null && string(mine.getAsJsonObject(), "id").equals(string(body, "carId")) ? mine.getAsJsonObject() : null;
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("carInfoItems")) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            String field = string(item, "field");
            item.remove("field");
            item.addProperty("status", car != null && car.has(field) ? 1 : 0);
            item.addProperty("value", car != null ? string(car, field) : "");
            list.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("carInfoList", list);
        return ok(result);
    }

    private JsonObject comments(JsonObject body) {
        JsonObject page = body.has("page") ? body.getAsJsonObject("page") : new JsonObject();
        int current = page.has("currentPage") ? page.get("currentPage").getAsInt() : 1;
        int size = page.has("pageSize") ? page.get("pageSize").getAsInt() : 10;
        JsonArray matching = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("comments")) {
            JsonObject comment = element.getAsJsonObject();
            if (!string(body, "brandId").isEmpty() && !string(body, "brandId").equals(string(comment, "brandId"))) {
                continue;
            }
            if (!string(body, "cityId").isEmpty() && !string(body, "cityId").equals(string(comment, "cityId"))) {
                continue;
            }
            matching.add(comment);
        }
        JsonArray lists = new JsonArray();
        for (int i = (current - 1) * size; i >= 0 && i < matching.size() && i < current * size; i++) {
            lists.add(matching.get(i));
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalCount", matching.size());
        pageInfo.addProperty("currentPage", current);
        JsonObject result = new JsonObject();
        result.add("pageInfo", pageInfo);
        result.add("lists", lists);
        return ok(result);
    }

    private JsonObject thumbUp(JsonObject body) {
        return withUser(body, user -> {
            String id = string(body, "targetArticleId").replaceFirst("^SHAREPHOTO_", "");
            for (JsonElement element : data.getAsJsonArray("comments")) {
                JsonObject comment = element.getAsJsonObject();
                if (string(comment, "id").equals(id)) {
                    comment.addProperty("thumbupCount", comment.get("thumbupCount").getAsInt() + 1);
                    comment.addProperty("alreadyThumbuped", true);
                    return ok(comment.get("thumbupCount"));
                }
            }
            return fail("评论不存在");
        });
    }

    private JsonObject cityList() {
        JsonObject result = new JsonObject();
        JsonArray all = new JsonArray();
        for (JsonElement province : data.getAsJsonObject("serviceCities").getAsJsonArray("all")) {
            all.addAll(province.getAsJsonObject().getAsJsonArray("citys"));
        }
        result.add("all", all);
        return result;
    }

    private JsonObject city(JsonObject body) {
        for (JsonElement city : cityList().getAsJsonArray("all")) {
            if (string(city.getAsJsonObject(), "name").equals(string(body, "name"))) {
                return ok(city);
            }
        }
        return fail("该城市暂未开通服务");
    }

    private JsonObject shops(JsonObject body) {
        JsonArray stores = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("shops")) {
            if (string(element.getAsJsonObject(), "cityId").equals(string(body, "cityId"))) {
                stores.add(element);
            }
        }
        JsonObject result = new JsonObject();
        result.add("storeDetailResults", stores);
        return ok(result);
    }

    private JsonObject producers(JsonObject body) {
        JsonObject byBrand = data.getAsJsonObject("producers");
        String brandId = string(body, "brandId");
        return byBrand.has(brandId) ? ok(byBrand.get(brandId)) : ok(new JsonArray());
    }

    /**
     * Sends a code to the mobile. A mobile the data marks as risky ("captchaMobiles") must first solve a captcha, every
     * time: 9135 with a new captcha token (kept as "mobile:code", replacing that mobile's earlier one), then the resend
     * with captchaToken and captchaCode is checked; a captcha serves once.
     */
    private JsonObject sendSms(JsonObject body) {
        String mobile = string(body, "mobile");
        if (!mobile.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        if (data.getAsJsonArray("captchaMobiles").contains(new com.google.gson.JsonPrimitive(mobile))) {
            String captcha = captchas.remove(string(body, "captchaToken"));
            if (captcha == null) {
                String token = UUID.randomUUID().toString().replace("-", "");
                captchas.values().removeIf(open -> open.startsWith(mobile + ":"));
                captchas.put(token, mobile + ":" + String.format("%04d", random.nextInt(10000)));
                return envelope(CAPTCHA_REQUIRED, "请输入图形验证码", new com.google.gson.JsonPrimitive(token));
            }
            if (!captcha.equals(mobile + ":" + string(body, "captchaCode"))) {
                return fail("图形验证码错误");
            }
        }
        smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return ok(null);
    }

    /** A captcha picture: the code's digits in a 5x7 dot font, four pixels a dot, dark on white, as a PNG. */
    private static byte[] captchaImage(String code) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage((code.length() * 6 + 1) * 4, 9 * 4,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D pen = image.createGraphics();
        pen.setColor(java.awt.Color.WHITE);
        pen.fillRect(0, 0, image.getWidth(), image.getHeight());
        pen.setColor(new java.awt.Color(0x33, 0x33, 0x66));
        for (int i = 0; i < code.length(); i++) {
            String[] rows = DIGIT_DOTS[code.charAt(i) - '0'].split(" ");
            for (int row = 0; row < 7; row++) {
                for (int column = 0; column < 5; column++) {
                    if ((Integer.parseInt(rows[row], 16) >> (4 - column) & 1) == 1) {
                        pen.fillRect((i * 6 + 1 + column) * 4, (row + 1) * 4, 4, 4);
                    }
                }
            }
        }
        pen.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private JsonObject smsLogin(JsonObject body) {
        String mobile = string(body, "mobile");
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(string(body, "code"))) {
            return fail("验证码错误");
        }
        smsCodes.remove(mobile);
        if (!users.containsKey(mobile)) {
            newUser(mobile).addProperty("mobile", mobile);
        }
        return ok(session(mobile));
    }

    /** A new user stored under key (a mobile, or "wx:" and a WeChat openid): id, and the balance every new user gets. */
    private JsonObject newUser(String key) {
        JsonObject user = new JsonObject();
        user.addProperty("id", users.size() + 1);
        user.addProperty("balance", data.get("newUserBalance").getAsInt());
        users.put(key, user);
        return user;
    }

    /** Signs in the user stored under key: a new token, and the user with mobileStatus (1 once a mobile is bound). */
    private JsonObject session(String key) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, key);
        JsonObject user = users.get(key).deepCopy();
        user.addProperty("mobileStatus", user.has("mobile") ? 1 : 0);
        JsonObject result = new JsonObject();
        result.addProperty("token", token);
        result.add("user", user);
        return result;
    }

    /** WeChat sign-in: the one-time code WeChat gave the app names the account; its user, made on first sign-in. */
    private JsonObject wechatLogin(JsonObject body) {
        String openid = wechatCodes.remove(string(body, "code"));
        if (openid == null) {
            return fail("微信授权已失效，请重新授权");
        }
        if (!users.containsKey("wx:" + openid)) {
            newUser("wx:" + openid).addProperty("wechatOpenid", openid);
        }
        JsonObject result = session("wx:" + openid);
        JsonObject account = data.getAsJsonObject("wechatAccounts").getAsJsonObject(openid);
        JsonObject oauthUser = account.deepCopy();
        oauthUser.addProperty("provider", "wechat");
        oauthUser.addProperty("openid", openid);
        result.add("oauthUser", oauthUser);
        result.add("userInfo", account);
        result.addProperty("now", System.currentTimeMillis());
        return ok(result);
    }

    /** Binds a mobile, proven by its SMS code, to the signed-in WeChat user; a mobile that has a user takes the WeChat account over. */
    private JsonObject bindMobile(JsonObject body) {
        return withUser(body, user -> {
            String mobile = string(body, "mobile");
            if (user.has("mobile")) {
                return fail("该账号已绑定手机号");
            }
            if (!string(body, "code").equals(smsCodes.get(mobile))) {
                return fail("验证码错误");
            }
            smsCodes.remove(mobile);
            JsonObject owner = users.get(mobile);
            if (owner == null) {
                user.addProperty("mobile", mobile);
                users.put(mobile, user);
            } else if (owner.has("wechatOpenid")) {
                return fail("该手机号已绑定其他微信");
            } else {
                owner.addProperty("wechatOpenid", string(user, "wechatOpenid"));
                users.put("wx:" + string(user, "wechatOpenid"), owner);
            }
            JsonObject result = new JsonObject();
            result.add("user", users.get(mobile));
            return ok(result);
        });
    }

    /** Binds the WeChat account the one-time code names to the user with userId, unless another user holds it. */
    private JsonObject bindWechat(JsonObject body) {
        return withUserId(body, user -> {
            String openid = wechatCodes.remove(string(body, "code"));
            if (openid == null) {
                return fail("微信授权已失效，请重新授权");
            }
            JsonObject holder = users.get("wx:" + openid);
            if (holder != null && holder != user) {
                return fail("该微信已绑定其他账号");
            }
            user.addProperty("wechatOpenid", openid);
            users.put("wx:" + openid, user);
            return ok(wechatBinding(user));
        });
    }

    private JsonObject withUserId(JsonObject body, Function<JsonObject, JsonObject> action) {
        for (JsonObject user : users.values()) {
            if (string(user, "id").equals(string(body, "userId"))) {
                return action.apply(user);
            }
        }
        return fail("用户不存在");
    }

    private static JsonObject wechatBinding(JsonObject user) {
        JsonObject binding = new JsonObject();
        binding.addProperty("provider", "wechat");
        binding.addProperty("providerId", string(user, "wechatOpenid"));
        return binding;
    }

    private JsonObject checkUpdates(JsonObject body) {
        JsonObject latest = data.getAsJsonObject("latestApp");
        JsonObject result = new JsonObject();
        result.addProperty("update", compareVersions(string(latest, "version"), string(body, "versionCode")) > 0);
        result.add("result", latest);
        return ok(result);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    /**
     * The pay host's app payment of the order a payment token names: 12 pays it all from the balance; 52/5 (Alipay),
     * 7 (WeChat) and 9 (UnionPay) take balancePayAmount from it and answer what their app needs to pay the rest. The
     * balance part is taken when asked, giving back what an earlier ask for the order took; too little answers the balance.
     */
    private JsonObject appPay(int platform, JsonObject form) {
        JsonObject order = orders.get(string(form, "order"));
        if (order == null || order.get("paid").getAsBoolean()) {
            return fail("订单不存在或已支付");
        }
        JsonObject user = users.get(string(order, "user"));
        int balance = user.get("balance").getAsInt() + order.get("fromBalance").getAsInt();
        int amount = order.get("amount").getAsInt();
        int fromBalance = platform == 12 ? amount : Integer.parseInt("0" + string(form, "balancePayAmount"));
        if (fromBalance > balance) {
            return envelope(FAILED, "余额不足", new com.google.gson.JsonPrimitive(balance));
        }
        user.addProperty("balance", balance - fromBalance);
        order.addProperty("fromBalance", fromBalance);
        order.addProperty("paid", platform == 12);
        order.addProperty("paymentCode", UUID.randomUUID().toString().replace("-", ""));
        JsonObject answer = ok(platform == 12 ? null : thirdPartyPayment(platform, amount - fromBalance, string(order, "paymentCode")));
        answer.addProperty("returnUrl", string(order, "returnUrl"));
        answer.addProperty("paymentCode", string(order, "paymentCode"));
        answer.addProperty("platformId", String.valueOf(platform));
        JsonArray orderId = new JsonArray();
        orderId.add(string(order, "orderId"));
        answer.add("orderId", orderId);
        return answer;
    }

    /** What the third party's app needs to pay rest (fen): WeChat's pay request, UnionPay's tn, Alipay's order string. */
    private JsonObject thirdPartyPayment(int platform, int rest, String paymentCode) {
        JsonObject merchant = data.getAsJsonObject("payMerchants");
        JsonObject result = new JsonObject();
        if (platform == 7) {
            result.addProperty("appid", string(merchant, "wechatAppId"));
            result.addProperty("partnerid", string(merchant, "wechatPartnerId"));
            result.addProperty("prepayid", "wx" + paymentCode);
            result.addProperty("package", "Sign=WXPay");
            result.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            result.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // no merchant key here: the stand-in signs with a hash of the fields and the amount
            result.addProperty("sign", Integer.toHexString((result.toString() + rest).hashCode()).toUpperCase());
        } else if (platform == 9) {
            result.addProperty("tn", paymentCode);
        } else {
            result.addProperty("alipay_trade_body", "app_id=" + string(merchant, "alipayAppId") + "&method=alipay.trade.app.pay"
                    + "&biz_content={\"out_trade_no\":\"" + paymentCode + "\",\"total_amount\":\"" + String.format("%.2f", rest / 100.0) + "\"}");
        }
        return result;
    }

    /** Whether the order with orderId and paymentCode is paid (the stand-in hears only of balance payments). */
    private JsonObject paymentStatus(JsonObject body) {
        return withUser(body, user -> {
            for (JsonObject order : orders.values()) {
                if (string(order, "orderId").equals(string(body, "orderId")) && string(order, "paymentCode").equals(string(body, "paymentCode"))) {
                    return ok(order.get("paid"));
                }
            }
            return fail("订单不存在");
        });
    }

    private JsonObject uploadTokens(JsonObject body) {
        return withUser(body, user -> {
            JsonObject result = new JsonObject();
            for (JsonElement upload : body.getAsJsonArray("uploads")) {
                String identity = string(upload.getAsJsonObject(), "identity");
                JsonObject token = new JsonObject();
                token.addProperty("upLoadToken", UUID.randomUUID().toString());
                token.addProperty("serverKey", "upload/" + user.get("id") + "/" + identity);
                result.add(identity, token);
            }
            return ok(result);
        });
    }
}
