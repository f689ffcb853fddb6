/*
 * Sends form fields as an application/x-www-form-urlencoded POST and returns the reply body as one
 * UTF-8 string.
 */
package mobile.utils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class Http {

	/**
	 * 以表单POST参数，返回应答内容，没有应答时返回null
	 */
	public String post(String url, HashMap<String, String> params) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				// Pairs are joined with '&' and each side is URL-encoded, so {name=a b} becomes
				// name=a+b. HashMap iteration order is not fixed, so field order may vary.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			HttpURLConnection urlConn = (HttpURLConnection) new URL(url).openConnection();
			urlConn.setDoOutput(true);
			urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream output = urlConn.getOutputStream();
			output.write(body.toString().getBytes("UTF-8"));
			output.close();
			Scanner scanner = new Scanner(urlConn.getInputStream(), "UTF-8");
			try {
				// The \A delimiter matches only at the start of input, so next() returns the whole
				// stream as one token. An empty body gives "", while any exception above gives
				// null.
				return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
			} finally {
				scanner.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
