/*
 * Keeps the external data token in a file whose name joins the two constants, under the root path
 * supplied by an injected path provider. It rebuilds tokens from file text through
 * ExternalDataToken's lenient string constructor, which never throws on bad text.
 */
package com.welvitro.ready.license.slm.tokens.external;

import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.welvitro.ready.license.slm.storage.FileBasedTokenStorage;
import com.welvitro.ready.license.slm.storage.PathProvider;

import java.nio.file.Path;

public class ExternalDataTokenStorage extends FileBasedTokenStorage<ExternalDataToken, Object> {

	private final static String TOKEN_FILE_NAME = "smartbear";
	private final static String TOKEN_FILE_EXTENSION = ".auth";

	/**
	 * The field is static, so one provider serves every instance, and it must be injected before
	 * getRootPath is first called.
	 */
	@Inject
	@Named("external-path-provider")
	private static PathProvider pathProvider;

	ExternalDataTokenStorage(){
		super(false);
	}

	@Override
	protected Path getRootPath() {
		return pathProvider.getTokenFilePath();
	}

	@Override
	protected ExternalDataToken stringToToken(String tokenString, Object constructData) {
		return new ExternalDataToken(tokenString);
	}

	@Override
	protected String getTokenFileName() {
		return TOKEN_FILE_NAME + TOKEN_FILE_EXTENSION;
	}
}
