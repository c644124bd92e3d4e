// Stand-in for Toasty (package es.dmoral.toasty), a styled-Toast library that is not served here:
// info() makes a plain Android Toast with the message; the caller shows it. The library's icon
// (withIcon) is left out, there being no icon resources here.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {
	private Toasty() {
	}

	public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
		return Toast.makeText(context, message, duration);
	}
}
