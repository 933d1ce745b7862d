// Stand-in for the app's real backend, which can't be reached from here. The tests start it in-process
// (ApiServer.start(port)) and the README's start command runs it on its own (main, taking the port).
// It does the real work on in-memory state loaded from seed.json; see ../../../../shared/api-contract.md.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * All 31 endpoints of api-contract.md, POSTed to {@code /api/<Controller>/<Action>} on any host. Requests are
 * {@code {"Text","Iv"}} encrypted with the app's CryptLib scheme; replies are HTTP 200 with {@code status}
 * ("1"/"0") and {@code message}, plus {@code iv} and encrypted {@code data} when there is a payload.
 */
public final class ApiServer {

    private static final String PASSPHRASE = "YOUR_ENCRYPTION_KEY";
    /**
     * The AES key is the first 16 characters of the lowercase hex SHA-256 of the passphrase. Those
     * are ASCII hex digits, so the key is 16 bytes and the cipher below runs as AES-128. The
     * client must derive the same key, or every request ends in dispatch's "could not be
     * decrypted" reply.
     */
    private static final String KEY = sha256Hex(PASSPHRASE).substring(0, 16);
    /**
     * Stored transaction dates use this fixed-width, zero-padded form. That lets plain string
     * comparison of Date sort rows chronologically, which transactions() and loadSeed rely on. It
     * also makes substring(0, 10) the ISO date that LocalDate.parse reads.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Matches three digit groups separated by '-', '/' or '.'. day() picks the year by length: a
     * 4-digit first group is read as year-month-day, and a 4-digit third group as day-month-year.
     */
    private static final Pattern DATE = Pattern.compile("(\\d{1,4})[-/.](\\d{1,2})[-/.](\\d{1,4})");
    /**
     * Captures the first run of digits after optional whitespace. Text that starts with a letter
     * or a bracket does not match, so member() refuses it.
     */
    private static final Pattern LEADING_DIGITS = Pattern.compile("^\\s*(\\d+)");
    /**
     * Prefix, a symbol and a space, put before every amount in the reply messages.
     */
    private static final String RS = "\u20b9 ";

    /**
     * One endpoint handler. user is null for the two open endpoints and is otherwise the
     * authenticated caller's live user object. A handler rejects input by throwing Refused.
     */
    private interface Action {
        Reply run(JSONObject req, JSONObject user) throws JSONException;
    }

    /**
     * A handler's result. message becomes the envelope's message. When data is null the reply
     * carries no iv or data fields; otherwise data.toString() is what gets encrypted.
     */
    private static final class Reply {
        final String message;
        final Object data;

        Reply(String message, Object data) {
            this.message = message;
            this.data = data;
        }
    }

    /** A business refusal: answered as status "0" with this message. */
    private static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;

        /**
         * No cause, with suppression and stack-trace capture both turned off. A refusal is a cheap
         * control-flow signal that dispatch catches and turns into a status "0" reply, so it never
         * needs a trace.
         */
        Refused(String message) {
            super(message, null, false, false);
        }
    }

    /**
     * Every dispatch runs while holding this lock, so the four pool threads never read or change
     * state at the same moment. The handlers change the JSON objects directly, without locking of
     * their own.
     */
    private final Object lock = new Object();
    /**
     * Source of login tokens, reply IVs, OTP codes and operator reference digits.
     */
    private final SecureRandom random = new SecureRandom();
    /**
     * Keys are the request path after "/api/". Several keys share one handler, for example both
     * member lists and both member adds, because the caller's role, not the path, decides what
     * happens.
     */
    private final Map<String, Action> actions = new HashMap<>();
    /**
     * The whole business state as one JSON tree. It holds the users, transactions, operators,
     * plans, remitters, banks, states, cities and branches arrays from seed.json, plus the tokens
     * and pendingOtps objects that loadSeed adds. Handlers change it in place.
     */
    private final JSONObject state;
    /**
     * Set only by start(). The constructor is private and start() is the only place that calls it,
     * so port() and stop() always find both fields set.
     */
    private HttpServer http;
    private ExecutorService pool;

    /**
     * Loads the seed before registering the routes, so a missing or malformed seed.json fails
     * construction and start() reports it.
     */
    private ApiServer() throws IOException, JSONException {
        state = loadSeed();
        // This path and Reseller/RechargePlan are the only two that dispatch lets through without
        // a token.
        on("Login/getUser", this::login);
        on("Common/Logout", this::logout);
        on("Common/UpdateProfile", this::updateProfile);
        on("Common/resetPassword", this::resetPassword);
        on("Common/AddKits", this::addKits);
        on("Distributor/GetRetailer", this::members);
        on("MstDistributor/GetDistributor", this::members);
        on("Distributor/AddRetailer", this::addMember);
        on("MstDistributor/AddDistributor", this::addMember);
        on("Distributor/RechargeRetailer", this::transfer);
        on("MstDistributor/RechargeDistributor", this::transfer);
        on("Reseller/GetOperator", this::operators);
        on("Reseller/RechargePlan", this::plans);
        on("Reseller/Recharge", this::recharge);
        on("Reseller/History", this::history);
        on("Distributor/HistorySerach", this::history);
        on("MstDistributor/HistorySerach", this::history);
        on("Reseller/SendStatistics", this::statistics);
        on("Distributor/SendStatistics", this::statistics);
        on("MstDistributor/SendStatistics", this::statistics);
        on("MoneyTransfer/SearchRemitter", this::searchRemitter);
        on("MoneyTransfer/AddRemitter", this::addRemitter);
        on("MoneyTransfer/GetBanks", this::banks);
        on("MoneyTransfer/GetStates", this::states);
        on("MoneyTransfer/GetCity", this::cities);
        on("MoneyTransfer/SearchIFSC", this::searchIfsc);
        on("MoneyTransfer/GetIFSCCodeByAC", this::ifscByAccount);
        on("MoneyTransfer/AddBeneficiary", this::addBeneficiary);
        on("MoneyTransfer/VerifyBeneficiary", this::verifyBeneficiary);
        on("MoneyTransfer/BeneStateChange", this::beneStateChange);
        on("MoneyTransfer/MakeDMT", this::makeDmt);
    }

    /**
     * HashMap.put replaces any earlier entry, so registering a path twice keeps the later handler.
     */
    private void on(String path, Action action) {
        actions.put(path, action);
    }

    // ------------------------------------------------------------------ lifecycle

    /** Starts on 127.0.0.1:port (0 = any free port) with the state of seed.json. */
    public static ApiServer start(int port) {
        try {
            ApiServer server = new ApiServer();
            // The four worker threads are daemons so they do not keep the JVM alive after tests
            // finish. main() keeps the process running by joining itself instead.
            server.pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "api-server");
                t.setDaemon(true);
                return t;
            });
            // Binds to loopback only. A backlog of 0 lets the system choose its default queue
            // length.
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            // One context for "/" sends every path to handle(). Routing by name happens in
            // dispatch, and the HTTP method is never checked.
            server.http.createContext("/", server::handle);
            server.http.setExecutor(server.pool);
            server.http.start();
            return server;
        } catch (IOException | JSONException e) {
            // Checked failures, such as a missing seed.json, a port already in use or bad seed
            // JSON, become an unchecked exception so callers of start() need no try block.
            throw new IllegalStateException("api-server could not start: " + e, e);
        }
    }

    /**
     * After start(0) this reads back the port the system actually picked, which tests need in
     * order to build their URLs.
     */
    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 stops at once without waiting for exchanges in progress. shutdownNow then
        // interrupts the worker threads.
        http.stop(0);
        pool.shutdownNow();
    }

    /** The live state root: what the server now holds. */
    public JSONObject state() {
        // Returns the same object the handlers change, not a copy, so tests can inspect balances
        // and ledgers after their requests.
        return state;
    }

    public static void main(String[] args) throws InterruptedException {
        // With no argument the port is 8080. A non-numeric argument makes Integer.parseInt throw
        // before anything starts.
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("api-server (stand-in backend) listening on http://127.0.0.1:" + server.port() + "/api/");
        // A thread joining itself never returns. This keeps main, the only non-daemon thread,
        // alive so the server keeps answering.
        Thread.currentThread().join();
    }

    /**
     * Every reply is sent as HTTP 200, even errors; success or failure travels in the envelope's
     * status field.
     */
    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            // The body is read before taking the lock, so a slow upload does not block other
            // requests.
            String body = readAll(exchange.getRequestBody());
            synchronized (lock) {
                reply = dispatch(exchange.getRequestURI().getPath(), body);
            }
        } catch (Exception e) {
            reply = envelope("0", "Server error: " + e, null);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The byte length is known before the headers are sent, so the response goes out with a
        // fixed Content-Length rather than chunked.
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * Strips the "/api/" prefix: "/api/Login/getUser" becomes "Login/getUser". A path without the
     * prefix is looked up as is, so "/Login/getUser" keeps its leading slash and counts as
     * unknown.
     */
    private JSONObject dispatch(String path, String body) throws JSONException {
        String name = path.startsWith("/api/") ? path.substring(5) : path;
        Action action = actions.get(name);
        if (action == null) {
            return envelope("0", "Unknown endpoint " + path, null);
        }
        Object payload;
        try {
            // The request must be a JSON object with string fields Text and Iv. A non-JSON body, a
            // missing field, bad Base64, a wrong key or bad padding all end in the same reply
            // below.
            JSONObject env = new JSONObject(body);
            // nextValue may yield an array, string or number as well as an object, which is why
            // the type is checked next.
            payload = new JSONTokener(decrypt(env.getString("Text"), env.getString("Iv"))).nextValue();
        } catch (Exception e) {
            return envelope("0", "Invalid request: the data could not be decrypted", null);
        }
        try {
            if (!(payload instanceof JSONObject)) {
                return envelope("0", "Invalid request", null);
            }
            JSONObject req = (JSONObject) payload;
            // Open endpoints get a null user. All others run authenticate first, so a bad token is
            // refused before the handler sees the request.
            boolean open = name.equals("Login/getUser") || name.equals("Reseller/RechargePlan");
            Reply r = action.run(req, open ? null : authenticate(req));
            return envelope("1", r.message, r.data);
        } catch (Refused r) {
            return envelope("0", r.getMessage(), null);
        }
    }

    /**
     * Each reply with data gets a fresh 16-character IV. It is sent in clear as "iv" so the client
     * can decrypt "data", and 16 ASCII characters give the 16 bytes that CBC requires.
     */
    private JSONObject envelope(String status, String message, Object data) {
        try {
            JSONObject reply = new JSONObject().put("status", status).put("message", message);
            if (data != null) {
                String iv = randomText(16);
                reply.put("iv", iv).put("data", encrypt(data.toString(), iv));
            }
            return reply;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The caller of every endpoint but Login/getUser and Reseller/RechargePlan: userId/UserId/userid + Token. */
    private JSONObject authenticate(JSONObject req) throws JSONException {
        // The three spellings are tried in order and the first one present wins. A JSON null
        // counts as absent.
        String id = text(req, "userId");
        if (id == null) id = text(req, "UserId");
        if (id == null) id = text(req, "userid");
        String token = text(req, "Token");
        if (id == null || token == null) {
            throw refuse("You are not logged in. Please login again.");
        }
        JSONObject user = userById(id);
        // The tokens map goes from token to user id, so a real token sent with another user's id
        // is refused. An unknown token makes optString return null, which never equals id.
        if (user == null || !id.equals(state.getJSONObject("tokens").optString(token, null))) {
            throw refuse("Your session has expired. Please login again.");
        }
        return user;
    }

    // ------------------------------------------------------------------ Login and Common

    private Reply login(JSONObject req, JSONObject none) throws JSONException {
        // trim(text(...)) turns a missing name into "", which the check below refuses. The
        // password is not trimmed.
        String name = trim(text(req, "userName"));
        String password = text(req, "password");
        if (name.isEmpty() || password == null || password.isEmpty()) {
            throw refuse("Please enter user name and password");
        }
        JSONObject u = null;
        // A user matches by UserName or by Mobile. The loop does not stop at the first match, so
        // when several users match, the last one wins.
        for (JSONObject x : list("users")) {
            if (name.equals(x.getString("UserName")) || name.equals(x.getString("Mobile"))) u = x;
        }
        // The same message covers an unknown user and a wrong password. A user with no Active
        // field counts as active.
        if (u == null || !password.equals(u.getString("Password"))) {
            throw refuse("Invalid user name or password");
        }
        if (!u.optBoolean("Active", true)) {
            throw refuse("Your account is inactive. Please contact your distributor.");
        }
        // Each login adds a new token. Earlier tokens stay valid until Logout removes them, so a
        // user can hold several sessions at once.
        String token = randomText(32);
        state.getJSONObject("tokens").put(token, u.getString("UserId"));
        JSONObject parent = userById(u.getString("ParentId"));
        // Roles "5" and "7" get their parent as DistributorId and their grandparent as
        // MstDistributorId, or "0" when the parent is missing. Role "4" gets "0" and its parent,
        // and every other role gets "0" for both. For example, retailer 103 under 102 under 101
        // gets DistributorId "102" and MstDistributorId "101".
        boolean retailer = u.getString("RoleId").equals("5") || u.getString("RoleId").equals("7");
        String distributorId = retailer ? u.getString("ParentId") : "0";
        String mstId = retailer ? (parent == null ? "0" : parent.getString("ParentId"))
                : u.getString("RoleId").equals("4") ? u.getString("ParentId") : "0";
        // The device fields AndroidKey, SimId and IMEI are echoed from the request, trimmed.
        // Balance is formatted by money(), and the remaining flags are fixed values.
        JSONObject d = new JSONObject()
                .put("UserId", u.getString("UserId")).put("RoleId", u.getString("RoleId"))
                .put("UserName", u.getString("UserName")).put("Password", u.getString("Password"))
                .put("Mobile", u.getString("Mobile")).put("Email", u.optString("Email"))
                .put("Name", u.optString("Name")).put("Balance", money(balance(u)))
                .put("DistributorId", distributorId).put("FOSId", "0")
                .put("Address", u.optString("Address")).put("AndroidKey", trim(text(req, "AndroidKey")))
                .put("IOSKey", "").put("SimId", trim(text(req, "SimId"))).put("IMEI", trim(text(req, "IMEI")))
                .put("ImageURL", "").put("MarginRate", u.optString("MarginRate", "0"))
                .put("DeviceType", "Android").put("AllowToEditInfo", "true").put("PIN", "")
                .put("KitLimit", String.valueOf(u.optInt("KitLimit"))).put("IsOnFlatMargin", "false")
                .put("CircleId", "0").put("Deleted", "false").put("CompanyName", u.optString("CompanyName"))
                .put("Active", "true").put("KitPrice", u.optString("KitPrice", "0"))
                .put("MstDistributorId", mstId).put("Token", token);
        return new Reply("Login successful", d);
    }

    private Reply logout(JSONObject req, JSONObject u) throws JSONException {
        // Removes only the token that was sent. authenticate has already checked that it belongs
        // to the caller.
        state.getJSONObject("tokens").remove(text(req, "Token"));
        return new Reply("Logout successfully", null);
    }

    private Reply updateProfile(JSONObject req, JSONObject u) throws JSONException {
        // All three fields are stored trimmed. Each is required, and the checks run in order:
        // name, email, address.
        String name = required(req, "name", "Please enter name");
        String email = required(req, "email", "Please enter email");
        String address = required(req, "address", "Please enter address");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw refuse("Please enter a valid email");
        // u is the live user object in state, so the change lasts and later logins return it.
        u.put("Name", name).put("Email", email).put("Address", address);
        return new Reply("Profile updated successfully", null);
    }

    private Reply resetPassword(JSONObject req, JSONObject u) throws JSONException {
        String old = text(req, "oldpwd");
        String password = text(req, "password");
        // The old password is compared without trimming. The new one must not be blank after
        // trimming, yet it is stored exactly as sent and must equal confirmpwd character for
        // character.
        if (old == null || !old.equals(u.getString("Password"))) throw refuse("Old password is incorrect");
        if (trim(password).isEmpty()) throw refuse("Please enter the new password");
        if (!password.equals(text(req, "confirmpwd"))) throw refuse("New password and confirm password do not match");
        u.put("Password", password);
        return new Reply("Password changed successfully", null);
    }

    private Reply addKits(JSONObject req, JSONObject u) throws JSONException {
        int kits;
        try {
            // A missing or non-numeric count becomes 0, which the next line refuses along with
            // negative counts.
            kits = Integer.parseInt(trim(text(req, "Kits")));
        } catch (NumberFormatException e) {
            kits = 0;
        }
        if (kits <= 0) throw refuse("Please enter a valid number of kits");
        // The member is looked up before the kit check, so a bad MobileTo is refused first. A
        // missing KitLimit counts as 0.
        JSONObject m = member(u, text(req, "MobileTo"));
        if (kits > u.optInt("KitLimit")) {
            throw refuse("Not enough kits: you have " + u.optInt("KitLimit") + " kits");
        }
        // The caller's kits move to the member. For example, a caller holding 10 who sends 4 keeps
        // 6, and the member gains 4.
        u.put("KitLimit", u.optInt("KitLimit") - kits);
        m.put("KitLimit", m.optInt("KitLimit") + kits);
        return new Reply(kits + " kits transferred to " + m.optString("Name") + " (" + m.getString("Mobile")
                + "). You have " + u.optInt("KitLimit") + " kits left", null);
    }

    // ------------------------------------------------------------------ members

    /** The caller's own members, page startPage (from 1) of endPage rows, filtered by Name and Mobile. */
    private Reply members(JSONObject req, JSONObject u) throws JSONException {
        // Missing filters become "", and contains("") is always true, so no filter lists all of
        // the caller's direct members. The name match ignores case; the mobile match is a plain
        // substring match.
        String name = trim(text(req, "Name")).toLowerCase(Locale.ROOT);
        String mobile = trim(text(req, "Mobile"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : children(u)) {
            if (m.optString("Name").toLowerCase(Locale.ROOT).contains(name) && m.getString("Mobile").contains(mobile)) {
                rows.add(m);
            }
        }
        JSONArray out = new JSONArray();
        // Paging runs after filtering. The message depends on the whole filtered list, so a page
        // past the end answers "Success" with an empty array.
        for (JSONObject m : page(rows, req)) {
            double below = 0;
            // RetailerBalance is the sum of the balances of the member's own direct members, one
            // level down.
            for (JSONObject c : children(m)) below += balance(c);
            out.put(new JSONObject().put("Name", m.optString("Name")).put("Mobile", m.getString("Mobile"))
                    .put("Balance", money(balance(m))).put("RetailerBalance", money(below))
                    .put("Active", String.valueOf(m.optBoolean("Active", true))));
        }
        return new Reply(rows.isEmpty() ? "No member found" : "Success", out);
    }

    private Reply addMember(JSONObject req, JSONObject u) throws JSONException {
        // Role "3" creates a role "4" member and role "4" creates a role "5"; any other role is
        // refused. Both add paths land here, so the caller's role, not the path, decides what is
        // created.
        String role = u.getString("RoleId").equals("3") ? "4" : u.getString("RoleId").equals("4") ? "5" : null;
        if (role == null) throw refuse("Your account cannot add members");
        String name = required(req, "Name", "Please enter name");
        String mobile = trim(text(req, "Mobile"));
        // The mobile must be exactly 10 digits after trimming. It also becomes the new user's
        // UserName, so the member can log in with it either way.
        if (!mobile.matches("\\d{10}")) throw refuse("Please enter a valid 10 digit mobile number");
        for (JSONObject x : list("users")) {
            // A duplicate is checked against both the Mobile and the UserName of every user, not
            // only the caller's members.
            if (mobile.equals(x.getString("Mobile")) || mobile.equals(x.getString("UserName"))) {
                throw refuse("Mobile number " + mobile + " is already registered");
            }
        }
        String password = text(req, "Password");
        if (trim(password).isEmpty()) throw refuse("Password is required");
        int kits;
        try {
            // Negative counts are raised to 0, and a missing or non-numeric count gives 0. The
            // caller's own KitLimit is not changed here.
            kits = Math.max(0, Integer.parseInt(trim(text(req, "KitLimit"))));
        } catch (NumberFormatException e) {
            kits = 0;
        }
        int id = 100;
        // The new id is one more than the largest numeric UserId, and at least 101 even when all
        // ids are smaller.
        for (JSONObject x : list("users")) id = Math.max(id, Integer.parseInt(x.getString("UserId")));
        JSONObject m = new JSONObject().put("UserId", String.valueOf(id + 1)).put("RoleId", role)
                .put("ParentId", u.getString("UserId")).put("UserName", mobile).put("Mobile", mobile)
                .put("Password", password).put("Name", name).put("CompanyName", trim(text(req, "CompanyName")))
                .put("Email", trim(text(req, "Email"))).put("Address", trim(text(req, "Address")))
                .put("Balance", 0).put("KitLimit", kits).put("Active", true)
                .put("SecurityMoney", trim(text(req, "SecurityMoney"))).put("PAN", trim(text(req, "PAN")))
                .put("Aadhar", trim(text(req, "Aadhar"))).put("CompanyType", trim(text(req, "Companytype")));
        state.getJSONArray("users").put(m);
        return new Reply(name + " added successfully", null);
    }

    /** Moves Amount from the caller to their member MobileNoTo (leading digits of "9876543210 ( Name ) "). */
    private Reply transfer(JSONObject req, JSONObject u) throws JSONException {
        // Order of checks: the amount is parsed and rounded, the member is found, then the balance
        // is checked. Nothing is posted until all three pass.
        double amount = amount(req, "Amount");
        JSONObject m = member(u, text(req, "MobileNoTo"));
        if (amount > balance(u)) throw refuse("Insufficient balance: you have " + RS + money(balance(u)));
        // The reference is computed once, before either post, so both ledger rows carry it. For
        // example, if the highest transaction Id is 41, the reference is "TR1042" and the two rows
        // get Ids 42 and 43.
        String ref = reference("TR");
        String remark = trim(text(req, "Remark"));
        // The caller's row debits the amount and the member's row credits it. Both rows record the
        // caller's mobile as UserFrom and the member's as UserTo, so each side's history shows the
        // same pair.
        post(u, "Transfer", "Balance Transfer", amount, u.getString("Mobile"), m.getString("Mobile"), ref, ref,
                amount, 0, remark.isEmpty() ? "Balance to " + m.optString("Name") : remark);
        post(m, "Transfer", "Balance Transfer", amount, u.getString("Mobile"), m.getString("Mobile"), ref, ref,
                0, amount, remark.isEmpty() ? "Balance from " + u.optString("Name") : remark);
        return new Reply(RS + money(amount) + " transferred to " + m.optString("Name") + ". Your balance is "
                + RS + money(balance(u)), null);
    }

    // ------------------------------------------------------------------ recharge

    private Reply operators(JSONObject req, JSONObject u) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : list("operators")) {
            // The JSONObject(object, names) constructor copies only the listed keys, so other seed
            // fields stay internal.
            out.put(new JSONObject(o, new String[]{"Id", "Name", "Code", "Type", "MaxDigit", "MinDigit"}));
        }
        return new Reply("Success", out);
    }

    /** Plans of operator_id (a NAME), circle_id (a NAME) and recharge_type (the category; all if blank). */
    private Reply plans(JSONObject req, JSONObject none) throws JSONException {
        // An open endpoint, so there is no user. Operator, circle and category are matched by
        // name, ignoring case.
        String operator = trim(text(req, "operator_id"));
        String circle = trim(text(req, "circle_id"));
        String category = trim(text(req, "recharge_type"));
        if (operator.isEmpty()) throw refuse("Please select an operator");
        if (circle.isEmpty()) throw refuse("Please select a circle");
        JSONArray out = new JSONArray();
        for (JSONObject p : list("plans")) {
            // A plan whose circle is exactly "ALL" matches any circle. A blank recharge_type lets
            // every category through.
            if (p.getString("operator").equalsIgnoreCase(operator)
                    && (p.getString("circle").equalsIgnoreCase(circle) || p.getString("circle").equals("ALL"))
                    && (category.isEmpty() || p.getString("category").equalsIgnoreCase(category))) {
                out.put(new JSONObject(p, new String[]{"id", "recharge_talktime", "recharge_amount",
                        "recharge_validity", "recharge_long_desc", "recharge_short_desc"}));
            }
        }
        // An empty result still has status "1", with a different message.
        return new Reply(out.length() == 0 ? "No Plan Found" : "Success", out);
    }

    private Reply recharge(JSONObject req, JSONObject u) throws JSONException {
        String operatorId = trim(text(req, "OperatorId"));
        JSONObject op = null;
        // The operator Id is matched exactly after trimming, and the loop keeps the last match.
        for (JSONObject o : list("operators")) if (o.getString("Id").equals(operatorId)) op = o;
        if (op == null) throw refuse("Please select an operator");
        String number = trim(text(req, "RechargeNo"));
        if (number.isEmpty()) throw refuse("Please enter the number to recharge");
        double amount = amount(req, "Amount");
        if (amount > balance(u)) throw refuse("Insufficient balance: you have " + RS + money(balance(u)));
        // The operator reference is 8 random digits, kept separate from the "RC" reference, which
        // follows the ledger Id.
        String operatorRef = "OP" + digits(8);
        // reference("RC") is evaluated as an argument before post appends the row, so it equals
        // 1000 plus that row's own Id.
        post(u, "Recharge", op.getString("Name"), amount, u.getString("Mobile"), number, operatorRef,
                reference("RC"), amount, 0, op.getString("Name") + " recharge");
        return new Reply("Recharge of " + RS + money(amount) + " on " + number + " successful. Operator ref "
                + operatorRef + ". Balance " + RS + money(balance(u)), null);
    }

    // ------------------------------------------------------------------ history and statistics

    /** The caller's transactions from startDate to endDate (whole days), newest first, as the history screens' rows. */
    private Reply history(JSONObject req, JSONObject u) throws JSONException {
        List<JSONObject> rows = transactions(req, u);
        JSONArray out = new JSONArray();
        // The same offset page() uses, so RowNum keeps counting across pages. For example,
        // startPage 3 with endPage 10 gives an offset of 20 and rows numbered 21 to 30. With
        // endPage 0 or absent the offset is 0 and numbering starts at 1.
        int from = (Math.max(1, intOr(req, "startPage", 1)) - 1) * Math.max(0, intOr(req, "endPage", 0));
        int n = from;
        for (JSONObject t : page(rows, req)) {
            // The transaction details are nested as a JSON string inside "Item", not as an object.
            JSONObject item = new JSONObject().put("Amount", money(t.getDouble("Amount")))
                    .put("UserTo", t.getString("UserTo")).put("UserFrom", t.getString("UserFrom"))
                    .put("Operator", t.getString("Operator")).put("OperatorTxnId", t.getString("OperatorTxnId"))
                    .put("Status", t.getString("Status")).put("RechargeStatus", t.getString("RechargeStatus"));
            out.put(new JSONObject().put("RowNum", ++n).put("ItemType", t.getString("ItemType"))
                    .put("Item", item.toString()).put("RechargeDate", t.getString("Date"))
                    .put("Reference", t.getString("Reference")).put("OpBal", num(t.getDouble("OpBal")))
                    .put("Debit", num(t.getDouble("Debit"))).put("Credit", num(t.getDouble("Credit")))
                    .put("Remark", t.optString("Remark")));
        }
        // The message depends on the whole matching range, not on the page that was returned.
        return new Reply(rows.isEmpty() ? "No History Found" : "Success", out);
    }

    /** Totals the same range and "mails" it to the caller's e-mail by printing it. */
    private Reply statistics(JSONObject req, JSONObject u) throws JSONException {
        List<JSONObject> rows = transactions(req, u);
        double debit = 0, credit = 0;
        for (JSONObject t : rows) {
            debit += t.getDouble("Debit");
            credit += t.getDouble("Credit");
        }
        // rows are newest first, so the last row's OpBal is the balance at the start of the range.
        // The closing balance is the newest row's OpBal plus its Credit minus its Debit: OpBal 500
        // with Debit 200 gives 300. An empty range shows the current balance for both.
        String opening = rows.isEmpty() ? money(balance(u)) : money(rows.get(rows.size() - 1).getDouble("OpBal"));
        String closing = rows.isEmpty() ? money(balance(u)) : money(rows.get(0).getDouble("OpBal")
                + rows.get(0).getDouble("Credit") - rows.get(0).getDouble("Debit"));
        String email = u.optString("Email");
        // Nothing is sent; the statement is only printed to standard output.
        System.out.println("mail to " + email + ": statement of " + u.optString("Name") + " (" + u.getString("Mobile")
                + ") from " + day(req, "startDate") + " to " + day(req, "endDate") + ": " + rows.size()
                + " transactions, opening " + opening + ", debit " + money(debit) + ", credit " + money(credit)
                + ", closing " + closing);
        // The reply has status "1" even when the user has no Email.
        return new Reply("Statistics report mailed to " + email, null);
    }

    private List<JSONObject> transactions(JSONObject req, JSONObject u) throws JSONException {
        LocalDate from = day(req, "startDate");
        LocalDate to = day(req, "endDate");
        // A reversed range is swapped, so start and end dates can be sent in either order.
        if (from.isAfter(to)) {
            LocalDate swap = from;
            from = to;
            to = swap;
        }
        // A blank mobileNo matches every row, because contains("") is true.
        String mobile = trim(text(req, "mobileNo"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : list("transactions")) {
            LocalDate d = LocalDate.parse(t.getString("Date").substring(0, 10));
            // Only the caller's own ledger rows, with both dates inclusive.
            if (t.getString("UserId").equals(u.getString("UserId")) && !d.isBefore(from) && !d.isAfter(to)
                    && (t.getString("UserTo").contains(mobile) || t.getString("UserFrom").contains(mobile))) {
                rows.add(t);
            }
        }
        // Sorted by the Date string, then by Id, and the whole order is reversed: newest first,
        // and rows stamped in the same second come higher Id first.
        rows.sort(Comparator.comparing((JSONObject t) -> t.optString("Date"))
                .thenComparingInt(t -> t.optInt("Id")).reversed());
        return rows;
    }

    // ------------------------------------------------------------------ money transfer

    private Reply searchRemitter(JSONObject req, JSONObject u) throws JSONException {
        // Refuses anything that is not exactly 10 digits. The projection below leaves out AddedBy.
        String mobile = tenDigits(req, "Mobile");
        JSONObject r = remitterByMobile(mobile);
        if (r == null) throw refuse("Sender " + mobile + " is not registered. Please add the sender.");
        JSONObject out = new JSONObject(r, new String[]{"Name", "Mobile", "WalletType", "PanStatus", "UniqueRefNo",
                "RemitterBalance", "TransferLimitLeft", "TransferLimitLeft_Year", "MPin", "RemitterId"});
        JSONArray benes = new JSONArray();
        for (JSONObject b : list(r.getJSONArray("Beneficiaries"))) {
            benes.put(new JSONObject(b, new String[]{"BeneficiaryId", "Name", "AccNo", "BankName", "BankIFSC",
                    "Mobile", "IsImpsEnabled", "IsNeftEnabled", "Status", "VeriStatus"}));
        }
        return new Reply("Sender found", out.put("Beneficiaries", benes));
    }

    /** Without Otp: sends (prints) an OTP and keeps it pending. With the right Otp: registers the sender. */
    private Reply addRemitter(JSONObject req, JSONObject u) throws JSONException {
        String mobile = tenDigits(req, "Mobile");
        String name = trim(text(req, "Name"));
        // Checked in both steps, so a sender registered between the two steps is refused here too.
        if (remitterByMobile(mobile) != null) throw refuse("Sender " + mobile + " is already registered");
        JSONObject pending = state.getJSONObject("pendingOtps");
        String otp = text(req, "Otp");
        // A missing Otp, or a JSON null, starts step one. Sending step one again for the same
        // mobile replaces the pending code and name.
        if (otp == null) {
            if (name.isEmpty()) throw refuse("Please enter the sender's name");
            String code = digits(6);
            pending.put(mobile, new JSONObject().put("Otp", code).put("Name", name).put("UserId", u.getString("UserId")));
            System.out.println("SMS to " + mobile + ": " + code + " is your OTP to register as a sender");
            return new Reply("OTP sent to " + mobile, null);
        }
        JSONObject p = pending.optJSONObject(mobile);
        if (p == null) throw refuse("No OTP was sent to " + mobile + ". Please submit the sender again.");
        // The sent code is trimmed before comparing. The pending entry is removed only on a match,
        // so a wrong code can be retried.
        if (!p.getString("Otp").equals(otp.trim())) throw refuse("Invalid OTP");
        pending.remove(mobile);
        int id = 1000;
        // RemitterIds are "R" plus a number. substring(1) drops the prefix, and the new id is one
        // above the largest, at least R1001.
        for (JSONObject r : list("remitters")) id = Math.max(id, Integer.parseInt(r.getString("RemitterId").substring(1)));
        // A name given in step two wins over the one kept from step one. A new sender starts with
        // a 25000 monthly and 200000 yearly limit, which makeDmt counts down.
        state.getJSONArray("remitters").put(new JSONObject().put("RemitterId", "R" + (id + 1))
                .put("Name", name.isEmpty() ? p.getString("Name") : name).put("Mobile", mobile)
                .put("WalletType", "Non-KYC").put("PanStatus", "Not Verified").put("UniqueRefNo", "UR" + mobile)
                .put("RemitterBalance", 0).put("TransferLimitLeft", 25000).put("TransferLimitLeft_Year", 200000)
                .put("MPin", "").put("AddedBy", u.getString("UserId")).put("Beneficiaries", new JSONArray()));
        return new Reply("Sender " + (name.isEmpty() ? p.getString("Name") : name) + " registered", null);
    }

    private Reply banks(JSONObject req, JSONObject u) throws JSONException {
        // Turns each row into Value (its Id) and Text (its Name), the shape of a dropdown.
        return new Reply("Success", valueText(list("banks"), null, null));
    }

    private Reply states(JSONObject req, JSONObject u) throws JSONException {
        return new Reply("Success", valueText(list("states"), null, null));
    }

    private Reply cities(JSONObject req, JSONObject u) throws JSONException {
        String stateId = trim(text(req, "StateId"));
        // The state must exist by Id. Its cities are then filtered by StateId.
        if (find("states", "Id", stateId) == null) throw refuse("Please select a state");
        return new Reply("Success", valueText(list("cities"), "StateId", stateId));
    }

    /** Branches of Bank in City of State (all by name): Name is the IFSC code, FullName the branch. */
    private Reply searchIfsc(JSONObject req, JSONObject u) throws JSONException {
        String bank = trim(text(req, "Bank"));
        String stateName = trim(text(req, "State"));
        String city = trim(text(req, "City"));
        JSONArray out = new JSONArray();
        // Each branch is joined to its city and the city's state by Id. The bank, city and state
        // names must then all match, ignoring case.
        for (JSONObject b : list("branches")) {
            JSONObject c = find("cities", "Id", b.getString("CityId"));
            JSONObject s = find("states", "Id", c.getString("StateId"));
            if (b.getString("Bank").equalsIgnoreCase(bank) && c.getString("Name").equalsIgnoreCase(city)
                    && s.getString("Name").equalsIgnoreCase(stateName)) {
                out.put(new JSONObject().put("Id", b.getString("Id")).put("Name", b.getString("IFSC"))
                        .put("FullName", b.getString("FullName")));
            }
        }
        // Unlike the plans search, finding nothing here is a refusal with status "0".
        if (out.length() == 0) throw refuse("No branch of " + bank + " found in " + city + ", " + stateName);
        return new Reply("Success", out);
    }

    /** The IFSC already known for this account at this bank, else the bank's main branch. */
    private Reply ifscByAccount(JSONObject req, JSONObject u) throws JSONException {
        // Starts from the bank's MainIFSC. The scan covers the beneficiaries of every remitter,
        // not only the caller's, and the last matching account wins.
        String acc = required(req, "AccNo", "Please enter the account number");
        JSONObject bank = bank(text(req, "BankName"));
        String ifsc = bank.getString("MainIFSC");
        for (JSONObject r : list("remitters")) {
            for (JSONObject b : list(r.getJSONArray("Beneficiaries"))) {
                if (b.getString("AccNo").equals(acc) && b.getString("BankName").equalsIgnoreCase(bank.getString("Name"))) {
                    ifsc = b.getString("BankIFSC");
                }
            }
        }
        return new Reply("Success", new JSONObject().put("Bank", new JSONObject()
                .put("BankName", bank.getString("Name")).put("AccNo", acc).put("BankIFSC", ifsc)));
    }

    private Reply addBeneficiary(JSONObject req, JSONObject u) throws JSONException {
        JSONObject r = remitter(req, "RemitterID");
        String acc = required(req, "AccNo", "Please enter the account number");
        JSONObject bank = bank(text(req, "BankName"));
        // Trimmed and upper-cased before the check: four letters, a '0', then six letters or
        // digits. So "abcd0123456" is stored as "ABCD0123456".
        String ifsc = trim(text(req, "BankIFSC")).toUpperCase(Locale.ROOT);
        if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) throw refuse("Please enter a valid IFSC code");
        String name = required(req, "Name", "Please enter the beneficiary name");
        if (name.equalsIgnoreCase("blank")) throw refuse("Please enter the beneficiary's real name");
        String mobile = required(req, "Mobile", "Please enter the beneficiary mobile");
        // Only checked for being non-blank; the MPIN value is neither compared nor stored.
        required(req, "MPIN", "Please enter MPIN");
        int id = 2000;
        for (JSONObject x : list("remitters")) {
            for (JSONObject b : list(x.getJSONArray("Beneficiaries"))) {
                // The id scan covers every remitter, so BeneficiaryIds are unique across all
                // senders and start at B2001.
                id = Math.max(id, Integer.parseInt(b.getString("BeneficiaryId").substring(1)));
                // x == r compares identity. It works because list() returns the very objects held
                // in state. A duplicate means the same AccNo and IFSC for the same sender.
                if (x == r && b.getString("AccNo").equals(acc) && b.getString("BankIFSC").equals(ifsc)) {
                    throw refuse("This beneficiary is already added for " + r.getString("Name"));
                }
            }
        }
        // A new beneficiary starts ACTIVE, unverified ("NV"), with both IMPS and NEFT enabled.
        r.getJSONArray("Beneficiaries").put(new JSONObject().put("BeneficiaryId", "B" + (id + 1)).put("Name", name)
                .put("AccNo", acc).put("BankName", bank.getString("Name")).put("BankIFSC", ifsc).put("Mobile", mobile)
                .put("IsImpsEnabled", "true").put("IsNeftEnabled", "true").put("Status", "ACTIVE").put("VeriStatus", "NV"));
        return new Reply("Beneficiary " + name + " added", null);
    }

    private Reply verifyBeneficiary(JSONObject req, JSONObject u) throws JSONException {
        JSONObject b = beneficiary(remitter(req, "RemitterID"), text(req, "Id"));
        // Verifying twice still answers status "1", with a different message.
        if (b.getString("VeriStatus").equals("V")) return new Reply("Beneficiary already verified", null);
        b.put("VeriStatus", "V");
        return new Reply("Beneficiary " + b.getString("Name") + " verified", null);
    }

    /** ActionName "Active"/"Deactive" (as the app sends) stores Status "ACTIVE"/"DEACTIVE" (as it reads). */
    private Reply beneStateChange(JSONObject req, JSONObject u) throws JSONException {
        // The key spellings here, RemitterId and BeneId, differ from the other endpoints'
        // RemitterID and Id, which is why remitter() takes the key as an argument.
        JSONObject b = beneficiary(remitter(req, "RemitterId"), text(req, "BeneId"));
        String action = trim(text(req, "ActionName")).toLowerCase(Locale.ROOT);
        // Prefix match on the lower-cased value: "Active" gives ACTIVE and "Deactive" gives
        // DEACTIVE. "deact" does not start with "act", so the order of the two tests does not
        // matter.
        String status = action.startsWith("act") ? "ACTIVE" : action.startsWith("deact") ? "DEACTIVE" : null;
        if (status == null) throw refuse("Unknown action " + text(req, "ActionName"));
        b.put("Status", status);
        return new Reply("Beneficiary " + b.getString("Name") + " is now " + status, null);
    }

    private Reply makeDmt(JSONObject req, JSONObject u) throws JSONException {
        JSONObject r = remitter(req, "RemitterID");
        JSONObject b = beneficiary(r, text(req, "BeneficiaryID"));
        double amount = amount(req, "TotalAmount");
        String mode = trim(text(req, "TxnMode")).toUpperCase(Locale.ROOT);
        if (!mode.equals("IMPS") && !mode.equals("NEFT")) throw refuse("Please select IMPS or NEFT");
        // Only an exact "ACTIVE" passes, so a DEACTIVE beneficiary cannot receive money. The mode
        // flag must be the string "true".
        if (!b.getString("Status").equals("ACTIVE")) throw refuse("Beneficiary " + b.getString("Name") + " is not active");
        if (!b.optString(mode.equals("IMPS") ? "IsImpsEnabled" : "IsNeftEnabled").equals("true")) {
            throw refuse(mode + " is not enabled for this beneficiary");
        }
        double month = r.getDouble("TransferLimitLeft");
        double year = r.getDouble("TransferLimitLeft_Year");
        // The amount must fit both remaining limits. The refusal quotes the smaller of the two.
        if (amount > month || amount > year) {
            throw refuse("Amount exceeds the sender's remaining limit of " + RS + money(Math.min(month, year)));
        }
        if (amount > balance(u)) throw refuse("Insufficient balance: you have " + RS + money(balance(u)));
        // Only after every check has passed: the limits fall by the amount. For example, 25000 and
        // 200000 minus 3000 become 22000 and 197000.
        r.put("TransferLimitLeft", num(month - amount)).put("TransferLimitLeft_Year", num(year - amount));
        String ref = reference("DMT");
        // Only the caller's ledger is debited; the sender's RemitterBalance is unchanged.
        // OperatorTxnId is the mode followed by 8 random digits.
        post(u, "DMT", mode, amount, r.getString("Mobile"), b.getString("AccNo"), mode + digits(8), ref, amount, 0,
                mode + " to " + b.getString("Name") + ", " + b.getString("BankName"));
        return new Reply(RS + money(amount) + " sent to " + b.getString("Name") + " by " + mode + ". Ref " + ref, null);
    }

    // ------------------------------------------------------------------ state helpers

    private JSONObject loadSeed() throws IOException, JSONException {
        JSONObject s;
        // getResourceAsStream with a relative name looks for seed.json in the apiserver package,
        // beside the class on the classpath.
        try (InputStream in = ApiServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("seed.json not found next to ApiServer");
            s = new JSONObject(readAll(in));
        }
        s.remove("plansNote");
        s.remove("transactionsNote");
        // tokens and pendingOtps start empty on every start, so no session or OTP survives a
        // restart.
        s.put("pendingOtps", new JSONObject()).put("tokens", new JSONObject());
        // Seed transactions are dated relative to today (never later than now), and each user's opening
        // balances are worked back from the seeded Balance so that the ledger adds up.
        LocalDateTime now = LocalDateTime.now().withNano(0);
        for (JSONObject t : list(s.getJSONArray("transactions"))) {
            // A missing DaysAgo means today. LocalTime.parse takes Time as "HH:mm" or "HH:mm:ss".
            LocalDateTime at = LocalDate.now().minusDays(t.optInt("DaysAgo")).atTime(LocalTime.parse(t.getString("Time")));
            // A row set for today at a time still to come is moved back to now, so seed rows never
            // lie in the future.
            t.put("Date", (at.isAfter(now) ? now : at).format(STAMP));
            t.remove("DaysAgo");
            t.remove("Time");
        }
        for (JSONObject u : list(s.getJSONArray("users"))) {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject t : list(s.getJSONArray("transactions"))) {
                if (t.getString("UserId").equals(u.getString("UserId"))) mine.add(t);
            }
            mine.sort(Comparator.comparing((JSONObject t) -> t.optString("Date")).thenComparingInt(t -> t.optInt("Id")));
            double closing = u.getDouble("Balance");
            // Walks from newest to oldest, starting at the seeded Balance. Each row's OpBal is the
            // balance before it, worked out as the later balance plus Debit minus Credit. For
            // example, Balance 1000 with a newest row debiting 200 gives OpBal 1200. If the next
            // older row credits 500, its OpBal is 700.
            for (int i = mine.size() - 1; i >= 0; i--) {
                JSONObject t = mine.get(i);
                closing = closing + t.getDouble("Debit") - t.getDouble("Credit");
                t.put("OpBal", num(closing));
            }
        }
        return s;
    }

    /** Records a ledger row for user (opening balance = balance now) and applies debit/credit to it. */
    private void post(JSONObject user, String type, String operator, double amount, String from, String to,
                      String operatorRef, String ref, double debit, double credit, String remark) throws JSONException {
        // The opening balance is read before the balance changes, so OpBal is the balance just
        // before this row, matching loadSeed's rows.
        double opening = balance(user);
        user.put("Balance", num(opening - debit + credit));
        JSONArray all = state.getJSONArray("transactions");
        // Every row is recorded as successful, with Status "2" and RechargeStatus "Success". The
        // Id is computed before the row is appended.
        all.put(new JSONObject().put("Id", nextTransactionId()).put("UserId", user.getString("UserId"))
                .put("Date", LocalDateTime.now().format(STAMP)).put("ItemType", type).put("Operator", operator)
                .put("Amount", num(amount)).put("UserFrom", from).put("UserTo", to).put("OperatorTxnId", operatorRef)
                .put("Reference", ref).put("Status", "2").put("RechargeStatus", "Success")
                .put("OpBal", num(opening)).put("Debit", num(debit)).put("Credit", num(credit)).put("Remark", remark));
    }

    private int nextTransactionId() throws JSONException {
        int id = 0;
        // A linear scan for the highest Id plus one, or 1 when there are no transactions.
        for (JSONObject t : list("transactions")) id = Math.max(id, t.getInt("Id"));
        return id + 1;
    }

    private String reference(String prefix) throws JSONException {
        // The prefix plus 1000 plus the next Id: with next Id 7, "RC1007". Called before a post,
        // it names the row about to be added.
        return prefix + (1000 + nextTransactionId());
    }

    private List<JSONObject> list(String key) throws JSONException {
        // A new ArrayList holding the live objects. Adding to the list does not change state, but
        // changing an element does.
        return list(state.getJSONArray(key));
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }

    private JSONObject find(String key, String field, String value) throws JSONException {
        // Returns the first match, or null if there is none. A row missing the field makes
        // getString throw a JSONException.
        for (JSONObject x : list(key)) if (x.getString(field).equals(value)) return x;
        return null;
    }

    private JSONObject userById(String id) throws JSONException {
        return find("users", "UserId", id);
    }

    private List<JSONObject> children(JSONObject u) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        // Direct members only, those whose ParentId is the user's UserId, never deeper levels.
        for (JSONObject x : list("users")) if (x.getString("ParentId").equals(u.getString("UserId"))) out.add(x);
        return out;
    }

    /** The caller's own member whose mobile is the leading digits of the given text. */
    private JSONObject member(JSONObject u, String mobileText) throws JSONException {
        Matcher m = LEADING_DIGITS.matcher(mobileText == null ? "" : mobileText);
        if (!m.find()) throw refuse("Please select a member");
        // Searches only the caller's direct members, so a valid mobile that belongs to someone
        // else's member is refused.
        for (JSONObject x : children(u)) if (x.getString("Mobile").equals(m.group(1))) return x;
        throw refuse("No member of yours has mobile " + m.group(1));
    }

    private JSONObject remitterByMobile(String mobile) throws JSONException {
        return find("remitters", "Mobile", mobile);
    }

    private JSONObject remitter(JSONObject req, String key) throws JSONException {
        // The key is passed in because endpoints spell it differently. A blank id asks the app to
        // search first.
        String id = trim(text(req, key));
        if (id.isEmpty()) throw refuse("Please search the sender first");
        JSONObject r = find("remitters", "RemitterId", id);
        if (r == null) throw refuse("Sender " + id + " not found");
        return r;
    }

    private static JSONObject beneficiary(JSONObject r, String id) throws JSONException {
        for (JSONObject b : list(r.getJSONArray("Beneficiaries"))) {
            // The id is trimmed, and a null id becomes "", which matches nothing and leads to the
            // refusal.
            if (b.getString("BeneficiaryId").equals(trim(id))) return b;
        }
        throw refuse("Beneficiary not found for sender " + r.getString("Name"));
    }

    private JSONObject bank(String name) throws JSONException {
        // Matched by name, ignoring case. A blank or unknown name gets the same refusal.
        for (JSONObject b : list("banks")) if (b.getString("Name").equalsIgnoreCase(trim(name))) return b;
        throw refuse("Please select a bank");
    }

    private static JSONArray valueText(List<JSONObject> rows, String field, String value) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject x : rows) {
            // A null field keeps every row; otherwise only rows whose field equals value exactly.
            if (field == null || x.getString(field).equals(value)) {
                out.put(new JSONObject().put("Value", x.getString("Id")).put("Text", x.getString("Name")));
            }
        }
        return out;
    }

    /** Page startPage (counted from 1) of endPage rows; endPage 0 or absent means all rows. */
    private static List<JSONObject> page(List<JSONObject> rows, JSONObject req) {
        // Pages counted from 1, startPage 0 or below acting as 1. For example, 25 rows with
        // endPage 10 and startPage 3 give rows 20 to 24, and startPage 4 gives an empty list. The
        // result is a view of rows, not a copy.
        int size = Math.max(0, intOr(req, "endPage", 0));
        if (size == 0) return rows;
        int from = (Math.max(1, intOr(req, "startPage", 1)) - 1) * size;
        return from >= rows.size() ? new ArrayList<>() : rows.subList(from, Math.min(rows.size(), from + size));
    }

    // ------------------------------------------------------------------ value helpers

    private static Refused refuse(String message) {
        // Returns rather than throws, so callers write throw refuse(...) and the compiler sees
        // that the branch ends.
        return new Refused(message);
    }

    private static String text(JSONObject o, String key) {
        Object v = o.opt(key);
        // Absent keys and JSON null both give null. Numbers and booleans become text, so 5 becomes
        // "5".
        return v == null || v == JSONObject.NULL ? null : String.valueOf(v);
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static String required(JSONObject req, String key, String message) {
        String v = trim(text(req, key));
        // Returns the trimmed value, never null.
        if (v.isEmpty()) throw refuse(message);
        return v;
    }

    private static String tenDigits(JSONObject req, String key) {
        String v = trim(text(req, key));
        if (!v.matches("\\d{10}")) throw refuse("Please enter a valid 10 digit mobile number");
        return v;
    }

    private static int intOr(JSONObject req, String key, int fallback) {
        try {
            // A blank or non-integer value such as "2.5" falls back.
            return Integer.parseInt(trim(text(req, key)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static double amount(JSONObject req, String key) {
        double v;
        try {
            v = Double.parseDouble(trim(text(req, key)));
        } catch (NumberFormatException e) {
            v = Double.NaN;
        }
        // The NaN from bad text fails !(v > 0), which also catches zero and negatives. Infinity is
        // refused separately.
        if (!(v > 0) || Double.isInfinite(v)) throw refuse("Please enter a valid amount");
        // Rounds to two decimals: "99.999" becomes 100.0.
        return Math.round(v * 100) / 100.0;
    }

    /** A date the app sends: yyyy-MM-dd ("yyy-MM-dd" in code), also d-M-yyyy; '/' or '.' separators too. */
    private static LocalDate day(JSONObject req, String key) {
        // find() allows text before or after the date. A missing key gives "", which does not
        // match and is refused.
        Matcher m = DATE.matcher(trim(text(req, key)));
        if (m.find()) {
            try {
                if (m.group(1).length() == 4) {
                    return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
                }
                if (m.group(3).length() == 4) {
                    return LocalDate.of(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(1)));
                }
            } catch (DateTimeException ignored) {
                // falls through to the refusal
            }
        }
        throw refuse("Please select valid from and to dates");
    }

    private static double balance(JSONObject u) {
        // A user without Balance counts as 0.
        return u.optDouble("Balance", 0);
    }

    /** A JSON number rounded to paise: whole amounts as integers (5000, not 5000.0). */
    private static Number num(double v) {
        double r = Math.round(v * 100) / 100.0;
        // Rounds to two decimals, then keeps whole values as long so the JSON shows 5000 instead
        // of 5000.0. 12.5 stays a double.
        return r == Math.rint(r) ? (Number) (long) r : (Number) r;
    }

    private static String money(double v) {
        // stripTrailingZeros alone would turn 5000 into 5E+3; toPlainString prints "5000". 12.50
        // prints as "12.5".
        return BigDecimal.valueOf(num(v).doubleValue()).stripTrailingZeros().toPlainString();
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        // May start with 0, which is why the result stays a string.
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private String randomText(int n) {
        // A 62-character alphabet. Each character is one UTF-8 byte, so 16 characters form a valid
        // IV.
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Stops when read returns 0 or -1, then decodes the bytes as UTF-8.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ crypto (the app's CryptLib scheme)

    /** Lowercase hex SHA-256 of the UTF-8 text. */
    private static String sha256Hex(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // Two hex digits per byte, so the result is 64 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, String iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key and IV are the UTF-8 bytes of the strings. An IV that is not 16 bytes makes init
        // throw, which dispatch turns into the invalid request reply.
        c.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return c;
    }

    private static String encrypt(String plain, String iv) {
        try {
            // Encodes with standard Base64 and no line breaks.
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(String base64, String iv) throws Exception {
        // The MIME decoder ignores line breaks and other characters outside the Base64 alphabet,
        // so wrapped input still decodes.
        return new String(cipher(Cipher.DECRYPT_MODE, iv).doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }
}
