/*
 * Parses an XML stream into a list of AttachArea objects by feeding a SAX reader into an
 * AttachAreaSAXXHandler and returning the list that handler collects.
 */
package brireria.max.homeCloud.sdk1_0;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class AttachAreaSAXXMLParser {
	public static ArrayList<AttachArea> parse(InputStream is) {
		ArrayList<AttachArea> accessCodes =  new ArrayList<AttachArea>();
		
		try {
			XMLReader xr = XMLReaderFactory.createXMLReader();
			try {
				// Stops external entities from being loaded; a reader that rejects either feature
				// still goes on to parse.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
				// parser does not support switching these features
			}
  			AttachAreaSAXXHandler saxHandler = new AttachAreaSAXXHandler();
  			xr.setContentHandler(saxHandler);
  			xr.parse(new InputSource(is) );
  			// Set only once parsing succeeds, so any exception leaves the empty list above as the
  			// result, never null.
  			accessCodes = (ArrayList<AttachArea>) saxHandler.getAttachAreas();	  			
  		} catch (Exception e) {
  			Log.d("REST", "SAXXMLParser: parse() failed" + e.toString());
  			e.printStackTrace();
  		}
  		return accessCodes; 
	}
}
