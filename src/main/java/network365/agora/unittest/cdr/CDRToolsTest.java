/*
 * Checks that CDRTools.stringToTBCDString swaps each pair of digits and pads an odd-length input
 * with F.
 */
package network365.agora.unittest.cdr;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.utils.CDRTools;

public class CDRToolsTest extends TestCase {

	public CDRToolsTest(String name) {
		super(name);
	}


	public static void main(String[] args) {
		TestRunner.run(new TestSuite(CDRToolsTest.class));
	}

	//First Test Validating the Comparision .
	public void testEven() {
		String date = "20020116200756";
		String newDate = CDRTools.stringToTBCDString(date);
		// Each pair is swapped: "20" becomes "02", "02" becomes "20", and so on.
		if(!newDate.equals("02201061027065")) fail("Comparision failed.");

	}

	public void testOdd() {
		String date = "2002011620075";
		String newDate = CDRTools.stringToTBCDString(date);
		// The unpaired final 5 comes out as "F5".
		if(!newDate.equals("022010610270F5")) fail("Comparision failed.");
	}
}
