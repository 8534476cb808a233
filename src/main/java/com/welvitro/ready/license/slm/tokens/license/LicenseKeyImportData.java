/*
 * Builds the JSON payload for importing a license key. The payload has a destination block
 * describing this machine and a properties block carrying a session id. The session id comes from
 * an open session for the same product ids in the shared key container. If there is none, a new
 * session is created and saved there, all under an exclusive storage lock.
 */
package com.welvitro.ready.license.slm.tokens.license;

import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.license.slm.tokens.JsonBasedObject;
import com.welvitro.ready.license.slm.tokens.client.FingerprintToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class LicenseKeyImportData extends JsonBasedObject {

	private static final String	DESTINATION_INFO_PROPERTY   = "destinationInfo";

	public LicenseKeyImportData(Supplier<FingerprintToken> fingerprintTokenSupplier, ArrayList<Integer> productIds) {
		super(true);

		LicenseKeyDestination destinationInfo = new LicenseKeyDestination(fingerprintTokenSupplier, productIds);

		Map<String, Object> objectProperties = new HashMap<>();
		objectProperties.put(DESTINATION_INFO_PROPERTY, destinationInfo);

		// The session is resolved before the properties are set, because it adds the properties
		// entry to the same map.
		initSessionId(objectProperties, fingerprintTokenSupplier, productIds);

		// A TokenException while setting the properties is ignored, and the constructor still
		// completes.
		try {
			setJsonProperties(objectProperties);
		} catch (TokenException ignore) {
		}
	}

	private void initSessionId(Map<String, Object> objectProperties, Supplier<FingerprintToken> fingerprintTokenSupplier, ArrayList<Integer> productIds) {
		LicenseKeyTokenContainerStorage containerStorage = new LicenseKeyTokenContainerStorage(fingerprintTokenSupplier);

		// The exclusive lock covers the load, the lookup and the save, so two callers cannot both
		// create an open session for the same product ids.
		containerStorage.lock(true);
		try {
			LicenseKeyTokenContainer container = containerStorage.load();
			LicenseKeySession session = container.getSessionByProductIds(productIds, LicenseKeySession.SessionStatus.OPEN);
			if (session == null) {
				session = new LicenseKeySession(productIds);
				container.putSession(session);

				// The container is saved only when a new session was created; reusing an open
				// session leaves storage unchanged.
				containerStorage.save(container);
			}

			Map<String, String> properties = new HashMap<>();
			properties.put("sessionId", session.getSessionId());
			objectProperties.put("properties", properties);
		} finally {
			containerStorage.unlock();
		}
	}
}
