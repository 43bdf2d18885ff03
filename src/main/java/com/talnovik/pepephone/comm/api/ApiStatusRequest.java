/*
 * Fetches the app's configuration XML with a Volley GET and parses it into an ApiStatusResult.
 * Creating the request logs an analytics event for the URL. Volley then parses the response with
 * parseNetworkResponse and passes the result to deliverResponse, which forwards it to the
 * listener. Malformed XML becomes a VolleyError for the error listener instead.
 */
package com.talnovik.pepephone.comm.api;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnovik.pepephone.analytics.GoogleAnalyticsManager;
import com.talnovik.pepephone.comm.api.dto.Api;
import com.talnovik.pepephone.comm.api.dto.ApiStatusResult;
import com.talnovik.pepephone.comm.api.dto.MensajeNoticia;
import com.talnovik.pepephone.utils.CLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ApiStatusRequest extends Request<ApiStatusResult> {
	public static String API_STATUS_URL = "https://servicios.mobile-operator.example/ppm_appmobile/config";

	private Response.Listener<ApiStatusResult> listener;

	public ApiStatusRequest(Response.Listener<ApiStatusResult> listener, Response.ErrorListener errorListener,
			Context context) {
		super(Method.GET, API_STATUS_URL, errorListener);
		this.listener = listener;
		GoogleAnalyticsManager.trackApiActionEvent(context, API_STATUS_URL);
	}

	@Override
	protected Response<ApiStatusResult> parseNetworkResponse(NetworkResponse response) {
		Response<ApiStatusResult> result = null;
		// Decodes the body with the platform default charset and ignores any charset in the
		// response headers.
		String xml = new String(response.data);
		CLog.w(this.getClass().getSimpleName() + ".parseNetworkResponse(): response code: "
				+ response.statusCode);
		CLog.w(this.getClass().getSimpleName() + ".parseNetworkResponse(): response body: " + xml);
		try {

			// With a null cache entry, Volley does not cache this response.
			result = Response.success(parseApiStatusResponse(xml), null);

		} catch (DocumentException e) {
			e.printStackTrace();
			VolleyError error = new VolleyError(response);
			result = Response.error(error);
		}
		return result;
	}

	private ApiStatusResult parseApiStatusResponse(String xml) throws DocumentException {
		ApiStatusResult result = new ApiStatusResult();
		InputStream xmlInputStream = new ByteArrayInputStream(xml.getBytes());
		SAXReader saxReader = new SAXReader();
		// Never resolve external entities from the response
		saxReader.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				// Each external entity reads as empty input, so a DOCTYPE reference never causes a
				// fetch.
				return new InputSource(new StringReader(""));
			}
		});
		Document document = saxReader.read(xmlInputStream);

		// The root element must be app; otherwise app is null and the next line throws
		// NullPointerException.
		Element app = (Element) document.selectSingleNode("/app");

		// The text is trimmed before parsing, so " 30 " gives 30. A missing element gives null,
		// and parseInt then throws NumberFormatException.
		result.setWidgetInterval(Integer.parseInt(app.elementTextTrim("widget_interval")));
		result.setEstado(app.elementTextTrim("estado"));
		result.setMensajeCierre(app.elementTextTrim("mensaje_cierre"));

		// mensaje_noticia is optional; when it is absent, the result has no news message.
		Node noticia = app.selectSingleNode("mensaje_noticia");
		if (noticia != null) {
			MensajeNoticia msgNoticia = new MensajeNoticia();
			msgNoticia.setTexto(((Element) noticia).elementTextTrim("texto"));
			msgNoticia.setHash(((Element) noticia).elementTextTrim("hash"));
			result.setMensajeNoticia(msgNoticia);
		}

		// One Api is appended per api element, in document order; missing child elements leave
		// those fields null.
		List<Element> apis = app.selectNodes("apis/api");
		for (Element apiElement : apis) {
			Api api = new Api();
			api.setId(apiElement.elementTextTrim("id"));
			api.setUrl(apiElement.elementTextTrim("url"));
			api.setEstado(apiElement.elementTextTrim("estado"));
			result.getApis().add(api);
		}

		return result;
	}

	@Override
	protected void deliverResponse(ApiStatusResult response) {
		listener.onResponse(response);
	}

}
