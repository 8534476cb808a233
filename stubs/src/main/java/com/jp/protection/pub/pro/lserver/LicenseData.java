/* Stand-in for the commercial licensing library (not served by any registry): it never grants a licence. */
package com.jp.protection.pub.pro.lserver;

public class LicenseData {
    public static class Request {
        private final String product;

        public Request(String product) {
            this.product = product;
        }

        public String getProduct() {
            return product;
        }
    }
}
