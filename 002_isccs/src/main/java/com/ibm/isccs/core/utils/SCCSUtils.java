package com.ibm.isccs.core.utils;

import com.yantra.yfc.dom.YFCElement;
import com.yantra.yfc.util.YFCDate;
import com.yantra.yfc.util.YFCDateUtils;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SCCSUtils {

	/**
	 * Sort the child nodes of an Element node based on the value of one or more
	 * attributes in ascending/descending order.
	 * 
	 * @param element
	 *            The element node whose child nodes need to be sorted on the
	 *            basis of values in the attributes
	 * @param attrNames
	 *            The attribute names, ordered from the most significant to the
	 *            least.
	 * @param ascending
	 *            <code>true</code> if children need to be sorted in ascending
	 *            order; <code>false</code> otherwise.
	 * @param numeric
	 *            If <code>true</code>, attributes values are converted to
	 *            Double before comparison.
	 */
	public static void sortChildren(Element element, String[] attrNames,
			boolean ascending, boolean numeric) {
		ArrayList<Element> children = new ArrayList<Element>();
		// getChildren never returns null. A null or childless element gives an empty list, and the
		// method then changes nothing.
		Iterator<Element> itr = SCCSUtils.getChildren( element); 
		while (itr.hasNext()) {
			children.add( itr.next());
		}
		// Collections.sort is stable, so children that compare equal keep their document order.
		Collections.sort(children, new XMLNodeComparer(ascending, attrNames,
				numeric));

		// Removing and readding children
		for (int i = 0; i < children.size(); i++) {
			element.removeChild(children.get(i));
		}

		for (int i = 0; i < children.size(); i++) {
			element.appendChild(children.get(i));
		}
	}

	/**
	 * Returns an iterator over the child nodes of the given element that are
	 * themselves elements.
	 */
	public static Iterator<Element> getChildren(Element ele) {
		ArrayList<Element> list = new ArrayList<Element>();
		if (ele != null && ele.hasChildNodes() == true) {
			NodeList childList = ele.getChildNodes();
			for (int i = 0; i < childList.getLength(); i++) {
				if (childList.item(i) instanceof Element) {
					list.add((Element) childList.item(i));
				}
			}
		}

		return list.iterator();
	}
	
	 /**
     * Sort the child nodes of an Element node based on the date attribute 
     * in ascending/descending order.
     * @param element The element node whose child nodes need to be sorted
     * on the basis of values in the attributes
     * @param attrName the date attribute name
     * @param ascending <code>true</code> if children need to be sorted 
     * in ascending order; <code>false</code> otherwise.
     * @param date if <code>false</code>, no comparison is made and the order is kept
     */
    public static void sortChildrenOnDateAttr(Element element, String attrName,
            boolean ascending, boolean date) {
        ArrayList<Element> children = new ArrayList<Element>();
        Iterator<Element> itr = SCCSUtils.getChildren( element); 
        while (itr.hasNext()) {
            children.add( itr.next());
        }
        // When date is false the comparator always returns 0, and the stable sort leaves the order
        // unchanged.
        Collections.sort(children, new XMLNodeComparerForDate(
                ascending, attrName, date));

        // Removing and readding children
        for (int i = 0; i < children.size(); i++) {
            element.removeChild(children.get(i));
        }

        for (int i = 0; i < children.size(); i++) {
            element.appendChild(children.get(i));
        }
    }

	/**
	 * Attributes are compared in array order, and the first one that differs decides the result.
	 * An empty array makes all children equal.
	 */
	static class XMLNodeComparer implements Comparator {
		boolean ascendingSort = true;

		String attributes[] = null;

		boolean numeric = false;

		XMLNodeComparer(boolean direction, String[] attributes, boolean numeric) {
			ascendingSort = direction;
			this.attributes = attributes;
			this.numeric = numeric;
		}

		XMLNodeComparer(boolean direction, String[] attributes) {
			this(direction, attributes, false);
		}

		public int compare(Object o1, Object o2) {
			Element ele1 = (Element) o1;
			Element ele2 = (Element) o2;
			for (int i = 0; i < attributes.length; i++) {
				Comparable attr1;
				Comparable attr2;

				if (numeric) {
					// A missing or blank value counts as 0.0. A non-numeric value throws
					// NumberFormatException out of the sort.
					attr1 = new Double(getDoubleAttribute(ele1, attributes[i]));
					attr2 = new Double(getDoubleAttribute(ele2, attributes[i]));
				} else {
					// DOM getAttribute returns "" for an absent attribute. Missing values
					// therefore sort before any non-empty string when ascending.
					attr1 = ele1.getAttribute(attributes[i]);
					attr2 = ele2.getAttribute(attributes[i]);
				}

				// The multiplier flips every result, including null placement. For example, "a" vs
				// "b" gives a negative value ascending and a positive one descending.
				int val = (ascendingSort ? 1 : -1)
						* (attr1 == null ? (attr2 == null ? 0 : 1)
								: (attr2 == null ? -1 : attr1.compareTo(attr2)));
				if (val != 0) {
					return val;
				}
			}
			return 0;
		}

		public boolean equals(Object obj) {
			return super.equals(obj);
		}
	}
	
	 /** Comparator for comparing date  */
    static class XMLNodeComparerForDate implements Comparator {
        boolean ascendingSort = true;

        String attribute = null;

        boolean date = false;

        XMLNodeComparerForDate(boolean direction, String attrName, boolean date) {
            ascendingSort = direction;
            this.attribute = attrName;
            this.date = date;
        }

        XMLNodeComparerForDate(boolean direction, String attrName) {
            this(direction, attrName, false);
        }

        public int compare(Object o1, Object o2) {
            Element ele1 = (Element) o1;
            Element ele2 = (Element) o2;

            int val = 0;
            if (date) {
                
                YFCDate date1 = YFCDate.getYFCDate(ele1.getAttribute(attribute));
                YFCDate date2 = YFCDate.getYFCDate(ele2.getAttribute(attribute));
                // Dates that are neither greater nor less leave val at 0, so those elements keep
                // their relative order.
                if (YFCDateUtils.GT(date1,date2,true)) {
                    if(ascendingSort) {
                        val = 1;
                    }else {
                        val = -1;
                    }
                } else if(YFCDateUtils.LT(date1,date2,true)) {
                        if(ascendingSort) {
                            val = -1;
                        }else {
                            val = 1;
                        }
                }
                if (val != 0) {
                    return val;
                }
            }
            return 0;
        }

        public boolean equals(Object obj) {
            return super.equals(obj);
        }
    }

	/**
	 * Gets double attribute from an element instance.
	 * 
	 * @param ele
	 *            XML element instance
	 * @param attrName
	 *            Attribute name
	 * 
	 * @return double value of the attribute
	 */

	public static double getDoubleAttribute(Element ele, String attrName) {
		String val = getAttribute(ele, attrName);
		// This also returns 0.0 for whitespace-only values; "  " is treated as void.
		return isVoid(val) ? 0.0 : Double.parseDouble(val);
	}

	/**
	 * Gets string attribute from an element instance.
	 * 
	 * @param ele
	 *            XML element instance
	 * @param attrName
	 *            Attribute name
	 * 
	 * @return String value of the attribute
	 */

	public static String getAttribute(Element ele, String attrName) {
		// A null element yields null instead of throwing.
		return ele == null ? null : ele.getAttribute(attrName);
	}

	/**
	 * Checks for void string values.
	 * 
	 * @param inStr
	 *            Input string
	 * 
	 * @return true if string is void
	 */

	public static boolean isVoid(String inStr) {
		// Whitespace-only strings count as void, so "   " returns true.
		return inStr == null ? true : (inStr.trim().length() == 0);
	}
	
	 /**
     * Performs no conversion; always returns null.
     * @param elem ignored
     * @return null
     */
    public static Element getElementFor(YFCElement elem) {
        return null;
    }
    
    /**
     * Returns the input element unchanged; the expression and flag are ignored.
     * @param element  input DOM element
     * @param expression ignored
     * @param createIfNotExists ignored
     *
     * @return the input element
     */
    public static Element getElement(Element element, String expression,
            boolean createIfNotExists) {

        return element;
    }

    /**
     * Gets XML string by serializing an Element instance.
     *
     * @param ele XML element
     * @return XML string of the element
     */
    public static String getString(Element ele) {
        // A null element gives null, not an empty string.
        if(ele == null) {
            return null;
        }

        StringWriter stringWriter = new StringWriter();
        // The writer is left open because its contents are read after writing.
        writeXml(ele, stringWriter, false);
        String retVal =  stringWriter.toString();
        try {
            // StringWriter.close has no effect. The catch only covers the declared IOException.
            stringWriter.close();
        }catch(Exception exp) {
            //ignore
        }
        return retVal;
    }
    
    
    /**
     * Removes the excess information, which is not required by client, 
     * from the error XML. 
     * 
     * @param e the error element, modified in place
     * @return the same element
     */
    public static Element removeExcessInformationFromError(final Element e) {
       
       //remove "attrs" children not naming an error code, description or unique id, and clean up "Errors"
       NodeList elemList1 = e.getChildNodes();

       // getChildNodes returns a live list. Each removal shifts the later nodes down one index, so
       // the index is stepped back to re-check the same position.
       for(int i=0; i<elemList1.getLength(); i++) {
           Node n1 = elemList1.item(i);
           if(n1 instanceof Element) {
               Element childElem = (Element)n1;
               if("attrs".equals(childElem.getNodeName())) {
                   NamedNodeMap map = childElem.getAttributes();
                   if(map!=null) {
                       // An "attrs" child without an "n" attribute is kept.
                       Node attribute = map.getNamedItem("n");
                       if(attribute!=null) {
                           String name = attribute.getNodeValue();
                           if(!"ErrorCode".equals(name) && !"ErrorDescription".equals(name) && !"ErrorUniqueExceptionId".equals(name)){
                               e.removeChild(childElem);
                               i--;//when we remove we need to decrease the count
                           }
                           
                       }
                   }
               }else if("Errors".equals(childElem.getNodeName())) {
                   //we need to look at all children as well
                   NodeList list = childElem.getChildNodes();
                   for(int j=0; j<list.getLength(); j++) {
                       Node n2 = list.item(j);
                       if(n2 instanceof Element) {
                           Element errorElem = (Element)n2;
                           // The Stack attribute is stripped from every direct child element of
                           // "Errors", not only from elements named "Error".
                           if(errorElem.hasAttribute("Stack")) {
                               errorElem.removeAttribute("Stack");
                           }
                           
                           //Stack and nested Error children are removed, as are others not naming an error code, description or unique id
                           NodeList oErrorElems = errorElem.getChildNodes();
                           for(int x=0; x<oErrorElems.getLength(); x++){
                               Node n = oErrorElems.item(x);
                               if(n instanceof Element){
                                   if("Stack".equals(n.getNodeName()) ||
                                         "Error".equals(n.getNodeName())){
                                      errorElem.removeChild(n);
                                      x--;
                                   }else {
                                      NamedNodeMap map = n.getAttributes();
                                      if(map!=null) {
                                          // At this level the name is read from "Name", not "n".
                                          // Children without it are kept.
                                          Node attribute = map.getNamedItem("Name");
                                          if(attribute!=null) {
                                              String name = attribute.getNodeValue();
                                              if(!"ErrorCode".equals(name) && !"ErrorDescription".equals(name) && !"ErrorUniqueExceptionId".equals(name)){
                                                  errorElem.removeChild(n);
                                                  x--;
                                              }
                                              
                                          }
                                      }
                                   }
                               }
                               
                           }
                       }
                       
                       
                   }
                   
               }
           }
       }
       
       return e;
        
    }
    
    /**
     * Writes a DOM element and all of its subelements in XML to a stream.
     * 
     * @param ele
     *            Element to be written.
     * @param w
     *            The target Writer to be used.
     * @param closeWriter
     *            <code>true</code> to close the writer afterwards.
     */

    public static void writeXml(Element ele, Writer w, boolean closeWriter) {
        try {
            // A null element or writer writes nothing. A non-null writer is still closed when
            // closeWriter is true.
            if (ele != null && w != null) {

                OutputFormat formatter = new OutputFormat();
                formatter.setEncoding("UTF-8");
                // Indenting adds whitespace, so the output text is not identical to the element's
                // original formatting.
                formatter.setIndenting(true);

                XMLSerializer ser = new XMLSerializer(w, formatter);
                ser.serialize(ele);
                w.flush();
            }

            if (w != null && closeWriter) {
                w.close();
            }

        } catch (Exception e) {
            // Any failure is rethrown unchecked. The writer is not closed on this path even when
            // closeWriter is true.
            throw new RuntimeException("Error writing xml to stream: ", e);
        }
    }

}
