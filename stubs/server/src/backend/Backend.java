package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backend (see README.md beside it): a small HTTP server on this machine.
 * `/?service=Class.Method` runs the public method `method(Request)` of the service class
 * `backend.Class` (both case-insensitive, host ignored); a path `/app/a/b` runs `A.b`. A method
 * answers the data, or throws {@link Fail} for an error. Every answer is {ret, data, msg}.
 * `/files/name` serves a stored file. State lives in {@link Db}, loaded from the seed files.
 */
public class Backend {
    /** The key the app decrypts with (Utils.decrypt). */
    public static final String AES_KEY = "YOUR_AES_KEY";
    public final Db db = new Db();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The services called so far, as Class.Method in the case the app used. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    private final Map<String, Service> services = new HashMap<>();
    private final HttpServer server;

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The address to give the app as its api_host setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A test's own hook, the only way an order becomes paid. */
    public void markPaid(Object orderId) {
        JSONObject order = db.find("orders", "id", String.valueOf(orderId));
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        order.put("status", 1);
    }

    /** Stores a file and answers its address on this server. */
    public String store(String name, byte[] bytes) {
        files.put(name, bytes);
        return url() + "/files/" + name;
    }

    /** Encrypts text the way the app's AESUtils decrypts it. */
    public static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] key = java.util.Arrays.copyOf(AES_KEY.getBytes(StandardCharsets.UTF_8), 16);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            byte[] bytes = files.get(path.substring(7));
            send(exchange, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes);
            return;
        }
        Request request = new Request(this, exchange.getRequestURI().getRawQuery(),
                exchange.getRequestHeaders().getFirst("Content-Type"), read(exchange.getRequestBody()));
        Map<String, Object> answer = new HashMap<>();
        // a POST to the root without a service is a Qiniu form upload, answered bare
        boolean upload = "/".equals(path) && request.get("service") == null && request.body.length > 0;
        try {
            String[] route = upload ? new String[]{"Qiniu", "upload"} : route(path, request.get("service"));
            calls.add(route[0] + "." + route[1]);
            answer.put("data", call(route[0], route[1], request));
            answer.put("ret", 200);
            answer.put("msg", "");
        } catch (Fail fail) {
            answer.put("ret", fail.ret);
            answer.put("msg", fail.getMessage());
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(exchange, upload && !answer.containsKey("data") ? 401 : 200, JSON.toJSONString(
                upload ? answer.getOrDefault("data", Map.of("error", answer.get("msg"))) : answer, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    private static String[] route(String path, String service) {
        if (path.startsWith("/app/")) {
            String[] parts = path.substring(5).split("/");
            return new String[]{parts[0], parts.length > 1 ? parts[1] : ""};
        }
        if (service == null || !service.contains(".")) {
            throw new Fail(404, "no service");
        }
        return service.split("\\.", 2);
    }

    private synchronized Object call(String name, String method, Request request) {
        Service service = services.get(name.toLowerCase());
        if (service == null) {
            try {
                Class<?> cls = Class.forName("backend." + Character.toUpperCase(name.charAt(0)) + name.substring(1).toLowerCase());
                service = (Service) cls.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new Fail(404, "no service " + name);
            }
            service.backend = this;
            service.db = db;
            services.put(name.toLowerCase(), service);
        }
        for (Method m : service.getClass().getMethods()) {
            if (m.getName().equalsIgnoreCase(method) && m.getParameterCount() == 1 && m.getParameterTypes()[0] == Request.class) {
                try {
                    return m.invoke(service, request);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof Fail) {
                        throw (Fail) e.getCause();
                    }
                    throw new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new Fail(404, "no service " + name + "." + method);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
