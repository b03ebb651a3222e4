// Stand-in for the Weibo SDK's WeiboException under its obfuscated name au.c_2.
package au;

public class c_2 extends RuntimeException {
	public c_2(String message) {
		super(message);
	}
}
