/*
 * Sends one HTTP request on an AsyncTask background thread and reports the parsed JSON reply to a
 * ResponseCallback. send builds a GET, POST or PUT request from name/value pairs and passes it,
 * with the callback, to execute. doInBackground hands both to performRequest, which runs the
 * request, parses the body as JSON, and calls the callback on that background thread with the
 * object and a success flag.
 */
package us.melsavel.network;

import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequestTask extends AsyncTask<Object, Void, Boolean> {

	private static Boolean performRequest(Object... arguments) {
		Boolean result = false;

		// arguments[0] must be the request and arguments[1] the callback; with fewer than two, no
		// callback is made and false is returned.
		if (2 <= arguments.length) {

			HttpClient client = new DefaultHttpClient();

			JSONObject response = null;

			try {

				HttpResponse httpResponse =
					client.execute((HttpRequestBase) arguments[0]);

				int statusCode = httpResponse.getStatusLine().getStatusCode();

				String jsonString = EntityUtils.toString(httpResponse.getEntity());

				// A body that is not JSON throws here, leaving response null and result false, so
				// the callback gets (null, false).
				response = new JSONObject(jsonString);

				String responseText = null;

				switch (statusCode) {
					case HttpStatus.SC_BAD_REQUEST:
						// For a 400 reply, the body must hold an errors object with a title
						// string, or a JSONException skips straight to the failure report.
						responseText = response.getJSONObject("errors").getString("title");
						break;
					case HttpStatus.SC_UNAUTHORIZED:
						responseText = "Unautorized";
						break;
					case HttpStatus.SC_FORBIDDEN:
						responseText = "Forbidden";
						break;
					case HttpStatus.SC_NOT_FOUND:
						responseText = "RecordnotFound";
						break;
				}

				// getString throws when the reply lacks a "message" string, so even a 200 reply
				// without it is reported as failure.
				response.getString("message");
				// Only status 200 counts as success; a 201 reply, for example, gives false.
				result = statusCode == HttpStatus.SC_OK;

			} catch (JSONException e) {
				// failures are reported through the callback below
			} catch (Exception e) {
				// failures are reported through the callback below
			}

			((ResponseCallback) arguments[1]).onResponse(response, result);

		} else {

			result = false;
		}

		return result;
	}

	public final void send(
		String url,
		List<NameValuePair> valuePairArray,
		HttpMethod method,
		ResponseCallback callback) throws UnsupportedEncodingException {
		
		HttpRequestBase httpRequest = null;
		
		// POST and PUT send the pairs as a UTF-8 form body, while GET and any other value append
		// them to the URL.
		switch (method) {
			case POST:
				httpRequest = new HttpPost(url);
				((HttpPost) httpRequest).setEntity(
					new UrlEncodedFormEntity(valuePairArray,
					HTTP.UTF_8));
				break;
			case PUT:
				httpRequest = new HttpPut(url);
				((HttpPut) httpRequest).setEntity(
					new UrlEncodedFormEntity(valuePairArray,
					HTTP.UTF_8));
				break;
			case GET:
			default:
				StringBuffer urlWithParams = new StringBuffer(url);
				
				boolean isFirstParam = true;
				for (NameValuePair requestParameter : valuePairArray) {
					// For example, pairs a=1 and b="x y" give url?a=1&b=x+y, because URLEncoder
					// encodes a space as a plus sign.
					urlWithParams.append(isFirstParam ? "?" : "&");
					isFirstParam = false;
					urlWithParams.append(URLEncoder.encode(
						String.valueOf(requestParameter.getName()), HTTP.UTF_8));
					urlWithParams.append("=");
					urlWithParams.append(URLEncoder.encode(
						String.valueOf(requestParameter.getValue()), HTTP.UTF_8));
				}
				
				httpRequest = new HttpGet(urlWithParams.toString());
				break;
		}
		
		// An AsyncTask executes only once, so a second send on the same task throws
		// IllegalStateException.
		execute(httpRequest, callback);
	}

	@Override
	protected Boolean doInBackground(Object... arguments) {
		return performRequest(arguments);
	}
}
