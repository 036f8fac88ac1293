package network365.agora.unittest.utils;

import junit.framework.TestCase;

import network365.agora.utils.NarrowToWideConverter;

/**
 * Test the NarrowToWideConverter.
 */
public class NarrowToWideConverterTest extends TestCase {
  
    public static final String ASCII_UNICODE_NUMBERS      = "0123456789";
    /**
     * Each wide digit is its ASCII code plus 0xFEE0, e.g. '0' 0x30 becomes 0xFF10.
     */
    public static final String ASCII_WIDE_UNICODE_NUMBERS = "\uFF10\uFF11\uFF12\uFF13\uFF14\uFF15\uFF16\uFF17\uFF18\uFF19";
  
    public static final String  ASCII_UNICODE_TEXT      = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    /**
     * Letters shift by the same 0xFEE0, e.g. 'A' 0x41 becomes 0xFF21 and 'a' 0x61 becomes 0xFF41.
     * The order must match the narrow string, since comparison is positional.
     */
    public static final String  ASCII_UNICODE_WIDE_TEXT = "\uFF21\uFF22\uFF23\uFF24\uFF25\uFF26\uFF27\uFF28\uFF29\uFF2A\uFF2B\uFF2C\uFF2D\uFF2E\uFF2F\uFF30\uFF31\uFF32\uFF33\uFF34\uFF35\uFF36\uFF37\uFF38\uFF39\uFF3A\uFF41\uFF42\uFF43\uFF44\uFF45\uFF46\uFF47\uFF48\uFF49\uFF4A\uFF4B\uFF4C\uFF4D\uFF4E\uFF4F\uFF50\uFF51\uFF52\uFF53\uFF54\uFF55\uFF56\uFF57\uFF58\uFF59\uFF5A";
  
  
  public NarrowToWideConverterTest(String name) { super(name); }
  
  
  /**
   * Both strings hold 95 characters: space plus 0x21 to 0x7E, against U+3000 plus 0xFF01 to
   * 0xFF5E.
   */
  public void testFullRangeConversion()
  {
    String asciiNarrow = getAsciiNarrowString();
    String asciiWide   = getAsciiWideString();
  
    try
    {
      assertEquals( "Unexpected character conversion",
                    asciiWide,
                    NarrowToWideConverter.convertAscii2Wide(asciiNarrow) );
    }
    catch (Exception e )
    {
      fail( "Unexpected exception " + e );
    }
  }
  
  public void testNumberConvertion()
  {
    try
    {
      assertEquals( "Unexpected number conversion",
                    ASCII_WIDE_UNICODE_NUMBERS,
                    NarrowToWideConverter.convertAscii2Wide(ASCII_UNICODE_NUMBERS) );
    }
    catch (Exception e )
    {
      fail( "Unexpected exception " + e );
    }
  }
  
  public void testTextConvertion()
  {
    try
    {
      assertEquals( "Unexpected text conversion",
                    ASCII_UNICODE_WIDE_TEXT,
                    NarrowToWideConverter.convertAscii2Wide(ASCII_UNICODE_TEXT) );
    }
    catch (Exception e )
    {
      fail( "Unexpected exception " + e );
    }
  }
  
  
  /**
   * This routine dynamically generates a wide-ascii string corresponding through
   * the 'full range' of ascii characters.
   * The purposes of this is the same as that for getAsciiNarrowString() in that
   * the wide-ascii string generated here covers the same full range of ascii chars, but in a
   * double-byte oriented form.
   *
   * @return a double-byte oriented String intended to contain the full range of ascii chars.
   */
  private String getAsciiWideString()
  {
      int i;
      StringBuffer asciiWide = new StringBuffer(256);      // set a reasonable default (nb not definitive!)
      
      // firstly, create a wide space
      asciiWide.append('\u3000');
    
      // use the Unicode block of full-width Ascii to create the conversion
      
      // values 0xFF01 to 0xFF5E map to narrow 0x21 to 0x7E
      for(i=0xff01; i<0xff5f; i++)
        asciiWide.append((char)i);
      
      return asciiWide.toString();
  }
  
  private String getAsciiNarrowString()
  {
    int i;
    // set a reasonable default (nb not definitive!)
    StringBuffer asciiNarrow = new StringBuffer(128);
    
    // The bound is inclusive at 0x7E, so control characters and DEL are left out.
    for(i=0x20; i<=0x7e; i++)  // dynamically create the range of ascii characters
      asciiNarrow.append((char)i);
      
    return asciiNarrow.toString();
  }
  
}
