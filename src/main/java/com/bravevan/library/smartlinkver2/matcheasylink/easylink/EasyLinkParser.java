/*
 * Parses a CRLF-separated text reply of "KEY: value" lines into a map. A first pass requires a
 * line "EASYLINK:" whose value is 1. A second pass then takes the host from LOCATION, plus MES, a
 * UUID from USN and a security mode from SERVER. The map is returned only if an IP was found and
 * the product-type rule allows it; otherwise null.
 */
package com.bravevan.library.smartlinkver2.matcheasylink.easylink;

import com.bravevan.library.smartlinkver2.ProductSettings;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class EasyLinkParser {
	/**
	 * Static synchronized, so all callers share the class lock even though only local state is
	 * used.
	 */
	public synchronized static Map<String, Object> parseResponse(String data) {
		String[] lines = data.split("\r\n");
		boolean isMatched = false;

		Map<String, Object> cont = new HashMap<String, Object>();

		for (String line : lines) {
			/* Check whether a line marks the response as EasyLink */
			if (line.startsWith("EASYLINK:")) {
				// Skips the key plus one separator character: for "EASYLINK: 1", substring(10)
				// gives "1".
				if (line.substring("EASYLINK:".length() + 1).trim()
						.equals("1")) {
					isMatched = true;
					cont.put("EASYLINK", "1");
					break;
				}
			}
		}

		if (isMatched) {
			try {
				for (String line : lines) {
					if (line.startsWith("LOCATION")) {
						String base = line.substring("LOCATION:".length() + 1);
						URL url = new URL(base);
						cont.put("IP", url.getHost());
					} else if (line.startsWith("MES")) {
						String mes = line.substring("MES:".length() + 1);
						cont.put("MES", mes);
					} else if (line.startsWith("USN")) {
						// For "USN: uuid:abcd::urn:x", the part before "::" is "uuid:abcd" and the
						// text after its first colon gives "abcd"; with no colon the whole part is
						// kept.
						String uuid = line.substring("USN:".length() + 1)
								.split("::")[0].trim();
						cont.put("UUID", uuid.substring(uuid.indexOf(":") + 1));
					} else if (line.startsWith("SERVER")) {
						// Defaults to http; the versioned https checks must come before the bare
						// "https" check, since both contain it.
						String securityMode="http";
						if(line.toLowerCase().contains("https 3.0"))
							securityMode = "https 3.0";
						else if(line.toLowerCase().contains("https 2.0"))
							securityMode = "https 2.0";
						else if(line.toLowerCase().contains("https"))
							securityMode = "https";
						cont.put("SECURITY_MODE", securityMode);
					}
				}

				// MAINMUZO and LOCAL_TESTER need only IP, ALIBABA also needs MES, and any other
				// product type falls through to null.
				if (cont.containsKey("IP")) {
					if (ProductSettings.productType == ProductType.MAINMUZO) {
						return cont;
					} else if (ProductSettings.productType == ProductType.ALIBABA) {
						if (cont.containsKey("MES"))
							return cont;
					} else if (ProductSettings.productType == ProductType.LOCAL_TESTER){
						return cont;
					}
						

				}

			} catch (MalformedURLException e) {

				e.printStackTrace();
			}
		}

		return null;
	}
}
