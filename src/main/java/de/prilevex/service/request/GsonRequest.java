/*
 * A Volley GET request whose URL is BASE_URL plus the given path, passed through
 * Environment.server. parseNetworkResponse decodes the body with the charset from the response
 * headers, or UTF-8 when none is given, and maps it onto clazz with Gson. Volley then hands a
 * successful result to the listener through deliverResponse, and parse failures go to the error
 * listener.
 */
package de.prilevex.service.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.prilevex.helper.Environment;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * GET request to the API that parses the JSON answer with Gson into the given class.
 */
public class GsonRequest<T> extends Request<T> {

  static final String BASE_URL = "https://www.prilevex.de/API";

  private final Gson gson = new Gson();
  private final Class<T> clazz;
  private final Map<String, String> headers;
  private final Response.Listener<T> listener;
  /**
   * Set in parseNetworkResponse, so it stays 0 until a response has been parsed.
   */
  private int statusCode;

  public GsonRequest(String path, Class<T> clazz, Map<String, String> headers, Response.Listener<T> listener,
      Response.ErrorListener errorListener) {
    super(Method.GET, Environment.server(BASE_URL + path), errorListener);
    this.clazz = clazz;
    this.headers = headers;
    this.listener = listener;
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    // Headers given here replace Volley's default headers entirely instead of being added to them.
    return headers != null ? headers : super.getHeaders();
  }

  @Override
  protected void deliverResponse(T response) {
    listener.onResponse(response);
  }

  @Override
  protected Response<T> parseNetworkResponse(NetworkResponse response) {
    statusCode = response.statusCode;
    try {
      String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
      return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
    } catch (UnsupportedEncodingException e) {
      return Response.error(new ParseError(e));
    } catch (JsonSyntaxException e) {
      return Response.error(new ParseError(e));
    }
  }

  public int getStatusCode() {
    return statusCode;
  }
}
