// Stand-in for the Weibo SDK's auth listener under its obfuscated name ar.c_2: a(Bundle) completed, a() cancelled,
// a(au.c_2) failed.
package ar;

import android.os.Bundle;

public interface c_2 {
	void a(Bundle values);

	void a();

	void a(au.c_2 exception);
}
