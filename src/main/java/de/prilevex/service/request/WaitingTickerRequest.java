/*
 * Requests the waiting-ticker data for an id through the "getWaitingTicker" procedure, with
 * ModalityResult as the result class.
 */
package de.prilevex.service.request;

import com.android.volley.Response;

import de.prilevex.service.model.ModalityResult;

public class WaitingTickerRequest extends BaseRequest<ModalityResult> {


  public WaitingTickerRequest(long id, Response.Listener listener, Response.ErrorListener errorListener) {
    super(ModalityResult.class, "getWaitingTicker", id, listener, errorListener);
  }
}
