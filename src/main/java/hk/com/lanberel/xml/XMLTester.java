/*
 * Manual checks of the XML mapping, reached through a single instance. test02 parses three bundled
 * asset files into client_auth_response with Simple XML and prints each client_acc_code. test03
 * reads two assets as text, then writes XMLRequestMessage objects to UTF-8 strings and prints
 * them. Failures inside the checks are caught and printed, but I/O errors from opening or closing
 * assets propagate to the caller.
 */
package hk.com.lanberel.xml;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.xml.model.ccy_enq_response;
import hk.com.lanberel.xml.model.client_auth_response;
import hk.com.lanberel.xml.model.portfolio_response;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class XMLTester {
    private static final String testXML1 = "";
    private static XMLTester _instance = null;

    private XMLTester() {
        // Nothing to do
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static XMLTester sharedTester() {
        if (_instance == null) {
            _instance = new XMLTester();
        }

        return _instance;
    }

    public void test01() {

    }

    /**
     * Reads the stream as UTF-8 line by line and appends '\n' after each line, so CR and CRLF
     * endings become LF and non-empty input always ends with a newline; "a\r\nb" gives "a\nb\n".
     * Any error is printed and null is returned. The caller keeps ownership of the stream and must
     * close it.
     */
    private String readInputStreamIntoString(InputStream inputStream) {
        String result = null;
        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                sb.append(line);
                sb.append('\n');
            }

            result = sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public final void testReponseObjectPositive(String testXML, Class objectClass) {
    }

    public final void testAllReponseObjectPositive() {
        try {
            testReponseObjectPositive("ccy_enq_response", ccy_enq_response.class);
            testReponseObjectPositive("client_auth_response", client_auth_response.class);
            testReponseObjectPositive("portfolio_response", portfolio_response.class);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static final String xml = "<A><B>b</B><C>c</C></A>";
    public static final String json = "{\"B\":\"b\",\"C\":\"c\"}";

    public final void test02() throws IOException {
        // All three assets are opened before parsing and closed only after the try block, so a
        // parse failure still reaches the close calls.
        InputStream test1 = ExtendedApplication.getAppContext().getAssets().open("xml_res_test_01.xml");
        InputStream test2 = ExtendedApplication.getAppContext().getAssets().open("xml_res_test_02.xml");
        InputStream test3 = ExtendedApplication.getAppContext().getAssets().open("xml_res_test_03.xml");

        try {
            // One Persister instance is shared by all reads in this method.
            Serializer serializer = new Persister();
            client_auth_response xmlParsed1 = serializer.read(client_auth_response.class, test1);
            System.out.println("XMLTester 1 : " + xmlParsed1.client_acc_code);

            client_auth_response xmlParsed2 = serializer.read(client_auth_response.class, test2);
            System.out.println("XMLTester 2 : " + xmlParsed2.client_acc_code);

            client_auth_response xmlParsed3 = serializer.read(client_auth_response.class, test3);
            System.out.println("XMLTester 3 : " + xmlParsed3.client_acc_code);

            serializer.read(client_auth_response.class, test2);
            System.out.println("XMLTester 3 : " + xmlParsed3.client_acc_code);

        } catch (Throwable t) {
            t.printStackTrace();
        }

        test1.close();
        test2.close();
        test3.close();
    }

    public final void test03() throws IOException {
        InputStream test1 = ExtendedApplication.getAppContext().getAssets().open("xml_res_test_01.xml");
        InputStream test2 = ExtendedApplication.getAppContext().getAssets().open("xml_res_test_02.xml");

        // The returned strings are discarded, and both streams are closed before the serialization
        // checks begin.
        readInputStreamIntoString(test1);
        readInputStreamIntoString(test2);
        test1.close();
        test2.close();

        try {
            ByteArrayOutputStream os;
            XMLRequestMessage xmlParsed;
            Serializer serializer = new Persister();

            os = new ByteArrayOutputStream();
            // Built with the default constructor, so the output carries the device, language,
            // msgnum and server-index values set at construction, plus deposit_method_int as 0.
            xmlParsed = new XMLRequestMessage();
            serializer.write(xmlParsed, os);
            System.out.println("XMLTester 1 : " + os.toString("UTF-8"));
            os.close();

            os = new ByteArrayOutputStream();
            xmlParsed = new XMLRequestMessage();
            // Clears password and site explicitly before the second message is written and
            // printed.
            xmlParsed.password = null;
            xmlParsed.site = null;
            serializer.write(xmlParsed, os);
            System.out.println("XMLTester 2 : " + os.toString("UTF-8"));
            os.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
