package fr.c3t.topology;

import fr.c3t.io.StreamUtil;
import fr.c3t.util.CheckArgument;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Static-only class: the site, user agent and throttle state are shared by every caller.
 */
public final class NominatimAddressResolver {

	private static Logger logger = Logger.getLogger(NominatimAddressResolver.class);
	private static final String DEFAULT_NOMINATIM_SITE = "http://nominatim.openstreetmap.org";

	public enum AnswerFormat {

		HTML("html"),
		XML("xml"),
		JSON("json");

		private String string;

		private AnswerFormat(String string) {
			this.string = string;
		}

		public String toString() {
			return string;
		}
	}

	private static String nominatimSite = DEFAULT_NOMINATIM_SITE;

	private static final String DEFAULT_USER_AGENT = "C3ttools/1.0 (support@tools.example)";
	private static String userAgent = DEFAULT_USER_AGENT;

	private static final int READ_TIMEOUT = 10_000;

	/**
	 * Heure du dernier appel, pour espacer les requêtes vers openstreetmap.org d'au moins une seconde.
	 */
	private static long lastTime;

	private NominatimAddressResolver() {
	}

	public static String getNominatimSite() {
		return nominatimSite;
	}

	/**
	 * A host without "openstreetmap.org" turns off both the one-second spacing and the User-Agent
	 * header.
	 */
	public static void setNominatimSite(String nominatimSite) {
		NominatimAddressResolver.nominatimSite = nominatimSite;
	}

	/**
	 * Retourne la liste de résultats de geocoding de cette adresse.
	 * Le paramètre peut être un nom de lieu générique (Cherbourg) ou une véritable adresse postale structurée,
	 * dans les deux cas on obtient une liste de résultats.
	 * @return la liste de résultats de geocoding de cette adresse.
	 */
	public static List<ResolvedAddress> resolve(String address) throws UnsupportedEncodingException, MalformedURLException, IOException, JDOMException, NumberFormatException {
		List<ResolvedAddress> results = new ArrayList<ResolvedAddress>();
		// XML is always requested, because the parsing below reads <place> elements and their
		// attributes.
		String answer = resolve(address, AnswerFormat.XML);
		logger.debug("nominatim answer: " + answer);
		SAXBuilder builder = new SAXBuilder();
		// la réponse vient du réseau : pas d'entités externes
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Element rootElement = builder.build(new StringReader(answer)).getRootElement();
		List<Element> places = rootElement.getChildren("place");
		if (places != null) {
			for (Element place : places) {
				// The constructor takes lon before lat. A missing or non-numeric coordinate makes
				// parseDouble throw, which aborts the whole call.
				ResolvedAddress resolvedAddress = new ResolvedAddress(
					place.getAttributeValue("display_name"),
					Double.parseDouble(place.getAttributeValue("lon")),
					Double.parseDouble(place.getAttributeValue("lat")));
				results.add(resolvedAddress);
				// The boundingbox order is bottom,top,left,right: "48.1,48.2,2.3,2.4" gives bottom
				// 48.1, top 48.2, left 2.3, right 2.4. Any other field count leaves the box unset.
				String[] boundingBox = StringUtils.split(place.getAttributeValue("boundingbox"), ",");
				if (boundingBox != null && boundingBox.length == 4) {
					resolvedAddress.setTop(Double.parseDouble(boundingBox[1]));
					resolvedAddress.setBottom(Double.parseDouble(boundingBox[0]));
					resolvedAddress.setLeft(Double.parseDouble(boundingBox[2]));
					resolvedAddress.setRight(Double.parseDouble(boundingBox[3]));
				}
				// getChildText returns null for an absent element, so any of these fields may be
				// null.
				resolvedAddress.setHouseNumber(place.getChildText("house_number"));
				resolvedAddress.setRoad(place.getChildText("road"));
				resolvedAddress.setSuburb(place.getChildText("suburb"));
				resolvedAddress.setCityDistrict(place.getChildText("city_district"));
				resolvedAddress.setCity(place.getChildText("city"));
				resolvedAddress.setAdministrative(place.getChildText("administrative"));
				resolvedAddress.setCounty(place.getChildText("county"));
				resolvedAddress.setState(place.getChildText("state"));
				resolvedAddress.setPostcode(place.getChildText("postcode"));
				resolvedAddress.setCountry(place.getChildText("country"));
			}
		}
		return results;
	}

	/**
	 * Retourne le résultat du geocoding de cette adresse, dans le format demandé.
	 * Le paramètre peut être un nom de lieu générique (Cherbourg) ou une véritable adresse postale structurée.
	 * @return le résultat du geocoding de cette adresse.
	 */
	public static String resolve(String address, AnswerFormat answerFormat) throws UnsupportedEncodingException, MalformedURLException, IOException {
		CheckArgument.nonNull(address, "address");
		CheckArgument.nonNull(answerFormat, "answerFormat");
		String result = null;
		// Only address is URL-encoded; the format is the enum's lowercase string.
		URL nominatimRequestUrl = new URL(nominatimSite + "/search?"
				+ "q=" + URLEncoder.encode(address, "UTF-8")
				+ "&format="
				+ answerFormat
				+ "&polygon=0"
				+ "&addressdetails=1");
		// le user-agent + le sleep de 1s entre les appels ne sont faits qu'avec le site openstreetmap.org
		boolean openStreetMap = nominatimRequestUrl.getHost().contains("openstreetmap.org");
		if (openStreetMap) {
			// synchronisation entre les éventuels thread pour espacer les appels au serveur
			synchronized (NominatimAddressResolver.class) {
				long currentTime = System.currentTimeMillis();
				long delay = currentTime - lastTime;
				if (delay < 1_000) {
					logger.debug("resolve() is waiting " + (1_000 - delay) + " ms...");
					try {
						// sleep juste le peu de temps manquant
						Thread.sleep(1_000 - delay);
					} catch (InterruptedException ignore) {
					}
				}
				// The time is taken after the sleep, so spacing counts from when this request was
				// let through.
				lastTime = System.currentTimeMillis();
			}
		}
		URLConnection connection = nominatimRequestUrl.openConnection();
		BufferedReader reader = null;
		if (openStreetMap) {
			connection.setRequestProperty("User-Agent", userAgent);
		}
		connection.setReadTimeout(READ_TIMEOUT);
		try {
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line gets '\n' appended, so the result ends with a newline; an empty body
				// leaves result null.
				result = (result == null) ? line : result + line;
				result += '\n';
			}
		} finally {
			StreamUtil.close(reader);
		}
		return result;
	}
}
