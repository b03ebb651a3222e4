package client;

/**
 * Names the HTTP method of a request sent through HttpClientHelper.send.
 */
public class Request {
	public enum Method {
		POST
	}
}
