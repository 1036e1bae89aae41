// Stand-in for the account server of the SDK's account screens (a sign-in service, not rebuilt).
// Run: java stubs/accountserver/AccountServer.java 8765
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In memory, it keeps accounts by uid (made the first time a uid comes, with its token) and the last code sent to
 * each phone for each purpose (bind, change_old, change_new, forget). It takes form-encoded POSTs on loopback and
 * answers {"code":0,...} when done, or {"code":1,"msg":...} with why it refused.
 */
public class AccountServer {

    public static class Account {
        public String token;
        public String phone;
        public String password;

        public Account(String token) {
            this.token = token;
        }
    }

    private static class Refusal extends Exception {
        Refusal(String msg) {
            super(msg);
        }
    }

    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    // The last code sent, by phone and purpose, as "13800000000/bind".
    public final Map<String, String> codes = new ConcurrentHashMap<>();

    private final HttpServer server;
    private final Random random = new SecureRandom();

    public AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new AccountServer(Integer.parseInt(args[0]));
        System.out.println("Account server on http://localhost:" + args[0] + "/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                params.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        String answer;
        try {
            answer = answer(exchange.getRequestURI().getPath().substring(1), params);
        } catch (Refusal refusal) {
            answer = "{\"code\":1,\"msg\":\"" + refusal.getMessage() + "\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private synchronized String answer(String path, Map<String, String> p) throws Refusal {
        String done = "{\"code\":0,\"msg\":\"ok\"}";
        switch (path) {
            case "sendCode": {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(p.get("phone") + "/" + p.get("purpose"), code);
                System.out.println("SMS to " + p.get("phone") + ": 您的验证码是" + code);
                return "{\"code\":0,\"msg\":\"ok\",\"firstNum\":\"" + code.charAt(0) + "\"}";
            }
            case "bindPhone": {
                Account account = account(p);
                check(p.get("phone"), "bind", p.get("vcode"));
                account.phone = p.get("phone");
                account.password = p.get("password");
                return done;
            }
            case "changeBind":
                check(account(p).phone, "change_old", p.get("vcode"));
                return done;
            case "changeBindFinal": {
                Account account = account(p);
                check(account.phone, "change_old", p.get("oldvCode"));
                check(p.get("phone"), "change_new", p.get("vcode"));
                account.phone = p.get("phone");
                return done;
            }
            case "resetPassword": {
                check(p.get("phone"), "forget", p.get("vcode"));
                for (Account account : accounts.values()) {
                    if (p.get("phone").equals(account.phone)) {
                        account.password = p.get("password");
                        return done;
                    }
                }
                throw new Refusal("该手机号未绑定账号");
            }
            case "register": {
                check(p.get("phone"), "bind", p.get("vcode"));
                Account account = new Account(Long.toHexString(random.nextLong()));
                account.phone = p.get("phone");
                account.password = p.get("password");
                accounts.put("u" + Long.toHexString(random.nextLong()), account);
                return done;
            }
            default:
                throw new Refusal("未知的请求");
        }
    }

    private Account account(Map<String, String> p) throws Refusal {
        String uid = p.get("uid");
        String token = p.get("token");
        if (uid == null || token == null) {
            throw new Refusal("请先登录");
        }
        Account account = accounts.computeIfAbsent(uid, key -> new Account(token));
        if (!account.token.equals(token)) {
            throw new Refusal("登录已失效，请重新登录");
        }
        return account;
    }

    private void check(String phone, String purpose, String code) throws Refusal {
        if (code == null || !code.equals(codes.get(phone + "/" + purpose))) {
            throw new Refusal("验证码错误");
        }
    }
}
