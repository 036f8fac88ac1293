package network365.agora.unittest.connector.http;

import java.util.Enumeration;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.http.HttpHelper;
import network365.agora.connector.http.HttpRequest;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.URI;

/**
 * A test harness for the Http methods used to convert from a protocol independent Http request to an Http method
 * that can be sent using apache commons-httpclient.
 *
 */
public class HttpHelperTest extends TestCase
{
    public HttpHelperTest(String s)
    {
        super(s);
    }

    public static void main(String[] args)
    {
        TestRunner.run(suite());

    }

    public static Test suite()
    {
        return new TestSuite(HttpHelperTest.class);
    }


    public void testConvertToHttpMethod() throws Exception
    {
        String httpMethod = "POST";
        String httpVersion = "HTTP/1.1";
        String httpHost = "localhost";
        int httpPort = 1500;
        String uriPath = "/";
        Properties headers = new Properties();
        headers.setProperty("connection", "Keep-Alive");
        // The host header must read "localhost:1500" so that it agrees with the host and port
        // given to the HttpRequest.
        headers.setProperty("host", httpHost + ":" + httpPort);
        headers.setProperty("x-agora-test-header1", "test header1 value");

        byte[] content = new String("this is the message body bla bla bla").getBytes();

        HttpRequest request = null;
        HttpMethodBase methodBase = null;

        request = new HttpRequest(httpMethod, uriPath, httpVersion, httpHost, httpPort);

        //now add the headers to the request
        Enumeration keys = headers.propertyNames();
        while(keys.hasMoreElements())
        {
            String headerKey = (String)keys.nextElement();
            request.addHeader(headerKey, headers.getProperty(headerKey));
        }
        //set the request content
        request.setContent(content);

        //now convert the request to an apache commons - httpclient Method
            try
            {
                // The cast to HttpMethodBase gives access to getName, isHttp11, getURI and
                // getRequestHeaders, which the checks below use.
                methodBase = (HttpMethodBase) HttpHelper.convertToHttpMethod(request, null);
            }
            catch (Exception e)
            {
                //ensure that the test fails if an exception is thrown.
                fail("unexpected exception in conversion" + e.toString());
            }

            //the returned method should be a post.
            String methodString = methodBase.getName();
            String expectedMethodString = "POST";
            assertEquals("The method is incorrect ", expectedMethodString, methodString);

            //make sure the protocol was set
            assertTrue("conversion did not set the protocol to HTTP/1.1", methodBase.isHttp11());

            //now compare the uri
            URI uri = methodBase.getURI();
            String returnedHost = uri.getHost();
            compare(httpHost, returnedHost);
            int returnedPort = uri.getPort();
            compare(httpPort, returnedPort);
            String returnedPath = uri.getEscapedPath();
            // "/" has no characters to escape, so the escaped path equals the raw uriPath.
            compare(uriPath, returnedPath);

            //now the rest of the headers.
            Header[] requestHeaders = methodBase.getRequestHeaders();
            // Only headers present on the converted method are checked. One that was supplied but
            // dropped during conversion goes unnoticed.
            for(int i = 0; i < requestHeaders.length; i++)
            {
                String name = requestHeaders[i].getName();
                String value = requestHeaders[i].getValue();
                // Properties keys match case-sensitively, so a header returned as "Host" rather
                // than "host" falls through to the content-length branch.
                if(headers.containsKey(name)) //if the request was supplied with this header
                    assertEquals("header does not have the expected value", headers.getProperty(name), value);
                else if(name.equalsIgnoreCase("content-length")) //if it's the content length header
                {
                    // The content is 36 ASCII characters, so 36 bytes are expected. A non-numeric
                    // value throws NumberFormatException and errors the test.
                    int contentLength = Integer.parseInt(value);
                    assertEquals("content length is wrong", content.length, contentLength);
                }
            }
    }


    private void compare(String expected, String actual)
    {
        assertEquals("expected and actual are different", expected, actual);
    }

    private void compare(int expected, int actual)
    {
        assertEquals("expected and actual are different", expected, actual);
    }


}
