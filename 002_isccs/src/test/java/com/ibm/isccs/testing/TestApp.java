package com.ibm.isccs.testing;

import com.yantra.yfc.ui.backend.util.APIManager;

import java.io.IOException;
import java.io.StringReader;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * One app's web root in embedded Jetty on a free localhost port, with a fresh folder of backend
 * answers and an HTTP client that keeps the session cookie.
 */
public class TestApp {
	public final Path answers;
	private final Server server;
	private final String base;
	private final WebAppContext webApp;
	private HttpClient client;

	private TestApp(Server server, WebAppContext webApp, String base, Path answers) {
		this.server = server;
		this.webApp = webApp;
		this.base = base;
		this.answers = answers;
		newSession();
	}

	public static TestApp start(String webRoot, String contextPath) throws Exception {
		return start(webRoot, contextPath, Collections.<String, String>emptyMap());
	}

	/** Starts the app with some context parameters set to other values than its web.xml's. */
	public static TestApp start(String webRoot, String contextPath, Map<String, String> contextParams) throws Exception {
		Path answers = Files.createTempDirectory("backend-answers");
		System.setProperty(APIManager.ANSWERS_DIR_PROPERTY, answers.toString());
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		server.addConnector(connector);
		WebAppContext webApp = new WebAppContext(webRoot, contextPath);
		webApp.setParentLoaderPriority(true);
		webApp.setThrowUnavailableOnStartupException(true);
		if (!contextParams.isEmpty()) {
			StringBuilder override = new StringBuilder("<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\">");
			for (Map.Entry<String, String> p : contextParams.entrySet())
				override.append("<context-param><param-name>" + p.getKey() + "</param-name><param-value>" + p.getValue()
						+ "</param-value></context-param>");
			Path file = Files.createTempFile("override-web", ".xml");
			Files.write(file, (override + "</web-app>").getBytes(StandardCharsets.UTF_8));
			webApp.addOverrideDescriptor(file.toString());
		}
		// JSP support, as the servlet container of the app server gives it.
		webApp.setAttribute("org.eclipse.jetty.containerInitializers",
				Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
		webApp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
		webApp.addBean(new ServletContainerInitializersStarter(webApp), true);
		server.setHandler(webApp);
		server.start();
		return new TestApp(server, webApp, "http://localhost:" + connector.getLocalPort() + contextPath, answers);
	}

	public ServletContext servletContext() {
		return webApp.getServletContext();
	}

	public void stop() throws Exception {
		server.stop();
	}

	/** Forgets the session cookie, as a new browser would. */
	public void newSession() {
		client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	/** The backend stand-in answers this XML for the mashup id or API name given. */
	public void answer(String mashupIdOrApi, String xml) throws IOException {
		System.setProperty(APIManager.ANSWERS_DIR_PROPERTY, answers.toString());
		Files.write(answers.resolve(mashupIdOrApi + ".xml"), xml.getBytes(StandardCharsets.UTF_8));
	}

	/** The backend answers the document types of sales (0001) and return (0003) orders. */
	public void answerDocumentTypes() throws IOException {
		answer("mashup_getDocTypeDeterminationList", "<DocTypeDeterList><DocTypeDeter DocumentTypeName=\"SALES_ORDER\" DocumentType=\"0001\"/>"
				+ "<DocTypeDeter DocumentTypeName=\"RETURN_ORDER\" DocumentType=\"0003\"/></DocTypeDeterList>");
	}

	public void clearAnswers() throws IOException {
		try (java.util.stream.Stream<Path> files = Files.list(answers)) {
			for (Path f : (Iterable<Path>) files::iterator)
				Files.delete(f);
		}
	}

	public HttpResponse<String> post(String path, String body) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(base + path))
				.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
	}

	public HttpResponse<String> postForm(String path, String form) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(base + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
	}

	public HttpResponse<String> get(String path) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(base + path)).GET().build(),
				HttpResponse.BodyHandlers.ofString());
	}

	/**
	 * Signs in through the sign-in stand-in as the user whose record (a User element, with its
	 * Resource permissions) the backend answers; form holds the login form's other fields.
	 */
	public HttpResponse<String> signIn(String userXml, String form) throws Exception {
		answer("getUserHierarchy", userXml);
		return postForm("/signin", "UserId=user" + (form.isEmpty() ? "" : "&" + form));
	}

	/** Runs a mashup by id and answers its output XML; fails unless the status is 200. */
	public String mashup(String mashupId, String input) throws Exception {
		HttpResponse<String> r = post("/mashup/" + mashupId, input);
		if (r.statusCode() != 200)
			throw new AssertionError("Mashup " + mashupId + " answered " + r.statusCode() + ": " + r.body());
		return r.body();
	}

	/** Runs a mashup by id and answers the root element of its output XML; fails unless the status is 200. */
	public Element mashupElement(String mashupId, String input) throws Exception {
		return parse(mashup(mashupId, input)).getDocumentElement();
	}

	/**
	 * The string value of the XPath expression (an attribute, an element's text, count(), concat() ...)
	 * evaluated on the document of the XML given: its paths start with / or //.
	 */
	public static String xpath(String xml, String expression) {
		return xpath(parse(xml), expression);
	}

	/** The string value of the XPath expression evaluated from the node given, e.g. "@Status" on an element. */
	public static String xpath(Node context, String expression) {
		return (String) evaluate(context, expression, XPathConstants.STRING);
	}

	/** The values of the attribute on the elements the XPath selects from the node, comma-separated. */
	public static String attributeValues(Node context, String expression, String attribute) {
		NodeList nodes = (NodeList) evaluate(context, expression, XPathConstants.NODESET);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < nodes.getLength(); i++)
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
				s.append(s.length() > 0 ? "," : "").append(((Element) nodes.item(i)).getAttribute(attribute));
		return s.toString();
	}

	private static Object evaluate(Node context, String expression, QName type) {
		try {
			return XPathFactory.newInstance().newXPath().evaluate(expression, context, type);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException("Bad XPath " + expression, e);
		}
	}

	private static Document parse(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new IllegalArgumentException("Not XML: " + xml, e);
		}
	}
}
