/*
 * Bean holding one repository's settings as getter and setter pairs; type starts as an empty
 * string, cache as false, and the other fields as null.
 */
package com.welvitro.ready.testserver.config;

public class RepositoryConfig {
	private String name;
	private String localPath;
	/**
	 * Starts empty rather than null, so getType returns null only after setType(null).
	 */
	private String type = "";
	private String repositoryUrl;
	private String token;
	private String branch;
	private String provider;
	private boolean cache;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getType() {
		return type;
	}

	public String getRepositoryUrl() {
		return repositoryUrl;
	}

	public void setRepositoryUrl(String repositoryUrl) {
		this.repositoryUrl = repositoryUrl;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}


	public String getBranch() {
		return branch;
	}

	public void setBranch(String branch) {
		this.branch = branch;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public boolean getCache() {
		return cache;
	}

	public void setCache(boolean cache) {
		this.cache = cache;
	}

	public void setType(String type) {
		this.type = type;
	}
}
