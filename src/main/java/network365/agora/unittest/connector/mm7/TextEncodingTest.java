/*
 * Checks MM7MessageTranscoder.encodeTextContent, which the tests expect to return the character
 * set name, a colon, and then the text. setUp builds a transcoder and two property sets holding
 * the same text: one names the ascii charset and one names an unrecognised charset. Each test
 * splits the result at its first colon.
 */
package network365.agora.unittest.connector.mm7;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Prop;
import network365.agora.api.PropertySet;
import network365.agora.connector.mmsc.mm7.MM7MessageTranscoder;
import network365.agora.props.PropertySetImpl;

/**
 * This is used to test the text encoding part of the transcoder.
 * @see network365.agora.connector.mmsc.mm7.MM7MessageTranscoder
 */
public class TextEncodingTest extends TestCase {
    
    private MM7MessageTranscoder trans;
    private PropertySet props1;
    private PropertySet props2;
    
    public TextEncodingTest(String name) {
        super(name);
        
    }

    public static void main(String[] args) {
        TestRunner.run(new TestSuite(TextEncodingTest.class));
    }

    /*
     * @see TestCase#setUp()
     */
    public void setUp() {
        trans = new MM7MessageTranscoder();
        props1 = new PropertySetImpl();
        props1.setString(Prop.TEXT_CONTENT,"Testing");
        props1.setString(Prop.CHARACTER_SET, "ascii");
        props2 = new PropertySetImpl();
        props2.setString(Prop.TEXT_CONTENT, "Testing");
        // "test" is not a real charset name, and testDefaultTextEncoding expects the transcoder to
        // fall back to iso-8859-1 for it.
        props2.setString(Prop.CHARACTER_SET, "test");
    }

    /*
     * @see TestCase#tearDown()
     */
    public void tearDown() {
        // Only the transcoder reference is cleared here; JUnit runs setUp again before each test,
        // so all three fields are rebuilt anyway.
        trans = null;
    }

    /**
     *  This is to test text encoding
     */
    public void testTextEncoding() {
        String str = trans.encodeTextContent(props1);
        // Everything before the first colon is the charset. A result with no colon would make
        // indexOf return -1, and substring would then throw.
        assertEquals("ascii",str.substring(0,str.indexOf(':')));        
    }

    /**
     *  This is test text part
     */
    public void testText() {
	String str = trans.encodeTextContent(props1);
        // The text starts after the first colon, so a colon inside the text itself would still
        // come back intact.
        assertEquals("Testing", str.substring(str.indexOf(':')+1));
    }
    
 
    
    /**
     * This is to test default text encoding 
     */
    public void testDefaultTextEncoding() {
        String str = trans.encodeTextContent(props2);
        assertEquals("iso-8859-1", str.substring(0,str.indexOf(':')));
    }
    
}
