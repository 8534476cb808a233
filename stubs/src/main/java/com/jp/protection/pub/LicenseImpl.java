/* Stand-in for the commercial licensing library (not served by any registry): it never grants a licence. */
package com.jp.protection.pub;

/** No licence is ever read, so nothing of this type is ever made. */
public abstract class LicenseImpl implements License {
}
