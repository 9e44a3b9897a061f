// Stand-in for ksoap2's SoapSerializationEnvelope: writes the request body and reads the reply.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope {
	public Object bodyOut;
	public Object bodyIn;
	public boolean dotNet;

	/**
	 * The version argument is ignored and dotNet is never read, whereas real ksoap2 uses both when
	 * it writes the envelope.
	 */
	public SoapSerializationEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject request) {
		bodyOut = request;
	}

	/** The first property of the reply: its text, an empty SoapObject "anyType" when the element is empty, or null when there is none. */
	public Object getResponse() {
		SoapObject body = (SoapObject) bodyIn;
		// With several properties this still gives only the first, where ksoap2 returns a Vector
		// of them all, and text comes back as a plain String rather than a SoapPrimitive.
		return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
	}

	public String write() {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:soap=\"").append(SoapEnvelope.ENV).append("\"><soap:Body>")
				.append('<').append(request.getName()).append(" xmlns=\"").append(request.getNamespace()).append("\">");
		for (int i = 0; i < request.getPropertyCount(); i++) {
			String key = request.getPropertyName(i);
			sb.append('<').append(key).append('>').append(escape(String.valueOf(request.getProperty(i))))
					.append("</").append(key).append('>');
		}
		return sb.append("</").append(request.getName()).append("></soap:Body></soap:Envelope>").toString();
	}

	public void parse(InputStream in) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(in);
			Element body = (Element) doc.getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0);
			Element response = firstElement(body);
			SoapObject result = new SoapObject(response.getNamespaceURI(), response.getLocalName());
			for (Element e = firstElement(response); e != null; e = nextElement(e)) {
				String text = e.getTextContent();
				result.addProperty(e.getLocalName(), text.isEmpty() ? new SoapObject(null, "anyType") : text);
			}
			bodyIn = result;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("bad SOAP reply", e);
		}
	}

	private static Element firstElement(Node parent) {
		Node n = parent.getFirstChild();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
			n = n.getNextSibling();
		return (Element) n;
	}

	private static Element nextElement(Node node) {
		Node n = node.getNextSibling();
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
			n = n.getNextSibling();
		return (Element) n;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
