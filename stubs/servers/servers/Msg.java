// Replacement-server code (test scope): the trade server's XML messages. A request is read into a
// Req (root attributes and the text of each child element); a reply is built as an Out tree and
// written as <message type=".." msgnum="..">...</message>, the shape the app's Simple XML models read.
package servers;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class Msg {

    private Msg() {
    }

    /** One request: kind is the root type attribute (e.g. "client_auth", "order_action:Add"). */
    public static final class Req {
        public final String kind;
        public final String msgnum;
        public final String xml;
        public final Map<String, String> fields = new LinkedHashMap<>();

        Req(String kind, String msgnum, String xml) {
            this.kind = kind;
            this.msgnum = msgnum;
            this.xml = xml;
        }

        /** Text of the child element, or null; "type" is the sub-type element, not the kind. */
        public String get(String name) {
            return fields.get(name);
        }

        public String get(String name, String dflt) {
            String v = fields.get(name);
            return v == null || v.isEmpty() ? dflt : v;
        }
    }

    public static Req parse(byte[] body) throws Exception {
        String xml = new String(body, StandardCharsets.UTF_8).trim();
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        Req r = new Req(root.getAttribute("type"), root.getAttribute("msgnum"), xml);
        NodeList kids = root.getChildNodes();
        for (int i = 0; i < kids.getLength(); i++) {
            Node n = kids.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                r.fields.put(n.getNodeName(), n.getTextContent());
            }
        }
        return r;
    }

    /** An element with attributes, text or children. */
    public static final class Out {
        final String name;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final List<Object> kids = new ArrayList<>();

        public Out(String name) {
            this.name = name;
        }

        public Out attr(String k, String v) {
            if (v != null) {
                attrs.put(k, v);
            }
            return this;
        }

        /** Adds <k>v</k>; a null value is left out. */
        public Out el(String k, Object v) {
            if (v != null) {
                Out o = new Out(k);
                o.kids.add(String.valueOf(v));
                kids.add(o);
            }
            return this;
        }

        /** Adds every key=value of the map as an element. */
        public Out els(Map<String, String> m, String... skip) {
            outer:
            for (Map.Entry<String, String> e : m.entrySet()) {
                for (String s : skip) {
                    if (s.equals(e.getKey())) {
                        continue outer;
                    }
                }
                el(e.getKey(), e.getValue());
            }
            return this;
        }

        /** Adds and returns a child element. */
        public Out child(String k) {
            Out o = new Out(k);
            kids.add(o);
            return o;
        }

        public Out status(int status) {
            return el("status", status);
        }

        public Out error(String code, String text) {
            status(1);
            el("errorCode", code);
            return el("error", text);
        }

        void write(StringBuilder sb) {
            sb.append('<').append(name);
            for (Map.Entry<String, String> a : attrs.entrySet()) {
                sb.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue())).append('"');
            }
            sb.append('>');
            for (Object k : kids) {
                if (k instanceof Out) {
                    ((Out) k).write(sb);
                } else {
                    sb.append(esc((String) k));
                }
            }
            sb.append("</").append(name).append('>');
        }

        public String toXml() {
            StringBuilder sb = new StringBuilder();
            write(sb);
            return sb.toString();
        }
    }

    /** A pushed message (no request): <message type="..">. */
    public static Out message(String type) {
        return new Out("message").attr("type", type);
    }

    /** A reply to req, echoing its msgnum, with status 0 unless the caller sets another. */
    public static Out reply(String type, Req req) {
        return message(type).attr("msgnum", req == null ? null : req.msgnum);
    }

    public static Out ok(String type, Req req) {
        return reply(type, req).status(0);
    }

    static String esc(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
