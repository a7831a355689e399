/*
 * Stand-in for WeChat Pay's unified order server (api.mch.weixin.qq.com), which can't be reached
 * here. It serves HTTPS on 127.0.0.1:443 with the self-signed certificate for that name in
 * stubs/wxpay.p12 (password changeit). Start it from the project's root, as root for port 443:
 *     java stubs/WxPayServer.java
 * The app's JVM finds it through -Djdk.net.hosts.file=stubs/hosts and trusts it through
 * -Djavax.net.ssl.trustStore=stubs/wxpay.p12 -Djavax.net.ssl.trustStorePassword=changeit.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import static java.nio.charset.StandardCharsets.UTF_8;

public class WxPayServer {
    static final String[] REQUIRED = {"appid", "mch_id", "nonce_str", "body", "out_trade_no", "total_fee", "sign"};

    public static void main(String[] args) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/wxpay.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/pay/unifiedorder", WxPayServer::unifiedOrder);
        server.start();
        System.out.println("WeChat Pay stand-in on https://127.0.0.1:443/pay/unifiedorder");
    }

    static void unifiedOrder(HttpExchange exchange) throws IOException {
        Map<String, String> order = parse(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
        Map<String, String> reply = new LinkedHashMap<>();
        String missing = null;
        // Only the presence of these fields is checked and the sign is never verified, unlike
        // WeChat Pay, which rejects a request whose sign does not match.
        for (String name : REQUIRED) {
            if (missing == null && order.getOrDefault(name, "").isEmpty()) {
                missing = name;
            }
        }
        if (missing != null) {
            reply.put("return_code", "FAIL");
            reply.put("return_msg", "missing " + missing);
        } else {
            // The reply carries no sign and no result_code, both of which WeChat Pay includes on
            // success.
            reply.put("return_code", "SUCCESS");
            reply.put("return_msg", "OK");
            reply.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
            reply.put("prepay_id", "wx" + System.currentTimeMillis() + "_" + order.get("out_trade_no"));
        }
        StringBuilder xml = new StringBuilder("<xml>");
        reply.forEach((k, v) -> xml.append('<').append(k).append("><![CDATA[").append(v).append("]]></").append(k).append('>'));
        byte[] body = xml.append("</xml>").toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
        System.out.println(order.get("out_trade_no") + ": " + reply.get("return_code") + " " + reply.get("return_msg"));
    }

    /** The elements of a flat <xml> document, name to text; empty when the body is not XML. */
    static Map<String, String> parse(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        try {
            Node root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(body))).getDocumentElement();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    fields.put(n.getNodeName(), n.getTextContent());
                }
            }
        } catch (Exception e) {
            System.out.println("not XML: " + e.getMessage());
        }
        return fields;
    }
}
