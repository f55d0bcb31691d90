/*
 * Stand-in for the AppsFlyer SDK (attribution services are not rebuilt; the SDK served here has
 * other internal names than the ones AttributionCallback calls): only what AppsFlyer and
 * AttributionCallback call. The SDK's internal attribution callback interface.
 */
package u2c9;

import java.util.Map;

public interface u2ca {
	void ˎ(Map<String, String> data);
	void ˎ(String error);
}
