/*
 * Holds all mall state in memory. It is built once from a Gson-parsed Seed: products, coupon
 * definitions, comments, and seeded members with their addresses and coupons. Handler methods then
 * change it: each takes the request's parameter map and returns a map, list or text for the
 * envelope, or throws Fail carrying a code and message. Order submission checks stock and the
 * coupon first, and only then takes stock, the coupon and cart lines; cancel gives stock and the
 * coupon back through restock. markPaid and ship move orders forward, and advanceReturn and
 * rejectReturn move returns.
 */
package mallserver;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

/**
 * State and logic of the mall server stand-in: catalogue, stock, members, SMS codes, carts,
 * favourites, addresses, coupons, orders, comments, returns and messages, all in memory and
 * seeded from seed.json. Callers hold the lock (MallServer synchronizes on this object).
 */
final class Store {

    /** A failed request: the envelope carries code and msg. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    // ---- seed shapes (Gson fills them from seed.json) ----
    static final class Seed {
        Map<String, String> wechat;
        Map<String, Object> version;
        Map<String, String> oss;
        Map<String, String> regions;
        List<Category> categories;
        Map<String, Map<String, List<Attr>>> seriesGroups;
        List<Product> products;
        List<Banner> banners;
        Map<String, List<Map<String, String>>> dicts;
        List<CouponDef> coupons;
        List<String> welcomeCoupons;
        Map<String, String> returnAddress;
        List<Shop> stores;
        List<SeedMember> members;
        List<Comment> comments;
        Map<String, Map<String, String>> pages;
    }

    static final class Category {
        String name;
        List<Long> productIds;
    }

    static final class Attr {
        int attrId;
        String attrName;
    }

    static final class Product {
        long id;
        String name;
        BigDecimal price;
        String series;
        List<Integer> attrs = new ArrayList<>();
        String image;
        List<String> images = new ArrayList<>();
        boolean market = true;
        boolean gift;
        Map<String, Integer> stock = new HashMap<>();
        List<Long> gifts = new ArrayList<>();
        Map<String, String> params = new LinkedHashMap<>();
        String description;
    }

    static final class Banner {
        String icon;
        String type;
        Long productId;
        String url;
    }

    static final class CouponDef {
        String code;
        String name;
        BigDecimal parValue;
        BigDecimal bound;
        String startDate;
        String endDate;
    }

    static final class Shop {
        int id;
        String name, address, cityCode, productType, logoUrl, kvUrl, hotline, phone, tel;
        String workDayBegin, workDayEnd, weekendBegin, weekendEnd;
        double latitude, longitude;
        List<String> images = new ArrayList<>();
    }

    static final class SeedMember {
        String phone, password, nickName, gender, birth;
        List<Address> addresses = new ArrayList<>();
        List<String> coupons = new ArrayList<>();
    }

    static final class Comment {
        long productId;
        String memberName, headUrl, detail, time, img, orderNo;
        int satisfaction;
    }

    // ---- state shapes ----
    static final class Member {
        long id;
        String phone, pwdHash, nickName, headUrl, birth, gender, recommendCode, createSource, createPlatform, createTime;
    }

    static final class Address {
        int id;
        long memberId;
        String receiver, phone, provinceCode, cityCode, districtCode, address, postalCode;
        boolean isDefault;
    }

    static final class CartLine {
        long productId;
        int count;
    }

    static final class MemberCoupon {
        String couponNo;
        String status = "charged";
    }

    static final class OrderLine {
        long productId;
        String name, image;
        BigDecimal price;
        int count;
        List<Map<String, Object>> series, gifts;
        String commentStatus = "0";
    }

    static final class Order {
        String orderNo;
        long memberId;
        int status = 10;
        String commentStatus = "0";
        List<OrderLine> lines = new ArrayList<>();
        BigDecimal total, coupons, pay;
        String couponNo, comments, invoiceType, submitTime, prepayId, shipProvider, shipId;
        Address addr;
        boolean fromCart;
        Map<String, String> invoice = new HashMap<>();
        List<String[]> history = new ArrayList<>();
    }

    static final class Return {
        String returnNo, orderNo, applyType, returnType, reason, comment, picUrl;
        String trackingCompany, trackingNumber, stopReason, created;
        long memberId, productId;
        int count, status = 10;
        BigDecimal price;
    }

    static final class Message {
        long memberId;
        int isReaded;
        String dateCreated, mobileUrl;
        Map<String, Object> content;
    }

    static final class Sms {
        String code;
        long sentAt, verifiedAt;
    }

    static final int SMS_VALID_MS = 5 * 60 * 1000;
    static final int VERIFIED_VALID_MS = 10 * 60 * 1000;
    static final String DEFAULT_DISTRICT = "110105";

    final Seed seed;
    final SecureRandom random = new SecureRandom();
    final KeyPair rsa;
    final Map<Long, Product> products = new LinkedHashMap<>();
    final Map<String, CouponDef> couponDefs = new LinkedHashMap<>();
    final Map<Long, Member> members = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, Long> openids = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, String> lastSms = new HashMap<>();
    final List<Address> addresses = new ArrayList<>();
    final Map<Long, List<CartLine>> carts = new HashMap<>();
    final Map<Long, Set<Long>> favourites = new HashMap<>();
    final Map<Long, List<Long>> favouriteOrder = new HashMap<>();
    final Map<Long, List<MemberCoupon>> memberCoupons = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final Map<String, Return> returns = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    int newestVersion;
    String force;
    long nextMemberId = 10001;
    int nextAddressId = 1, orderSeq, returnSeq;
    /** "http://host:port" of the request being answered; absolute URLs are built on it. */
    String base = "";

    Store(Seed seed) {
        this.seed = seed;
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048);
            rsa = gen.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (Product p : seed.products) {
            products.put(p.id, p);
        }
        for (CouponDef c : seed.coupons) {
            couponDefs.put(c.code, c);
        }
        comments.addAll(seed.comments);
        newestVersion = ((Number) seed.version.get("versionCode")).intValue();
        force = String.valueOf(seed.version.get("force"));
        for (SeedMember sm : seed.members) {
            Member mm = newMember(sm.phone, "phone");
            mm.pwdHash = hash(mm, sm.password);
            mm.nickName = sm.nickName;
            mm.gender = sm.gender;
            mm.birth = sm.birth;
            for (Address a : sm.addresses) {
                saveAddress(mm, a);
            }
            for (String code : sm.coupons) {
                grantCoupon(mm, couponDefs.get(code));
            }
        }
    }

    // ---- small helpers ----
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            r.put((String) kv[i], kv[i + 1]);
        }
        return r;
    }

    /** A parameter as text: JSON numbers lose a ".0", blanks become null. */
    static String s(Map<String, Object> p, String k) {
        Object v = p.get(k);
        if (v == null) {
            return null;
        }
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
            return String.valueOf(((Double) v).longValue());
        }
        String t = String.valueOf(v).trim();
        return t.isEmpty() ? null : t;
    }

    static String need(Map<String, Object> p, String k, String msg) {
        String v = s(p, k);
        if (v == null) {
            throw new Fail(400, msg);
        }
        return v;
    }

    static long lng(Map<String, Object> p, String k) {
        String v = need(p, k, "缺少参数" + k);
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            throw new Fail(400, "参数格式错误：" + k);
        }
    }

    static int num(Map<String, Object> p, String k, int def) {
        String v = s(p, k);
        if (v == null) {
            return def;
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Fail(400, "参数格式错误：" + k);
        }
    }

    static BigDecimal money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    String abs(String path) {
        return path == null || path.startsWith("http") ? path : base + path;
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String digest(String alg, String text) {
        return digest(alg, text.getBytes(StandardCharsets.UTF_8));
    }

    static String digest(String alg, byte[] bytes) {
        try {
            byte[] d = MessageDigest.getInstance(alg).digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hash(Member mm, String password) {
        return digest("SHA-256", mm.id + ":" + password);
    }

    static Map<String, Object> page(List<?> all, Map<String, Object> p, int defSize) {
        int no = Math.max(1, num(p, "pageNo", 1));
        int size = Math.max(1, num(p, "pageSize", defSize));
        int from = Math.min(all.size(), (no - 1) * size);
        return m("total", all.size(), "pageNo", no, "pageSize", size,
                "list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
    }

    Member member(Map<String, Object> p) {
        String id = s(p, "memberId");
        if (id == null) {
            id = s(p, "memberNo");
        }
        Member mm = null;
        try {
            mm = id == null ? null : members.get(Long.parseLong(id));
        } catch (NumberFormatException ignored) {
        }
        if (mm == null) {
            throw new Fail(401, "请先登录");
        }
        return mm;
    }

    Member byPhone(String phone) {
        for (Member mm : members.values()) {
            if (mm.phone.equals(phone)) {
                return mm;
            }
        }
        return null;
    }

    Product product(String id) {
        Product pr = null;
        try {
            pr = id == null ? null : products.get(Long.parseLong(id));
        } catch (NumberFormatException ignored) {
        }
        if (pr == null) {
            throw new Fail(404, "商品不存在");
        }
        return pr;
    }

    String region(String code) {
        String n = code == null ? null : seed.regions.get(code);
        return n == null ? "" : n;
    }

    // ---- catalogue ----
    List<Map<String, Object>> seriesList(Product pr) {
        List<Map<String, Object>> r = new ArrayList<>();
        Map<String, List<Attr>> group = pr.series == null ? null : seed.seriesGroups.get(pr.series);
        if (group == null) {
            return r;
        }
        for (Integer attr : pr.attrs) {
            for (List<Attr> values : group.values()) {
                for (Attr v : values) {
                    if (v.attrId == attr) {
                        r.add(m("value", v.attrName));
                    }
                }
            }
        }
        return r;
    }

    int stockOf(Product pr, String district) {
        Integer n = pr.stock.get(district);
        return n == null ? 0 : n;
    }

    /** 1 in stock, 2 none or not enough in that district, 3 delisted. */
    int stockStatus(Product pr, String district, int count) {
        if (!pr.market) {
            return 3;
        }
        return stockOf(pr, district) >= Math.max(1, count) ? 1 : 2;
    }

    /** Gifts of a product that the district can give for count pieces (null district: all gifts). */
    List<Map<String, Object>> gifts(Product pr, String district, int count) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Long gid : pr.gifts) {
            Product g = products.get(gid);
            if (g != null && g.market && (district == null || stockOf(g, district) >= count)) {
                r.add(m("productId", g.id, "productName", g.name));
            }
        }
        return r;
    }

    String districtOf(Member mm) {
        Address a = defaultAddress(mm);
        return a == null || a.districtCode == null ? DEFAULT_DISTRICT : a.districtCode;
    }

    Object banners() {
        List<Object> r = new ArrayList<>();
        for (Banner b : seed.banners) {
            r.add(m("icon", abs(b.icon), "type", b.type,
                    "args", b.productId == null ? "{}" : "{\"id\":" + b.productId + "}",
                    "url", b.url == null ? "" : abs(b.url)));
        }
        return r;
    }

    Object dictPage(Map<String, Object> p) {
        List<Map<String, String>> items = seed.dicts.get(need(p, "dictGroupId", "缺少参数dictGroupId"));
        return page(items == null ? Collections.emptyList() : items, p, 10);
    }

    Object categories() {
        List<Object> r = new ArrayList<>();
        for (Category c : seed.categories) {
            List<Object> list = new ArrayList<>();
            for (Long id : c.productIds) {
                Product pr = products.get(id);
                if (pr != null && pr.market) {
                    list.add(m("productId", pr.id, "productImage", abs(pr.image), "productName", pr.name, "productPrice", pr.price));
                }
            }
            r.add(m("categoryName", c.name, "productList", list));
        }
        return r;
    }

    Object versionCheck(Map<String, Object> p) {
        int given = num(p, "version", 0);
        boolean newer = newestVersion > given;
        return m("haveUpdate", newer ? "1" : "0", "showTip", newer ? String.valueOf(seed.version.get("showTip")) : "0",
                "force", newer ? force : "0", "version", newestVersion, "path", abs(apkPath()));
    }

    String apkPath() {
        return String.valueOf(seed.version.get("path")).replace("{version}", String.valueOf(newestVersion));
    }

    Object search(Map<String, Object> p) {
        String key = s(p, "productName");
        List<Object> r = new ArrayList<>();
        for (Product pr : products.values()) {
            if (pr.market && !pr.gift && (key == null || pr.name.toLowerCase().contains(key.toLowerCase()))) {
                r.add(m("productId", pr.id, "productImage", abs(pr.image), "productName", pr.name,
                        "productSeriesList", seriesList(pr), "productPrice", pr.price, "productGiftList", gifts(pr, null, 1)));
            }
        }
        return r;
    }

    Object productInfo(Map<String, Object> p) {
        Product pr = product(s(p, "productId"));
        return m("productId", pr.id, "productName", pr.name, "productPrice", pr.price, "productImage", abs(pr.image),
                "productSeriesList", seriesList(pr), "isMarket", pr.market, "description", pr.description);
    }

    Object imageList(Map<String, Object> p) {
        List<String> r = new ArrayList<>();
        for (String i : product(s(p, "productId")).images) {
            r.add(abs(i));
        }
        return r;
    }

    Object seriesInfo(Map<String, Object> p) {
        Product pr = product(s(p, "productId"));
        Map<String, Object> toSeries = new LinkedHashMap<>();
        toSeries.put(String.valueOf(pr.id), pr.attrs);
        Map<String, List<Attr>> group = pr.series == null ? null : seed.seriesGroups.get(pr.series);
        if (group == null) {
            return m("productToSeriesMap", toSeries);
        }
        for (Product o : products.values()) {
            if (pr.series.equals(o.series) && o.market) {
                toSeries.put(String.valueOf(o.id), o.attrs);
            }
        }
        return m("seriesInfoMap", group, "productToSeriesMap", toSeries);
    }

    Object stockStatus(Map<String, Object> p) {
        Product pr = product(s(p, "productId"));
        String district = s(p, "addressId") == null ? DEFAULT_DISTRICT : s(p, "addressId");
        return m("status", stockStatus(pr, district, num(p, "buyCount", 1)), "locationCd", district,
                "stock", stockOf(pr, district));
    }

    Object giftList(Map<String, Object> p) {
        Product pr = product(s(p, "productId"));
        String district = s(p, "districtCd") == null ? DEFAULT_DISTRICT : s(p, "districtCd");
        return gifts(pr, district, Math.max(1, num(p, "buyCount", 1)));
    }

    // ---- comments ----
    static String commentStatus(int satisfaction) {
        return satisfaction >= 4 ? "0" : satisfaction == 3 ? "1" : "2";
    }

    List<Comment> commentsOf(long productId) {
        List<Comment> r = new ArrayList<>();
        for (Comment c : comments) {
            if (c.productId == productId) {
                r.add(c);
            }
        }
        Collections.sort(r, (a, b) -> b.time.compareTo(a.time));
        return r;
    }

    Object commentStatistics(Map<String, Object> p) {
        List<Comment> all = commentsOf(product(s(p, "productId")).id);
        int[] counts = new int[3];
        for (Comment c : all) {
            counts[Integer.parseInt(commentStatus(c.satisfaction))]++;
        }
        List<Object> countMap = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            if (counts[i] > 0) {
                countMap.add(m("comment_status", String.valueOf(i), "count", counts[i]));
            }
        }
        String percent = all.isEmpty() ? "100%" : Math.round(counts[0] * 100.0 / all.size()) + "%";
        return m("count", all.size(), "percent", percent, "countMap", countMap);
    }

    Object commentList(Map<String, Object> p) {
        String status = s(p, "status");
        List<Object> list = new ArrayList<>();
        for (Comment c : commentsOf(product(s(p, "productId")).id)) {
            if (status == null || status.equals(commentStatus(c.satisfaction))) {
                List<String> imgs = new ArrayList<>();
                if (c.img != null && !c.img.isEmpty()) {
                    for (String i : c.img.split(",")) {
                        imgs.add(abs(i));
                    }
                }
                list.add(m("memberName", c.memberName, "memberHeadUrl", abs(c.headUrl == null ? "/img/head-default.png" : c.headUrl),
                        "commentSatisfaction", c.satisfaction, "commentTime", c.time, "commentDetail", c.detail,
                        "commentImg", imgs.isEmpty() ? null : String.join(",", imgs)));
            }
        }
        return page(list, p, 10);
    }

    // ---- favourites ----
    Object favourite(Map<String, Object> p, String action) {
        Member mm = member(p);
        Product pr = product(s(p, "productId"));
        Set<Long> set = favourites.computeIfAbsent(mm.id, k -> new HashSet<>());
        List<Long> order = favouriteOrder.computeIfAbsent(mm.id, k -> new ArrayList<>());
        if ("add".equals(action) && set.add(pr.id)) {
            order.add(0, pr.id);
        } else if ("cancel".equals(action) && set.remove(pr.id)) {
            order.remove(pr.id);
        }
        return "check".equals(action) ? set.contains(pr.id) : Boolean.TRUE;
    }

    Object favouriteList(Map<String, Object> p) {
        List<Object> list = new ArrayList<>();
        if (s(p, "memberId") != null) {
            for (Long id : favouriteOrder.getOrDefault(member(p).id, Collections.<Long>emptyList())) {
                Product pr = products.get(id);
                list.add(m("productId", pr.id, "productImage", abs(pr.image), "productName", pr.name,
                        "productSeriesList", seriesList(pr), "productPrice", pr.price, "isMarket", pr.market));
            }
        }
        return page(list, p, 12);
    }

    // ---- cart ----
    List<CartLine> cart(Member mm) {
        return carts.computeIfAbsent(mm.id, k -> new ArrayList<>());
    }

    CartLine line(Member mm, long productId) {
        for (CartLine l : cart(mm)) {
            if (l.productId == productId) {
                return l;
            }
        }
        return null;
    }

    int cartCount(Member mm) {
        int n = 0;
        for (CartLine l : cart(mm)) {
            n += l.count;
        }
        return n;
    }

    void addToCart(Member mm, Product pr, int quantity) {
        CartLine l = line(mm, pr.id);
        if (l == null) {
            l = new CartLine();
            l.productId = pr.id;
            cart(mm).add(0, l);
        }
        l.count += quantity;
    }

    Object cartAdd(Map<String, Object> p) {
        Member mm = member(p);
        Product pr = product(s(p, "productId"));
        int quantity = num(p, "quantity", 1);
        if (quantity < 1) {
            throw new Fail(400, "购买数量不正确");
        }
        if (!pr.market) {
            throw new Fail(400, "商品已下架");
        }
        addToCart(mm, pr, quantity);
        return String.valueOf(line(mm, pr.id).count);
    }

    Object cartList(Map<String, Object> p) {
        Member mm = member(p);
        String district = districtOf(mm);
        List<Object> onMarket = new ArrayList<>();
        List<Object> off = new ArrayList<>();
        for (CartLine l : cart(mm)) {
            Product pr = products.get(l.productId);
            (pr.market ? onMarket : off).add(m("productId", pr.id, "productImage", abs(pr.image), "productName", pr.name,
                    "productSeriesList", seriesList(pr), "price", pr.price, "count", l.count,
                    "stockStatus", stockStatus(pr, district, l.count), "isMarket", pr.market,
                    "productGiftList", gifts(pr, district, l.count)));
        }
        onMarket.addAll(off);
        return onMarket;
    }

    Object cartSetCount(Map<String, Object> p) {
        Member mm = member(p);
        Product pr = product(s(p, "productId"));
        int count = num(p, "count", 1);
        CartLine l = line(mm, pr.id);
        if (l == null) {
            throw new Fail(404, "购物车中没有该商品");
        }
        if (count < 1) {
            throw new Fail(400, "购买数量不正确");
        }
        if (stockStatus(pr, districtOf(mm), count) != 1) {
            throw new Fail(400, pr.market ? "库存不足" : "商品已下架");
        }
        l.count = count;
        return l.count;
    }

    static List<Long> ids(Object list) {
        List<Long> r = new ArrayList<>();
        if (list instanceof List) {
            for (Object o : (List<?>) list) {
                r.add(o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o).trim()));
            }
        }
        return r;
    }

    Object cartClear(Map<String, Object> p) {
        Member mm = member(p);
        List<Long> ids = ids(p.get("productIdList"));
        cart(mm).removeIf(l -> ids.contains(l.productId));
        return Boolean.TRUE;
    }

    // ---- addresses ----
    List<Address> addressesOf(Member mm) {
        List<Address> r = new ArrayList<>();
        for (Address a : addresses) {
            if (a.memberId == mm.id) {
                r.add(a);
            }
        }
        return r;
    }

    Address defaultAddress(Member mm) {
        for (Address a : addressesOf(mm)) {
            if (a.isDefault) {
                return a;
            }
        }
        return null;
    }

    Map<String, Object> view(Address a) {
        return a == null ? null : m("id", a.id, "memberId", a.memberId, "receiver", a.receiver, "phone", a.phone,
                "provinceCode", a.provinceCode, "cityCode", a.cityCode, "districtCode", a.districtCode,
                "provinceName", region(a.provinceCode), "cityName", region(a.cityCode), "districtName", region(a.districtCode),
                "address", a.address, "postalCode", a.postalCode, "isDefault", a.isDefault ? "1" : "0");
    }

    void saveAddress(Member mm, Address a) {
        a.memberId = mm.id;
        if (a.id == 0) {
            a.id = nextAddressId++;
            a.isDefault = addressesOf(mm).isEmpty();
            addresses.add(a);
        }
    }

    Address address(Member mm, String id) {
        for (Address a : addressesOf(mm)) {
            if (String.valueOf(a.id).equals(id)) {
                return a;
            }
        }
        throw new Fail(404, "收货地址不存在");
    }

    Object addressSave(Map<String, Object> p) {
        Member mm = member(p);
        Address a = s(p, "id") == null ? new Address() : address(mm, s(p, "id"));
        a.receiver = need(p, "receiver", "请填写收货人");
        a.phone = need(p, "phone", "请填写手机号");
        a.districtCode = need(p, "districtCode", "请选择所在地区");
        a.provinceCode = s(p, "provinceCode");
        a.cityCode = s(p, "cityCode");
        a.address = need(p, "address", "请填写详细地址");
        a.postalCode = s(p, "postalCode");
        saveAddress(mm, a);
        return a.id;
    }

    Object addressDelete(Map<String, Object> p) {
        String id = need(p, "memberAddrId", "缺少参数memberAddrId");
        for (Address a : addresses) {
            if (String.valueOf(a.id).equals(id)) {
                addresses.remove(a);
                List<Address> rest = addressesOf(members.get(a.memberId));
                if (a.isDefault && !rest.isEmpty()) {
                    rest.get(0).isDefault = true;
                }
                return null;
            }
        }
        throw new Fail(404, "收货地址不存在");
    }

    Object addressList(Map<String, Object> p) {
        List<Object> r = new ArrayList<>();
        for (Address a : addressesOf(member(p))) {
            r.add(view(a));
        }
        return r;
    }

    Object addressSetDefault(Map<String, Object> p) {
        Member mm = member(p);
        Address chosen = address(mm, s(p, "id"));
        for (Address a : addressesOf(mm)) {
            a.isDefault = a == chosen;
        }
        return null;
    }

    // ---- members, SMS, passwords ----
    Member newMember(String phone, String source) {
        Member mm = new Member();
        mm.id = nextMemberId++;
        mm.phone = phone;
        mm.nickName = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        mm.gender = "1";
        mm.createSource = source;
        mm.createPlatform = "mobile";
        mm.createTime = now();
        members.put(mm.id, mm);
        return mm;
    }

    Map<String, Object> login(Member mm) {
        String ut = hex(16);
        tokens.put(ut, mm.id);
        return m("uacId", String.valueOf(800000 + mm.id), "ut", ut, "memberId", String.valueOf(mm.id));
    }

    Member byToken(String ut) {
        Long id = ut == null ? null : tokens.get(ut);
        return id == null ? null : members.get(id);
    }

    String rsaPublic() {
        return Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded());
    }

    String decrypt(String cipherText) {
        if (cipherText == null) {
            throw new Fail(400, "请输入密码");
        }
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            return new String(c.doFinal(Base64.getMimeDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail(400, "密码解密失败，请重新获取公钥");
        }
    }

    Object isExist(Map<String, Object> p) {
        String userName = need(p, "userName", "请输入手机号");
        Member mm = byPhone(userName);
        return m("userName", userName, "checkResult", mm != null, "memberId", mm == null ? 0 : mm.id,
                "uacId", mm == null ? 0 : 800000 + mm.id);
    }

    Object sendCode(Map<String, Object> p) {
        String phone = need(p, "phone", "请输入手机号");
        String purpose = need(p, "purpose", "缺少参数purpose");
        if (!phone.matches("1\\d{10}")) {
            throw new Fail(400, "手机号格式不正确");
        }
        boolean exists = byPhone(phone) != null;
        switch (purpose) {
            case "register":
                if (exists) {
                    throw new Fail(400, "该手机号已注册");
                }
                break;
            case "login":
            case "forgetPwd":
            case "updatePwd":
                if (!exists) {
                    throw new Fail(400, "该手机号未注册");
                }
                break;
            case "thirdBind":
                break;
            default:
                throw new Fail(400, "不支持的验证码用途");
        }
        Sms code = new Sms();
        code.code = String.format("%06d", random.nextInt(1000000));
        code.sentAt = System.currentTimeMillis();
        sms.put(phone + "|" + purpose, code);
        lastSms.put(phone, code.code);
        // The code is only printed to standard output and no text message is sent, so a client
        // reads it from the server log.
        System.out.println("[mallserver] SMS phone=" + phone + " purpose=" + purpose + " code=" + code.code);
        return null;
    }

    Sms checkSms(String phone, String purpose, String code) {
        Sms s = phone == null ? null : sms.get(phone + "|" + purpose);
        if (s == null || code == null || !s.code.equals(code)) {
            throw new Fail(400, "验证码错误");
        }
        if (System.currentTimeMillis() - s.sentAt > SMS_VALID_MS) {
            throw new Fail(400, "验证码已过期，请重新获取");
        }
        return s;
    }

    Object verifyCode(Map<String, Object> p) {
        String phone = need(p, "phone", "请输入手机号");
        checkSms(phone, need(p, "purpose", "缺少参数purpose"), s(p, "verifyCode")).verifiedAt = System.currentTimeMillis();
        return null;
    }

    /** Takes a code that verfiyByPhone accepted a short while ago; fails when there is none. */
    void takeVerified(String phone, String purpose) {
        Sms s = sms.get(phone + "|" + purpose);
        if (s == null || s.verifiedAt == 0 || System.currentTimeMillis() - s.verifiedAt > VERIFIED_VALID_MS) {
            throw new Fail(400, "请先完成短信验证");
        }
        sms.remove(phone + "|" + purpose);
    }

    Object register(Map<String, Object> p) {
        String phone = need(p, "userName", "请输入手机号");
        if (byPhone(phone) != null) {
            throw new Fail(400, "该手机号已注册");
        }
        checkSms(phone, "register", s(p, "smsCode"));
        String password = decrypt(s(p, "password"));
        sms.remove(phone + "|register");
        Member mm = newMember(phone, s(p, "createSource") == null ? "phone" : s(p, "createSource"));
        mm.pwdHash = hash(mm, password);
        mm.recommendCode = s(p, "recommendCode");
        if (s(p, "createPlatform") != null) {
            mm.createPlatform = s(p, "createPlatform");
        }
        for (String code : seed.welcomeCoupons) {
            grantCoupon(mm, couponDefs.get(code));
        }
        return login(mm);
    }

    Object passwordLogin(Map<String, Object> p) {
        Member mm = byPhone(need(p, "userName", "请输入手机号"));
        String password = decrypt(s(p, "password"));
        if (mm == null || mm.pwdHash == null || !mm.pwdHash.equals(hash(mm, password))) {
            throw new Fail(400, "手机号或密码错误");
        }
        return login(mm);
    }

    Object quickLogin(Map<String, Object> p) {
        String phone = need(p, "userName", "请输入手机号");
        Member mm = byPhone(phone);
        if (mm == null) {
            throw new Fail(400, "该手机号未注册");
        }
        String purpose = s(p, "smsCodePurpose") == null ? "login" : s(p, "smsCodePurpose");
        checkSms(phone, purpose, s(p, "smsCode"));
        sms.remove(phone + "|" + purpose);
        return login(mm);
    }

    Object forgetPwd(Map<String, Object> p) {
        Member mm = byPhone(need(p, "userName", "请输入手机号"));
        if (mm == null) {
            throw new Fail(400, "该手机号未注册");
        }
        String password = decrypt(s(p, "newPwd"));
        takeVerified(mm.phone, "forgetPwd");
        mm.pwdHash = hash(mm, password);
        return null;
    }

    Object changePwd(Map<String, Object> p) {
        Member mm = byPhone(need(p, "userName", "缺少参数userName"));
        if (mm == null) {
            throw new Fail(400, "用户不存在");
        }
        String password = decrypt(s(p, "newPwd"));
        if (s(p, "oldPwd") != null) {
            if (mm.pwdHash == null || !mm.pwdHash.equals(hash(mm, decrypt(s(p, "oldPwd"))))) {
                throw new Fail(400, "原密码错误");
            }
        } else {
            takeVerified(mm.phone, "updatePwd");
        }
        mm.pwdHash = hash(mm, password);
        return null;
    }

    Object wechatConfig() {
        return m("appid", seed.wechat.get("appid"), "scope", seed.wechat.get("scope"), "state", "mall_" + hex(4));
    }

    /** A WeChat code stands for the WeChat user "openid_" + code. */
    Object wechatLogin(Map<String, Object> p) {
        String code = need(p, "code", "微信授权失败");
        String openid = "openid_" + code;
        Long bound = openids.get(openid);
        if (bound != null) {
            Map<String, Object> r = login(members.get(bound));
            r.put("associateStatus", "0");
            r.put("openid", openid);
            return r;
        }
        return m("associateStatus", "1", "openid", openid, "unionid", "unionid_" + code, "nick", "微信用户",
                "head", abs("/img/wx-head.png"), "gender", "1");
    }

    Object wechatAssociate(Map<String, Object> p) {
        String phone = need(p, "phone", "请输入手机号");
        String openid = need(p, "openid", "缺少参数openid");
        String purpose = s(p, "smsPurpose") == null ? "thirdBind" : s(p, "smsPurpose");
        checkSms(phone, purpose, s(p, "smsCode"));
        Member mm = byPhone(phone);
        Long bound = openids.get(openid);
        if (bound != null && (mm == null || bound != mm.id)) {
            throw new Fail(400, "该微信已绑定其他账号");
        }
        sms.remove(phone + "|" + purpose);
        if (mm == null) {
            mm = newMember(phone, "wechat");
            if (s(p, "nick") != null) {
                mm.nickName = s(p, "nick");
            }
            mm.headUrl = s(p, "head");
            mm.gender = s(p, "gender") == null ? "1" : s(p, "gender");
        }
        openids.put(openid, mm.id);
        return login(mm);
    }

    Object memberInfo(Map<String, Object> p) {
        Member mm = member(p);
        return m("id", mm.id, "uacId", 800000 + mm.id, "userName", mm.phone, "phone", mm.phone, "nickName", mm.nickName,
                "headUrl", abs(mm.headUrl == null ? "/img/head-default.png" : mm.headUrl), "birth", mm.birth,
                "brithday", mm.birth, "gender", mm.gender, "createTime", mm.createTime,
                "createSource", mm.createSource, "createPlatform", mm.createPlatform);
    }

    Object memberUpdate(Map<String, Object> p) {
        Map<String, Object> q = new HashMap<>(p);
        q.put("memberId", p.get("id"));
        Member mm = member(q);
        if (s(p, "nickName") != null) {
            mm.nickName = s(p, "nickName");
        }
        if (s(p, "birthday") != null) {
            mm.birth = s(p, "birthday");
        }
        if (s(p, "gender") != null) {
            mm.gender = s(p, "gender");
        }
        if (s(p, "headUrl") != null) {
            mm.headUrl = s(p, "headUrl");
        }
        return null;
    }

    // ---- coupons and messages ----
    List<MemberCoupon> couponsOf(Member mm) {
        return memberCoupons.computeIfAbsent(mm.id, k -> new ArrayList<>());
    }

    static boolean expired(CouponDef d) {
        return d.endDate.compareTo(today()) < 0;
    }

    static boolean started(CouponDef d) {
        return d.startDate.compareTo(today()) <= 0;
    }

    Map<String, Object> view(CouponDef d) {
        return m("couponNo", d.code, "name", d.name, "parValue", d.parValue, "bound", d.bound,
                "startDate", d.startDate, "endDate", d.endDate);
    }

    void grantCoupon(Member mm, CouponDef d) {
        MemberCoupon c = new MemberCoupon();
        c.couponNo = d.code;
        couponsOf(mm).add(0, c);
        Message msg = new Message();
        msg.memberId = mm.id;
        msg.dateCreated = now();
        msg.mobileUrl = "/img/msg-coupon.png";
        msg.content = m("parValue", d.parValue, "bound", d.bound,
                "description", "您获得一张" + d.name + "，满" + d.bound.stripTrailingZeros().toPlainString()
                        + "元可用，有效期至" + d.endDate);
        messages.add(0, msg);
    }

    Object couponAdd(Map<String, Object> p) {
        Member mm = member(p);
        CouponDef d = couponDefs.get(need(p, "couponNo", "请输入优惠券码"));
        if (d == null) {
            throw new Fail(400, "优惠券码不存在");
        }
        if (expired(d)) {
            throw new Fail(400, "优惠券已过期");
        }
        for (MemberCoupon c : couponsOf(mm)) {
            if (c.couponNo.equals(d.code)) {
                throw new Fail(400, "您已领取过该优惠券");
            }
        }
        grantCoupon(mm, d);
        return null;
    }

    Object couponInDate(Map<String, Object> p) {
        String status = s(p, "status") == null ? "charged" : s(p, "status");
        List<Object> list = new ArrayList<>();
        for (MemberCoupon c : couponsOf(member(p))) {
            CouponDef d = couponDefs.get(c.couponNo);
            if (c.status.equals(status) && ("used".equals(status) || !expired(d))) {
                list.add(view(d));
            }
        }
        return page(list, p, 12);
    }

    Object couponOutOfDate(Map<String, Object> p) {
        List<Object> list = new ArrayList<>();
        for (MemberCoupon c : couponsOf(member(p))) {
            CouponDef d = couponDefs.get(c.couponNo);
            if ("charged".equals(c.status) && expired(d)) {
                list.add(view(d));
            }
        }
        return page(list, p, 12);
    }

    /** The member's unused, current coupons whose bound the amount reaches. */
    List<CouponDef> usable(Member mm, BigDecimal amount) {
        List<CouponDef> r = new ArrayList<>();
        for (MemberCoupon c : couponsOf(mm)) {
            CouponDef d = couponDefs.get(c.couponNo);
            if ("charged".equals(c.status) && started(d) && !expired(d) && amount.compareTo(d.bound) >= 0) {
                r.add(d);
            }
        }
        return r;
    }

    Object validCoupons(Map<String, Object> p) {
        Member mm = member(p);
        BigDecimal amount = BigDecimal.ZERO;
        Object list = p.get("productMapList");
        if (list instanceof List) {
            for (Object o : (List<?>) list) {
                @SuppressWarnings("unchecked")
                Map<String, Object> item = (Map<String, Object>) o;
                amount = amount.add(product(s(item, "productId")).price.multiply(BigDecimal.valueOf(num(item, "number", 1))));
            }
        }
        List<Object> r = new ArrayList<>();
        for (CouponDef d : usable(mm, amount)) {
            r.add(view(d));
        }
        return r;
    }

    Object messageList(Map<String, Object> p) {
        Member mm = member(p);
        List<Object> r = new ArrayList<>();
        for (Message msg : messages) {
            if (msg.memberId == mm.id) {
                r.add(m("isReaded", msg.isReaded, "dateCreated", msg.dateCreated, "content", msg.content,
                        "mobileUrl", abs(msg.mobileUrl)));
                msg.isReaded = 1;
            }
        }
        return r;
    }

    Object unreadCount(Map<String, Object> p) {
        Member mm = member(p);
        int n = 0;
        for (Message msg : messages) {
            if (msg.memberId == mm.id && msg.isReaded == 0) {
                n++;
            }
        }
        return String.valueOf(n);
    }

    // ---- orders ----
    /** Lines to buy: productId -> count, from the cart or a single product. */
    Map<Long, Integer> wanted(Member mm, Map<String, Object> p, boolean quick) {
        Map<Long, Integer> r = new LinkedHashMap<>();
        if (quick) {
            Product pr = product(s(p, "productId"));
            int count = num(p, "buyCount", 1);
            if (count < 1) {
                throw new Fail(400, "购买数量不正确");
            }
            r.put(pr.id, count);
            return r;
        }
        for (Long id : ids(p.get("productIdList"))) {
            CartLine l = line(mm, id);
            if (l == null) {
                throw new Fail(400, "购物车中没有该商品");
            }
            r.put(id, l.count);
        }
        if (r.isEmpty()) {
            throw new Fail(400, "请选择商品");
        }
        return r;
    }

    Object confirm(Map<String, Object> p, boolean quick) {
        Member mm = member(p);
        String district = districtOf(mm);
        BigDecimal total = BigDecimal.ZERO;
        int pieces = 0;
        List<Object> info = new ArrayList<>();
        for (Map.Entry<Long, Integer> e : wanted(mm, p, quick).entrySet()) {
            Product pr = products.get(e.getKey());
            total = total.add(pr.price.multiply(BigDecimal.valueOf(e.getValue())));
            pieces += e.getValue();
            info.add(m("productId", pr.id, "buyCount", e.getValue(), "productImage", abs(pr.image), "productName", pr.name,
                    "productSeriesList", seriesList(pr), "price", pr.price, "stockStatus", stockStatus(pr, district, e.getValue()),
                    "productGiftList", gifts(pr, district, e.getValue())));
        }
        return m("productInfo", info, "totalAmount", money(total), "actualAmount", money(total), "totalProductCout", pieces);
    }

    Object submit(Map<String, Object> p, boolean quick) {
        Member mm = member(p);
        Address a = address(mm, need(p, "addressId", "请选择收货地址"));
        Map<Long, Integer> wanted = wanted(mm, p, quick);
        Order o = new Order();
        BigDecimal total = BigDecimal.ZERO;
        for (Map.Entry<Long, Integer> e : wanted.entrySet()) {
            Product pr = products.get(e.getKey());
            int status = stockStatus(pr, a.districtCode, e.getValue());
            if (status != 1) {
                throw new Fail(400, (status == 3 ? "商品已下架：" : "该地区库存不足：") + pr.name);
            }
            OrderLine l = new OrderLine();
            l.productId = pr.id;
            l.name = pr.name;
            l.image = pr.image;
            l.price = pr.price;
            l.count = e.getValue();
            l.series = seriesList(pr);
            l.gifts = gifts(pr, a.districtCode, l.count);
            o.lines.add(l);
            total = total.add(pr.price.multiply(BigDecimal.valueOf(l.count)));
        }
        o.coupons = BigDecimal.ZERO;
        MemberCoupon coupon = null;
        if (s(p, "couponCode") != null) {
            for (CouponDef d : usable(mm, total)) {
                if (d.code.equals(s(p, "couponCode"))) {
                    o.couponNo = d.code;
                    o.coupons = d.parValue;
                }
            }
            if (o.couponNo == null) {
                throw new Fail(400, "优惠券不可用");
            }
            for (MemberCoupon c : couponsOf(mm)) {
                if (c.couponNo.equals(o.couponNo)) {
                    coupon = c;
                }
            }
        }
        // all checks passed: take stock, coupon and cart lines
        for (OrderLine l : o.lines) {
            Product pr = products.get(l.productId);
            pr.stock.put(a.districtCode, stockOf(pr, a.districtCode) - l.count);
            for (Map<String, Object> g : l.gifts) {
                Product gp = products.get((Long) g.get("productId"));
                gp.stock.put(a.districtCode, stockOf(gp, a.districtCode) - l.count);
            }
        }
        if (coupon != null) {
            coupon.status = "used";
        }
        if (!quick) {
            cart(mm).removeIf(l -> wanted.containsKey(l.productId));
        }
        o.orderNo = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", ++orderSeq);
        o.memberId = mm.id;
        o.fromCart = !quick;
        o.total = money(total);
        o.pay = money(total.subtract(o.coupons).max(new BigDecimal("0.01")));
        o.comments = s(p, "comments");
        o.invoiceType = s(p, "invoiceType") == null ? "1" : s(p, "invoiceType");
        for (String k : p.keySet()) {
            if (k.startsWith("invoice") && s(p, k) != null) {
                o.invoice.put(k, s(p, k));
            }
        }
        o.addr = new Address();
        o.addr.receiver = a.receiver;
        o.addr.phone = a.phone;
        o.addr.provinceCode = a.provinceCode;
        o.addr.cityCode = a.cityCode;
        o.addr.districtCode = a.districtCode;
        o.addr.address = a.address;
        o.submitTime = now();
        o.history.add(new String[]{"10", o.submitTime});
        orders.put(o.orderNo, o);
        return m("orderNo", o.orderNo, "payAmount", o.pay.toPlainString());
    }

    Order order(Map<String, Object> p, String key) {
        Member mm = member(p);
        Order o = orders.get(need(p, key, "缺少参数" + key));
        if (o == null || o.memberId != mm.id) {
            throw new Fail(404, "订单不存在");
        }
        return o;
    }

    void setStatus(Order o, int status) {
        o.status = status;
        o.history.add(new String[]{String.valueOf(status), now()});
    }

    Object pay(Map<String, Object> p) {
        Order o = order(p, "orderNo");
        if (!"wxpay".equals(s(p, "platform"))) {
            throw new Fail(400, "不支持的支付方式");
        }
        if (o.status != 10) {
            throw new Fail(400, "订单状态不可支付");
        }
        if (o.prepayId == null) {
            // The prepay id is made up locally rather than obtained from WeChat Pay's
            // unified-order call, so it is never known to WeChat.
            o.prepayId = "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + hex(8);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("appid", seed.wechat.get("appid"));
        r.put("noncestr", hex(16));
        r.put("package", "Sign=WXPay");
        r.put("partnerid", seed.wechat.get("partnerid"));
        r.put("prepayid", o.prepayId);
        r.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder sign = new StringBuilder();
        for (Map.Entry<String, Object> e : r.entrySet()) {
            sign.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        r.put("sign", digest("MD5", sign + "key=" + seed.wechat.get("apiKey")).toUpperCase());
        r.put("totalFee", o.pay.movePointRight(2).intValue());
        return r;
    }

    List<Map<String, Object>> lineViews(Order o) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (OrderLine l : o.lines) {
            r.add(m("productId", l.productId, "productName", l.name, "productImg", abs(l.image), "productSeriesList", l.series,
                    "price", l.price, "count", l.count, "totalPrice", money(l.price.multiply(BigDecimal.valueOf(l.count))),
                    "commentStatus", l.commentStatus, "giftItemList", l.gifts, "orderNo", o.orderNo,
                    "status", String.valueOf(o.status)));
        }
        return r;
    }

    int pieces(Order o) {
        int n = 0;
        for (OrderLine l : o.lines) {
            n += l.count;
        }
        return n;
    }

    /** Tab of the order list: 0 all, 1 to pay, 2 to send, 3 to receive, 4 to evaluate. */
    static boolean inTab(Order o, int tab) {
        switch (tab) {
            case 1:
                return o.status == 10;
            case 2:
                return o.status >= 20 && o.status <= 50;
            case 3:
                return o.status == 60;
            case 4:
                return o.status == 70 && "0".equals(o.commentStatus);
            default:
                return true;
        }
    }

    List<Order> ordersOf(Member mm, int tab) {
        List<Order> r = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.memberId == mm.id && inTab(o, tab)) {
                r.add(0, o);
            }
        }
        return r;
    }

    Object orderList(Map<String, Object> p) {
        List<Object> list = new ArrayList<>();
        for (Order o : ordersOf(member(p), num(p, "status", 0))) {
            list.add(m("orderNo", o.orderNo, "status", String.valueOf(o.status), "commentStatus", o.commentStatus,
                    "payPrice", o.pay, "orderPrice", o.total, "totalProductCount", pieces(o), "dateSubmit", o.submitTime,
                    "orderProductViewList", lineViews(o)));
        }
        return page(list, p, 10);
    }

    Object waitCount(Map<String, Object> p, int tab) {
        return String.valueOf(ordersOf(member(p), tab).size());
    }

    Object orderDetail(Map<String, Object> p) {
        Order o = order(p, "orderNo");
        return m("orderNo", o.orderNo, "status", String.valueOf(o.status), "commentStatus", o.commentStatus,
                "receiveName", o.addr.receiver, "receivePhone", o.addr.phone,
                "receiveProvince", o.addr.provinceCode, "receiveProvinceName", region(o.addr.provinceCode),
                "receiveCity", o.addr.cityCode, "receiveCityName", region(o.addr.cityCode),
                "receiveLocation", o.addr.districtCode, "receiveLocationName", region(o.addr.districtCode),
                "receiveMiniAddr", o.addr.address, "couponsAmount", o.coupons, "discountAmount", 0,
                "productAmount", o.total, "orderPrice", o.pay, "dateSubmit", o.submitTime, "comments", o.comments,
                "payMode", o.status == 10 || o.status == 91 ? null : "wxpay", "shipProviderCd", o.shipProvider,
                "shipId", o.shipId, "shipFee", 0, "invoiceType", Integer.parseInt(o.invoiceType),
                "orderProductViewList", lineViews(o));
    }

    void restock(Order o) {
        for (OrderLine l : o.lines) {
            Product pr = products.get(l.productId);
            pr.stock.put(o.addr.districtCode, stockOf(pr, o.addr.districtCode) + l.count);
            for (Map<String, Object> g : l.gifts) {
                Product gp = products.get((Long) g.get("productId"));
                gp.stock.put(o.addr.districtCode, stockOf(gp, o.addr.districtCode) + l.count);
            }
        }
        for (MemberCoupon c : couponsOf(members.get(o.memberId))) {
            if (c.couponNo.equals(o.couponNo)) {
                c.status = "charged";
            }
        }
    }

    /** Unpaid orders cancel to 91, paid ones not yet shipped out to 81. */
    Object cancel(Map<String, Object> p) {
        Order o = order(p, "orderNo");
        if (o.status == 10) {
            setStatus(o, 91);
        } else if (o.status == 20 || o.status == 21 || o.status == 30) {
            setStatus(o, 81);
        } else {
            throw new Fail(400, o.status == 81 || o.status == 91 ? "订单已取消" : "订单已出库，无法取消");
        }
        restock(o);
        return null;
    }

    Object reBuy(Map<String, Object> p) {
        Order o = order(p, "orderNo");
        Member mm = members.get(o.memberId);
        int added = 0;
        for (OrderLine l : o.lines) {
            Product pr = products.get(l.productId);
            if (pr.market) {
                addToCart(mm, pr, l.count);
                added++;
            }
        }
        if (added == 0) {
            throw new Fail(400, "商品已下架，无法再次购买");
        }
        return null;
    }

    Object confirmReceive(Map<String, Object> p) {
        Order o = order(p, "orderId");
        if (o.status != 60) {
            throw new Fail(400, "订单当前状态不能确认收货");
        }
        setStatus(o, 70);
        return null;
    }

    Object invoiceInfo(Map<String, Object> p) {
        Order o = order(p, "orderNo");
        if ("1".equals(o.invoiceType)) {
            throw new Fail(404, "该订单未开发票");
        }
        Map<String, String> i = o.invoice;
        boolean special = "3".equals(o.invoiceType);
        return m("orderNo", o.orderNo, "submitDate", o.submitTime, "invoiceType", o.invoiceType,
                "invoiceStatus", o.status >= 60 && o.status != 81 && o.status != 91 ? "1" : "2",
                "invoiceContent", "商品明细",
                "invoiceHead", special ? i.get("invoiceCompany") : i.get("invoiceTitle"),
                "invoiceTaxpayer", i.get("invoiceIdentifNumber"),
                "invoiceToTelephone", i.get("invoiceReceivePhone"), "invoiceToEmail", i.get("invoiceReceiveEmial"),
                "registryAddress", i.get("invoiceRegisteredAddress"), "invoiceTelephone", i.get("invoiceRegisteredPhone"),
                "invoiceBankName", i.get("invoiceOpenBank"), "invoiceBankAccount", i.get("invoiceBankAccount"),
                "invoiceToName", i.get("invoiceReceiver"), "invoiceAddress", i.get("invoiceReceiveAddr"));
    }

    /** The trace, oldest first, told from the order's status history. */
    Object shipInfo(Map<String, Object> p) {
        Order o = order(p, "orderNo");
        String carrier = "jd".equals(o.shipProvider) ? "京东快递" : "顺丰速运";
        List<Object> trace = new ArrayList<>();
        for (String[] h : o.history) {
            String title, remark;
            switch (Integer.parseInt(h[0])) {
                case 10:
                    title = "已下单";
                    remark = "您的订单已提交，等待付款";
                    break;
                case 20:
                    title = "已付款";
                    remark = "您的订单已付款，仓库正在备货";
                    break;
                case 60:
                    title = "已发货";
                    remark = "您的订单已由" + carrier + "揽收，运单号" + o.shipId;
                    break;
                case 70:
                    title = "已签收";
                    remark = "您的订单已签收，感谢您的购买";
                    break;
                case 81:
                case 91:
                    title = "已取消";
                    remark = "您的订单已取消";
                    break;
                default:
                    continue;
            }
            boolean carried = h[0].equals("60") || h[0].equals("70");
            trace.add(m("opeTitle", title, "opeRemark", remark, "opeTime", h[1], "opeName", carried ? carrier : "商城",
                    "waybillCode", carried ? o.shipId : null));
        }
        return m("shipId", o.shipId, "shipProviderCD", o.shipProvider, "traceList", trace);
    }

    Object sendComment(Map<String, Object> p) {
        Order o = order(p, "orderNum");
        Member mm = members.get(o.memberId);
        if (o.status != 70) {
            throw new Fail(400, "订单当前状态不能评价");
        }
        OrderLine line = null;
        for (OrderLine l : o.lines) {
            if (String.valueOf(l.productId).equals(s(p, "productId"))) {
                line = l;
            }
        }
        if (line == null) {
            throw new Fail(404, "订单中没有该商品");
        }
        if ("1".equals(line.commentStatus)) {
            throw new Fail(400, "该商品已评价");
        }
        int satisfaction = num(p, "commentSatisfaction", 0);
        if (satisfaction < 1 || satisfaction > 5) {
            throw new Fail(400, "请选择满意度");
        }
        String detail = s(p, "commentDetail");
        if (detail == null || detail.trim().isEmpty()) {
            throw new Fail(400, "请填写评价内容");
        }
        Comment c = new Comment();
        c.productId = line.productId;
        c.orderNo = o.orderNo;
        c.memberName = mm.nickName;
        c.headUrl = mm.headUrl;
        c.satisfaction = satisfaction;
        c.detail = detail;
        c.img = s(p, "commentImg");
        c.time = now();
        comments.add(c);
        line.commentStatus = "1";
        boolean all = true;
        for (OrderLine l : o.lines) {
            all &= "1".equals(l.commentStatus);
        }
        if (all) {
            o.commentStatus = "1";
        }
        return m("success", true);
    }

    // ---- after-sale ----
    OrderLine orderLine(Order o, String productId) {
        for (OrderLine l : o.lines) {
            if (String.valueOf(l.productId).equals(productId)) {
                return l;
            }
        }
        throw new Fail(404, "订单中没有该商品");
    }

    int mayReturn(Order o, OrderLine l) {
        int taken = 0;
        for (Return r : returns.values()) {
            if (r.orderNo.equals(o.orderNo) && r.productId == l.productId && r.status != 92 && r.status != 94) {
                taken += r.count;
            }
        }
        return o.status == 70 || o.status == 80 || o.status == 90 ? Math.max(0, l.count - taken) : 0;
    }

    Object returnCount(Map<String, Object> p) {
        Order o = order(p, "orderNo");
        OrderLine l = orderLine(o, s(p, "productId"));
        int may = mayReturn(o, l);
        return m("buyProductCount", l.count, "mayRefundCount", may, "mayExchangeCount", may, "mayReturnCount", may);
    }

    Object productDetail(Map<String, Object> p) {
        Order o = order(p, "orderNo");
        OrderLine l = orderLine(o, s(p, "productId"));
        return m("productId", l.productId, "productName", l.name, "productSeriesList", l.series, "price", l.price,
                "productImg", abs(l.image), "count", l.count, "totalPrice", money(l.price.multiply(BigDecimal.valueOf(l.count))));
    }

    Object returnApply(Map<String, Object> p) {
        Order o = order(p, "orderNo");
        OrderLine l = orderLine(o, s(p, "productId"));
        String type = need(p, "applyType", "请选择售后类型");
        if (!"EX".equals(type) && !"RE".equals(type)) {
            throw new Fail(400, "不支持的售后类型");
        }
        int count = num(p, "count", 1);
        if (count < 1 || count > mayReturn(o, l)) {
            throw new Fail(400, "超出可申请售后的数量");
        }
        Return r = new Return();
        r.returnNo = "R" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", ++returnSeq);
        r.orderNo = o.orderNo;
        r.memberId = o.memberId;
        r.productId = l.productId;
        r.applyType = type;
        r.reason = need(p, "returnReason", "请选择售后原因");
        r.returnType = "EX".equals(type) ? "EX" : "11".equals(r.reason) || "12".equals(r.reason) ? "7D" : "NG";
        r.comment = s(p, "returnComment");
        r.count = count;
        r.price = "EX".equals(type) ? BigDecimal.ZERO : money(l.price.multiply(BigDecimal.valueOf(count)));
        List<String> images = new ArrayList<>();
        if (p.get("imageList") instanceof List) {
            for (Object i : (List<?>) p.get("imageList")) {
                images.add(String.valueOf(i));
            }
        }
        r.picUrl = String.join(",", images);
        r.created = now();
        returns.put(r.returnNo, r);
        return m("returnNo", r.returnNo);
    }

    Map<String, Object> productView(Return r) {
        Order o = orders.get(r.orderNo);
        OrderLine l = orderLine(o, String.valueOf(r.productId));
        return m("productId", l.productId, "productName", l.name, "productSeriesList", l.series, "price", l.price,
                "productImg", abs(l.image));
    }

    Object returnList(Map<String, Object> p) {
        Member mm = member(p);
        List<Object> list = new ArrayList<>();
        for (Return r : returns.values()) {
            if (r.memberId == mm.id) {
                list.add(0, m("returnNo", r.returnNo, "orderNo", r.orderNo, "returnStatus", r.status, "returnType", r.returnType,
                        "returnCount", r.count, "returnPrice", r.price, "dateCreated", r.created, "orderProductView", productView(r)));
            }
        }
        return page(list, p, 12);
    }

    Return ret(Map<String, Object> p) {
        Member mm = member(p);
        Return r = returns.get(need(p, "returnNo", "缺少参数returnNo"));
        if (r == null || r.memberId != mm.id) {
            throw new Fail(404, "售后单不存在");
        }
        return r;
    }

    Object returnInfo(Map<String, Object> p) {
        Return r = ret(p);
        boolean approved = r.status != 10 && r.status != 92 && r.status != 94;
        return m("returnNo", r.returnNo, "returnStatus", r.status, "returnType", r.returnType, "orderNo", r.orderNo,
                "orderProductView", productView(r), "returnCount", r.count, "returnPrice", r.price, "returnReason", r.reason,
                "returnComment", r.comment, "picUrl", r.picUrl,
                "returner", approved ? seed.returnAddress.get("returner") : null,
                "returnPhone", approved ? seed.returnAddress.get("phone") : null,
                "returnAddr", approved ? seed.returnAddress.get("addr") : null,
                "trackingCompany", r.trackingCompany, "trackingNumber", r.trackingNumber, "stopReason", r.stopReason);
    }

    Object returnTracking(Map<String, Object> p) {
        Return r = ret(p);
        if (r.status != 20) {
            throw new Fail(400, "当前售后状态不能填写物流信息");
        }
        r.trackingCompany = need(p, "trackingCompany", "请填写物流公司");
        r.trackingNumber = need(p, "trackingNumber", "请填写物流单号");
        r.status = 40;
        return null;
    }

    /** 10 -> 20 -> 40 -> 50 -> 90 for returns, 10 -> 20 -> 40 -> 51 -> 91 for exchanges. */
    int advanceReturn(String returnNo) {
        Return r = returns.get(returnNo);
        if (r == null) {
            throw new IllegalArgumentException("no return " + returnNo);
        }
        boolean ex = "EX".equals(r.returnType);
        switch (r.status) {
            case 10:
                r.status = 20;
                break;
            case 20:
                r.status = 40;
                break;
            case 40:
                r.status = ex ? 51 : 50;
                break;
            case 50:
            case 51:
                r.status = ex ? 91 : 90;
                break;
            default:
                throw new IllegalStateException("return " + returnNo + " is final: " + r.status);
        }
        return r.status;
    }

    void rejectReturn(String returnNo, String reason) {
        Return r = returns.get(returnNo);
        if (r == null || r.status != 10) {
            throw new IllegalStateException("return " + returnNo + " cannot be rejected");
        }
        r.status = 92;
        r.stopReason = reason;
    }

    // ---- stores ----
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    Object storePage(Map<String, Object> p) {
        Double lon = null, lat = null;
        try {
            lon = s(p, "longitude") == null ? null : Double.valueOf(s(p, "longitude"));
            lat = s(p, "latitude") == null ? null : Double.valueOf(s(p, "latitude"));
        } catch (NumberFormatException e) {
            throw new Fail(400, "位置参数格式错误");
        }
        final Double fLon = lon;
        final Double fLat = lon == null ? null : lat;
        String city = s(p, "cityCode");
        List<Shop> shops = new ArrayList<>(seed.stores);
        Collections.sort(shops, (a, b) -> {
            int c = Boolean.compare(!a.cityCode.equals(city), !b.cityCode.equals(city));
            if (c != 0 || fLat == null) {
                return c;
            }
            return Double.compare(km(fLat, fLon, a.latitude, a.longitude), km(fLat, fLon, b.latitude, b.longitude));
        });
        List<Object> list = new ArrayList<>();
        for (Shop sh : shops) {
            double d = fLat == null ? -1 : km(fLat, fLon, sh.latitude, sh.longitude);
            list.add(m("id", sh.id, "logoUrl", abs(sh.logoUrl), "name", sh.name, "address", sh.address,
                    "distance", fLat == null ? -1 : Math.round(d * 10) / 10.0, "distanceStr", fLat == null ? "" : String.format("%.1fkm", d),
                    "productType", sh.productType, "cityCode", sh.cityCode, "latitude", sh.latitude, "longitude", sh.longitude));
        }
        return page(list, p, 10);
    }

    static boolean openNow(String begin, String end) {
        String hm = new SimpleDateFormat("HH:mm").format(new Date());
        return hm.compareTo(begin) >= 0 && hm.compareTo(end) < 0;
    }

    Object storeDetail(Map<String, Object> p) {
        int id = num(p, "storeId", -1);
        for (Shop sh : seed.stores) {
            if (sh.id == id) {
                int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                boolean weekend = day == Calendar.SATURDAY || day == Calendar.SUNDAY;
                boolean open = weekend ? openNow(sh.weekendBegin, sh.weekendEnd) : openNow(sh.workDayBegin, sh.workDayEnd);
                List<Object> imgs = new ArrayList<>();
                for (String i : sh.images) {
                    imgs.add(m("url", abs(i)));
                }
                return m("id", sh.id, "kvUrl", abs(sh.kvUrl), "name", sh.name, "address", sh.address, "isOpen", open ? "0" : "1",
                        "workDayBegin", sh.workDayBegin, "workDayEnd", sh.workDayEnd, "weekendBegin", sh.weekendBegin,
                        "weekendEnd", sh.weekendEnd, "imgList", imgs, "hotline", sh.hotline, "phone", sh.phone, "tel", sh.tel,
                        "latitude", sh.latitude, "longitude", sh.longitude, "productType", sh.productType);
            }
        }
        throw new Fail(404, "门店不存在");
    }

    // ---- test-only switches (called by MallServer) ----
    Order orderForTest(String orderNo) {
        Order o = orders.get(orderNo);
        if (o == null) {
            throw new IllegalArgumentException("no order " + orderNo);
        }
        return o;
    }

    void markPaid(String orderNo) {
        Order o = orderForTest(orderNo);
        if (o.status != 10) {
            throw new IllegalStateException("order " + orderNo + " is not to pay: " + o.status);
        }
        setStatus(o, 20);
    }

    void ship(String orderNo, String provider) {
        Order o = orderForTest(orderNo);
        if (o.status < 20 || o.status > 50) {
            throw new IllegalStateException("order " + orderNo + " cannot ship: " + o.status);
        }
        o.shipProvider = provider;
        o.shipId = provider.toUpperCase() + String.format("%012d", Math.abs(random.nextLong()) % 1000000000000L);
        setStatus(o, 60);
    }

    static Seed parse(String json) {
        return new Gson().fromJson(json, Seed.class);
    }
}
