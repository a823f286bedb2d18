// Stand-in for the app's shop backend: the data it keeps, in memory, seeded from seed.json, and the
// work each call of APIS.java does on it.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {

    // Page size of the first page that Department, ShopDetails and MyShopDetails return; the app
    // asks for the pages after it with Start and Length.
    static final int FIRST_PAGE = 6;
    // New products get this stock; the cart's + button stops at it.
    static final int DEFAULT_QUANTITY = 10;

    // ---------------------------------------------------------------- data

    static class City { long id; String name; List<Region> regions = new ArrayList<>(); }
    static class Region { long id; String name; }
    static class Department { long id; String name; String avatar; List<Category> categories = new ArrayList<>(); }
    static class Category { long id; String name; }
    // A colour (value "#RRGGBB") or a size that a cart row can carry.
    static class Option { long id; String name; String value; }

    static class User {
        long id;
        String name, surname, phoneNumber, emailAddress, userName, password;
        String avatar = "";
        String role = "Client";
    }

    static class Shop {
        long id, ownerId, cityId, regionId, departmentId, seenCount;
        String nameAr, nameEn, descriptionAr, descriptionEn, addressAr, addressEn, addressOnMap, mobile;
        String latitude, longitude;
        String avatar = "";
        List<Long> categoryIds = new ArrayList<>();
    }

    static class Product {
        long id, shopId, categoryId, ordersCount;
        String nameAr, nameEn, descriptionAr, descriptionEn;
        double price;
        int quantity = DEFAULT_QUANTITY;
        // Picture file names under /Files/products/, in slot order; the first is the default one.
        List<String> photos = new ArrayList<>();
        // Attachment id of each picture, parallel to photos.
        transient List<Long> photoIds = new ArrayList<>();
    }

    static class CartItem { long productId; long colorId, sizeId; int count; }
    static class Rating { long id; float value; String text; }
    static class Contact { String address, email, phone; double latitude, longitude; }

    // The shape of seed.json.
    static class Seed {
        String about, terms;
        Contact contact;
        List<City> cities;
        List<Department> departments;
        List<Option> colors, sizes;
        List<User> users;
        List<Shop> shops;
        List<Product> products;
    }

    Seed seed;
    final Map<String, Long> accessTokens = new HashMap<>();
    final Map<String, Long> refreshTokens = new HashMap<>();
    final Set<String> devices = new LinkedHashSet<>();
    final Map<String, List<CartItem>> carts = new HashMap<>();
    final Map<String, LinkedHashSet<Long>> wishlists = new HashMap<>();
    final Map<String, Rating> ratings = new HashMap<>();
    final List<Map<String, Object>> complaints = new ArrayList<>();
    // Uploaded pictures, by path under /Files/ (e.g. "users/user3.jpg").
    final Map<String, byte[]> uploads = new HashMap<>();
    long nextId = 1000;

    static Store load() throws IOException {
        Store store = new Store();
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            store.seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        }
        for (Product p : store.seed.products) {
            p.photoIds = new ArrayList<>();
            for (int i = 0; i < p.photos.size(); i++) p.photoIds.add(store.nextId++);
        }
        return store;
    }

    // ---------------------------------------------------------------- a request

    // The JSON body of a call (keys as the app sends them, e.g. "ShopId") and its bearer token.
    static class Request {
        final JsonObject body;
        final String token;

        Request(JsonObject body, String token) {
            this.body = body;
            this.token = token;
        }

        String str(String key) {
            JsonElement e = body.get(key);
            if (e == null || e.isJsonNull()) return "";
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        long num(String key) {
            try {
                return (long) Double.parseDouble(str(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        double dbl(String key) {
            try {
                return Double.parseDouble(str(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        boolean english() {
            return "en".equalsIgnoreCase(str("Lang"));
        }

        String device() {
            return str("RegisterationDevice");
        }
    }

    // ---------------------------------------------------------------- helpers

    // An answer without an error carries an empty error text, as a live backend's does.
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            m.put((String) keysAndValues[i], value == null && "error".equals(keysAndValues[i]) ? "" : value);
        }
        return m;
    }

    static Map<String, Object> error(String message) {
        return map("error", message);
    }

    static <T> List<T> page(List<T> all, Request r, int defaultLength) {
        int start = (int) Math.max(0, r.num("Start"));
        int length = r.num("Length") > 0 ? (int) r.num("Length") : defaultLength;
        if (start >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(start, Math.min(all.size(), start + length)));
    }

    static String text(Request r, String arabic, String english) {
        return r.english() && english != null && !english.isEmpty() ? english : (arabic == null ? "" : arabic);
    }

    User user(Request r) {
        Long id = r.token == null ? null : accessTokens.get(r.token);
        if (id == null) return null;
        for (User u : seed.users) if (u.id == id) return u;
        return null;
    }

    Shop shopOf(User u) {
        if (u == null) return null;
        for (Shop s : seed.shops) if (s.ownerId == u.id) return s;
        return null;
    }

    Shop shop(long id) {
        for (Shop s : seed.shops) if (s.id == id) return s;
        return null;
    }

    Product product(long id) {
        for (Product p : seed.products) if (p.id == id) return p;
        return null;
    }

    City city(long id) {
        for (City c : seed.cities) if (c.id == id) return c;
        return null;
    }

    Department department(long id) {
        for (Department d : seed.departments) if (d.id == id) return d;
        return null;
    }

    String regionName(long id) {
        for (City c : seed.cities) for (Region g : c.regions) if (g.id == id) return g.name;
        return "";
    }

    Option option(List<Option> options, long id) {
        for (Option o : options) if (o.id == id) return o;
        return null;
    }

    List<Product> productsOf(Shop shop) {
        List<Product> list = new ArrayList<>();
        for (Product p : seed.products) if (p.shopId == shop.id) list.add(p);
        return list;
    }

    long favoriteCount(Shop shop) {
        long n = 0;
        for (Set<Long> list : wishlists.values()) if (list.contains(shop.id)) n++;
        return n;
    }

    Map<String, Object> session(User u) {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, u.id);
        refreshTokens.put(refresh, u.id);
        return map("accessToken", access, "refreshToken", refresh, "role", u.role, "error", null);
    }

    // Decodes a Base64 picture (line breaks allowed) and keeps it under /Files/<folder>/<name>.
    String storePicture(String base64, String folder, String name) {
        byte[] bytes = Base64.getMimeDecoder().decode(base64);
        if (bytes.length == 0) throw new IllegalArgumentException("empty picture");
        uploads.put(folder + "/" + name, bytes);
        return name;
    }

    byte[] file(String path) throws IOException {
        if (uploads.containsKey(path)) return uploads.get(path);
        if (path.contains("..") || path.isEmpty() || path.endsWith("/")) return null;
        try (InputStream in = Store.class.getResourceAsStream("/Files/" + path)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    Map<String, Object> shopRow(Shop s, Request r) {
        return map("id", s.id, "name", text(r, s.nameAr, s.nameEn), "avatar", s.avatar);
    }

    Map<String, Object> productRow(Product p, Request r) {
        return map("id", p.id, "name", text(r, p.nameAr, p.nameEn), "price", p.price,
                "avatar", p.photos.isEmpty() ? "" : p.photos.get(0));
    }

    Map<String, Object> myProductRow(Product p, Request r) {
        Map<String, Object> row = productRow(p, r);
        row.put("ordersCount", p.ordersCount);
        return row;
    }

    List<Map<String, Object>> shopRows(List<Shop> shops, Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Shop s : shops) rows.add(shopRow(s, r));
        return rows;
    }

    List<Map<String, Object>> idNames(List<?> items, int type) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object o : items) {
            Map<String, Object> row;
            if (o instanceof City) row = map("id", ((City) o).id, "name", ((City) o).name);
            else if (o instanceof Region) row = map("id", ((Region) o).id, "name", ((Region) o).name);
            else if (o instanceof Category) row = map("id", ((Category) o).id, "name", ((Category) o).name);
            else row = map("id", ((Department) o).id, "name", ((Department) o).name, "avatar", ((Department) o).avatar);
            if (type > 0) {
                row.remove("avatar");
                row.put("type", type);
                row.put("selected", false);
            }
            rows.add(row);
        }
        return rows;
    }

    // ---------------------------------------------------------------- accounts

    synchronized Object login(Request r) {
        String name = r.str("UsernameOrEmailAddress").trim();
        for (User u : seed.users) {
            if ((name.equalsIgnoreCase(u.userName) || name.equalsIgnoreCase(u.emailAddress)) && r.str("Password").equals(u.password)) {
                if (!r.device().isEmpty()) devices.add(r.device());
                return session(u);
            }
        }
        return error("Invalid user name or password");
    }

    synchronized Object createUserAccount(Request r) {
        User me = user(r);
        String userName = r.str("UserName").trim();
        String email = r.str("EmailAddress").trim();
        if (userName.isEmpty()) return error("The user name is required");
        if (email.isEmpty()) return error("The email address is required");
        if (me == null && r.str("Password").isEmpty()) return error("The password is required");
        for (User u : seed.users) {
            if (u == me) continue;
            if (u.userName.equalsIgnoreCase(userName)) return error("This user name is already taken");
            if (u.emailAddress.equalsIgnoreCase(email)) return error("This email address is already registered");
        }
        User u = me;
        if (u == null) {
            u = new User();
            u.id = nextId++;
        }
        u.name = r.str("Name");
        u.surname = r.str("Surname");
        u.phoneNumber = r.str("PhoneNumber");
        u.emailAddress = email;
        u.userName = userName;
        if (!r.str("Password").isEmpty()) u.password = r.str("Password");
        // An empty Avatar keeps the picture the account has.
        if (!r.str("Avatar").trim().isEmpty()) {
            try {
                u.avatar = storePicture(r.str("Avatar"), "users", "user" + u.id + ".jpg");
            } catch (IllegalArgumentException e) {
                return error("The picture could not be read");
            }
        }
        if (me != null) return map("accessToken", null, "refreshToken", null, "role", me.role, "error", null);
        seed.users.add(u);
        return session(u);
    }

    synchronized Object getUserAccount(Request r) {
        User u = user(r);
        if (u == null) return map("user", null, "error", "Please sign in first");
        return map("user", map("name", u.name, "surname", u.surname, "phoneNumber", u.phoneNumber,
                "emailAddress", u.emailAddress, "userName", u.userName, "avatar", u.avatar), "error", null);
    }

    synchronized Object checkValidAccessToken(Request r) {
        return user(r) != null ? "true" : "false";
    }

    synchronized Object checkRefreshAccessToken(Request r) {
        Long id = refreshTokens.remove(r.str("RefreshToken"));
        if (id == null) return error("The refresh token is not valid");
        for (User u : seed.users) if (u.id == id) return session(u);
        return error("The refresh token is not valid");
    }

    // ---------------------------------------------------------------- reference data

    synchronized Object cities(Request r) {
        return map("cities", idNames(seed.cities, 0), "error", null);
    }

    synchronized Object regionsByCityId(Request r) {
        City c = city(r.num("CityId"));
        if (c == null) return map("regions", new ArrayList<>(), "error", "Unknown city");
        return map("regions", idNames(c.regions, 0), "error", null);
    }

    synchronized Object categoriesByDepartmentId(Request r) {
        Department d = department(r.num("DepartmentId"));
        if (d == null) return map("categories", new ArrayList<>(), "error", "Unknown department");
        return map("categories", idNames(d.categories, 0), "error", null);
    }

    synchronized Object home(Request r) {
        return map("departments", idNames(seed.departments, 0), "error", null);
    }

    // Regions of the city (of every city for CityId 0) and the departments.
    synchronized Object search(Request r) {
        List<Region> regions = new ArrayList<>();
        for (City c : seed.cities) if (r.num("CityId") == 0 || c.id == r.num("CityId")) regions.addAll(c.regions);
        return map("regions", idNames(regions, 0), "departments", idNames(seed.departments, 0), "error", null);
    }

    synchronized Object aboutApp(Request r) {
        return map("text", seed.about, "error", null);
    }

    synchronized Object terms(Request r) {
        return map("text", seed.terms, "error", null);
    }

    synchronized Object contactUs(Request r) {
        Contact c = seed.contact;
        return map("address", c.address, "email", c.email, "phone", c.phone,
                "latitude", c.latitude, "longitude", c.longitude, "error", null);
    }

    // ---------------------------------------------------------------- shops

    // Shops matching the filters; 0 (or "") means any. CategoryId 0 is the "All" tab.
    List<Shop> findShops(long cityId, long regionId, long departmentId, long categoryId, String name) {
        List<Shop> list = new ArrayList<>();
        for (Shop s : seed.shops) {
            if (cityId != 0 && s.cityId != cityId) continue;
            if (regionId != 0 && s.regionId != regionId) continue;
            if (departmentId != 0 && s.departmentId != departmentId) continue;
            if (categoryId != 0 && !s.categoryIds.contains(categoryId)) continue;
            String lower = name.trim().toLowerCase();
            if (!lower.isEmpty() && !(s.nameAr + " " + s.nameEn).toLowerCase().contains(lower)) continue;
            list.add(s);
        }
        return list;
    }

    synchronized Object department(Request r) {
        Department d = department(r.num("DepartmentId"));
        if (d == null) return error("Unknown department");
        List<Shop> shops = findShops(r.num("CityId"), 0, d.id, 0, "");
        List<Map<String, Object>> categories = new ArrayList<>();
        categories.add(map("id", 0L, "name", "All"));
        categories.addAll(idNames(d.categories, 0));
        return map("shops", shopRows(page(shops, r, FIRST_PAGE), r), "categories", categories,
                "shopsCount", shops.size(), "error", null);
    }

    synchronized Object shopsByCategoryId(Request r) {
        List<Shop> shops = findShops(r.num("CityId"), 0, r.num("DepartmentId"), r.num("CategoryId"), "");
        return map("shops", shopRows(page(shops, r, FIRST_PAGE), r), "shopsCount", shops.size(), "error", null);
    }

    synchronized Object searchResult(Request r) {
        List<Shop> shops = findShops(r.num("CityId"), r.num("RegionId"), r.num("DepartmentId"), 0, r.str("ShopName"));
        return map("shops", shopRows(page(shops, r, FIRST_PAGE), r), "shopsCount", shops.size(), "error", null);
    }

    synchronized Object shopDetails(Request r) {
        Shop s = shop(r.num("ShopId"));
        if (s == null) return error("This shop does not exist");
        s.seenCount++;
        Set<Long> wishlist = wishlists.get(r.device());
        Map<String, Object> shop = map("id", s.id, "name", text(r, s.nameAr, s.nameEn),
                "description", text(r, s.descriptionAr, s.descriptionEn), "mobile", s.mobile,
                "regionName", regionName(s.regionId), "address", text(r, s.addressAr, s.addressEn),
                "avatar", s.avatar, "latitude", s.latitude, "longitude", s.longitude,
                "addedToWishlist", wishlist != null && wishlist.contains(s.id));
        List<Product> products = productsOf(s);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Product p : page(products, r, FIRST_PAGE)) rows.add(productRow(p, r));
        return map("shop", shop, "products", rows, "productsCount", products.size(), "error", null);
    }

    synchronized Object productsByShopId(Request r) {
        Shop s = shop(r.num("ShopId"));
        if (s == null) return error("This shop does not exist");
        List<Product> products = productsOf(s);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Product p : page(products, r, FIRST_PAGE)) rows.add(productRow(p, r));
        return map("products", rows, "productsCount", products.size(), "error", null);
    }

    synchronized Object productDetails(Request r) {
        Product p = product(r.num("ProductId"));
        if (p == null) return error("This product does not exist");
        return map("product", map("name", text(r, p.nameAr, p.nameEn), "description", text(r, p.descriptionAr, p.descriptionEn),
                "price", p.price, "ordersCount", p.ordersCount, "photos", p.photos), "error", null);
    }

    // ---------------------------------------------------------------- device lists

    synchronized Object splash(Request r) {
        if (!r.device().isEmpty()) devices.add(r.device());
        return "success";
    }

    List<Map<String, Object>> cartRows(Request r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (CartItem item : carts.getOrDefault(r.device(), new ArrayList<>())) {
            Product p = product(item.productId);
            Option color = option(seed.colors, item.colorId);
            Option size = option(seed.sizes, item.sizeId);
            rows.add(map("productId", p.id, "productName", text(r, p.nameAr, p.nameEn),
                    "colorName", color == null ? "" : color.value, "sizeName", size == null ? "" : size.name,
                    "count", item.count, "price", p.price, "quantity", p.quantity,
                    "productAvatar", p.photos.isEmpty() ? "" : p.photos.get(0)));
        }
        return rows;
    }

    synchronized Object addToCart(Request r) {
        Product p = product(r.num("ProductId"));
        if (p == null) return "This product does not exist";
        int count = (int) Math.max(1, r.num("Count"));
        List<CartItem> cart = carts.computeIfAbsent(r.device(), k -> new ArrayList<>());
        CartItem item = null;
        for (CartItem c : cart) {
            if (c.productId == p.id && c.colorId == r.num("ColorId") && c.sizeId == r.num("SizeId")) item = c;
        }
        if (item == null) {
            item = new CartItem();
            item.productId = p.id;
            item.colorId = r.num("ColorId");
            item.sizeId = r.num("SizeId");
            cart.add(item);
        }
        item.count = Math.min(p.quantity, item.count + count);
        p.ordersCount += count;
        return "success";
    }

    synchronized Object getCart(Request r) {
        return map("products", cartRows(r), "error", null);
    }

    synchronized Object deleteFromCart(Request r) {
        List<CartItem> cart = carts.get(r.device());
        if (cart != null) cart.removeIf(c -> c.productId == r.num("ProductId"));
        return map("products", cartRows(r), "error", null);
    }

    synchronized Object manageShopInWishList(Request r) {
        Shop s = shop(r.num("ShopId"));
        if (s == null) return "This shop does not exist";
        LinkedHashSet<Long> list = wishlists.computeIfAbsent(r.device(), k -> new LinkedHashSet<>());
        if ("true".equalsIgnoreCase(r.str("AddToWishlist"))) list.add(s.id);
        else list.remove(s.id);
        return "success";
    }

    List<Shop> wishlistShops(Request r) {
        List<Shop> shops = new ArrayList<>();
        for (long id : wishlists.getOrDefault(r.device(), new LinkedHashSet<>())) {
            Shop s = shop(id);
            if (s != null) shops.add(s);
        }
        return shops;
    }

    synchronized Object wishListByDevice(Request r) {
        List<Shop> shops = wishlistShops(r);
        return map("shops", shopRows(page(shops, r, Integer.MAX_VALUE), r), "shopsCount", shops.size(), "error", null);
    }

    synchronized Object deleteShopFromWishList(Request r) {
        LinkedHashSet<Long> list = wishlists.get(r.device());
        if (list != null) list.remove(r.num("ShopId"));
        return wishListByDevice(r);
    }

    // Products of the wishlisted shops, newest first.
    synchronized Object wishListProductsByDevice(Request r) {
        List<Product> products = new ArrayList<>();
        for (Shop s : wishlistShops(r)) products.addAll(productsOf(s));
        products.sort(Comparator.comparingLong((Product p) -> p.id).reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Product p : page(products, r, FIRST_PAGE)) rows.add(productRow(p, r));
        return map("products", rows, "productsCount", products.size(), "error", null);
    }

    // ---------------------------------------------------------------- shop owner

    List<Category> categoriesOf(Shop s) {
        Department d = department(s.departmentId);
        List<Category> list = new ArrayList<>();
        if (d == null) return list;
        for (Category c : d.categories) if (s.categoryIds.contains(c.id)) list.add(c);
        return list.isEmpty() ? new ArrayList<>(d.categories) : list;
    }

    synchronized Object getShopAccount(Request r) {
        User u = user(r);
        if (u == null) return error("Please sign in first");
        Shop s = shopOf(u);
        City city = city(s != null ? s.cityId : r.num("CityId"));
        List<Map<String, Object>> categories = new ArrayList<>();
        Map<String, Object> shop = null;
        if (s != null) {
            List<Map<String, Object>> chosen = new ArrayList<>();
            Department d = department(s.departmentId);
            for (Category c : d == null ? new ArrayList<Category>() : d.categories) {
                boolean selected = s.categoryIds.contains(c.id);
                categories.add(map("id", c.id, "name", c.name, "type", 4, "selected", selected));
                if (selected) chosen.add(map("id", c.id, "name", c.name, "selected", true));
            }
            shop = map("nameAr", s.nameAr, "nameEn", s.nameEn, "descriptionAr", s.descriptionAr, "descriptionEn", s.descriptionEn,
                    "addressAr", s.addressAr, "addressEn", s.addressEn, "mobile", s.mobile, "addressOnMap", s.addressOnMap,
                    "latitude", s.latitude, "longitude", s.longitude, "cityId", s.cityId, "regionId", s.regionId,
                    "departmentId", s.departmentId, "categories", chosen, "avatar", s.avatar);
        }
        return map("shop", shop, "cities", idNames(seed.cities, 1),
                "regions", idNames(city == null ? new ArrayList<Region>() : city.regions, 2),
                "departments", idNames(seed.departments, 3), "categories", categories, "error", null);
    }

    // Category ids of the form: the Categories list, else the Categories2 text. Each listed item is
    // one the owner chose.
    static List<Long> chosenCategories(Request r) {
        List<Long> ids = new ArrayList<>();
        JsonElement list = r.body.get("Categories");
        if ((list == null || !list.isJsonArray()) && !r.str("Categories2").isEmpty()) {
            try {
                list = JsonParser.parseString(r.str("Categories2"));
            } catch (RuntimeException e) {
                list = null;
            }
        }
        if (list == null || !list.isJsonArray()) return ids;
        for (JsonElement e : list.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            JsonElement id = e.getAsJsonObject().has("id") ? e.getAsJsonObject().get("id") : e.getAsJsonObject().get("Id");
            if (id != null && id.isJsonPrimitive() && id.getAsLong() > 0) ids.add(id.getAsLong());
        }
        return ids;
    }

    synchronized Object createShopAccount(Request r) {
        User u = user(r);
        if (u == null) return error("Please sign in first");
        if (r.str("NameAr").trim().isEmpty() || r.str("NameEn").trim().isEmpty()) return error("The shop name is required");
        if (r.str("Mobile").trim().isEmpty()) return error("The mobile number is required");
        City city = city(r.num("CityId"));
        if (city == null) return error("Please choose a city");
        boolean regionInCity = false;
        for (Region g : city.regions) if (g.id == r.num("RegionId")) regionInCity = true;
        if (!regionInCity) return error("Please choose a region of the city");
        Department d = department(r.num("DepartmentId"));
        if (d == null) return error("Please choose a department");

        Shop s = shopOf(u);
        boolean created = s == null;
        if (created) {
            s = new Shop();
            s.id = nextId++;
            s.ownerId = u.id;
        }
        if (!r.str("Avatar").trim().isEmpty()) {
            try {
                s.avatar = storePicture(r.str("Avatar"), "shops", "shop" + s.id + ".jpg");
            } catch (IllegalArgumentException e) {
                return error("The picture could not be read");
            }
        }
        s.nameAr = r.str("NameAr");
        s.nameEn = r.str("NameEn");
        s.descriptionAr = r.str("DescriptionAr");
        s.descriptionEn = r.str("DescriptionEn");
        s.addressAr = r.str("AddressAr");
        s.addressEn = r.str("AddressEn");
        s.addressOnMap = r.str("AddressOnMap");
        s.mobile = r.str("Mobile");
        s.latitude = r.str("Latitude");
        s.longitude = r.str("Longitude");
        s.cityId = city.id;
        s.regionId = r.num("RegionId");
        s.departmentId = d.id;
        s.categoryIds = new ArrayList<>();
        for (long id : chosenCategories(r)) {
            for (Category c : d.categories) if (c.id == id && !s.categoryIds.contains(id)) s.categoryIds.add(id);
        }
        if (created) seed.shops.add(s);
        u.role = "Shopkeeper";
        return session(u);
    }

    synchronized Object myShopDetails(Request r) {
        User u = user(r);
        if (u == null) return error("Please sign in first");
        Shop s = shopOf(u);
        if (s == null) return error("You have no shop yet");
        Map<String, Object> shop = map("name", text(r, s.nameAr, s.nameEn), "description", text(r, s.descriptionAr, s.descriptionEn),
                "mobile", s.mobile, "regionName", regionName(s.regionId), "address", text(r, s.addressAr, s.addressEn),
                "avatar", s.avatar, "latitude", s.latitude, "longitude", s.longitude,
                "seenCount", s.seenCount, "favoriteCount", favoriteCount(s));
        List<Product> products = productsOf(s);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Product p : page(products, r, FIRST_PAGE)) rows.add(myProductRow(p, r));
        return map("shop", shop, "products", rows, "productsCount", products.size(), "error", null);
    }

    synchronized Object productsByMyShopId(Request r) {
        User u = user(r);
        if (u == null) return error("Please sign in first");
        Shop s = shopOf(u);
        if (s == null) return error("You have no shop yet");
        List<Product> products = productsOf(s);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Product p : page(products, r, FIRST_PAGE)) rows.add(myProductRow(p, r));
        return map("products", rows, "productsCount", products.size(), "error", null);
    }

    synchronized Object getProductForShop(Request r) {
        User u = user(r);
        if (u == null) return error("Please sign in first");
        Shop s = shopOf(u);
        if (s == null) return error("You have no shop yet");
        List<Map<String, Object>> categories = new ArrayList<>();
        for (Category c : categoriesOf(s)) categories.add(map("id", c.id, "name", c.name, "type", 4, "selected", false));
        Map<String, Object> product = null;
        if (r.num("ProductId") != 0) {
            Product p = product(r.num("ProductId"));
            if (p == null || p.shopId != s.id) return error("This product does not exist");
            List<Map<String, Object>> avatars = new ArrayList<>();
            for (int i = 0; i < p.photos.size(); i++) {
                avatars.add(map("attachmentId", p.photoIds.get(i), "attachmentName", p.photos.get(i),
                        "isDefault", i == 0, "isDeleted", false, "order", i + 1));
            }
            product = map("id", p.id, "nameAr", p.nameAr, "nameEn", p.nameEn, "descriptionAr", p.descriptionAr,
                    "descriptionEn", p.descriptionEn, "price", p.price, "categoryId", p.categoryId, "avatars", avatars);
        }
        return map("product", product, "categories", categories, "error", null);
    }

    static boolean isTrue(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() && "true".equalsIgnoreCase(o.get(key).getAsString());
    }

    synchronized Object postProductForShop(Request r) {
        User u = user(r);
        if (u == null) return error("Please sign in first");
        Shop s = shopOf(u);
        if (s == null) return error("You have no shop yet");
        if (r.str("NameAr").trim().isEmpty() || r.str("NameEn").trim().isEmpty()) return error("The product name is required");
        if (r.dbl("Price") <= 0) return error("The price must be more than 0");
        boolean categoryOfShop = false;
        for (Category c : categoriesOf(s)) if (c.id == r.num("CategoryId")) categoryOfShop = true;
        if (!categoryOfShop) return error("Please choose a category");

        Product p;
        if (r.num("Id") == 0) {
            p = new Product();
            p.id = nextId++;
            p.shopId = s.id;
        } else {
            p = product(r.num("Id"));
            if (p == null || p.shopId != s.id) return error("This product does not exist");
        }

        // Avatars2 lists the four slots: AttachmentId (0 for a new picture), AttachmentName (the
        // Base64 of a new picture, else ""), IsDeleted, Order.
        List<JsonObject> slots = new ArrayList<>();
        if (!r.str("Avatars2").isEmpty()) {
            try {
                // The pictures' Base64 carries raw line breaks inside the strings.
                JsonElement list = JsonParser.parseString(r.str("Avatars2").replace("\r", "").replace("\n", ""));
                for (JsonElement e : list.getAsJsonArray()) if (e.isJsonObject() && e.getAsJsonObject().size() > 0) slots.add(e.getAsJsonObject());
            } catch (RuntimeException e) {
                return error("The pictures could not be read");
            }
        }
        slots.sort(Comparator.comparingLong(o -> o.has("Order") ? o.get("Order").getAsLong() : 0));
        List<String> photos = new ArrayList<>(p.photos);
        List<Long> photoIds = new ArrayList<>(p.photoIds);
        for (JsonObject slot : slots) {
            long attachmentId = slot.has("AttachmentId") ? slot.get("AttachmentId").getAsLong() : 0;
            String base64 = slot.has("AttachmentName") && !slot.get("AttachmentName").isJsonNull() ? slot.get("AttachmentName").getAsString().trim() : "";
            int index = photoIds.indexOf(attachmentId);
            if (isTrue(slot, "IsDeleted")) {
                if (index >= 0) {
                    photos.remove(index);
                    photoIds.remove(index);
                }
                continue;
            }
            if (base64.isEmpty() || base64.equals("null")) continue;
            long newId = nextId++;
            String name;
            try {
                name = storePicture(base64, "products", "product" + p.id + "_" + newId + ".jpg");
            } catch (IllegalArgumentException e) {
                return error("The pictures could not be read");
            }
            if (index >= 0) {
                photos.set(index, name);
                photoIds.set(index, newId);
            } else {
                photos.add(name);
                photoIds.add(newId);
            }
        }
        p.photos = photos;
        p.photoIds = photoIds;
        p.nameAr = r.str("NameAr");
        p.nameEn = r.str("NameEn");
        p.descriptionAr = r.str("DescriptionAr");
        p.descriptionEn = r.str("DescriptionEn");
        p.price = r.dbl("Price");
        p.categoryId = r.num("CategoryId");
        if (r.num("Id") == 0) seed.products.add(p);
        return map("productId", p.id, "error", null);
    }

    synchronized Object deleteProductFromShop(Request r) {
        User u = user(r);
        if (u == null) return "Please sign in first";
        Shop s = shopOf(u);
        Product p = product(r.num("ProductId"));
        if (s == null || p == null || p.shopId != s.id) return "This product does not exist";
        seed.products.remove(p);
        for (List<CartItem> cart : carts.values()) cart.removeIf(c -> c.productId == p.id);
        return "success";
    }

    // ---------------------------------------------------------------- opinions and suggestions

    // RateText and RateValue "0" only look the device's rating up; anything else stores it.
    synchronized Object shareYourOpinion(Request r) {
        Rating rating = ratings.get(r.device());
        if (!("0".equals(r.str("RateText")) && "0".equals(r.str("RateValue")))) {
            if (r.str("RateText").trim().isEmpty()) return map("userRating", rating == null ? null : ratingRow(rating), "error", "Please write your opinion");
            if (rating == null) {
                rating = new Rating();
                rating.id = nextId++;
                ratings.put(r.device(), rating);
            }
            rating.value = (float) Math.max(0, Math.min(5, r.dbl("RateValue")));
            rating.text = r.str("RateText");
        }
        return map("userRating", rating == null ? null : ratingRow(rating), "error", null);
    }

    static Map<String, Object> ratingRow(Rating rating) {
        return map("id", rating.id, "value", rating.value, "text", rating.text);
    }

    synchronized Object addComplaintsOrProposals(Request r) {
        if (r.str("Message").trim().isEmpty()) return "The message is required";
        complaints.add(map("email", r.str("Email"), "phone", r.str("Phone"), "address", r.str("Address"), "message", r.str("Message")));
        return "success";
    }
}
