package co.torritro.pay;

/**
 * The outcome of a payment, read out of the pay result string
 * "resultStatus={..};result={..};memo={..}".
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult != null) {
			resultStatus = valueOf(rawResult, "resultStatus");
			result = valueOf(rawResult, "result");
		}
	}

	/**
	 * The text between "key={" and the "}" that ends the field, or null without the key.
	 */
	private static String valueOf(String raw, String key) {
		String start = key + "={";
		int from = raw.startsWith(start) ? 0 : raw.indexOf(";" + start);
		if (from < 0) {
			return null;
		}
		from = raw.indexOf(start, from) + start.length();
		int end = raw.indexOf("};", from);
		if (end < 0) {
			end = raw.lastIndexOf('}');
		}
		return end < from ? null : raw.substring(from, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
