// Stand-in for the app's shop backend: a plain JDK HTTPS server that answers every call in
// APIS.java under any host and controller, dispatching on the last path segment, and serves the
// pictures under /Files/. Like a live backend it takes no cleartext HTTP.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    final Store store;
    final Gson gson = new GsonBuilder().serializeNulls().create();

    BackendServer(Store store) {
        this.store = store;
    }

    // Arguments: https port, PKCS12 key store of the server certificate, its password.
    public static void main(String[] args) throws Exception {
        int httpsPort = Integer.parseInt(args[0]);
        String keyStore = args[1];
        String password = args.length > 2 ? args[2] : "alsuper";

        BackendServer server = new BackendServer(Store.load());

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", server::handle);
        https.setExecutor(Executors.newFixedThreadPool(8));
        https.start();
        System.out.println("Shop backend stand-in: https on 127.0.0.1:" + httpsPort);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            int files = path.indexOf("/Files/");
            if (files >= 0) {
                serveFile(exchange, path.substring(files + "/Files/".length()));
                return;
            }
            String method = path.substring(path.lastIndexOf('/') + 1);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement json = body.isBlank() ? new JsonObject() : JsonParser.parseString(body);
            Store.Request request = new Store.Request(json.isJsonObject() ? json.getAsJsonObject() : new JsonObject(),
                    bearer(exchange.getRequestHeaders().getFirst("Authorization")));
            Object answer = call(method, request);
            if (answer == null) {
                send(exchange, 404, gson.toJson(Store.error("Unknown call " + method)), "application/json; charset=utf-8");
            } else {
                send(exchange, 200, gson.toJson(answer), "application/json; charset=utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, gson.toJson(Store.error("Server error: " + e)), "application/json; charset=utf-8");
        }
    }

    // "Bearer <token>" gives the token; no header, "Bearer null" or "Bearer " give none.
    static String bearer(String header) {
        if (header == null || !header.startsWith("Bearer ")) return null;
        String token = header.substring("Bearer ".length()).trim();
        return token.isEmpty() || token.equals("null") ? null : token;
    }

    Object call(String method, Store.Request r) {
        switch (method) {
            // Accounts
            case "Login": return store.login(r);
            case "CreateAlSuperUserAccount": return store.createUserAccount(r);
            case "GetAlSuperUserAccount": return store.getUserAccount(r);
            case "CheckValidAccesToken": return store.checkValidAccessToken(r);
            case "CheckRefreshAccesToken": return store.checkRefreshAccessToken(r);
            // Reference data
            case "GetCities": return store.cities(r);
            case "RegionsByCityId": return store.regionsByCityId(r);
            case "CategoriesByDepartmentId": return store.categoriesByDepartmentId(r);
            case "Home": return store.home(r);
            case "Search": return store.search(r);
            case "AboutApp": return store.aboutApp(r);
            case "Terms": return store.terms(r);
            case "Contactus": return store.contactUs(r);
            // Shops
            case "Department": return store.department(r);
            case "ShopsByCategoryId": return store.shopsByCategoryId(r);
            case "SearchResult": return store.searchResult(r);
            case "ShopDetails": return store.shopDetails(r);
            case "ProductsByShopId": return store.productsByShopId(r);
            case "ProductDetails": return store.productDetails(r);
            // Device lists
            case "Splash": return store.splash(r);
            case "AddToCart": return store.addToCart(r);
            case "GetCart": return store.getCart(r);
            case "DeleteFromCart": return store.deleteFromCart(r);
            case "ManageShopInWishList": return store.manageShopInWishList(r);
            case "WishListByDevice": return store.wishListByDevice(r);
            case "DeleteShopFromWishList": return store.deleteShopFromWishList(r);
            case "WishListProductsByDevice": return store.wishListProductsByDevice(r);
            // Shop owner
            case "GetAlSuperShopAccount": return store.getShopAccount(r);
            case "CreateAlSuperShopAccount": return store.createShopAccount(r);
            case "MyShopDetails": return store.myShopDetails(r);
            case "ProductsByMyShopId": return store.productsByMyShopId(r);
            case "GetProductForShop": return store.getProductForShop(r);
            case "PostProductForShop": return store.postProductForShop(r);
            case "DeleteProductFromShop": return store.deleteProductFromShop(r);
            // Opinions and suggestions
            case "ShareYourOpinion": return store.shareYourOpinion(r);
            case "AddComplaintsOrProposals": return store.addComplaintsOrProposals(r);
            default: return null;
        }
    }

    void serveFile(HttpExchange exchange, String path) throws IOException {
        byte[] bytes = store.file(path);
        if (bytes == null) {
            send(exchange, 404, "Not found", "text/plain");
            return;
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        send(exchange, 200, bytes, type);
    }

    static void send(HttpExchange exchange, int status, String text, String type) throws IOException {
        send(exchange, status, text.getBytes(StandardCharsets.UTF_8), type);
    }

    static void send(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host")
                + exchange.getRequestURI().getPath() + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
