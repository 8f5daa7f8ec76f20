package cn.sh.ideal;

import cn.sh.ideal.rsa.Encrypt;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Notes each request body handed to Encrypt (the keys stay blank, so the server can't read it), then lets it run. */
@Implements(Encrypt.class)
public class ShadowEncrypt {

	/**
	 * Static, so it outlives each test; a test class that reads it clears it in its setup.
	 */
	public static final List<JSONObject> sent = new ArrayList<JSONObject>();

	@RealObject
	private Encrypt real;

	@Implementation
	protected void __constructor__(JSONObject param) {
		// Noted before the real constructor runs, so the body is kept even if that constructor
		// throws.
		sent.add(param);
		Shadow.invokeConstructor(Encrypt.class, real, ClassParameter.from(JSONObject.class, param));
	}

	/** The body of the last request with that callMethod, or null. */
	public static JSONObject last(String callMethod) {
		// Walks back from the end, so the newest matching body wins.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (callMethod.equals(sent.get(i).optString("callMethod"))) {
				return sent.get(i);
			}
		}
		return null;
	}
}
