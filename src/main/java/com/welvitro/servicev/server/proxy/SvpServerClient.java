/*
 * Talks to a virtualization server's REST API to deploy, update, start, stop and delete virts,
 * edit tags and deployment metadata, and read logs. Each public method builds a URL from the
 * server URL plus the versioned API path, sends it through the shared JerseyHttpClient, and passes
 * the response to checkResponse, which throws on error statuses. The response body is then bound
 * to model types by one Jackson mapper. Credentials come from the SoapUI settings under keys built
 * from the server URL. An inner listener, registered in the constructor, pushes later credential
 * changes to the HTTP client and stays registered with the global settings until release() is
 * called.
 */
package com.welvitro.servicev.server.proxy;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.settings.SettingsListener;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welvitro.servicev.core.ApiVersionLoader;
import com.welvitro.servicev.core.model.ActivityLog;
import com.welvitro.servicev.core.model.DeploymentSummary;
import com.welvitro.servicev.core.model.DeploymentTag;
import com.welvitro.servicev.core.model.DeploymentTagUsage;
import com.welvitro.servicev.core.model.VirtServerError;
import com.welvitro.servicev.core.model.VirtUpdateSummary;
import com.welvitro.servicev.core.model.http.impl.SerializableMockResultMessageExchange;
import com.welvitro.servicev.core.model.impl.DeploymentMetadata;
import com.welvitro.servicev.server.proxy.exception.SvpServerProxyException;
import com.welvitro.servicev.server.proxy.exception.SvpServerUnauthorizedProxyException;
import com.welvitro.servicev.server.proxy.response.DeleteVirtResponse;
import com.welvitro.servicev.server.proxy.response.DeploymentListResponse;
import com.sun.jersey.api.client.ClientResponse;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;

@SuppressWarnings("unchecked")
public class SvpServerClient
{
	/**
	 * Each key is this prefix followed by the exact serverUrl given to the constructor, so every
	 * server URL has its own stored username and password.
	 */
	public static final String VIRT_SERVER_USERNAME_SETTINGS_PREFIX = "VirtServerUsername@";
	public static final String VIRT_SERVER_PASSWORD_SETTINGS_PREFIX = "VirtServerPassword@";

	/**
	 * Read by getProjectContent through Boolean.valueOf, so a missing header or any value other
	 * than "true" (case ignored) counts as false.
	 */
	public static final String AUTO_START_HEADER_NAME = "X-Auto-Start-Virt";
	private static final String CONTENT_TYPE = "application/ready-api-project-zip";
	/**
	 * Every request path sits under /api/ followed by the loaded API version.
	 */
	private static final String API_BASE_PATH = "/api/" + ApiVersionLoader.VERSION;
	private static final String DEPLOYMENT_SUB_PATH = "/deployments";
	private static final String ACTIVITY_SUB_PATH = "/info/activity-log";
	private static final String TAG_SUB_PATH = "/tags";
	private static final String VIRT_SUB_PATH = "/virt";
	public static final String METADATA_SUBPATH = "/metadata";
    /**
     * serverUrl plus API_BASE_PATH; tag and activity-log URLs hang off it directly, deployment
     * URLs off deploymentUrl.
     */
    private final String baseUrl;
	private final String usernameSettingsKey;
	private final String passwordSettingsKey;
	private final String deploymentUrl;
	/**
	 * Holds the authorization header used by every request; both the constructor and the settings
	 * listener overwrite it.
	 */
	private final JerseyHttpClient httpClient;
	private final ObjectMapper jsonMapper;
	/**
	 * Kept so release() can unregister the same instance from the global settings.
	 */
	private final VirtServerAuthenticationChangeListener passwordChangeListener;

	public SvpServerClient(String serverUrl, JerseyHttpClient httpClient)
	{
		this.httpClient = httpClient;
		jsonMapper = new ObjectMapper();
		// Lets responses carrying fields the model classes lack still deserialize instead of
		// failing.
		jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		this.baseUrl = serverUrl + API_BASE_PATH;
		this.usernameSettingsKey = VIRT_SERVER_USERNAME_SETTINGS_PREFIX + serverUrl;
		this.passwordSettingsKey = VIRT_SERVER_PASSWORD_SETTINGS_PREFIX + serverUrl;
		this.deploymentUrl = baseUrl + DEPLOYMENT_SUB_PATH;
		// Both values are null when nothing is stored, and are passed on to the header setter
		// unchanged.
		String username = SoapUI.getSettings().getString(usernameSettingsKey, null);
		String password = SoapUI.getSettings().getString(passwordSettingsKey, null);
		passwordChangeListener = new VirtServerAuthenticationChangeListener(username, password);
		// From here the global settings hold a reference to this client through the inner listener
		// until release().
		SoapUI.getSettings().addSettingsListener(passwordChangeListener);
		// Sets the initial header; afterwards only the listener updates it.
		setAuthorizationHeaderValue(username, password);
	}

	private void setAuthorizationHeaderValue(String username, String password)
	{
		httpClient.setAuthorizationHeaderValue(username, password);
	}

	public DeploymentSummary deployVirt(byte[] projectBytes, String virtId) throws URISyntaxException, IOException,
		SvpServerProxyException {
		String url = deploymentUrl + "?virtID=" + virtId;
		URI uri = new URI(url);
		ClientResponse response = httpClient.post(uri, projectBytes, CONTENT_TYPE);
		// A new deployment is answered with 201, not 200.
		checkResponse(response, url, 201);
		return jsonMapper.readValue(response.getEntityInputStream(), DeploymentSummary.class);
	}

	public VirtUpdateSummary updateVirt(byte[] projectBytes, String deploymentId) throws URISyntaxException,
			SvpServerProxyException, IOException
	{
		// The PUT replaces the project of the existing deployment at this path.
		String url = deploymentPath(deploymentId);
		URI uri = new URI(url);
		ClientResponse response = httpClient.put(uri, projectBytes, CONTENT_TYPE);
		checkResponse(response, url, 200);
		return jsonMapper.readValue(response.getEntityInputStream(), VirtUpdateSummary.class);
	}

	public DeploymentSummary updateMetadata(String deploymentId, DeploymentMetadata metadata) throws URISyntaxException,
			SvpServerProxyException, IOException
	{
		String url = deploymentPath(deploymentId) + METADATA_SUBPATH;
		URI uri = new URI(url);
		// The metadata object is serialized to JSON bytes and sent as the request body.
		ClientResponse response = httpClient.put(uri, jsonMapper.writeValueAsBytes(metadata), "application/json");
		checkResponse(response, url, 200);
		return jsonMapper.readValue(response.getEntityInputStream(), DeploymentSummary.class);
	}

	public DeploymentSummary addTagMetadata(String deploymentId, DeploymentTag tag) throws URISyntaxException,
			SvpServerProxyException, IOException
	{
		String url = deploymentPath(deploymentId) + METADATA_SUBPATH + TAG_SUB_PATH;
		URI uri = new URI(url);
		ClientResponse response = httpClient.post(uri, jsonMapper.writeValueAsBytes(tag), "application/json");
		// Both 201 and 200 are accepted here, so adding a tag counts as success either way.
		checkResponse(response, url, 201, 200);
		return jsonMapper.readValue(response.getEntityInputStream(), DeploymentSummary.class);
	}

	public DeploymentSummary removeTagMetadata(String deploymentId, DeploymentTag tag) throws URISyntaxException,
			SvpServerProxyException, IOException
	{
		// The tag name becomes a path segment. encodePath percent-encodes characters not allowed
		// in a path (a space becomes %20), so URI.create accepts names that new URI would reject;
		// the unencoded url is used only in error messages.
		String url = deploymentPath(deploymentId) + METADATA_SUBPATH + TAG_SUB_PATH + "/" + tag.getName();
		URI uri = URI.create(URIUtil.encodePath(url));
		ClientResponse response = httpClient.delete(uri);
		checkResponse(response, url, 200);
		return jsonMapper.readValue(response.getEntityInputStream(), DeploymentSummary.class);
	}

	public DeploymentSummary getTagsForDeployment(String deploymentId) throws URISyntaxException, SvpServerProxyException,
			IOException
	{
		String url = deploymentPath(deploymentId) + METADATA_SUBPATH + TAG_SUB_PATH;
		URI uri = new URI(url);
		ClientResponse response = httpClient.get(uri);
		checkResponse(response, url, 200);
		return jsonMapper.readValue(response.getEntityInputStream(), DeploymentSummary.class);
	}

	public MessageExchange getMessageExchange(String deploymentId, long exchangeId) throws URISyntaxException,
			SvpServerProxyException, IOException
	{
		String url = deploymentPath(deploymentId) + "/results/log/" + exchangeId;
		URI uri = new URI(url);
		ClientResponse response = httpClient.get(uri);
		checkResponse(response, url, 200);
		// Bound to the concrete serializable class and returned as the MessageExchange interface.
		return jsonMapper.readValue(response.getEntityInputStream(), SerializableMockResultMessageExchange.class);
	}

	public DeploymentSummary startVirt(String deploymentId) throws URISyntaxException, IOException,
		SvpServerProxyException {
		String url = deploymentPath(deploymentId) + "/start";
		URI uri = new URI(url);
		// Start and stop are POSTs with no body; the reply is the deployment's updated summary.
		ClientResponse response = httpClient.post(uri);
		checkResponse(response, url, 200);
		return jsonMapper.readValue(response.getEntityInputStream(), DeploymentSummary.class);
	}

	public DeploymentSummary stopVirt(String deploymentId) throws URISyntaxException, IOException,
		SvpServerProxyException {
		String url = deploymentPath(deploymentId) + "/stop";
		URI uri = new URI(url);
		ClientResponse response = httpClient.post(uri);
		checkResponse(response, url, 200);
		return jsonMapper.readValue(response.getEntityInputStream(), DeploymentSummary.class);
	}

	public List<SerializableMockResultMessageExchange> getTransactionLog(String deploymentId) throws URISyntaxException,
			IOException, SvpServerProxyException
	{
		String url = deploymentPath(deploymentId) + "/transaction-log";
		URI uri = new URI(url);
		ClientResponse response = httpClient.get(uri);
		checkResponse(response, url, 200);
		// The anonymous TypeReference subclass keeps the generic element type at runtime, so
		// Jackson builds SerializableMockResultMessageExchange objects instead of maps.
		return jsonMapper.readValue(response.getEntityInputStream(), new TypeReference<List<SerializableMockResultMessageExchange>>()
		{
		});
	}

	public DeploymentListResponse getDeployments() throws URISyntaxException, IOException, SvpServerProxyException
	{
		URI uri = new URI(deploymentUrl);
		ClientResponse response = httpClient.get(uri);
		checkResponse(response, deploymentUrl, 200);
		// Read as a tree because the list sits inside a wrapper object beside the licence-style
		// fields, under keys that contain spaces.
		JsonNode root = jsonMapper.readTree(response.getEntityInputStream());
		JsonNode summaryList = root.get("Deployment Summary List");
		int runningVirtsAllowed = root.get("Number of Concurrent Running Virts Allowed").asInt();
		JsonNode expiryNode = root.get("Expiry Information");
		// The expiry field is optional; "N/A" is used when the key is absent.
		String expiryInformation = expiryNode != null ? expiryNode.asText() : "N/A";
		TypeReference<List<DeploymentSummary>> typeReference = new TypeReference<List<DeploymentSummary>>()
		{
		};
		// traverse() turns the subtree back into a parser so the list binds to DeploymentSummary
		// elements just like a direct stream read.
		List<DeploymentSummary> deployments = jsonMapper.readValue(summaryList.traverse(), typeReference);
		return new DeploymentListResponse(runningVirtsAllowed, deployments, expiryInformation);
	}

	public List<ActivityLog> getActivityLogs() throws URISyntaxException, IOException, SvpServerProxyException
	{
		String url = baseUrl + ACTIVITY_SUB_PATH;
		URI uri = new URI(url);
		ClientResponse response = httpClient.get(uri);
		checkResponse(response, url, 200);
		return jsonMapper.readValue(response.getEntityInputStream(), new TypeReference<List<ActivityLog>>()
		{
		});
	}

	public DeleteVirtResponse deleteVirt(String deploymentId) throws SvpServerProxyException, IOException,
		URISyntaxException {
		String url = deploymentPath(deploymentId);
		URI uri = new URI(url);
		ClientResponse response = httpClient.delete(uri);
		checkResponse(response, url, 200);
		// No body is read, so the response is closed to release the connection; only its
		// already-received status is used afterwards.
		response.close();
		return response.getStatus() == 200 ? DeleteVirtResponse.successfulResponse() : DeleteVirtResponse
				.failure("Status code " + response.getStatus());
	}

	/**
	 * For example, id "abc" gives deploymentUrl + "/abc"; the id is appended as given, without
	 * encoding.
	 */
	private String deploymentPath(String deploymentId)
	{
		return deploymentUrl + "/" + deploymentId;
	}

	public VirtDownloadData getProjectContent(String deploymentId) throws URISyntaxException, IOException,
		SvpServerProxyException {
		String url = deploymentPath(deploymentId) + VIRT_SUB_PATH;
		URI uri = new URI(url);
		ClientResponse response = httpClient.get(uri);
		checkResponse(response, url, 200);
		// The entity stream is handed on unread and the response is not closed here, so whoever
		// reads VirtDownloadData consumes the project content.
		MultivaluedMap<String, String> headers = response.getHeaders();
		return new VirtDownloadData(response.getEntityInputStream(), Boolean.valueOf(headers
				.getFirst(AUTO_START_HEADER_NAME)));
	}

	public List<DeploymentTag> getTags() throws URISyntaxException, IOException, SvpServerProxyException
	{
		String url = baseUrl + TAG_SUB_PATH;
		URI uri = new URI(url);
		ClientResponse response = httpClient.get(uri);
		checkResponse(response, url, 200);

		return jsonMapper.readValue(response.getEntityInputStream(), new TypeReference<List<DeploymentTag>>()
		{
		});
	}

	public List<DeploymentTagUsage> getDeploymentTagsUsage() throws URISyntaxException, SvpServerProxyException,
			IOException
	{
		// The showUsage flag makes the server return usage entries, so the body binds to
		// DeploymentTagUsage rather than DeploymentTag.
		String url = baseUrl + TAG_SUB_PATH + "?showUsage=true";
		URI uri = new URI(url);
		ClientResponse response = httpClient.get(uri);
		checkResponse(response, url, 200);

		return jsonMapper.readValue(response.getEntityInputStream(), new TypeReference<List<DeploymentTagUsage>>()
		{
		});
	}

	public DeploymentTag createTag(DeploymentTag tag) throws URISyntaxException, IOException, SvpServerProxyException
	{
		String url = baseUrl + TAG_SUB_PATH;
		URI uri = new URI(url);
		ClientResponse response = httpClient.post(uri, jsonMapper.writeValueAsBytes(tag), "application/json");
		checkResponse(response, url, 201, 200);
		return jsonMapper.readValue(response.getEntityInputStream(), DeploymentTag.class);
	}

	public DeploymentTag updateTag(DeploymentTag tag, DeploymentTag newTag) throws URISyntaxException, IOException,
			SvpServerProxyException
	{
		// The old tag's name identifies the resource in the path, while newTag is the JSON body
		// with the replacement values.
		String url = baseUrl + TAG_SUB_PATH + "/" + tag.getName();
		URI uri = URI.create(URIUtil.encodePath(url));
		ClientResponse response = httpClient.put(uri, jsonMapper.writeValueAsBytes(newTag), "application/json");
		checkResponse(response, url, 200);
		return jsonMapper.readValue(response.getEntityInputStream(), DeploymentTag.class);
	}

	public void deleteTag(DeploymentTag tag) throws URISyntaxException, IOException, SvpServerProxyException
	{
		String url = baseUrl + TAG_SUB_PATH + "/" + tag.getName();
		URI uri = URI.create(URIUtil.encodePath(url));
		ClientResponse response = httpClient.delete(uri);
		checkResponse(response, url, 200);
		// Nothing is returned, so the response is closed without reading its body.
		response.close();
	}

	/**
	 * Checks run in a fixed order: 500 first, then 401 or 403, then the expected list, so 500
	 * throws even if it were listed. For example, with expected {201, 200} and status 404, the
	 * body is read as a VirtServerError and its message is thrown along with 404.
	 */
	private void checkResponse(ClientResponse response, String url, int... expectedStatusCodes)
			throws SvpServerProxyException, IOException
	{
		if (response.getStatus() == 500)
		{
			// The raw body text becomes the exception message.
			throw new SvpServerProxyException(IOUtils.toString(response.getEntityInputStream()));
		}
		if (response.getStatus() == 401 || response.getStatus() == 403)
		{
			// A dedicated subclass lets callers tell authentication failures apart from other
			// server errors.
			throw new SvpServerUnauthorizedProxyException(IOUtils.toString(response.getEntityInputStream()));
		}

		if (!ArrayUtils.contains(expectedStatusCodes, response.getStatus()))
		{
			// Names the URL and the accepted codes, for example "Expected: [201, 200]", for use
			// when the body cannot supply a message.
			String fallbackMessage = "Unexpected status code for '" + url + "'. Expected: "
					+ Arrays.toString(expectedStatusCodes);
			String message;
			try
			{
				message = jsonMapper.readValue(response.getEntityInputStream(), VirtServerError.class).getMessage();
			}
			catch (Exception e)
			{
				message = fallbackMessage;
			}
			// The actual status travels with the exception so callers can inspect it.
			throw new SvpServerProxyException(message, response.getStatus());
		}
	}

	public void release()
	{
		if (passwordChangeListener != null)
		{
			SoapUI.getSettings().removeSettingsListener(passwordChangeListener);
		}
	}

	/**
	 * An inner class that reads the outer key fields and calls the outer header setter. It
	 * remembers the last username and password so a change to one of them is sent together with
	 * the current value of the other.
	 */
	private class VirtServerAuthenticationChangeListener implements SettingsListener
	{
		private String username;
		private String password;

		public VirtServerAuthenticationChangeListener(String username, String password)
		{
			this.username = username;
			this.password = password;
		}

		@Override
		public void settingChanged(String key, String newValue, String previousValue)
		{
			// Only this client's two keys matter; changes to other settings, including credentials
			// for other server URLs, are ignored.
			if (key.equals(usernameSettingsKey))
			{
				this.username = newValue;
				setAuthorizationHeaderValue(this.username, password);
			}
			else if (key.equals(passwordSettingsKey))
			{
				this.password = newValue;
				setAuthorizationHeaderValue(this.username, password);
			}
		}

		@Override
		public void settingsReloaded()
		{
			// A reload carries no key, so both values are read again from settings and the header
			// is rebuilt from them.
			this.username = SoapUI.getSettings().getString(usernameSettingsKey, null);
			this.password = SoapUI.getSettings().getString(passwordSettingsKey, null);
			setAuthorizationHeaderValue(this.username, this.password);
		}
	}
}
