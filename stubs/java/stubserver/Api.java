/*
 * Server replacement (stubs/): one handler for every interface name the app sends as arg0. Each
 * reads its JSON request, reads and changes the Store, and returns the reply's details; a Fail
 * answers another code with its message (100: the login token is missing or unknown).
 */
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;
import java.util.function.Predicate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class Api {

	/** Where this server is reached; the seed's image paths point here too. */
	static final String BASE = "http://127.0.0.1:18089/";
	/** The BOM_TYPE of engine oil, as the app's code names it. */
	static final String OIL = "9ff8e7c8-9894-4333-b37a-b2babb746545";
	private static final int PAGE_SIZE = 5;
	/** A 4S shop's labour per hour, for the upkeep guide's comparison. */
	private static final int FOUR_S_HOUR_FEE = 200;
	private static final List<String> MERCHANT_TYPES = Arrays.asList("4s", "chain", "repair");
	private static final String[] PART_KEYS = { "BOM_NAME", "BOM_BRAND", "BOM_BRAND_NAME", "BOM_SERIES",
			"BOM_MODEL", "BOM_SPEC", "BOM_DESC", "BR_DESC1", "OIL_TYPE", "UNIT_NAME", "PREPAT_PRICE", "VISIT_PRICE" };
	/** Fields of an order that only its own interfaces show, not its list rows. */
	private static final String[] ORDER_PARTS = { "MA", "FLOW", "EMP", "CHECK", "CHECK_IMAGES", "ITEM_WARNED",
			"SIGN_IMAGE", "HO_IMAGES", "LOCAL_IMAGES", "IMAGES", "GPS", "PROPOSAL", "CONFIRMED", "EMP_REVIEW" };
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Map<String, Handler> HANDLERS = new HashMap<>();

	interface Handler {
		JsonElement handle(Req r);
	}

	/** A refusal: the reply gets this code and message. */
	static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** One request: its fields, the store, and the message a success answers. */
	static final class Req {
		final Store st;
		final JsonObject in;
		String message = "成功";

		Req(Store st, JsonObject in) {
			this.st = st;
			this.in = in;
		}

		String s(String key) {
			return str(in, key);
		}

		String need(String key, String what) {
			if (s(key).trim().isEmpty()) {
				throw new Fail(1, "请填写" + what);
			}
			return s(key).trim();
		}

		/** The customer whose CUST_ID and TOKEN the request carries; code 100 if they don't match a login. */
		String cust() {
			JsonObject t = st.find("token", "TOKEN", s("TOKEN"));
			if (s("CUST_ID").isEmpty() || t == null || !s("CUST_ID").equals(str(t, "CUST_ID"))) {
				throw new Fail(100, "令牌失效，请重新登录");
			}
			return s("CUST_ID");
		}

		/** The logged-in customer's order TASK_ID. */
		JsonObject order() {
			return mine("order", "TASK_ID", s("TASK_ID"), cust(), "订单不存在");
		}

		/** The customer's own record whose key field has the value. */
		JsonObject mine(String table, String key, String value, String cust, String missing) {
			for (JsonObject r : st.where(table, key, value)) {
				if (cust.equals(str(r, "CUST_ID"))) {
					return r;
				}
			}
			throw new Fail(1, missing);
		}

		JsonObject merchant(String sid) {
			JsonObject m = st.find("merchant", "SID", sid);
			if (m == null) {
				throw new Fail(1, "商户不存在");
			}
			return m;
		}
	}

	static String call(Store st, String name, String body) {
		JsonObject reply = new JsonObject();
		try {
			Handler h = HANDLERS.get(name);
			if (h == null) {
				throw new Fail(1, "没有这个接口: " + name);
			}
			JsonElement in = body == null || body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body);
			if (!in.isJsonObject()) {
				throw new Fail(1, "请求应为JSON对象");
			}
			Req r = new Req(st, in.getAsJsonObject());
			JsonElement details = h.handle(r);
			reply.addProperty("code", 0);
			reply.addProperty("message", r.message);
			reply.add("details", details == null ? new JsonObject() : details);
		} catch (Fail f) {
			reply.addProperty("code", f.code);
			reply.addProperty("message", f.getMessage());
			reply.add("details", new JsonObject());
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply.addProperty("code", 1);
			reply.addProperty("message", "请求有误: " + e);
			reply.add("details", new JsonObject());
		}
		return GSON.toJson(reply);
	}

	private static void on(String name, Handler h) {
		HANDLERS.put(name, h);
	}

	// ---- accounts, home, places ----
	static {
		on("customLogin", r -> {
			JsonObject a = r.st.find("account", "CUST_ID", r.s("CUST_ID"));
			if (a == null || r.s("PASSWORD").isEmpty() || !r.s("PASSWORD").equals(str(a, "PASSWORD"))) {
				throw new Fail(1, "手机号或密码错误");
			}
			for (JsonObject t : r.st.where("token", "CUST_ID", r.s("CUST_ID"))) {
				r.st.remove("token", t);
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			r.st.add("token", o("TOKEN", token, "CUST_ID", r.s("CUST_ID")));
			JsonObject d = copy(a, "PASSWORD");
			put(d, "TOKEN", token);
			return d;
		});
		on("customTokenLogin", r -> copy(r.st.find("account", "CUST_ID", r.cust()), "PASSWORD"));
		on("customerNameUpdate", r -> {
			JsonObject a = r.st.find("account", "CUST_ID", r.cust());
			String name = r.need("CUST_NAME", "姓名");
			if (name.length() > 10) {
				throw new Fail(1, "姓名最多10个字");
			}
			put(a, "CUST_NAME", name);
			r.message = "修改成功";
			return copy(a, "PASSWORD");
		});
		on("androidProgramUpdate", r -> {
			JsonObject v = r.st.all("version").get(0);
			if (compareVersions(r.s("VERSION"), str(v, "VERSION")) >= 0) {
				throw new Fail(-1, "已是最新版本");
			}
			return copy(v);
		});
		on("homePageNotify", r -> {
			JsonObject d = o("LOGO_URL", BASE + "carlogo/", "CITY", rows(r.st.all("city")));
			if (!r.s("CUST_ID").isEmpty()) {
				String c = r.cust();
				Map<String, Integer> n = new HashMap<>();
				for (JsonObject ord : r.st.where("order", "CUST_ID", c)) {
					n.merge(orderType(ord), 1, Integer::sum);
					n.merge("FOR_CONFIRM", "yes".equals(str(ord, "FOR_CONFIRM")) ? 1 : 0, Integer::sum);
				}
				int alerts = 0;
				for (String type : new String[] { "unbook", "unuse", "unreview" }) {
					put(d, type.toUpperCase(Locale.ROOT), n.getOrDefault(type, 0));
					alerts += n.getOrDefault(type, 0);
				}
				int coupons = 0;
				for (JsonObject cl : r.st.where("claim", "CUST_ID", c)) {
					coupons += "no".equals(str(cl, "USED")) && !expired(r.st.find("coupon", "COUPON_CODE", str(cl, "COUPON_CODE"))) ? 1 : 0;
				}
				put(d, "FOR_CONFIRM", n.getOrDefault("FOR_CONFIRM", 0));
				put(d, "COUPON", coupons);
				put(d, "CUST_VIEWED", alerts == 0 ? "yes" : "no");
				put(d, "ORDER_ALERT", alerts > 0 ? "yes" : "no");
			}
			return d;
		});
		on("provinceCodeList", r -> rows(r.st.all("province")));
		on("cityCodeList", r -> rows(r.st.where("city", "PROVINCE", r.s("PROVINCE"))));
		on("cityAreaList", r -> rows(r.st.where("area", "CITY", r.s("CITY"))));
		on("customerMessageAdd", r -> {
			String c = r.cust();
			String text = r.need("MESSAGE", "反馈内容");
			if (text.length() > 500) {
				throw new Fail(1, "反馈内容最多500字");
			}
			r.message = "提交成功，感谢您的反馈";
			return r.st.add("feedback", o("SID", r.st.next("FB"), "CUST_ID", c, "MESSAGE", text, "CRT_DATE", now("yyyy-MM-dd HH:mm:ss")));
		});
	}

	// ---- cars and addresses ----
	static {
		on("appCarTree", r -> {
			String level = r.s("LEVEL");
			JsonArray out = new JsonArray();
			for (JsonObject n : r.st.where("car", "PARENT", "1".equals(level) ? "" : r.s("CAR_ID"))) {
				JsonObject c = copy(n);
				if ("1".equals(level)) {
					put(c, "PATH", logo(str(n, "CAR_ID")));
				} else if ("3".equals(level)) {
					c.add("CHILD", rows(r.st.where("car", "PARENT", str(n, "CAR_ID"))));
				}
				out.add(c);
			}
			return out;
		});
		on("customCarList", r -> rows(r.st.where("custCar", "CUST_ID", r.cust()), "CUST_ID"));
		on("customCarUpdate", r -> {
			String c = r.cust();
			String op = opType(r);
			JsonObject car = "add".equals(op) ? null : r.mine("custCar", "CAR_NAME", r.s("CAR_NAME"), c, "车辆不存在");
			if ("delete".equals(op)) {
				r.st.remove("custCar", car);
				r.message = "删除成功";
				return copy(car, "CUST_ID");
			}
			String plate = r.s("CAR_ID").trim().toUpperCase(Locale.ROOT);
			if (!plate.matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5,6}")) {
				throw new Fail(1, "请填写正确的车牌号");
			}
			JsonObject model = r.st.find("car", "CAR_ID", r.s("CAR_UUID"));
			if (model == null || !r.st.where("car", "PARENT", r.s("CAR_UUID")).isEmpty()) {
				throw new Fail(1, "请选择车型");
			}
			for (JsonObject other : r.st.where("custCar", "CUST_ID", c)) {
				if (other != car && plate.equals(str(other, "CAR_ID"))) {
					throw new Fail(1, "该车牌号已添加");
				}
			}
			if (car == null) {
				car = r.st.add("custCar", o("CAR_NAME", r.st.next("CAR"), "CUST_ID", c));
			}
			take(car, r, "CAR_TYPE", "CAR_UUID", "CAR_MILE", "CAR_YEAR", "CAR_MONTH", "VIN_CODE", "INSURE_ORDER", "DEFAULT_CAR");
			put(car, "CAR_ID", plate);
			if (str(car, "CAR_TYPE").isEmpty()) {
				put(car, "CAR_TYPE", str(model, "NODE_TEXT"));
			}
			for (JsonObject n = model; n != null; n = r.st.find("car", "CAR_ID", str(n, "PARENT"))) {
				put(car, "LOGO_ID", str(n, "CAR_ID"));
			}
			put(car, "PATH", logo(str(car, "LOGO_ID")));
			r.message = "保存成功";
			return copy(car, "CUST_ID");
		});
		on("customAddrList", r -> rows(r.st.where("address", "CUST_ID", r.cust()), "CUST_ID"));
		on("customAddrUpdate", r -> {
			String c = r.cust();
			String op = opType(r);
			JsonObject a = "add".equals(op) ? null : r.mine("address", "ADDR_NAME", r.s("ADDR_NAME"), c, "地址不存在");
			if ("delete".equals(op)) {
				r.st.remove("address", a);
				r.message = "删除成功";
				return copy(a, "CUST_ID");
			}
			r.need("CONTACT_NAME", "联系人");
			if (!r.s("CONTACT_TEL").matches("1\\d{10}")) {
				throw new Fail(1, "请输入正确的手机号");
			}
			if (r.s("PROVINCE").isEmpty() || r.s("CITY").isEmpty()) {
				throw new Fail(1, "请选择所在地区");
			}
			r.need("ADDR_DTL", "详细地址");
			if (a == null) {
				a = r.st.add("address", o("ADDR_NAME", r.st.next("ADDR"), "CUST_ID", c));
			}
			take(a, r, "ADDR_DTL", "ADDR_GPS", "ADDR_TYPE", "PROVINCE", "PROVINCE_CODE", "CITY", "CITY_CODE", "COUNTY",
					"COUNTY_CODE", "CONTACT_NAME", "CONTACT_TEL", "CONTACT_SEX");
			r.message = "保存成功";
			return copy(a, "CUST_ID");
		});
	}

	// ---- upkeep items and parts ----
	static {
		on("optMaMultItemDtl", r -> {
			r.cust();
			JsonObject model = r.st.find("car", "CAR_ID", r.s("CAR_UUID"));
			JsonArray list = new JsonArray();
			int pre = 0;
			int visit = 0;
			for (String ma : csv(r.s("MA"))) {
				JsonObject item = r.st.find("item", "MA_SID", ma);
				if (item == null) {
					throw new Fail(1, "没有这个保养项目: " + ma);
				}
				JsonArray boms = new JsonArray();
				int itemPre = 0;
				int itemVisit = 0;
				JsonArray types = item.getAsJsonArray("BOM_TYPES");
				for (int i = 0; i < types.size(); i++) {
					String type = types.get(i).getAsString();
					String use = OIL.equals(type) && model != null && model.has("OIL") ? str(model, "OIL")
							: item.getAsJsonArray("USE").get(i).getAsString();
					JsonObject part = choose(r, type);
					if (part == null) {
						continue;
					}
					JsonObject b = bom(part, use);
					put(b, "USE_COUNT", use);
					put(b, "ALLOW_CHANGE", "yes");
					if (OIL.equals(type)) {
						b.add("COMBO", cans(num(use)));
					}
					itemPre += num(str(part, "PREPAT_PRICE")) * num(use);
					itemVisit += num(str(part, "VISIT_PRICE")) * num(use);
					boms.add(b);
				}
				list.add(o("MA_SID", ma, "PDU_ID", ma, "MA_NAME", str(item, "MA_NAME"), "PREPAT_TOTAL", itemPre,
						"VISIT_TOTAL", itemVisit, "BOMS", boms));
				pre += itemPre;
				visit += itemVisit;
			}
			return o("PREPAT_TOTAL", pre, "VISIT_TOTAL", visit, "LIST", list);
		});
		Handler parts = r -> {
			r.cust();
			JsonArray out = new JsonArray();
			for (JsonObject p : r.st.where("part", "BOM_TYPE", r.s("BOM_TYPE"))) {
				JsonObject b = bom(p, null);
				put(b, "SHOW_PRICE", str(p, "PREPAT_PRICE"));
				out.add(b);
			}
			return out;
		};
		on("optBomsSelectList", parts);
		on("optJyBomsSelectList", parts);
		on("carMaDetailInfo", r -> {
			JsonObject item = r.st.find("item", "MA_SID", r.s("MA_SID"));
			if (item == null) {
				throw new Fail(1, "暂无该项目的保养说明");
			}
			JsonObject model = r.st.find("car", "CAR_ID", r.s("CAR_ID"));
			JsonArray detail = new JsonArray();
			double hours = dbl(str(item, "HOURS"));
			int total = (int) (hours * FOUR_S_HOUR_FEE);
			JsonArray types = item.getAsJsonArray("BOM_TYPES");
			for (int i = 0; i < types.size(); i++) {
				JsonObject part = r.st.find("part", "BOM_TYPE", types.get(i).getAsString());
				String use = OIL.equals(str(part, "BOM_TYPE")) && model != null && model.has("OIL") ? str(model, "OIL")
						: item.getAsJsonArray("USE").get(i).getAsString();
				total += num(str(part, "VISIT_PRICE")) * num(use);
				detail.add(o("M_NAME", str(part, "BOM_NAME"), "M_ACTION", str(item, "ACTION"), "M_USECOUNT",
						use + (OIL.equals(str(part, "BOM_TYPE")) ? "L" : str(part, "UNIT_NAME")), "BOM_SPEC", str(part, "BOM_SPEC"), "USE_INFO", str(item, "CYCLE"),
						"4S_SPEC", str(part, "BOM_BRAND_NAME") + " " + str(part, "BOM_MODEL"), "4S_HOUR", str(item, "HOURS"),
						"4S_HOUR_TOTAL", (int) (hours * FOUR_S_HOUR_FEE)));
			}
			return o("DATA", "true", "PRICE_TOTAL", total, "MA_TIPS", str(item, "TIPS"), "DETAIL", detail);
		});
	}

	// ---- merchants, their packages, reviews and favourites ----
	static {
		on("optBuList", r -> merchants(r, upkeepMerchants(r, "MA"), m -> num(str(m, "HOUR_FEE")) * csv(r.s("MA")).size()));
		on("optBuList_v34", r -> o("PROV_LIST", merchants(r, upkeepMerchants(r, "MA"),
				m -> num(str(m, "HOUR_FEE")) * csv(r.s("MA")).size())));
		on("tbyBuItemList_v21", r -> {
			List<JsonObject> list = upkeepMerchants(r, "MA_ID");
			list.removeIf(m -> !"yes".equals(str(m, "TBY")));
			return merchants(r, list, m -> 0);
		});
		Handler wash = r -> {
			List<String> mas = csv(r.s("MA_ID"));
			List<JsonObject> list = new ArrayList<>();
			Map<JsonObject, Integer> low = new HashMap<>();
			for (JsonObject m : r.st.all("merchant")) {
				int n = 0;
				for (JsonObject p : r.st.where("pdu", "PROV_SID", str(m, "SID"))) {
					if (mas.contains(str(p, "MA_SID")) && !p.has("BOMS")) {
						n++;
						low.merge(m, num(str(p, "PREPAY_TOTAL")), Math::min);
					}
				}
				if (n > 0 && (!"true".equals(r.s("MA_ALL_MATCH")) || n >= mas.size())) {
					list.add(m);
				}
			}
			return merchants(r, list, low::get);
		};
		on("buMultItemList_v21", wash);
		on("buMultItemList", wash);
		on("provAllList", r -> merchants(r, r.st.all("merchant"), null));
		on("appProvSearchList", r -> {
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject m : r.st.all("merchant")) {
				if (str(m, "PROV_NAME_SUM").contains(r.s("SEARCH")) || str(m, "ADDR").contains(r.s("SEARCH"))) {
					list.add(m);
				}
			}
			return merchants(r, list, null);
		});
		on("customerFavList", r -> {
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject f : r.st.where("fav", "CUST_ID", r.cust())) {
				if (r.s("TYPE").equals(str(f, "TYPE"))) {
					list.add(r.merchant(str(f, "ID")));
				}
			}
			return merchants(r, list, null);
		});
		on("appProvInfo", r -> {
			JsonObject m = r.merchant(r.s("ID"));
			JsonObject c = prov(r, m);
			JsonArray imgs = new JsonArray();
			for (JsonElement img : m.getAsJsonArray("IMGS")) {
				imgs.add(o("IMG", img));
			}
			c.add("IMGS", imgs);
			put(c, "IMG_COUNT", imgs.size());
			put(c, "IS_FAV", fav(r, r.s("CUST_ID")) == null ? "no" : "yes");
			return c;
		});
		on("customerAddFav", r -> {
			String c = r.cust();
			r.merchant(r.s("ID"));
			if (!"baoyang".equals(r.s("TYPE")) && !"xiche".equals(r.s("TYPE"))) {
				throw new Fail(1, "收藏类型有误");
			}
			if (fav(r, c) != null) {
				throw new Fail(1, "已收藏过该商户");
			}
			r.message = "收藏成功";
			return r.st.add("fav", o("CUST_ID", c, "TYPE", r.s("TYPE"), "ID", r.s("ID")));
		});
		on("customerRemoveFav", r -> {
			JsonObject f = fav(r, r.cust());
			if (f == null) {
				throw new Fail(1, "未收藏该商户");
			}
			r.st.remove("fav", f);
			r.message = "已取消收藏";
			return f;
		});
		on("getPduReviewList", r -> {
			List<JsonObject> list = r.st.where("review", "PROV_SID", r.s("SID"));
			list.sort(Comparator.comparing((JsonObject v) -> str(v, "RV_TIME")).reversed());
			JsonArray out = new JsonArray();
			for (JsonObject v : page(list, r)) {
				out.add(review(v));
			}
			return out;
		});
		on("getTaskReviewList", r -> {
			r.order();
			JsonArray out = new JsonArray();
			for (JsonObject v : r.st.where("review", "TASK_ID", r.s("TASK_ID"))) {
				out.add(review(v));
			}
			return out;
		});
		on("buMultItemDtl", r -> {
			JsonArray out = new JsonArray();
			r.merchant(r.s("SID"));
			for (JsonObject p : r.st.where("pdu", "PROV_SID", r.s("SID"))) {
				if (csv(r.s("MA")).contains(str(p, "MA_SID"))) {
					out.add(combo(r.st, p));
				}
			}
			return o("MA", out);
		});
		on("buMaPduList", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject p : r.st.where("pdu", "PROV_SID", r.s("SID"))) {
				if (p.has("BOMS") && r.s("MA").equals(str(p, "MA_SID"))) {
					out.add(combo(r.st, p));
				}
			}
			return out;
		});
		on("getProvPduCombo", r -> {
			JsonObject p = r.st.find("pdu", "SID", r.s("PDU_SID"));
			if (p == null) {
				throw new Fail(1, "套餐不存在");
			}
			return combo(r.st, p);
		});
		on("tbyBuMultItemDtl_v3", r -> {
			r.cust();
			if (!"yes".equals(str(r.merchant(r.s("SID")), "TBY"))) {
				throw new Fail(1, "该商户不提供太保保养");
			}
			JsonObject p = r.st.find("pdu", "SID", r.s("PDU_SID"));
			if (p == null) {
				throw new Fail(1, "保养方案不存在");
			}
			return o("MA", rows(Arrays.asList(combo(r.st, p))));
		});
		on("deliverySrvFee", r -> {
			r.cust();
			JsonObject m = r.merchant(r.s("PROV_SID"));
			if (!csv(str(m, "PROV_PROMISE")).contains("721")) {
				throw new Fail(1, "该商户不提供上门取送车服务");
			}
			return o("FEE", num(str(m, "DLV_FEE")));
		});
	}

	// ---- coupons ----
	static {
		on("couponEleLTHomePageList", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject q : r.st.all("coupon")) {
				if (onSale(q) && forCity(q, r.s("CITY"))) {
					out.add(coupon(r.st, q, true));
				}
			}
			return out;
		});
		on("couponEleLTAllList", r -> {
			JsonArray yes = new JsonArray();
			JsonArray no = new JsonArray();
			for (JsonObject q : r.st.all("coupon")) {
				if (!expired(q) && forCity(q, r.s("CITY")) && forProv(q, r.s("PROV_SID"))) {
					JsonObject c = coupon(r.st, q, true);
					put(c, "ALLOW_APPLY", canApply(r.st, q, r.s("CUST_ID")) ? "yes" : "no");
					(onSale(q) ? yes : no).add(c);
				}
			}
			return rows(Arrays.asList(o("yes", yes), o("no", no)));
		});
		on("lmCouponApply", r -> {
			String c = r.cust();
			JsonObject q = r.st.find("coupon", "COUPON_CODE", r.s("COUPON_ID"));
			if (q == null) {
				throw new Fail(1, "优惠券不存在");
			}
			if (!onSale(q)) {
				throw new Fail(1, "该优惠券还未开抢");
			}
			if (!canApply(r.st, q, c)) {
				throw new Fail(1, claims(r.st, q, c) > 0 ? "您已领取过该优惠券" : "优惠券已抢光");
			}
			r.message = "领取成功";
			return r.st.add("claim", o("SID", r.st.next("CL"), "COUPON_CODE", str(q, "COUPON_CODE"), "CUST_ID", c,
					"USED", "no", "ORDER_USED", "", "CRT_DATE", now("yyyy-MM-dd HH:mm:ss")));
		});
		on("couponCustomerList", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject cl : r.st.where("claim", "CUST_ID", r.cust())) {
				JsonObject q = r.st.find("coupon", "COUPON_CODE", str(cl, "COUPON_CODE"));
				boolean used = "yes".equals(str(cl, "USED"));
				String type = r.s("TYPE");
				if ("all".equals(type) || "used".equals(type) && used || "unused".equals(type) && !used && !expired(q)
						|| "expire".equals(type) && !used && expired(q)) {
					JsonObject c = coupon(r.st, q, false);
					take(c, cl, "SID", "USED", "CRT_DATE");
					put(c, "ORDER_USED", used ? "yes" : "no");
					put(c, "EXPIRE", expired(q) ? "yes" : "no");
					out.add(c);
				}
			}
			return out;
		});
		on("couponCustomerRemove", r -> {
			JsonObject cl = r.st.find("claim", "SID", r.s("COUPON_SID"));
			if (cl == null || !r.cust().equals(str(cl, "CUST_ID"))) {
				throw new Fail(1, "优惠券不存在");
			}
			r.st.remove("claim", cl);
			r.message = "删除成功";
			return cl;
		});
		on("couponEleAllList", r -> {
			JsonArray out = new JsonArray();
			for (JsonObject cl : r.st.where("claim", "CUST_ID", r.s("CUST_ID"))) {
				JsonObject q = r.st.find("coupon", "COUPON_CODE", str(cl, "COUPON_CODE"));
				if ("no".equals(str(cl, "USED")) && !expired(q) && csv(str(q, "VALID_BS")).contains(r.s("VALID_BS"))
						&& forProv(q, r.s("PROV_SID")) && forCity(q, r.s("CITY"))) {
					JsonObject c = coupon(r.st, q, true);
					put(c, "COUPON_CODE", str(cl, "SID"));
					put(c, "VIP_TYPE", "no");
					out.add(c);
				}
			}
			return out;
		});
		on("couponEleLTProvSale", r -> {
			boolean fresh = false;
			for (JsonObject q : r.st.all("coupon")) {
				fresh |= onSale(q) && !"yes".equals(str(q, "ALL_PROV")) && forProv(q, r.s("PROV_SID"))
						&& canApply(r.st, q, r.s("CUST_ID"));
			}
			return o("COUPON_NEW", fresh ? "yes" : "no");
		});
	}

	// ---- orders ----
	static {
		Handler apply = r -> {
			String c = r.cust();
			JsonObject m = r.merchant(r.s("PROV_SID"));
			String pdus = r.s("PDUS").isEmpty() ? r.s("PDU_UUID") : r.s("PDUS");
			for (JsonObject policy : r.st.where("tby", "PDU_SID", pdus)) {
				if ("yes".equals(str(policy, "ONCE_USED")) && "once".equals(str(policy, "TIMES_CUR_EN"))) {
					throw new Fail(6, "本年度免费保养已使用，可升级保养方案");
				}
			}
			JsonArray ma = new JsonArray();
			JsonObject pack = r.st.find("pdu", "SID", pdus);
			if (pack != null) {
				ma.add(copy(pack));
			} else if (pdus.trim().startsWith("[")) {
				for (JsonElement e : JsonParser.parseString(pdus).getAsJsonArray()) {
					JsonObject p = e.getAsJsonObject();
					JsonArray boms = new JsonArray();
					for (JsonElement b : p.getAsJsonArray("BOMS")) {
						String id = str(b.getAsJsonObject(), "PRICE_ID");
						if (r.st.find("part", "PRICE_ID", id) == null) {
							throw new Fail(1, "配件不存在: " + id);
						}
						boms.add(rows(Arrays.asList(id, str(b.getAsJsonObject(), "UNIT_COUNT"))));
					}
					ma.add(o("MA_SID", str(p, "MA"), "PDU_ID", str(p, "PDU_ID"), "BOMS", boms, "HOUR", str(m, "HOUR_FEE")));
				}
			}
			if (ma.size() == 0) {
				throw new Fail(1, "请选择服务项目");
			}
			String task = "TK" + now("yyyyMMdd") + r.st.next("");
			if (!r.s("COUPON_ID").isEmpty()) {
				JsonObject cl = r.mine("claim", "SID", r.s("COUPON_ID"), c, "优惠券不可用");
				if (!"no".equals(str(cl, "USED")) || expired(r.st.find("coupon", "COUPON_CODE", str(cl, "COUPON_CODE")))) {
					throw new Fail(1, "优惠券不可用");
				}
				put(cl, "USED", "yes");
				put(cl, "ORDER_USED", task);
			}
			JsonObject ord = o("TASK_ID", task, "SID", task, "CUST_ID", c, "SRV_PROVIDER", str(m, "SID"), "TRADE_NO",
					r.st.next("TN"), "BOOK_CODE", String.format("%012d", ThreadLocalRandom.current().nextLong(1000000000000L)),
					"BOOK_CODE_USED", "no", "HOME_SRV", "no", "CUST_REVIEWED", "no", "REFUNDED", "no", "IS_REFUNDED", "no",
					"CRT_DATE", now("yyyy-MM-dd HH:mm:ss"), "MA", ma, "FLOW", new JsonArray());
			take(ord, r, "SRV_TYPE", "CAR_TYPE", "CAR_UUID", "CAR_ID", "CAR_YEAR", "CAR_MONTH", "CITY", "ORDER_FEE",
					"PAYED_FEE", "COUPON_FEE", "COUPON_ID", "VALID_BS", "PAYMENT_SRC", "NEED_DELIVER");
			for (JsonObject car : r.st.where("custCar", "CUST_ID", c)) {
				if (r.s("CAR_ID").equals(str(car, "CAR_ID"))) {
					put(ord, "CAR_MILE", str(car, "CAR_MILE"));
					put(ord, "CAR_PATH", str(car, "PATH"));
					take(ord, car, "VIN_CODE", "INSURE_ORDER");
				}
			}
			List<String> names = new ArrayList<>();
			for (JsonElement e : ma) {
				names.add(str(combo(r.st, e.getAsJsonObject()), "MA_NAME"));
			}
			put(ord, "TASK_CONTENT", String.join("、", names));
			for (JsonObject policy : r.st.where("tby", "PDU_SID", pdus)) {
				put(policy, "ONCE_USED", "yes");
			}
			state(ord, "70", "待付款", "订单已提交");
			if (dbl(str(ord, "PAYED_FEE")) <= 0) {
				state(ord, "75", "85".equals(str(ord, "SRV_TYPE")) ? "待预约" : "待使用", "已付款");
			}
			r.st.add("order", ord);
			r.message = "下单成功";
			return o("TASK_ID", task, "TRADE_NO", str(ord, "TRADE_NO"), "BOOK_CODE", str(ord, "BOOK_CODE"));
		};
		on("optAppOrderApply", apply);
		on("appOrderApply", apply);
		on("appOrderCancel", r -> {
			JsonObject ord = r.order();
			if (!"70".equals(str(ord, "TASK_STATE"))) {
				throw new Fail(1, "已付款的订单不能取消");
			}
			for (JsonObject cl : r.st.where("claim", "ORDER_USED", str(ord, "TASK_ID"))) {
				put(cl, "USED", "no");
				put(cl, "ORDER_USED", "");
			}
			r.st.remove("order", ord);
			r.message = "订单已取消";
			return o("TASK_ID", str(ord, "TASK_ID"));
		});
		on("appOrderRemove", r -> {
			JsonObject ord = r.order();
			String state = str(ord, "TASK_STATE");
			if (!"74".equals(state) && !"70".equals(state) && !"refund".equals(orderType(ord))) {
				throw new Fail(1, "服务中的订单不能删除");
			}
			r.st.remove("order", ord);
			r.message = "删除成功";
			return o("TASK_ID", str(ord, "TASK_ID"));
		});
		on("appOrderRefundApply", r -> {
			JsonObject ord = r.order();
			if ("refund".equals(orderType(ord))) {
				throw new Fail(1, "该订单已申请退款");
			}
			if (!"75".equals(str(ord, "TASK_STATE")) || "yes".equals(str(ord, "BOOK_CODE_USED"))) {
				throw new Fail(1, "该订单不能退款");
			}
			put(ord, "IS_REFUNDED", "yes");
			state(ord, null, "退款中", "已申请退款");
			r.message = "申请退款成功";
			return r.st.add("refund", o("SID", r.st.next("RF"), "TASK_ID", str(ord, "TASK_ID"), "CUST_ID", str(ord, "CUST_ID"),
					"FEE", str(ord, "PAYED_FEE"), "CRT_DATE", now("yyyy-MM-dd HH:mm:ss")));
		});
		Handler share = r -> o("URL", BASE + "h5/share/index.html?task=" + str(r.order(), "TASK_ID"));
		on("promotionUrlNotify", share);
		on("appOrderShare", share);
		Handler orders = r -> {
			String type = r.s("TYPE");
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject ord : r.st.where("order", "CUST_ID", r.cust())) {
				JsonObject row = orderRow(r.st, ord);
				if ("homesrv".equals(type) && "yes".equals(str(ord, "HOME_SRV"))) {
					put(row, "TYPE", Arrays.asList("refund", "unreview").contains(str(row, "TYPE")) ? str(row, "TYPE") : type);
					list.add(row);
				} else if ("all".equals(type) || type.equals(str(row, "TYPE"))) {
					list.add(row);
				}
			}
			list.sort(Comparator.comparing((JsonObject v) -> str(v, "CRT_DATE")).reversed());
			return rows(page(list, r));
		};
		on("orderListByPage_v32", orders);
		on("orderListByPage", orders);
		on("orderDetail_v32", r -> {
			JsonObject ord = r.order();
			JsonObject d = orderRow(r.st, ord);
			JsonObject emp = ord.has("EMP") ? ord.getAsJsonObject("EMP") : new JsonObject();
			put(d, "EMP_SID", str(emp, "EMP_SID"));
			put(d, "EMP_NAME", str(emp, "EMPNAME"));
			put(d, "EMP_MP", str(emp, "MP"));
			put(d, "EMP_TEL", str(emp, "MP"));
			put(d, "CAR_CHECK", ord.has("CHECK") ? "yes" : "no");
			put(d, "CAR_LOCAL", ord.has("IMAGES") ? "yes" : "no");
			put(d, "CAR_AROUND", ord.has("CHECK_IMAGES") ? "yes" : "no");
			d.add("MA", combos(r.st, ord.getAsJsonArray("MA"), null));
			return d;
		});
		on("orderStateListInfo_v32", r -> {
			JsonObject ord = r.order();
			JsonObject emp = ord.has("EMP") ? ord.getAsJsonObject("EMP") : new JsonObject();
			// oldest step first: the order screen turns the list round to show the newest on top
			JsonArray stored = list(ord, "FLOW");
			JsonArray flow = new JsonArray();
			for (int i = stored.size() - 1; i >= 0; i--) {
				flow.add(stored.get(i));
			}
			JsonObject d = o("FLOW", flow, "EMP_NAME", str(emp, "EMPNAME"), "EMP_TEL", str(emp, "MP"));
			take(d, ord, "CUST_REVIEWED", "REFUNDED", "IS_REFUNDED");
			return d;
		});
		on("orderEmpListInfo", r -> {
			JsonObject ord = r.order();
			JsonObject emp = emp(ord);
			JsonArray flow = new JsonArray();
			for (JsonElement e : ord.getAsJsonArray("FLOW")) {
				JsonObject f = e.getAsJsonObject();
				flow.add(o("TASK_STATE", str(f, "STATE_ID"), "TASK_STATE_NAME", str(f, "STATE_NAME"), "DEAL_DATE", str(f, "TIME")));
			}
			JsonObject d = o("FLOW", flow, "EMPNAME", str(emp, "EMPNAME"), "MP", str(emp, "MP"), "PATH", str(emp, "PATH"),
					"CAR_NAME", str(ord, "CAR_TYPE"), "SRV_TYPE_NAME", "85".equals(str(ord, "SRV_TYPE")) ? "保养" : "洗车",
					"PROV_NAME", str(r.st.find("merchant", "SID", str(ord, "SRV_PROVIDER")), "PROV_NAME_SUM"));
			take(d, ord, "FOR_CONFIRM", "ORDER_CONFIRMED");
			d.add("HO_IMAGES", list(ord, "HO_IMAGES"));
			d.add("LOCAL_IMAGES", list(ord, "LOCAL_IMAGES"));
			return d;
		});
		on("orderEmpInfo_v32", r -> copy(emp(r.order()), "EMP_SID"));
		on("orderEmpReview", r -> {
			JsonObject ord = r.order();
			emp(ord);
			ord.add("EMP_REVIEW", o("REVIEW", r.s("REVIEW"), "POINT", r.s("POINT")));
			r.message = "评价成功";
			return ord.get("EMP_REVIEW");
		});
		on("appTaskGpsTrack", r -> list(r.order(), "GPS"));
		on("customerCarCheckWarned", r -> {
			JsonObject ord = r.order();
			if (!ord.has("ITEM_WARNED")) {
				throw new Fail(1, "暂无取车单");
			}
			return o("CHECK_IMAGES", list(ord, "CHECK_IMAGES"), "ITEM_WARNED", ord.get("ITEM_WARNED"), "SIGN_IMAGE", str(ord, "SIGN_IMAGE"));
		});
		on("customerCarCheckedList", r -> {
			r.cust();
			return rows(r.st.all("checkItem"));
		});
		on("customerCarCheckedInfo", r -> {
			JsonObject ord = r.order();
			if (!ord.has("CHECK")) {
				throw new Fail(1, "暂无检测报告");
			}
			return ord.get("CHECK");
		});
		on("imageList4Swipe", r -> {
			JsonObject ord = r.st.find("order", "TASK_ID", r.s("ID"));
			if (ord == null) {
				throw new Fail(1, "订单不存在");
			}
			return o("IMAGES", list(ord, "IMAGES"));
		});
		on("orderCustomerReCheckInfo", r -> {
			JsonObject ord = r.order();
			JsonObject prop = proposal(ord);
			JsonObject d = o("CAR_UUID", str(ord, "CAR_UUID"), "PROV_NAME",
					str(r.st.find("merchant", "SID", str(ord, "SRV_PROVIDER")), "PROV_NAME_SUM"));
			take(d, ord, "FOR_CONFIRM", "ORDER_CONFIRMED", "TASK_STATE");
			JsonObject done = ord.has("CONFIRMED") ? ord.getAsJsonObject("CONFIRMED") : null;
			d.add("MA", combos(r.st, pdus(r.st, done == null ? prop.getAsJsonArray("MA") : done.getAsJsonArray("MA")), null));
			d.add("REPAIR", repairs(prop, done));
			return d;
		});
		on("orderCustomerReConfirm", r -> {
			JsonObject ord = r.order();
			JsonObject prop = proposal(ord);
			if (!"yes".equals(str(ord, "FOR_CONFIRM"))) {
				throw new Fail(1, "电子工单已确认过");
			}
			JsonArray ma = new JsonArray();
			for (String sid : csv(r.s("PDU_LIST"))) {
				JsonObject p = r.st.find("pdu", "SID", sid);
				if (p == null || !str(p, "PROV_SID").equals(str(ord, "SRV_PROVIDER"))) {
					throw new Fail(1, "套餐不存在: " + sid);
				}
				ma.add(sid);
			}
			JsonArray repair = new JsonArray();
			for (String name : csv(r.s("REPAIR_LIST"))) {
				repair.add(name);
			}
			ord.add("CONFIRMED", o("MA", ma, "REPAIR", repair));
			put(ord, "FOR_CONFIRM", "no");
			put(ord, "ORDER_CONFIRMED", "yes");
			state(ord, null, null, "已确认电子工单");
			r.message = "确认成功";
			return ord.get("CONFIRMED");
		});
		on("orderCustomerConfirmedInfo", r -> {
			JsonObject ord = r.order();
			JsonObject prop = proposal(ord);
			if (!ord.has("CONFIRMED")) {
				throw new Fail(1, "电子工单尚未确认");
			}
			JsonArray done = ord.getAsJsonObject("CONFIRMED").getAsJsonArray("MA");
			JsonArray all = pdus(r.st, done);
			for (JsonElement sid : prop.getAsJsonArray("MA")) {
				if (!done.contains(sid)) {
					all.add(r.st.find("pdu", "SID", sid.getAsString()));
				}
			}
			return o("MA", combos(r.st, all, done), "REPAIR", repairs(prop, ord.getAsJsonObject("CONFIRMED")));
		});
		on("customerCarMaList", r -> {
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject ord : r.st.where("order", "CUST_ID", r.cust())) {
				if ("74".equals(str(ord, "TASK_STATE")) && r.s("CAR_UUID").equals(str(ord, "CAR_UUID"))) {
					list.add(orderRow(r.st, ord));
				}
			}
			list.sort(Comparator.comparing((JsonObject v) -> str(v, "CRT_DATE")).reversed());
			return rows(list);
		});
	}

	// ---- booking a time ----
	static {
		on("provWpListByDay_v401", r -> {
			r.cust();
			JsonObject m = r.merchant(r.s("PROV_SID"));
			String day = r.s("DAY");
			List<String> full = new ArrayList<>();
			for (double h = dbl(str(m, "START_TIME")); h < dbl(str(m, "END_TIME")); h += 0.5) {
				String time = day + " " + hm(h);
				if (time.compareTo(now("yyyy-MM-dd HH:mm")) <= 0 || booked(r.st, m, time, null) >= num(str(m, "WP_COUNT"))) {
					full.add(hm(h));
				}
			}
			return o("VALID_DAY", open(m, day) && day.compareTo(now("yyyy-MM-dd")) >= 0 ? "yes" : "no", "INVALID_TIME",
					String.join(",", full), "START_TIME", str(m, "START_TIME"), "END_TIME", str(m, "END_TIME"));
		});
		on("provWpListByDay_v4", r -> {
			r.cust();
			JsonObject m = r.merchant(r.s("PROV_SID"));
			JsonArray list = new JsonArray();
			for (int i = 1; i <= num(str(m, "WP_COUNT")); i++) {
				JsonArray books = new JsonArray();
				for (JsonObject ord : r.st.where("order", "SRV_PROVIDER", str(m, "SID"))) {
					if (("WP" + i).equals(str(ord, "WP_ID")) && str(ord, "ASK_SRV_TIME_START").startsWith(r.s("DAY"))) {
						// the asking order's own booking carries its TASK_ID and may be changed
						boolean own = r.s("TASK_ID").equals(str(ord, "TASK_ID"));
						books.add(o("BOOK_TIME_START", str(ord, "ASK_SRV_TIME_START"), "BOOK_TIME_END",
								r.s("DAY") + " " + str(ord, "END_TIME"), "TASK_ID", own ? str(ord, "TASK_ID") : "", "CAR_ID",
								str(ord, "CAR_ID"), "ALLOW_UPDATE", own ? "yes" : "no"));
					}
				}
				list.add(o("WP_ID", "WP" + i, "CAMERA", "", "WP_LIST", books));
			}
			// the work takes the hours of the order's upkeep items, in half hours
			double hours = 0;
			JsonObject task = r.st.find("order", "TASK_ID", r.s("TASK_ID"));
			if (task != null && task.has("MA")) {
				for (JsonElement ma : task.getAsJsonArray("MA")) {
					JsonObject item = r.st.find("item", "MA_SID", str(ma.getAsJsonObject(), "MA_SID"));
					hours += item == null ? 0 : dbl(str(item, "HOURS"));
				}
			}
			return o("WORK_TIME", Math.max(0.5, Math.ceil(hours * 2) / 2), "START_TIME", str(m, "START_TIME"), "END_TIME",
					str(m, "END_TIME"), "WP_COUNT", str(m, "WP_COUNT"), "BOOK_LIST", list);
		});
		on("appOrderBookTime_v32", r -> {
			JsonObject ord = book(r, r.s("DAY") + " " + r.s("START_TIME"), r.s("LINK_MAN"), r.s("TEL"), false);
			take(ord, r, "MEMO");
			put(ord, "ASK_SRV_ADDR_START", r.s("ADDR"));
			return o("TASK_ID", str(ord, "TASK_ID"), "ASK_SRV_TIME_START", str(ord, "ASK_SRV_TIME_START"));
		});
		on("appOrderBookTimeWithHomeDelivery", r -> {
			r.need("ADDR", "取车地址");
			JsonObject ord = book(r, r.s("BOOK_TIME"), r.s("CONTACT_NAME"), r.s("TEL"), true);
			take(ord, r, "MEMO");
			put(ord, "ASK_SRV_ADDR_START", r.s("ADDR"));
			return o("TASK_ID", str(ord, "TASK_ID"), "ASK_SRV_TIME_START", str(ord, "ASK_SRV_TIME_START"));
		});
		on("appOrderBookTime_v3", r -> {
			wpFree(r);
			JsonObject ord = book(r, r.s("DAY") + " " + r.s("START_TIME"), r.s("LINK_MAN"), r.s("TEL"), false);
			take(ord, r, "MEMO", "WP_ID", "END_TIME");
			return o("TASK_ID", str(ord, "TASK_ID"), "ASK_SRV_TIME_START", str(ord, "ASK_SRV_TIME_START"));
		});
		on("appOrderBookTime", r -> {
			JsonObject ord = r.order();
			book(r, r.s("BOOK_TIME"), str(ord, "LINKMAN").isEmpty() ? r.s("CUST_ID") : str(ord, "LINKMAN"), r.s("TEL"), false);
			take(ord, r, "MEMO");
			return o("TASK_ID", str(ord, "TASK_ID"), "ASK_SRV_TIME_START", str(ord, "ASK_SRV_TIME_START"));
		});
		on("appOrderBookTimeUpdate", r -> {
			wpFree(r);
			JsonObject ord = r.order();
			book(r, r.s("DAY") + " " + r.s("START_TIME"), str(ord, "LINKMAN"), str(ord, "LINKMAN_TEL"), false);
			take(ord, r, "WP_ID", "END_TIME");
			return o("TASK_ID", str(ord, "TASK_ID"), "ASK_SRV_TIME_START", str(ord, "ASK_SRV_TIME_START"));
		});
	}

	// ---- reviews of orders ----
	static {
		on("getReviewItem", r -> rows(r.st.all("reviewItem")));
		on("addPduReview", r -> {
			JsonObject ord = r.st.find("order", "TASK_ID", r.s("sid"));
			if (ord == null || !r.s("custid").equals(str(ord, "CUST_ID"))) {
				throw new Fail(1, "订单不存在");
			}
			if (!"74".equals(str(ord, "TASK_STATE"))) {
				throw new Fail(1, "服务完成后才能评价");
			}
			if ("yes".equals(str(ord, "CUST_REVIEWED"))) {
				throw new Fail(1, "该订单已评价过");
			}
			double point = dbl(r.s("point"));
			if (point < 0 || point > 5 || r.s("review").length() > 500) {
				throw new Fail(1, "评分或评价内容有误");
			}
			JsonObject v = r.st.add("review", o("REVIEW_ID", r.st.next("RV"), "TASK_ID", str(ord, "TASK_ID"), "PROV_SID",
					str(ord, "SRV_PROVIDER"), "CUST_ID", r.s("custid"), "RV_POINT", r.s("point"), "RV_CONTENT", r.s("review"),
					"RV_TIME", now("yyyy-MM-dd HH:mm:ss"), "TASK_CONTENT", str(ord, "TASK_CONTENT"), "BU_REPLY", "", "IMG",
					new JsonArray(), "ITEMS", o("item", r.in.get("item"), "rate", r.in.get("rate"), "value", r.in.get("value"))));
			put(ord, "CUST_REVIEWED", "yes");
			state(ord, null, "已评价", "已评价");
			r.message = "评价成功";
			return o("REVIEW_ID", str(v, "REVIEW_ID"));
		});
		on("commonImageUpload", r -> {
			JsonObject v = r.mine("review", "REVIEW_ID", r.s("ID"), r.cust(), "评价不存在");
			byte[] bytes;
			try {
				bytes = Base64.getMimeDecoder().decode(r.s("BYTES_STREAM"));
			} catch (IllegalArgumentException e) {
				bytes = new byte[0];
			}
			if (bytes.length == 0 || !"review".equals(r.s("TYPE_ID"))) {
				throw new Fail(1, "图片有误");
			}
			String path = "/img/review/" + r.st.next("IMG") + ("jpg".equals(r.s("FILE_EX")) ? ".jpg" : ".png");
			r.st.add("image", o("PATH", path, "BYTES_STREAM", Base64.getEncoder().encodeToString(bytes)));
			v.getAsJsonArray("IMG").add(o("PATH", BASE + path.substring(1)));
			r.message = "上传成功";
			return o("PATH", BASE + path.substring(1));
		});
	}

	// ---- the insurer's free upkeep (taibao) ----
	static {
		// Codes 8, 10 and 11 (car details the upkeep needs) also stop the self-paid upkeep; the
		// others only concern the insurer's free upkeep.
		on("tbyValidateBeforePurchase", r -> {
			String c = r.cust();
			JsonObject car = null;
			for (JsonObject x : r.st.where("custCar", "CUST_ID", c)) {
				car = r.s("CAR_ID").equals(str(x, "CAR_ID")) ? x : car;
			}
			if (car == null) {
				throw new Fail(12, "请先选择并完善您的车辆信息");
			}
			if (str(car, "CAR_MILE").isEmpty()) {
				throw new Fail(8, "请填写车辆行驶里程");
			}
			if (str(car, "CAR_YEAR").isEmpty()) {
				throw new Fail(10, "请填写车辆上路时间");
			}
			if (!str(car, "VIN_CODE").isEmpty() && str(car, "VIN_CODE").length() != 17) {
				throw new Fail(11, "车架号（VIN）应为17位");
			}
			if (str(car, "INSURE_ORDER").isEmpty()) {
				throw new Fail(5, "请填写太平洋车险保单号");
			}
			JsonObject p = policy(r.st, car);
			if (p == null) {
				throw new Fail(12, "保单号与车架号不匹配，请核对车辆信息");
			}
			if (str(p, "END_TIME").compareTo(now("yyyy-MM-dd")) < 0) {
				throw new Fail(4, "您的保单已过期，详询4000-123456");
			}
			if (str(p, "START_TIME").compareTo(now("yyyy-MM-dd")) > 0) {
				throw new Fail(3, "您的保单尚未生效，详询4000-123456");
			}
			if ("yes".equals(str(p, "ONCE_USED")) && "once".equals(str(p, "TIMES_CUR_EN"))) {
				throw new Fail(6, "本年度免费保养已使用，可升级保养方案");
			}
			return o("PDU_SID", str(p, "PDU_SID"));
		});
		on("tbyPduCustomerValidate", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject car : r.st.where("custCar", "CUST_ID", r.cust())) {
				JsonObject p = policy(r.st, car);
				if (p != null) {
					JsonObject row = copy(car, "CUST_ID");
					take(row, p, "PDU_SID", "PDU_TYPE", "START_TIME", "END_TIME", "UPGRADED", "OIL_TYPE_CUR", "TIMES_CUR_EN", "ONCE_USED");
					list.add(row);
				}
			}
			return o("LIST", list);
		});
		on("tbyPduDetailInfo", r -> {
			String c = r.cust();
			for (JsonObject car : r.st.where("custCar", "CUST_ID", c)) {
				JsonObject p = policy(r.st, car);
				if (p != null && r.s("PDU_SID").equals(str(p, "PDU_SID"))) {
					return o("PDU_TYPE", str(p, "PDU_TYPE"), "JY", bom(r.st.find("part", "PRICE_ID", str(p, "JY")), "4"), "JL",
							bom(r.st.find("part", "PRICE_ID", str(p, "JL")), "1"));
				}
			}
			throw new Fail(1, "保养方案不存在");
		});
		on("tbyPduCustomerUpgrade", r -> {
			String c = r.cust();
			JsonObject p = null;
			for (JsonObject car : r.st.where("custCar", "CUST_ID", c)) {
				p = r.s("CAR_ID").equals(str(car, "CAR_ID")) ? policy(r.st, car) : p;
			}
			if (p == null) {
				throw new Fail(1, "该车辆没有太保保养方案");
			}
			JsonArray up = new JsonArray();
			for (JsonObject u : r.st.all("tbyUpgrade")) {
				JsonObject jy = bom(r.st.find("part", "PRICE_ID", str(u, "JY")), "4");
				JsonObject row = copy(u);
				row.add("JY", jy);
				put(row, "TIMES_TYPE", str(u, "TIMES_CUR_EN"));
				put(row, "BOM_MODEL", str(jy, "BOM_MODEL"));
				up.add(row);
			}
			JsonObject d = o("UPGRADE", up, "JY", bom(r.st.find("part", "PRICE_ID", str(p, "JY")), "4"), "OIL_USE_COUNT", "4",
					"TIMES_CUR", str(p, "TIMES_CUR_EN"));
			take(d, p, "JL_INFO", "OIL_TYPE_CUR", "TIMES_CUR_EN", "ONCE_USED");
			return d;
		});
	}

	// ---- helpers ----

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** An object of key, value pairs; a value that is no JsonElement or Number goes in as text, a null stays out. */
	static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			put(o, (String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static void put(JsonObject o, String key, Object value) {
		if (value instanceof JsonElement) {
			o.add(key, (JsonElement) value);
		} else if (value instanceof Number) {
			o.addProperty(key, (Number) value);
		} else if (value != null) {
			o.addProperty(key, String.valueOf(value));
		}
	}

	/** Copies the request's (or a record's) fields of these names into the record. */
	private static void take(JsonObject to, Object from, String... keys) {
		for (String k : keys) {
			put(to, k, from instanceof Req ? ((Req) from).s(k) : str((JsonObject) from, k));
		}
	}

	private static JsonObject copy(JsonObject r, String... drop) {
		JsonObject c = r.deepCopy();
		for (String k : drop) {
			c.remove(k);
		}
		return c;
	}

	/** Copies of the records, without the fields named, as an array (plain values go in as text). */
	private static JsonArray rows(Collection<?> records, String... drop) {
		JsonArray out = new JsonArray();
		for (Object r : records) {
			if (r instanceof JsonObject) {
				out.add(copy((JsonObject) r, drop));
			} else {
				out.add(r instanceof JsonElement ? (JsonElement) r : GSON.toJsonTree(String.valueOf(r)));
			}
		}
		return out;
	}

	private static JsonArray list(JsonObject r, String key) {
		return r.has(key) ? r.getAsJsonArray(key) : new JsonArray();
	}

	/** The values of a comma-separated list, without brackets, quotes and blanks. */
	private static List<String> csv(String s) {
		List<String> out = new ArrayList<>();
		for (String v : s.replaceAll("[\\[\\]\"]", "").split(",")) {
			if (!v.trim().isEmpty()) {
				out.add(v.trim());
			}
		}
		return out;
	}

	private static int num(String s) {
		return (int) Math.round(dbl(s));
	}

	private static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date());
	}

	/** The page of PAGE (1-based, five a page), or all for "all" or no PAGE. */
	private static <T> List<T> page(List<T> all, Req r) {
		if (r.s("PAGE").isEmpty() || "all".equals(r.s("PAGE"))) {
			return all;
		}
		int from = Math.max(0, (num(r.s("PAGE")) - 1) * PAGE_SIZE);
		return all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size()));
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? num(x[i]) : 0) - (i < y.length ? num(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static String opType(Req r) {
		if (!Arrays.asList("add", "update", "delete").contains(r.s("OPT_TYPE"))) {
			throw new Fail(1, "OPT_TYPE 应为 add、update 或 delete");
		}
		return r.s("OPT_TYPE");
	}

	private static String logo(String brand) {
		return BASE + "carlogo/" + brand + ".png";
	}

	/** The first part of the type; for engine oil the first that has the brand, type and model asked for. */
	private static JsonObject choose(Req r, String type) {
		for (JsonObject p : r.st.where("part", "BOM_TYPE", type)) {
			boolean fits = true;
			for (String k : new String[] { "BOM_BRAND", "OIL_TYPE", "BOM_MODEL" }) {
				fits &= !OIL.equals(type) || r.s(k).isEmpty() || r.s(k).equals(str(p, k));
			}
			if (fits) {
				return p;
			}
		}
		return null;
	}

	/** A part as the app shows it, every field present, with UNIT_COUNT when a count is given. */
	private static JsonObject bom(JsonObject part, String count) {
		JsonObject b = o("TYPE_UUID", str(part, "BOM_TYPE"), "BRAND_DESC", str(part, "BR_DESC1"), "BOM_PATH",
				BASE + "img/bom/" + str(part, "PRICE_ID") + ".png");
		for (String k : part.keySet()) {
			b.add(k, part.get(k).deepCopy());
		}
		for (String k : PART_KEYS) {
			if (!b.has(k)) {
				put(b, k, "");
			}
		}
		put(b, "UNIT_COUNT", count);
		// the amount used, which order and record parts lists show
		put(b, "USE_COUNT", count);
		return b;
	}

	/** Engine oil of so many litres in 4 L and 1 L cans. */
	private static JsonArray cans(int litres) {
		JsonArray out = new JsonArray();
		if (litres / 4 > 0) {
			out.add(o("BOM_SPEC", "4L", "UNIT_COUNT", String.valueOf(litres / 4)));
		}
		if (litres % 4 > 0) {
			out.add(o("BOM_SPEC", "1L", "UNIT_COUNT", String.valueOf(litres % 4)));
		}
		return out;
	}

	/**
	 * A package as the app shows it (a pdu record, or an item of an order): its parts, given as
	 * [PRICE_ID, count] pairs, with a labour line of HOUR; its totals summed unless it has them.
	 */
	private static JsonObject combo(Store st, JsonObject p) {
		JsonObject c = copy(p, "BOMS", "HOUR");
		JsonObject item = st.find("item", "MA_SID", str(p, "MA_SID"));
		String name = str(p, "MA_NAME").isEmpty() ? str(item, "MA_NAME") : str(p, "MA_NAME");
		put(c, "MA_NAME", name);
		put(c, "MA_PARENT", str(p, "MA_SID"));
		put(c, "MA_PARENT_NAME", name);
		put(c, "PDU_SID", str(p, "SID"));
		put(c, "PDU_NAME", str(p, "PDU_NAME").isEmpty() ? name : str(p, "PDU_NAME"));
		put(c, "TYPE_ID", p.has("BOMS") ? "upkeep" : "wash");
		put(c, "RICH_NAME", str(p, "RICH_NAME"));
		JsonArray boms = new JsonArray();
		int pre = num(str(p, "HOUR"));
		int visit = pre;
		for (JsonElement e : list(p, "BOMS")) {
			JsonObject part = st.find("part", "PRICE_ID", e.getAsJsonArray().get(0).getAsString());
			String n = e.getAsJsonArray().get(1).getAsString();
			boms.add(bom(part, n));
			pre += num(str(part, "PREPAT_PRICE")) * num(n);
			visit += num(str(part, "VISIT_PRICE")) * num(n);
		}
		if (p.has("BOMS")) {
			JsonObject hour = bom(o("BOM_NAME", "工时费", "BOM_TYPE", "man-hour", "UNIT_NAME", "项", "PREPAT_PRICE",
					str(p, "HOUR"), "VISIT_PRICE", str(p, "HOUR")), "1");
			put(hour, "BOM_PATH", "");
			boms.add(hour);
		}
		c.add("BOMS", boms);
		put(c, "PREPAY_TOTAL", p.has("PREPAY_TOTAL") ? str(p, "PREPAY_TOTAL") : String.valueOf(pre));
		put(c, "VSTPRC_TOTAL", p.has("VSTPRC_TOTAL") ? str(p, "VSTPRC_TOTAL") : String.valueOf(visit));
		return c;
	}

	/** The packages shown, each with CUST_ACCEPT yes when accepted is null or names its SID, else no. */
	private static JsonArray combos(Store st, JsonArray packages, JsonArray accepted) {
		JsonArray out = new JsonArray();
		for (JsonElement e : packages) {
			JsonObject c = combo(st, e.getAsJsonObject());
			put(c, "CUST_ACCEPT", accepted == null || accepted.contains(c.get("SID")) ? "yes" : "no");
			out.add(c);
		}
		return out;
	}

	/** The pdu records of SIDs. */
	private static JsonArray pdus(Store st, JsonArray sids) {
		JsonArray out = new JsonArray();
		for (JsonElement sid : sids) {
			out.add(st.find("pdu", "SID", sid.getAsString()));
		}
		return out;
	}

	/** The e-work order the merchant proposed for the order. */
	private static JsonObject proposal(JsonObject ord) {
		if (!ord.has("PROPOSAL")) {
			throw new Fail(1, "商户尚未提交电子工单");
		}
		return ord.getAsJsonObject("PROPOSAL");
	}

	/** The proposed repairs, with CUST_ACCEPT from the confirmation (yes before one). */
	private static JsonArray repairs(JsonObject prop, JsonObject confirmed) {
		JsonArray out = new JsonArray();
		for (JsonElement e : prop.getAsJsonArray("REPAIR")) {
			JsonObject rp = copy(e.getAsJsonObject());
			boolean yes = confirmed == null || confirmed.getAsJsonArray("REPAIR").contains(rp.get("REPAIR_NAME"));
			put(rp, "CUST_ACCEPT", yes ? "yes" : "no");
			out.add(rp);
		}
		return out;
	}

	private static JsonObject emp(JsonObject ord) {
		if (!ord.has("EMP")) {
			throw new Fail(1, "订单未调度");
		}
		return ord.getAsJsonObject("EMP");
	}

	/** Adds a step to the order's FLOW (newest first); a state and its name replace the order's when given. */
	private static void state(JsonObject ord, String state, String name, String step) {
		if (state != null) {
			put(ord, "TASK_STATE", state);
		}
		if (name != null) {
			put(ord, "ORDER_STATE_NAME", name);
		}
		JsonArray flow = new JsonArray();
		flow.add(o("STATE_ID", state == null ? "0" : state, "STATE_NAME", step, "TIME", now("yyyy-MM-dd HH:mm")));
		flow.addAll(list(ord, "FLOW"));
		ord.add("FLOW", flow);
	}

	/** Which of the my-orders lists an order is in: unbook, unuse, unreview, refund or none (""). */
	static String orderType(JsonObject ord) {
		if ("yes".equals(str(ord, "IS_REFUNDED")) || "yes".equals(str(ord, "REFUNDED"))) {
			return "refund";
		}
		if ("75".equals(str(ord, "TASK_STATE"))) {
			return "85".equals(str(ord, "SRV_TYPE")) && str(ord, "ASK_SRV_TIME_START").isEmpty() ? "unbook" : "unuse";
		}
		return "74".equals(str(ord, "TASK_STATE")) && !"yes".equals(str(ord, "CUST_REVIEWED")) ? "unreview" : "";
	}

	/** An order as lists show it, with its merchant's name, address, photo and rating and its TYPE. */
	private static JsonObject orderRow(Store st, JsonObject ord) {
		JsonObject m = st.find("merchant", "SID", str(ord, "SRV_PROVIDER"));
		JsonObject row = copy(ord, ORDER_PARTS);
		put(row, "PROV_NAME", str(m, "PROV_NAME_SUM"));
		put(row, "PROV_ADDR", str(m, "ADDR"));
		put(row, "PROV_PATH", str(m, "PATH"));
		put(row, "REVIEW_POINT", rating(st, str(m, "SID")));
		put(row, "PATH", str(ord, "CAR_PATH"));
		put(row, "SRV_TYPE_NAME", "85".equals(str(ord, "SRV_TYPE")) ? "保养" : "洗车");
		put(row, "TYPE", orderType(ord));
		put(row, "BOOK_CODE_USED_TIME", str(ord, "BOOK_CODE_USED_TIME"));
		return row;
	}

	/**
	 * Books the order's service time (yyyy-MM-dd HH:mm): a time to come, on a day and in the hours
	 * the merchant works, with a free work place (or, at home, a merchant that fetches cars).
	 */
	private static JsonObject book(Req r, String time, String man, String tel, boolean home) {
		JsonObject ord = r.order();
		if (!"75".equals(str(ord, "TASK_STATE")) && !"70".equals(str(ord, "TASK_STATE")) || "refund".equals(orderType(ord))) {
			throw new Fail(1, "该订单不能预约");
		}
		if (man.trim().isEmpty() || !tel.matches("1\\d{10}")) {
			throw new Fail(1, "请填写联系人和正确的手机号");
		}
		JsonObject m = r.merchant(str(ord, "SRV_PROVIDER"));
		try {
			new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).parse(time);
		} catch (ParseException e) {
			throw new Fail(1, "请选择预约时间");
		}
		if (time.length() != 16 || time.compareTo(now("yyyy-MM-dd HH:mm")) <= 0) {
			throw new Fail(1, "请选择今后的预约时间");
		}
		double h = num(time.substring(11, 13)) + num(time.substring(14)) / 60.0;
		if (!open(m, time.substring(0, 10)) || h < dbl(str(m, "START_TIME")) || h >= dbl(str(m, "END_TIME"))) {
			throw new Fail(1, "商户该时间不营业，营业时间 " + str(m, "SRV_TIME"));
		}
		if (home && !csv(str(m, "PROV_PROMISE")).contains("721")) {
			throw new Fail(1, "该商户不提供上门取送车服务");
		}
		if (!home && booked(r.st, m, time, ord) >= num(str(m, "WP_COUNT"))) {
			throw new Fail(1, "该时段已约满，请选择其他时间");
		}
		put(ord, "ASK_SRV_TIME_START", time);
		put(ord, "LINKMAN", man.trim());
		put(ord, "LINKMAN_TEL", tel);
		put(ord, "HOME_SRV", home ? "yes" : "no");
		put(ord, "DLV_FEE", home ? str(m, "DLV_FEE") : "0");
		state(ord, null, home ? "待取车" : "已预约", (home ? "已预约上门取车 " : "已预约到店 ") + time);
		r.message = "预约成功";
		return ord;
	}

	/** Refuses a workstation slot (WP_ID, DAY, START_TIME to END_TIME) that another order of the merchant holds. */
	private static void wpFree(Req r) {
		JsonObject ord = r.order();
		String from = r.s("DAY") + " " + r.s("START_TIME");
		String to = r.s("DAY") + " " + r.s("END_TIME");
		for (JsonObject o : r.st.where("order", "SRV_PROVIDER", str(ord, "SRV_PROVIDER"))) {
			String start = str(o, "ASK_SRV_TIME_START");
			String end = start.length() < 10 ? "" : start.substring(0, 10) + " " + str(o, "END_TIME");
			if (o != ord && r.s("WP_ID").equals(str(o, "WP_ID")) && start.compareTo(to) < 0 && from.compareTo(end) < 0) {
				throw new Fail(1, "该工位此时段已有预约，请选择其他时段");
			}
		}
	}

	/** Whether the merchant works on the day (REST lists its days off, 1 Monday to 7 Sunday). */
	private static boolean open(JsonObject m, String day) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(day));
			int weekday = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
			return !csv(str(m, "REST")).contains(String.valueOf(weekday));
		} catch (ParseException e) {
			return false;
		}
	}

	/** How many other orders are booked at the merchant for this time. */
	private static int booked(Store st, JsonObject m, String time, JsonObject self) {
		int n = 0;
		for (JsonObject ord : st.where("order", "SRV_PROVIDER", str(m, "SID"))) {
			n += ord != self && time.equals(str(ord, "ASK_SRV_TIME_START")) && !"refund".equals(orderType(ord)) ? 1 : 0;
		}
		return n;
	}

	private static String hm(double hours) {
		return String.format(Locale.ROOT, "%02d:%02d", (int) hours, (int) Math.round((hours - (int) hours) * 60));
	}

	/**
	 * The merchants that do every upkeep item asked for (and fetch cars, when PROV_DLV is true); a
	 * brand's 4S shop (BRAND) only when the customer's car CAR_ID is of that brand, or is not named.
	 */
	private static List<JsonObject> upkeepMerchants(Req r, String key) {
		String brand = "";
		for (JsonObject car : r.st.where("custCar", "CAR_ID", r.s("CAR_ID"))) {
			brand = r.s("CUST_ID").equals(str(car, "CUST_ID")) ? str(car, "LOGO_ID") : brand;
		}
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject m : r.st.all("merchant")) {
			if (csv(str(m, "MA")).containsAll(csv(r.s(key)))
					&& (brand.isEmpty() || str(m, "BRAND").isEmpty() || brand.equals(str(m, "BRAND")))
					&& (!"true".equals(r.s("PROV_DLV")) || csv(str(m, "PROV_PROMISE")).contains("721"))) {
				list.add(m);
			}
		}
		return list;
	}

	/**
	 * The merchants as list rows: in the CITY, AREA and type (PROV_RANK or TYPE) asked for, within
	 * LENGTH km, sorted by SORT (distance, point, price; otherwise rating, then distance), one PAGE.
	 */
	private static JsonArray merchants(Req r, List<JsonObject> ms, Function<JsonObject, Integer> lowPrice) {
		String type = r.s("PROV_RANK").isEmpty() ? r.s("TYPE") : r.s("PROV_RANK");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject m : ms) {
			Predicate<String> differs = k -> !r.s(k).isEmpty() && !r.s(k).equals(str(m, k));
			double d = distance(r, m);
			if (differs.test("CITY") || differs.test("AREA") || MERCHANT_TYPES.contains(type) && !type.equals(str(m, "TYPE"))
					|| dbl(r.s("LENGTH")) > 0 && d != Double.MAX_VALUE && d > dbl(r.s("LENGTH"))) {
				continue;
			}
			JsonObject row = prov(r, m);
			put(row, "LOW_PRICE", lowPrice == null ? str(m, "HOUR_FEE") : String.valueOf(lowPrice.apply(m)));
			rows.add(row);
		}
		Comparator<JsonObject> near = Comparator.comparingDouble(x -> distance(r, x));
		Comparator<JsonObject> best = Comparator.comparingDouble(x -> -dbl(str(x, "REVIEW_POINT")));
		String sort = r.s("SORT");
		rows.sort("distance".equals(sort) ? near : "point".equals(sort) ? best
				: "price".equals(sort) ? Comparator.comparingInt(x -> num(str(x, "LOW_PRICE"))) : best.thenComparing(near));
		return rows(page(rows, r));
	}

	/** A merchant with PROV_SID, its rating and review count, what it sold and its DISTANCE (km, "" if unknown). */
	private static JsonObject prov(Req r, JsonObject m) {
		String sid = str(m, "SID");
		JsonObject c = copy(m, "MA", "REST", "HOUR_FEE", "WP_COUNT");
		put(c, "PROV_SID", sid);
		put(c, "REVIEW_POINT", rating(r.st, sid));
		put(c, "REVIEW_COUNT", String.valueOf(r.st.where("review", "PROV_SID", sid).size()));
		put(c, "SOLD_TOTAL", String.valueOf(num(str(m, "SOLD_TOTAL")) + r.st.where("order", "SRV_PROVIDER", sid).size()));
		double d = distance(r, m);
		put(c, "DISTANCE", d == Double.MAX_VALUE ? "" : String.format(Locale.ROOT, "%.2f", d));
		return c;
	}

	/** The average of the merchant's review points, one decimal ("0" without reviews). */
	private static String rating(Store st, String sid) {
		double sum = 0;
		List<JsonObject> reviews = st.where("review", "PROV_SID", sid);
		for (JsonObject v : reviews) {
			sum += dbl(str(v, "RV_POINT"));
		}
		return reviews.isEmpty() ? "0" : String.format(Locale.ROOT, "%.1f", sum / reviews.size());
	}

	/** Kilometres from the request's LNG/LAT to the record's; Double.MAX_VALUE when either is unknown. */
	private static double distance(Req r, JsonObject m) {
		double lat = dbl(r.s("LAT"));
		double lng = dbl(r.s("LNG"));
		double lat2 = dbl(str(m, "LATITUDE"));
		double lng2 = dbl(str(m, "LONGITUDE"));
		if (Math.abs(lat) < 0.001 || Math.abs(lat) > 90 || Math.abs(lng) > 180 || lat2 == 0) {
			return Double.MAX_VALUE;
		}
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat) / 2), 2) + Math.cos(Math.toRadians(lat))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng) / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	/** The customer's favourite of the request's TYPE and ID, or null. */
	private static JsonObject fav(Req r, String cust) {
		for (JsonObject f : r.st.where("fav", "CUST_ID", cust)) {
			if (r.s("TYPE").equals(str(f, "TYPE")) && r.s("ID").equals(str(f, "ID"))) {
				return f;
			}
		}
		return null;
	}

	/** A review as the lists show it: the customer's phone partly hidden, and a photo. */
	private static JsonObject review(JsonObject v) {
		JsonObject c = copy(v, "ITEMS");
		String id = str(v, "CUST_ID");
		put(c, "CUST_ID", id.length() == 11 ? id.substring(0, 3) + "****" + id.substring(7) : id);
		put(c, "PATH", BASE + "img/cust/" + id + ".png");
		return c;
	}

	private static boolean expired(JsonObject q) {
		return str(q, "VALID_END").compareTo(now("yyyy-MM-dd")) < 0;
	}

	private static boolean onSale(JsonObject q) {
		return !expired(q) && str(q, "SALE_START").compareTo(now("yyyy-MM-dd HH:mm")) <= 0;
	}

	private static boolean forCity(JsonObject q, String city) {
		return city.isEmpty() || csv(str(q, "CITY")).contains(city);
	}

	private static boolean forProv(JsonObject q, String prov) {
		return prov.isEmpty() || "yes".equals(str(q, "ALL_PROV")) || list(q, "PROVS").contains(GSON.toJsonTree(prov));
	}

	private static int claims(Store st, JsonObject q, String cust) {
		int n = 0;
		for (JsonObject cl : st.where("claim", "COUPON_CODE", str(q, "COUPON_CODE"))) {
			n += cust.equals(str(cl, "CUST_ID")) ? 1 : 0;
		}
		return n;
	}

	/** Whether the customer (or anyone, for no customer) may still claim the coupon: on sale, some left, under the limit. */
	private static boolean canApply(Store st, JsonObject q, String cust) {
		return onSale(q) && claims(st, q, cust) < num(str(q, "APPLY_PER_CUST"))
				&& st.where("claim", "COUPON_CODE", str(q, "COUPON_CODE")).size() < num(str(q, "GET_TOTAL"));
	}

	/** A coupon with its merchants' names as one text, or as [{PROV_SID, PROV_NAME}], and its dates for show. */
	private static JsonObject coupon(Store st, JsonObject q, boolean provsAsText) {
		JsonObject c = copy(q, "PROVS");
		List<String> names = new ArrayList<>();
		JsonArray provs = new JsonArray();
		for (JsonElement sid : list(q, "PROVS")) {
			String name = str(st.find("merchant", "SID", sid.getAsString()), "PROV_NAME_SUM");
			names.add(name);
			provs.add(o("PROV_SID", sid, "PROV_NAME", name));
		}
		put(c, "PROVS", provsAsText ? String.join("、", names) : provs);
		put(c, "VALID_START_DIS", str(q, "VALID_START"));
		put(c, "VALID_END_DIS", str(q, "VALID_END"));
		return c;
	}

	/** The policy of the insurer that the car's VIN and policy number name, or null. */
	private static JsonObject policy(Store st, JsonObject car) {
		for (JsonObject p : st.where("tby", "VIN_CODE", str(car, "VIN_CODE"))) {
			if (!str(car, "VIN_CODE").isEmpty() && str(car, "INSURE_ORDER").equals(str(p, "INSURE_ORDER"))) {
				return p;
			}
		}
		return null;
	}
}
