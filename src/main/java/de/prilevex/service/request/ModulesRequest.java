/*
 * Requests the module availability for an id through the "getModules" procedure, with Modules as
 * the result class.
 */
package de.prilevex.service.request;

import com.android.volley.Response;

import de.prilevex.service.model.Modules;

public class ModulesRequest extends BaseRequest<Modules> {

  public ModulesRequest(long id, Response.Listener listener, Response.ErrorListener errorListener) {
    super(Modules.class, "getModules", id, listener, errorListener);
  }
}
