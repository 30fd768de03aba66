/* Stand-in for the backend server that the mashups' APIs call. For a call of mashup M with API A
 * it answers the XML file M.xml, else A.xml, from the folder named by the system property
 * backend.answers.dir; with no such file (or no folder) it answers the API input itself. An
 * answer whose root is <Errors> is thrown as an XMLExceptionWrapper, as a failing API would. */
package com.yantra.yfc.ui.backend.util;

import com.sterlingcommerce.baseutil.SCXmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Element;

public class APIManager {
	public static final String ANSWERS_DIR_PROPERTY = "backend.answers.dir";

	/** The error an API call ended with; its message is the error XML. */
	public static class XMLExceptionWrapper extends RuntimeException {
		private static final long serialVersionUID = 1L;
		private final Element errors;

		public XMLExceptionWrapper(Element errors) {
			super(SCXmlUtil.getString(errors));
			this.errors = errors;
		}

		public Element getXML() {
			return errors;
		}
	}

	public static Element invoke(String mashupId, String apiName, Element input) {
		File answer = findAnswer(mashupId, apiName);
		if (answer == null)
			return input;
		Element out;
		try (InputStream in = new FileInputStream(answer)) {
			out = SCXmlUtil.createFromStream(in).getDocumentElement();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read backend answer " + answer, e);
		}
		if ("Errors".equals(out.getNodeName()))
			throw new XMLExceptionWrapper(out);
		return out;
	}

	private static File findAnswer(String mashupId, String apiName) {
		String dir = System.getProperty(ANSWERS_DIR_PROPERTY);
		if (dir == null || dir.isEmpty())
			return null;
		for (String name : new String[] { mashupId, apiName }) {
			File f = new File(dir, name + ".xml");
			if (name != null && !name.isEmpty() && f.isFile())
				return f;
		}
		return null;
	}
}
