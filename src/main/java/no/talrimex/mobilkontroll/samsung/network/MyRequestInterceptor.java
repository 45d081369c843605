/*
 * Request interceptor that adds a fixed User-Agent header and a text/xml Content-Type header to
 * each request of the main web service.
 */
package no.talrimex.mobilkontroll.samsung.network;

import no.talrimex.mobilkontroll.samsung.global.Constants;

import retrofit.RequestInterceptor;

public class MyRequestInterceptor implements RequestInterceptor {
    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("User-Agent", Constants.USER_AGENT);
        request.addHeader("Content-Type", "text/xml");
    }
}
