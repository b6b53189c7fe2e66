/*
 * Requests the opening hours for an id through the "getOpeningHours" procedure, with WeekdayResult
 * as the result class.
 */
package de.prilevex.service.request;

import com.android.volley.Response;

import de.prilevex.service.model.WeekdayResult;

public class OpeningBaseRequest extends BaseRequest<WeekdayResult>{
  public OpeningBaseRequest(long id, Response.Listener listener, Response.ErrorListener errorListener) {
    super(WeekdayResult.class, "getOpeningHours", id, listener, errorListener);
  }
}
