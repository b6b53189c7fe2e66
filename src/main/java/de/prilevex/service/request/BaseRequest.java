/*
 * Common base for the service requests. Each subclass supplies a result class and a procedure
 * name. This class builds the request path from them and the id, and passes along one shared
 * header map that asks for JSON.
 */
package de.prilevex.service.request;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

abstract class BaseRequest<T> extends GsonRequest<T> {
  private static Map<String, String> headers = new HashMap<String, String>();

  static {
    headers.put("Accept", "application/json");
  }

  public BaseRequest(Class clazz, String remoteProcedureCall, long id, Response.Listener listener, Response.ErrorListener errorListener) {
    // Example: procedure "getModules" with id 7 gives the path "/getModules/7".
    super(String.format("/%s/%d", remoteProcedureCall, id), clazz, headers, listener, errorListener);
  }

  @Override
  public int getStatusCode() {
    return super.getStatusCode();
  }
}
