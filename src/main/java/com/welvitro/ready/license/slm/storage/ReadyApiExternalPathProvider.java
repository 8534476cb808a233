/*
 * Returns the current user's home directory, read from the user.home system property, as the token
 * file location.
 */
package com.welvitro.ready.license.slm.storage;

import com.google.inject.Singleton;

import java.nio.file.Path;
import java.nio.file.Paths;

@Singleton
public class ReadyApiExternalPathProvider implements PathProvider {
	
	@Override
	public Path getTokenFilePath() {
		String userHome = System.getProperty("user.home");
		
		return Paths.get(userHome);
	}
	
}
