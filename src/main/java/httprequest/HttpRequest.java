package httprequest;

/**
 * Names the HTTP method of a request sent through HttpClientHelper.request.
 */
public class HttpRequest {
	public enum HttpMethod {
		POST
	}
}
