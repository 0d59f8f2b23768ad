// Stand-in for the payment gateway server (the SDK's pay/auth/order API), for runs on this machine.
// A small HTTP server (com.sun.net.httpserver) speaking the SDK's envelope: the form field d= is
// encrypted with the shared shell CryptoUtil stand-in; inside are service, version, game_id,
// biz_id, secure_mode, req_data and sign. It verifies the RSA (SHA1withRSA) sign with the public
// key, answers status/secure_mode/rsp_data signed with the private key, and records every request.
// Answers are built from the request; nothing is reported as paid unless a test sets orderStatus.
// It also takes the log uploads (LOG_PATH), serves the upgrade package that update.check names
// and the pay pages of wap orders (PAGE_PATH, WAP_PATH).
package cn.uc.paysdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.uc.paysdk.bridge.shell.crypto.CryptoUtil;

public class GatewayStub {

    public static final String PATH = "/game/psdk/api.htm";
    /** The pay page a wap order's pay_url points at (H5 WeChat / QQ). */
    public static final String PAGE_PATH = "/game/psdk/wap.htm";
    /** The bank's page a WAP bank card order's pay_info points at. */
    public static final String WAP_PATH = "/bankwap";
    /** Where the SDK's log upload (LOG_API_URL) posts. */
    private static final String LOG_PATH = "/psdk/logv3.htm";
    /** Where update.check's down_url points: the upgrade package below. */
    private static final String PACKAGE_PATH = "/psdk/package/";

    /** One gateway service: builds rsp_data from the request, or throws ServiceError. */
    public interface Service {
        JSONObject handle(GatewayStub gateway, Request request) throws ServiceError, JSONException;
    }

    /** A non-ok answer: status "fail" with error_code and error_msg. */
    public static class ServiceError extends Exception {
        public final String errorCode;

        public ServiceError(String errorCode, String errorMsg) {
            super(errorMsg);
            this.errorCode = errorCode;
        }
    }

    /** One request as it arrived. */
    public static class Request {
        public final String service;
        public final Map<String, String> fields;
        public final JSONObject reqData;
        public volatile String status;

        Request(Map<String, String> fields, JSONObject reqData) {
            this.service = fields.get("service");
            this.fields = fields;
            this.reqData = reqData;
        }
    }

    private final String publicKey;
    private final String privateKey;
    private final Map<String, Service> services = new ConcurrentHashMap<String, Service>();
    private final List<Request> requests = new CopyOnWriteArrayList<Request>();
    /** Orders created here, by trade id: the order's req_data plus trade_id, pay_type, order_time. */
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();
    /** The verify code last sent for each trade id; only code.verify reads it. */
    private final Map<String, String> verifyCodes = new ConcurrentHashMap<String, String>();
    private final SecureRandom random = new SecureRandom();
    private final List<String> logUploads = new CopyOnWriteArrayList<String>();
    /** The text messages a real gateway would send to the player's phone, one per verify code. */
    public final List<String> smsSent = new CopyOnWriteArrayList<String>();
    private HttpServer server;

    // What the services answer; a test may change these before or during a run.

    /** pay.auth brand_id and the "more" menu's web pages (my vouchers, my records, feedback); "" = no menu row. */
    public volatile String brandId = "";
    public volatile String voucherLink = "";
    public volatile String recordLink = "";
    public volatile String feedbackLink = "";
    /** Pay categories answered by pay.auth (the pay_cfg_info element); see defaultPayCategories. */
    public volatile JSONObject payCategories = defaultPayCategories();
    /** pay.query reduce_info: the reduce events ({event_id, main_pays, tips, privilege {id, value}}). */
    public volatile JSONArray reduceEvents = new JSONArray();
    /** pay.query voucher_info.voucherList: the player's vouchers. */
    public volatile JSONArray vouchers = new JSONArray();
    /** pay.query upay_info {balance, status}; none when null (no U-point account). */
    public volatile JSONObject upayInfo;
    /** The user's bound cards (bind_id, last_no, bank_name, card_type, phone), answered in pay.query bankcard_info. */
    public final List<JSONObject> bankCards = new CopyOnWriteArrayList<JSONObject>();
    /** pay.query alipay_sign_info (is_available, is_sign, is_checked, contract_id), or null for no contract. */
    public volatile JSONObject alipaySignInfo;
    /** pay.query certification_info (the player's real-name check); null: none asked. */
    public volatile JSONObject certificationInfo;
    /** bankquick.order.create pay_mode: "NONE" (query only), "YZM" (a verify code by SMS) or "WAP" (a bank page). */
    public volatile String bankPayMode = "NONE";
    /** phone.order.create pay_mode: "YZM" (verify code) or "SMS" (the client sends sms_cmd to sms_port). */
    public volatile String phonePayMode = "YZM";
    /** order.query order_status: "99" (not paid) unless a test sets it. */
    public volatile String orderStatus = "99";
    /** update.check offers this version when it is newer than the request's pay_sdk_ver; null: none. */
    public volatile String upgradeVersion;
    /** The package served at down_url. */
    public volatile byte[] upgradePackage = new byte[0];
    /** update.check down_md5; null: the package's own MD5. */
    public volatile String upgradeMd5;
    /** update.check update_type: 1 force, 0 silent. */
    public volatile int upgradeType = 1;

    /**
     * @param publicKey  Base64 X.509 RSA public key (the SDK's secretA)
     * @param privateKey Base64 PKCS#8 RSA private key of the same pair (the SDK's secretB)
     */
    public GatewayStub(String publicKey, String privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
        registerDefaults();
    }

    /** @return {public key, private key}, Base64 (X.509, PKCS#8), 1024-bit RSA */
    public static String[] generateKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        return new String[] {
                Base64.getEncoder().encodeToString(pair.getPublic().getEncoded()),
                Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()) };
    }

    /** Usage: GatewayStub port [publicKey privateKey]; without keys a new pair is made and printed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String[] keys = args.length > 2 ? new String[] { args[1], args[2] } : generateKeyPair();
        GatewayStub stub = new GatewayStub(keys[0], keys[1]);
        int bound = stub.start(port);
        System.out.println("gateway_url=http://127.0.0.1:" + bound + PATH);
        System.out.println("public_key=" + keys[0]);
        System.out.println("private_key=" + keys[1]);
    }

    /** Starts serving on 127.0.0.1:port (0 = any free port); returns the bound port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.createContext(LOG_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                logUploads.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                reply(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext(PACKAGE_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, 200, "text/plain", upgradePackage);
            }
        });
        HttpHandler page = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                servePage(exchange);
            }
        };
        server.createContext(PAGE_PATH, page);
        server.createContext(WAP_PATH, page);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The URL of the running server, for PaySdk.gatewayUrl. */
    public synchronized String getUrl() {
        return baseUrl() + PATH;
    }

    private synchronized String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A pay page of the order on this server. */
    private String pageUrl(String path, JSONObject order) throws JSONException {
        return baseUrl() + path + "?trade_id=" + order.getString("trade_id");
    }

    /** The URL of the log upload, for SdkBuildConfig.LOG_API_URL. */
    public synchronized String getLogUrl() {
        return baseUrl() + LOG_PATH;
    }

    /** The bodies of the log uploads received. */
    public List<String> getLogUploads() {
        return new ArrayList<String>(logUploads);
    }

    public void register(String service, Service handler) {
        services.put(service, handler);
    }

    /** The handler of a service, e.g. to wrap it in another. */
    public Service getService(String service) {
        return services.get(service);
    }

    public List<Request> getRequests() {
        return new ArrayList<Request>(requests);
    }

    public List<Request> getRequests(String service) {
        List<Request> list = new ArrayList<Request>();
        for (Request request : requests) {
            if (service.equals(request.service)) {
                list.add(request);
            }
        }
        return list;
    }

    public JSONObject getOrder(String tradeId) {
        return orders.get(tradeId);
    }

    /**
     * The pay page of one wap order: what it costs, and the page's calls to the SDK's "App" bridge.
     * It takes no money; paid or not is for order.query alone.
     */
    private void servePage(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        JSONObject order = orders.get(query == null ? "" : query.replace("trade_id=", ""));
        String html = "<html><body>" + (order == null ? "unknown order"
                : order.optString("prd_name") + " " + order.optString("order_amt")
                        + "<button onclick=\"App.payCallback()\">paid</button>"
                        + "<button onclick=\"App.backToGame()\">back to game</button>")
                + "</body></html>";
        reply(exchange, order == null ? 404 : 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] answer;
        int httpStatus = 200;
        try {
            Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            byte[] cipher = form.containsKey("d") ? form.get("d").getBytes(StandardCharsets.US_ASCII) : new byte[0];
            int requestId = CryptoUtil.getRequestId(cipher);
            JSONObject envelope = new JSONObject(new String(CryptoUtil.decrypt(requestId, cipher), StandardCharsets.UTF_8));
            JSONObject response = answer(envelope);
            answer = CryptoUtil.encrypt(requestId, response.toString().getBytes(StandardCharsets.UTF_8), 0);
        } catch (Exception e) {
            httpStatus = 400;
            answer = new byte[0];
        }
        reply(exchange, httpStatus, "text/plain", answer);
    }

    private static void reply(HttpExchange exchange, int httpStatus, String contentType, byte[] answer)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(httpStatus, answer.length == 0 ? -1 : answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private JSONObject answer(JSONObject envelope) throws Exception {
        Map<String, String> fields = new TreeMap<String, String>();
        Iterator<String> keys = envelope.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!envelope.isNull(key)) {
                fields.put(key, envelope.getString(key));
            }
        }
        String secureMode = fields.containsKey("secure_mode") ? fields.get("secure_mode") : "";
        String signText = signText(fields, false);
        boolean signValid;
        if ("MD5".equalsIgnoreCase(secureMode)) {
            signValid = md5((signText + privateKey).getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(fields.get("sign"));
        } else {
            signValid = verify(signText, fields.get("sign"));
        }
        JSONObject reqData = new JSONObject(fields.containsKey("req_data") ? fields.get("req_data") : "{}");
        Request request = new Request(fields, reqData);
        requests.add(request);

        JSONObject response = new JSONObject();
        try {
            if (!signValid) {
                throw new ServiceError("INVALID_SIGN", "sign is invalid");
            }
            Service service = request.service == null ? null : services.get(request.service);
            if (service == null) {
                throw new ServiceError("INVALID_SERVICE", "unknown service " + request.service);
            }
            String rspData = service.handle(this, request).toString();
            Map<String, String> signed = new HashMap<String, String>();
            signed.put("status", "ok");
            signed.put("secure_mode", secureMode);
            signed.put("rsp_data", rspData);
            String text = signText(signed, true);
            response.put("status", "ok");
            response.put("secure_mode", secureMode);
            response.put("rsp_data", rspData);
            response.put("sign", "MD5".equalsIgnoreCase(secureMode)
                    ? md5((text + privateKey).getBytes(StandardCharsets.UTF_8)) : sign(text));
            request.status = "ok";
        } catch (ServiceError e) {
            response.put("status", "fail");
            response.put("error_code", e.errorCode);
            response.put("error_msg", e.getMessage());
            request.status = e.errorCode;
        }
        return response;
    }

    // ---------------------------------------------------------------- default services

    private void registerDefaults() {
        register("cn.uc.paysdk.pay.auth", new Service() {
            @Override
            public JSONObject handle(GatewayStub gateway, Request request) throws JSONException {
                JSONObject rsp = new JSONObject();
                rsp.put("brand_id", brandId);
                rsp.put("my_voucher_link", voucherLink);
                rsp.put("my_record_link", recordLink);
                rsp.put("feedback_link", feedbackLink);
                rsp.put("pay_cfg_info", new JSONArray().put(payCategories).toString());
                rsp.put("cs_contact", "");
                rsp.put("oper_channel", "");
                rsp.put("client_notify", "Y");
                rsp.put("delivery_method", "1");
                return rsp;
            }
        });
        register("cn.uc.paysdk.pay.query", new Service() {
            @Override
            public JSONObject handle(GatewayStub gateway, Request request) throws JSONException {
                JSONObject rsp = new JSONObject();
                rsp.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                rsp.put("reduce_info", reduceEvents.toString());
                rsp.put("voucher_info", new JSONObject().put("voucherList", vouchers).toString());
                if (upayInfo != null) {
                    rsp.put("upay_info", upayInfo.toString());
                }
                rsp.put("bankcard_info", new JSONArray(bankCards).toString());
                if (alipaySignInfo != null) {
                    rsp.put("alipay_sign_info", alipaySignInfo.toString());
                }
                rsp.put("pay_cfg_info", new JSONObject()
                        .put("last_pay_ctg_list", new JSONArray())
                        .put("can_use_huabei", "Y").toString());
                if (certificationInfo != null) {
                    rsp.put("certification_info", certificationInfo.toString());
                }
                return rsp;
            }
        });
        Service orderCreate = new Service() {
            @Override
            public JSONObject handle(GatewayStub gateway, Request request) throws JSONException {
                JSONObject order = newOrder(request);
                String tradeId = order.getString("trade_id");
                JSONObject rsp = new JSONObject();
                rsp.put("trade_id", tradeId);
                rsp.put("order_time", order.getString("order_time"));
                rsp.put("order_amt", order.optString("order_amt"));
                // No pay info unless below: the client can only query the order, which stays unpaid.
                rsp.put("pay_info", "");
                switch (request.service) {
                case "cn.uc.paysdk.alipay.order.create":
                case "cn.uc.paysdk.alipay.quick.order.create":
                case "cn.uc.paysdk.bank.order.create":
                    // The order string the Alipay client is handed (the PayTask stand-in never pays).
                    rsp.put("pay_info", "trade_no=" + tradeId + "&subject=" + order.optString("prd_name")
                            + "&total_fee=" + order.optString("order_amt"));
                    break;
                case "cn.uc.paysdk.wap.order.create":
                    rsp.put("pay_url", pageUrl(PAGE_PATH, order));
                    break;
                case "cn.uc.paysdk.wechat.order.create":
                    // What the WeChat app / ipaynow plugin would be handed; the stand-ins take no money.
                    rsp.put("pay_info", new JSONObject().put("app_id", "stub").put("partner_id", "stub")
                            .put("prepay_id", tradeId).put("package_value", "Sign=WXPay")
                            .put("nonce_str", UUID.randomUUID().toString().replace("-", ""))
                            .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                            .put("sign", Integer.toHexString(order.toString().hashCode())).toString());
                    break;
                case "cn.uc.paysdk.upay.direct":
                    // "02": failed (UPayDirectResult.STATUS_FAILED); UPayOrder still records the trade id and queries the order.
                    rsp.put("pay_result", "02");
                    break;
                case "cn.uc.paysdk.bankquick.order.create":
                    rsp.put("pay_mode", bankPayMode);
                    rsp.put("allow_get_code", "YZM".equals(bankPayMode) ? "Y" : "N");
                    if ("YZM".equals(bankPayMode)) {
                        sendVerifyCode(tradeId, phoneOf(order.optString("bind_id")));
                    } else if ("WAP".equals(bankPayMode)) {
                        rsp.put("pay_info", pageUrl(WAP_PATH, order));
                    }
                    break;
                case "cn.uc.paysdk.phone.order.create":
                    rsp.put("pay_mode", phonePayMode);
                    rsp.put("allow_get_code", "N");
                    if ("SMS".equals(phonePayMode)) {
                        rsp.put("sms_port", "106588");
                        rsp.put("sms_cmd", "PAY " + tradeId);
                    }
                    break;
                case "cn.uc.paysdk.card.order.create":
                    // "01": submitted, not paid.
                    rsp.put("pay_result", "01");
                    break;
                default:
                    break;
                }
                return rsp;
            }
        };
        String[] creates = { "alipay.order.create", "alipay.quick.order.create", "bank.order.create",
                "wechat.order.create", "wap.order.create", "bankquick.order.create", "phone.order.create",
                "card.order.create", "upay.direct", "full.discount.order.create" };
        for (String name : creates) {
            register("cn.uc.paysdk." + name, orderCreate);
        }
        register("cn.uc.paysdk.order.query", new Service() {
            @Override
            public JSONObject handle(GatewayStub gateway, Request request) throws ServiceError, JSONException {
                JSONObject order = knownOrder(request.reqData.optString("trade_id"));
                JSONObject rsp = new JSONObject();
                rsp.put("trade_id", order.getString("trade_id"));
                rsp.put("order_id", order.optString("order_id"));
                rsp.put("prd_name", order.optString("prd_name"));
                rsp.put("order_amt", order.optString("order_amt"));
                // "99": not paid, unless a test set orderStatus.
                rsp.put("order_status", orderStatus);
                rsp.put("pay_type", order.optString("pay_type"));
                rsp.put("order_time", order.optString("order_time"));
                rsp.put("finish_time", "");
                rsp.put("attach_info", order.optString("attach_info"));
                // Negative: the client stops polling.
                rsp.put("query_interval", "-1");
                return rsp;
            }
        });
        Service accept = new Service() {
            @Override
            public JSONObject handle(GatewayStub gateway, Request request) {
                return new JSONObject();
            }
        };
        register("cn.uc.paysdk.notify.sync", accept);
        register("cn.uc.paysdk.unipay.result.sync", accept);
        register("cn.uc.paysdk.update.check", new Service() {
            @Override
            public JSONObject handle(GatewayStub gateway, Request request) throws JSONException {
                JSONObject rsp = new JSONObject();
                String version = upgradeVersion;
                if (version == null || compareVersions(version, request.reqData.optString("pay_sdk_ver")) <= 0) {
                    rsp.put("check_result", 0);
                    return rsp;
                }
                byte[] pkg = upgradePackage;
                rsp.put("check_result", 1);
                rsp.put("ver", version);
                rsp.put("update_type", upgradeType);
                rsp.put("down_url", baseUrl() + PACKAGE_PATH + version + ".zip");
                rsp.put("down_size", pkg.length);
                rsp.put("down_md5", upgradeMd5 != null ? upgradeMd5 : md5(pkg));
                return rsp;
            }
        });
        register("cn.uc.paysdk.code.get", new Service() {
            @Override
            public JSONObject handle(GatewayStub gateway, Request request) throws ServiceError, JSONException {
                JSONObject order = knownOrder(request.reqData.optString("trade_id"));
                sendVerifyCode(order.getString("trade_id"), phoneOf(order.optString("bind_id")));
                return new JSONObject().put("trade_id", order.getString("trade_id")).put("result", "00");
            }
        });
        register("cn.uc.paysdk.code.verify", new Service() {
            @Override
            public JSONObject handle(GatewayStub gateway, Request request) throws ServiceError, JSONException {
                String tradeId = knownOrder(request.reqData.optString("trade_id")).getString("trade_id");
                String sent = verifyCodes.get(tradeId);
                // "00": the code is the one sent for this trade; "01": a wrong code. Paid or not is
                // for order.query alone.
                boolean right = sent != null && sent.equals(request.reqData.optString("verify_code"));
                return new JSONObject().put("trade_id", tradeId).put("result", right ? "00" : "01");
            }
        });
        register("cn.uc.paysdk.bankquick.unbind", new Service() {
            @Override
            public JSONObject handle(GatewayStub gateway, Request request) throws ServiceError, JSONException {
                String bindId = request.reqData.optString("bind_id");
                for (JSONObject card : bankCards) {
                    if (bindId.equals(card.optString("bind_id"))) {
                        bankCards.remove(card);
                        return new JSONObject().put("bind_id", bindId);
                    }
                }
                throw new ServiceError("INVALID_REQUEST_PARAM", "unknown bind_id " + bindId);
            }
        });
        register("cn.uc.paysdk.alipayquick.unbind", new Service() {
            @Override
            public JSONObject handle(GatewayStub gateway, Request request) throws ServiceError, JSONException {
                String contractId = request.reqData.optString("contract_id");
                JSONObject sign = alipaySignInfo;
                if (sign == null || contractId.isEmpty() || !contractId.equals(sign.optString("contract_id"))) {
                    throw new ServiceError("INVALID_REQUEST_PARAM", "unknown contract_id " + contractId);
                }
                alipaySignInfo = null;
                return new JSONObject().put("contract_id", contractId);
            }
        });
    }

    /** Compares dotted version numbers part by part; a missing part counts as 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** Adds a bound card that pay.query will answer. */
    public void addBankCard(String bindId, String bankName, String lastNo, String phone) {
        try {
            bankCards.add(new JSONObject().put("bind_id", bindId).put("bank_name", bankName).put("last_no", lastNo)
                    .put("card_type", "1").put("phone", phone));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject knownOrder(String tradeId) throws ServiceError {
        JSONObject order = orders.get(tradeId);
        if (order == null) {
            throw new ServiceError("INVALID_REQUEST_PARAM", "unknown trade_id " + tradeId);
        }
        return order;
    }

    private String phoneOf(String bindId) {
        for (JSONObject card : bankCards) {
            if (bindId.equals(card.optString("bind_id"))) {
                return card.optString("phone");
            }
        }
        return "";
    }

    /** A new 6-digit code for the trade, "sent" by printing it where an SMS would go. */
    private void sendVerifyCode(String tradeId, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        verifyCodes.put(tradeId, code);
        String sms = "SMS to " + (phone.isEmpty() ? "the card's phone" : phone) + ": verify code " + code
                + " for trade " + tradeId;
        smsSent.add(sms);
        System.out.println(sms);
    }

    private JSONObject newOrder(Request request) throws JSONException {
        JSONObject order = new JSONObject(request.reqData.toString());
        String tradeId = UUID.randomUUID().toString().replace("-", "");
        order.put("trade_id", tradeId);
        order.put("service", request.service);
        if (!order.has("pay_type")) {
            order.put("pay_type", payTypeOf(request.service));
        }
        order.put("order_time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        orders.put(tradeId, order);
        return order;
    }

    private static String payTypeOf(String service) {
        if (service.contains(".alipay")) {
            return "207";
        } else if (service.contains(".bank")) {
            return "519";
        } else if (service.contains(".upay")) {
            return "102";
        }
        return "";
    }

    /**
     * The default pay_cfg_info element: Alipay (207, Huabei 213, Alipay-bank 800), WeChat (209, 210),
     * QQ (212), U-points (102), bank card (519), recharge cards (301-303, face values 10-100) and
     * SMS (30), the others for any amount.
     */
    private static JSONObject defaultPayCategories() {
        try {
            JSONObject list = new JSONObject();
            JSONArray order = new JSONArray();
            addCategory(list, order, "2", "Alipay", new String[] { "207", "213", "800" }, null);
            addCategory(list, order, "6", "WeChat", new String[] { "209", "210" }, null);
            addCategory(list, order, "7", "QQ", new String[] { "212" }, null);
            addCategory(list, order, "1", "U-points", new String[] { "102" }, null);
            addCategory(list, order, "4", "Bank card", new String[] { "519" }, null);
            JSONObject cardRule = new JSONObject();
            String[] cards = { "301", "302", "303" };
            // per card type: the tip that names it, card number length, password length
            String[] tips = { "移动卡", "联通卡", "电信卡" };
            int[][] lengths = { { 17, 18 }, { 15, 19 }, { 19, 18 } };
            for (int i = 0; i < cards.length; i++) {
                cardRule.put(cards[i], new JSONObject()
                        .put("amounts", new JSONArray().put(10).put(20).put(30).put(50).put(100))
                        .put("tips", tips[i])
                        .put("sub_cards", new JSONArray().put(new JSONObject()
                                .put("card_no_length", lengths[i][0])
                                .put("psw_lengths", new JSONArray().put(lengths[i][1]))
                                .put("amounts", new JSONArray().put(10).put(20).put(30).put(50).put(100)))));
            }
            addCategory(list, order, "3", "Recharge card", cards, cardRule);
            // a card category's values are its face values: it is offered up to the largest
            list.getJSONObject("3").put("values", new JSONArray().put(10).put(20).put(30).put(50).put(100));
            addCategory(list, order, "5", "SMS", new String[] { "30" },
                    new JSONObject().put("select_type", new JSONArray().put(1)));
            return new JSONObject().put("pay_ctg", order).put("pay_ctg_list", list);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds one category {name, values [0] (any amount), pay_type_list, rule} to a pay_cfg_info element. */
    public static void addCategory(JSONObject list, JSONArray order, String id, String name, String[] payTypes,
            JSONObject rule) throws JSONException {
        JSONArray types = new JSONArray();
        for (String type : payTypes) {
            types.put(type);
        }
        JSONObject category = new JSONObject().put("name", name).put("values", new JSONArray().put(0))
                .put("pay_type_list", types);
        if (rule != null) {
            category.put("rule", rule);
        }
        list.put(id, category);
        order.put(id);
    }

    // ---------------------------------------------------------------- envelope helpers

    /** Sorted k=v&k=v over all fields but sign; values URL-encoded when asked (response side). */
    private static String signText(Map<String, String> fields, boolean encode) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(fields).entrySet()) {
            if ("sign".equals(entry.getKey()) || entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=')
                    .append(encode ? URLEncoder.encode(entry.getValue(), "UTF-8") : entry.getValue());
        }
        return sb.toString();
    }

    private boolean verify(String text, String sign) {
        if (sign == null || sign.isEmpty()) {
            return false;
        }
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    private String sign(String text) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey))));
        signature.update(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /** Lower-case hex MD5. */
    private static String md5(byte[] data) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest(data)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }
}
