/*
 * Stand-in for the "bitcoin:" payment URI parser the app calls under this name (no registry serves
 * it): a("bitcoin:ADDRESS?amount=X") parses the text, a() is the address, b() the amount ("" when
 * the URI has none).
 */
package com.f.a;

public class a_2 {

    private String address;
    private String amount = "";

    public static a_2 a(String uri) {
        a_2 parsed = new a_2();
        String rest = uri.substring(uri.indexOf(':') + 1);
        int query = rest.indexOf('?');
        parsed.address = query < 0 ? rest : rest.substring(0, query);
        if (query >= 0) {
            for (String param : rest.substring(query + 1).split("&")) {
                if (param.startsWith("amount=")) {
                    parsed.amount = param.substring(7);
                }
            }
        }
        return parsed;
    }

    public String a() {
        return address;
    }

    public String b() {
        return amount;
    }
}
