/*
 * Stand-in for the app's XML service (clientService.action, its pictures and its update file),
 * which can't be had here. A small JDK-only HTTP server on 127.0.0.1: the app reaches it through
 * the JVM's HTTP proxy settings, so requests for http://www.service.example/... land here.
 * Shops, merchants, goods, users, orders and coupons live in memory, seeded at each start from
 * service-data.txt (format described at its top); every reply is computed from them and the request.
 */
package com.cyvarix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ServiceServer {
	static final String HOST = "http://www.service.example";
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final long CODE_TTL = 10 * 60 * 1000L;

	/** A failed request: state 1 and the description the app shows. */
	static class Fail extends RuntimeException {
		Fail(String desc) { super(desc); }
	}

	/** A verify code waiting to be used. */
	record Sent(String code, long at) {}

	private final Map<String, List<Map<String, String>>> data = new HashMap<>();
	private final Set<String> users = new LinkedHashSet<>();
	private final Map<String, String> inbox = new HashMap<>();
	private final Map<String, Sent> pending = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Random random = new Random();
	private HttpServer http;

	public static ServiceServer start(int port) throws IOException {
		try (InputStream in = ServiceServer.class.getResourceAsStream("service-data.txt")) {
			if (in == null) throw new FileNotFoundException("service-data.txt");
			return new ServiceServer(in).listen(port);
		}
	}

	public static ServiceServer start(int port, Path data) throws IOException {
		try (InputStream in = Files.newInputStream(data)) {
			return new ServiceServer(in).listen(port);
		}
	}

	public int getPort() { return http.getAddress().getPort(); }

	public void stop() { http.stop(0); }

	/** The SMS stand-in's inbox: the last code sent to this number, or null. */
	public synchronized String lastSms(String mobile) { return inbox.get(mobile); }

	private ServiceServer(InputStream in) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		Map<String, String> rec = null;
		for (String line; (line = r.readLine()) != null; ) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			if (line.startsWith("[") && line.endsWith("]")) {
				data.computeIfAbsent(line.substring(1, line.length() - 1), k -> new ArrayList<>()).add(rec = new LinkedHashMap<>());
			} else if (rec != null && line.contains("=")) {
				int i = line.indexOf('=');
				rec.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
			} else throw new IOException("数据文件格式错误: " + line);
		}
		for (Map<String, String> u : list("user")) users.add(u.get("mobile"));
		for (Map<String, String> o : list("order")) {
			String[] c = o.get("created").split(" ");
			LocalTime t = c.length > 1 ? LocalTime.parse(c[1]) : LocalTime.MIDNIGHT;
			price(o, day(c[0]).atTime(t).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		}
		for (List<Map<String, String>> l : data.values())
			for (Map<String, String> x : l)
				for (String v : x.values()) if (v.startsWith(HOST + "/pic/")) files.put(v.substring(HOST.length()), picture(v));
		for (Map<String, String> c : list("coupon")) files.put(qr(c).substring(HOST.length()), picture(qr(c)));
		for (Map<String, String> u : list("update")) files.put(u.get("url").substring(HOST.length()), updateFile(u.get("version")));
	}

	private ServiceServer listen(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", ex -> {
			try (ex) { handle(ex); } catch (Exception e) { e.printStackTrace(); }
		});
		http.start();
		return this;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
		byte[] out;
		String type;
		if ("/clientService.action".equals(path)) {
			if (!"POST".equals(method)) { ex.sendResponseHeaders(405, -1); return; }
			out = answer(ex.getRequestBody().readAllBytes()).getBytes(StandardCharsets.UTF_8);
			type = "text/xml; charset=utf-8";
		} else if (files.containsKey(path) && "GET".equals(method)) {
			out = files.get(path);
			type = path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
		} else { ex.sendResponseHeaders(404, -1); return; }
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
	}

	/** Parses one request and builds the whole reply document. */
	String answer(byte[] request) {
		StringBuilder body = new StringBuilder();
		String state = "0", desc = "成功";
		try {
			Element root = parse(request);
			Element head = child(root, "head"), b = child(root, "body");
			String type = need(text(head, "type"), "请求类型不能为空");
			Map<String, String> in = new HashMap<>();
			NodeList l = b == null ? null : b.getChildNodes();
			for (int i = 0; l != null && i < l.getLength(); i++) in.putIfAbsent(l.item(i).getNodeName(), l.item(i).getTextContent().trim());
			serve(type, text(head, "ver"), in, body);
		} catch (Fail f) {
			state = "1";
			desc = f.getMessage();
			body.setLength(0);
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><head><state>" + state + "</state><desc>" + esc(desc)
				+ "</desc></head><body>" + body + "</body></response>";
	}

	private void serve(String type, String ver, Map<String, String> in, StringBuilder out) {
		switch (type) {
		case "CheckUpdate": {
			if (!"0".equals(in.get("type"))) throw new Fail("不支持的客户端类型");
			Map<String, String> u = list("update").stream().max((a, c) -> compareVersion(a.get("version"), c.get("version")))
					.orElseThrow(() -> new Fail("暂无版本信息"));
			boolean newer = compareVersion(u.get("version"), need(ver, "版本号不能为空")) > 0;
			tags(out, "url", u.get("url"), "needupdate", newer ? "1" : "0", "forceupdate", newer ? u.get("force") : "0");
			break;
		}
		case "VerifyCode": {
			String mobile = mobile(in.get("mobile"));
			if (!"1".equals(in.get("type")) && !"3".equals(in.get("type"))) throw new Fail("验证码类型错误");
			if ("1".equals(in.get("type")) && users.contains(mobile)) throw new Fail("该手机号码已被使用");
			String code = String.format("%06d", random.nextInt(1000000));
			pending.put(mobile, new Sent(code, System.currentTimeMillis()));
			inbox.put(mobile, code);
			System.out.println("[SMS] " + mobile + ": 验证码 " + code);
			break;
		}
		case "ChangeMobile": {
			String to = mobile(in.get("newMobile")), old = in.getOrDefault("oldMobile", "");
			if (old.isEmpty()) old = to;
			if (!old.equals(to) && users.contains(to)) throw new Fail("该手机号码已被使用");
			Sent sent = pending.get(to);
			if (sent == null || System.currentTimeMillis() - sent.at() > CODE_TTL || !sent.code().equals(in.get("verify")))
				throw new Fail("验证码错误");
			pending.remove(to);
			for (String k : List.of("order", "coupon")) for (Map<String, String> x : list(k)) if (old.equals(x.get("mobile"))) x.put("mobile", to);
			if (!old.equals(to)) users.remove(old);
			users.add(to);
			break;
		}
		case "GoodsInfo": {
			Map<String, String> g = goods(in.get("goodssn"));
			tags(out, "goodssn", g.get("sn"), "goodsname", g.get("name"), "price", g.get("price"), "goodsdesc", g.get("desc"), "goodspic", g.get("pic"));
			break;
		}
		case "PreviewOrder": {
			String mobile = mobile(in.get("mobile"));
			Map<String, String> g = goods(in.get("goodssn"));
			int count = number(in.get("count"), "购买数量错误");
			if (count < 1) throw new Fail("购买数量错误");
			int id = list("order").stream().mapToInt(o -> Integer.parseInt(o.get("id"))).max().orElse(1000) + 1;
			long now = System.currentTimeMillis();
			Map<String, String> o = new LinkedHashMap<>();
			o.put("id", "" + id);
			o.put("sn", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%010d", id));
			o.put("mobile", mobile);
			o.put("goods", g.get("sn"));
			o.put("count", "" + count);
			o.put("paid", "0");
			price(o, now);
			data.computeIfAbsent("order", k -> new ArrayList<>()).add(o);
			tags(out, "orderId", o.get("id"), "orderSn", o.get("sn"), "goodsName", g.get("name"), "goodsprice", o.get("goodsprice"),
					"count", o.get("count"), "giftAmount", o.get("giftAmount"), "payAmount", o.get("payAmount"),
					"createtime", o.get("createtime"), "expiredate", o.get("expiredate"));
			break;
		}
		case "MapStoreList": {
			double lon, lat;
			try {
				lon = Double.parseDouble(in.get("longitude"));
				lat = Double.parseDouble(in.get("latitude"));
			} catch (RuntimeException e) { throw new Fail("经纬度格式错误"); }
			if (Math.abs(lon) > 180 || Math.abs(lat) > 90) throw new Fail("经纬度格式错误");
			int page = in.containsKey("pageNo") ? number(in.get("pageNo"), "页码错误") : 1;
			if (page < 1) throw new Fail("页码错误");
			List<Map.Entry<Long, Map<String, String>>> near = new ArrayList<>();
			for (Map<String, String> s : list("shop")) {
				long d = Math.round(distance(lon, lat, Double.parseDouble(s.get("longitude")), Double.parseDouble(s.get("latitude"))));
				if (d <= 10000) near.add(Map.entry(d, s));
			}
			near.sort(Map.Entry.comparingByKey());
			out.append("<stores>");
			for (Map.Entry<Long, Map<String, String>> e : page(near, page, 5)) {
				Map<String, String> s = e.getValue();
				out.append("<store>");
				tags(out, "storeId", s.get("id"), "name", s.get("name"), "shortname", s.get("shortname"), "longitude", s.get("longitude"),
						"latitude", s.get("latitude"), "addr", s.get("addr"), "rank", s.get("rank"), "distance", "" + e.getKey(), "pic", s.get("pic"));
				out.append("</store>");
			}
			out.append("</stores>");
			break;
		}
		case "StoreInfo": {
			Map<String, String> s = find("shop", x -> x.get("id").equals(in.get("storeId")), "店铺不存在");
			tags(out, "storeId", s.get("id"), "name", s.get("name"), "shortName", s.get("shortname"), "longitude", s.get("longitude"),
					"latitude", s.get("latitude"), "addr", s.get("addr"), "pic", s.get("pic"), "rank", s.get("rank"), "storeDesc", s.get("desc"),
					"tel", s.get("tel"), "openTime", s.get("openTime"), "parking", s.get("parking"), "transfer", s.get("transfer"),
					"atmosphere", s.get("atmosphere"), "features", s.get("features"));
			break;
		}
		case "MerchantList": {
			out.append("<merchants>");
			for (Map<String, String> m : list("merchant"))
				tags(out.append("<merchant>"), "merchantId", m.get("id"), "name", m.get("name"), "pic", m.get("pic")).append("</merchant>");
			out.append("</merchants>");
			break;
		}
		case "UserCoupon": {
			String mobile = mobile(in.get("mobile"));
			out.append("<add>");
			for (Map<String, String> c : list("coupon")) {
				if (!mobile.equals(c.get("mobile")) || "1".equals(c.get("used"))) continue;
				Map<String, String> g = goods(c.get("goods"));
				tags(out.append("<resend>"), "resendId", c.get("id"), "expiredate", day(c.get("end")).format(DAY), "goodsname", g.get("name"),
						"goodsdesc", g.get("desc"), "goodspic", g.get("pic"), "assistpic", qr(c), "assistcode", c.get("code")).append("</resend>");
			}
			out.append("</add>");
			break;
		}
		case "SearchOrder": {
			String mobile = mobile(in.get("mobile"));
			int page = in.containsKey("pageNo") ? number(in.get("pageNo"), "页码错误") : 1;
			if (page < 1) throw new Fail("页码错误");
			List<Map<String, String>> mine = list("order").stream().filter(o -> mobile.equals(o.get("mobile")))
					.sorted(Comparator.comparingLong((Map<String, String> o) -> Long.parseLong(o.get("createtime"))).reversed())
					.collect(Collectors.toList());
			out.append("<orders>");
			for (Map<String, String> o : page(mine, page, 10))
				tags(out.append("<order>"), "orderId", o.get("id"), "expiredate", o.get("expiredate"), "isPay", "1".equals(o.get("paid")) ? "0" : "1",
						"orderSn", o.get("sn"), "goodsName", goods(o.get("goods")).get("name"), "createtime", o.get("createtime")).append("</order>");
			out.append("</orders>");
			break;
		}
		case "OrderInfo": {
			Map<String, String> o = find("order", x -> x.get("id").equals(in.get("orderId")), "订单不存在");
			Map<String, String> g = goods(o.get("goods"));
			tags(out, "orderId", o.get("id"), "ordersn", o.get("sn"), "goodsname", g.get("name"), "mobile", o.get("mobile"), "count", o.get("count"),
					"date", o.get("expiredate"), "goodsprice", o.get("goodsprice"), "giftAmount", o.get("giftAmount"),
					"payAmount", o.get("payAmount"), "goodsDesc", g.get("desc"), "isPay", "1".equals(o.get("paid")) ? "0" : "1");
			break;
		}
		case "ValidateVoucher":
		case "UseVoucher": {
			boolean use = type.equals("UseVoucher");
			Map<String, String> c = find("coupon", x -> x.get("code").equals(in.get("assistCode")), use ? "优惠券不存在" : "优惠券不存在或已使用");
			if ("1".equals(c.get("used"))) throw new Fail(use ? "优惠券已使用" : "优惠券不存在或已使用");
			Map<String, String> s = find("shop", x -> x.get("code").equals(in.get("shopId")), "店铺消费代码错误");
			if (LocalDate.now().isAfter(day(c.get("end")))) throw new Fail("优惠券已过期");
			if (use) {
				c.put("used", "1");
				c.put("usedShop", s.get("id"));
				break;
			}
			Map<String, String> g = goods(c.get("goods"));
			tags(out, "barcode", c.get("code"), "name", g.get("name"), "startDate", "" + millis(day(c.get("start"))),
					"endDate", "" + (millis(day(c.get("end")).plusDays(1)) - 1), "couponDesc", g.get("desc"),
					"typeName", c.getOrDefault("typeName", ""), "type", c.get("type"), "shopName", s.get("name"));
			break;
		}
		default:
			throw new Fail("不支持的请求类型：" + type);
		}
	}

	/* ---- data helpers ---- */

	private List<Map<String, String>> list(String kind) { return data.getOrDefault(kind, List.of()); }

	private Map<String, String> find(String kind, Predicate<Map<String, String>> p, String failure) {
		return list(kind).stream().filter(p).findFirst().orElseThrow(() -> new Fail(failure));
	}

	private Map<String, String> goods(String sn) { return find("goods", g -> g.get("sn").equals(sn), "商品不存在"); }

	/** Fills an order's created time, expiry date and amounts from its goods and count. */
	private void price(Map<String, String> o, long created) {
		Map<String, String> g = goods(o.get("goods"));
		BigDecimal count = new BigDecimal(o.get("count")), price = new BigDecimal(g.get("price")).setScale(2, RoundingMode.HALF_UP);
		BigDecimal gift = new BigDecimal(g.getOrDefault("gift", "0")).multiply(count).setScale(2, RoundingMode.HALF_UP);
		o.put("createtime", "" + created);
		o.put("expiredate", Instant.ofEpochMilli(created).atZone(ZoneId.systemDefault()).toLocalDate().plusDays(Long.parseLong(g.get("days"))).format(DAY));
		o.put("goodsprice", price.toPlainString());
		o.put("giftAmount", gift.toPlainString());
		o.put("payAmount", price.multiply(count).subtract(gift).max(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP).toPlainString());
	}

	private static String qr(Map<String, String> coupon) { return HOST + "/pic/qr_" + coupon.get("code") + ".png"; }

	private static LocalDate day(String s) {
		return s.startsWith("+") || s.startsWith("-") ? LocalDate.now().plusDays(Long.parseLong(s)) : LocalDate.parse(s);
	}

	private static long millis(LocalDate d) { return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(); }

	private static <T> List<T> page(List<T> all, int page, int size) {
		int from = (int) Math.min(all.size(), (long) (page - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private static double distance(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	static int compareVersion(String a, String b) {
		try {
			String[] x = a.split("\\."), y = b.split("\\.");
			for (int i = 0; i < Math.max(x.length, y.length); i++) {
				int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
				if (c != 0) return c;
			}
			return 0;
		} catch (NumberFormatException e) { throw new Fail("版本号格式错误"); }
	}

	/* ---- request / reply helpers ---- */

	private static String mobile(String m) {
		if (need(m, "手机号码不能为空").matches("1\\d{10}")) return m;
		throw new Fail("手机号码格式错误");
	}

	private static String need(String v, String failure) {
		if (v == null || v.isEmpty()) throw new Fail(failure);
		return v;
	}

	private static int number(String v, String failure) {
		try { return Integer.parseInt(v); } catch (NumberFormatException e) { throw new Fail(failure); }
	}

	private static Element parse(byte[] xml) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			f.setExpandEntityReferences(false);
			InputSource src = new InputSource(new ByteArrayInputStream(xml));
			src.setEncoding("utf-8");
			Document d = f.newDocumentBuilder().parse(src);
			if (!"request".equals(d.getDocumentElement().getNodeName())) throw new Fail("请求格式错误");
			return d.getDocumentElement();
		} catch (Fail e) {
			throw e;
		} catch (Exception e) { throw new Fail("请求格式错误"); }
	}

	private static Element child(Element parent, String name) {
		NodeList l = parent.getChildNodes();
		for (int i = 0; i < l.getLength(); i++) if (name.equals(l.item(i).getNodeName())) return (Element) l.item(i);
		return null;
	}

	private static String text(Element parent, String name) {
		Element e = parent == null ? null : child(parent, name);
		return e == null ? "" : e.getTextContent().trim();
	}

	private static StringBuilder tags(StringBuilder out, String... pairs) {
		for (int i = 0; i < pairs.length; i += 2)
			out.append('<').append(pairs[i]).append('>').append(esc(pairs[i + 1] == null ? "" : pairs[i + 1])).append("</").append(pairs[i]).append('>');
		return out;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/* ---- served files ---- */

	/** A 100x100 PNG; shops, goods, merchants and QR codes each get their own colour family. */
	private static byte[] picture(String url) {
		String name = url.substring(url.lastIndexOf('/') + 1);
		float hue = name.startsWith("shop") ? 0.08f : name.startsWith("goods") ? 0.33f : name.startsWith("merchant") ? 0.6f : 0.85f;
		BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		boolean qr = name.startsWith("qr_");
		g.setColor(qr ? Color.WHITE : Color.getHSBColor(hue, 0.6f, 0.5f + (name.hashCode() & 3) * 0.15f));
		g.fillRect(0, 0, 100, 100);
		g.setColor(Color.getHSBColor(hue, 0.8f, 0.3f));
		Random bits = new Random(name.hashCode()); // QR stand-in: a 10x10 grid of dark cells drawn from the name
		for (int i = 0; qr && i < 100; i++) if (bits.nextBoolean()) g.fillRect(i % 10 * 10, i / 10 * 10, 10, 10);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new UncheckedIOException(e); }
		return out.toByteArray();
	}

	/** The update file: a small placeholder archive naming the version it stands for. */
	private static byte[] updateFile(String version) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("README.txt"));
			zip.write(("占位更新包，版本 " + version + "\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) { throw new UncheckedIOException(e); }
		return out.toByteArray();
	}
}
