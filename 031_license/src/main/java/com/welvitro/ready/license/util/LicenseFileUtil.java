/*
 * Installs license key files picked by the user. A single key, or a .zip of keys, is first
 * extracted into a fresh directory under the system temp dir, and each extracted key is checked by
 * the given validators. The staged files are then copied into the user's home directory. On the
 * way in, key files are renamed and sorted into .soapui or .readyapi subfolders, and those
 * subfolder names are kept on install. The public entry point runs three steps in order:
 * extraction, an optional interactive check against the modules the caller expected, then
 * installation.
 */
package com.welvitro.ready.license.util;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.LicenseState;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.protection.SoapuiProtectionSupport;
import com.welvitro.ready.license.validation.LicenseInstallationValidator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;

public class LicenseFileUtil
{
	/**
	 * Returns one module per key file copied to the home directory. When modules are passed, the
	 * user is asked about extra licenses and told about expected ones that are absent, all before
	 * anything is installed, so files deleted during that check are never installed. An
	 * InvalidLicenseException from any validator stops the call before installation.
	 */
	public static List<LicensedModule> validateAndInstallLicensesFromFile( File file,
		Set<LicenseInstallationValidator> licenseInstallationValidators,
		LicensedModule... skippedModules ) throws IOException, InvalidLicenseException
	{
		File tempDir = extractLicensesToTempDir( file, licenseInstallationValidators );
		if( skippedModules.length > 0 )
			reportSkippedLicenses( tempDir, Arrays.asList( skippedModules ) );
		return installLicenseFiles( tempDir, true );
	}
	
	
	
	/**
	 * Shows an error for each given module that has no key file in the staged directory.
	 * Collecting the modules also prompts for, and may delete, keys for modules outside the list.
	 */
	private static void reportSkippedLicenses( File dir, List<LicensedModule> skippedModules ) throws IOException
	{
		List<LicensedModule> installedModules = collectLicensedModules( dir, skippedModules );
		for(LicensedModule skippedModule : skippedModules)
		{
			if(!installedModules.contains( skippedModule ))
				UISupport.showErrorMessage( "License was skipped for " + skippedModule.name() + ", or no license was found for it in the selected file." );
		}
	}
	
	private static List<LicensedModule> collectLicensedModules( File dir, List<LicensedModule> skippedModules ) throws IOException
	{
		List<LicensedModule> licensedModules = new ArrayList<LicensedModule>();
		// Walks the staged tree recursively; each plain file is treated as a key and mapped to its
		// module by its file name.
		File[] children = dir.listFiles();
		for(File licenseFile : children)
		{
			if(licenseFile.isDirectory())
				licensedModules.addAll( collectLicensedModules( licenseFile, skippedModules ) );
			else
			{
				LicensedModule licensedModule = LicensedModule.getLicensedModuleForLicenseFile( licenseFile.getName() );
				//If the module is not in the given list and the user declines installing it, delete the file
				if(!skippedModules.contains( licensedModule ) && !UISupport.confirm( "Selected file contains license for " + licensedModule.name() + " also, do you want to install it", "Found license other than selected ones" ))
					licenseFile.delete();
				// The module is added even when its file was just deleted, so a declined extra
				// license still counts as found in the skipped-license report.
				licensedModules.add( licensedModule );
			}
		}
		return licensedModules;
	}



	/**
	 * Extracts license files to the temporary directory
	 * 
	 * @param file - file to extract licenses from
	 * @param licenseInstallationValidators - validators applied to each extracted license, may be null
	 * @return directory to which the licenses were extracted
	 * @throws IOException in case there were problems reading the license file
	 * @throws InvalidLicenseException if a validator rejects an extracted license
	 */
	private static File extractLicensesToTempDir( File file, Set<LicenseInstallationValidator> licenseInstallationValidators )
			throws IOException, InvalidLicenseException
	{
		//Create temp dir
		File tempDir = new File( System.getProperty( "java.io.tmpdir" ), UUID.randomUUID().toString() );
		// A random UUID name gives each call its own staging directory; the install step later
		// copies everything found under it.
		tempDir.mkdir();
		String tempDirPath = tempDir.getAbsolutePath();

		//Extract license files from the specified file to the temp dir
		String fileName = file.getName();
		// Only the .zip extension selects archive handling; any other file is taken as a single
		// key.
		if( fileName.endsWith( ".zip" ) )
		{
			extractKeysFromZip( file, tempDirPath, licenseInstallationValidators );
		}
		else
		{
			// The single key is staged under its normalized name, and validation reads the staged
			// copy, while messages still use the name the user picked.
			String destPath = resolveLicenseFilePath( fileName, tempDirPath );
			File fileForLicense = new File( destPath );
			FileUtils.copyFile( file, fileForLicense );
			validateLicenseFile( fileForLicense, licenseInstallationValidators, fileName );
		}
		return tempDir;
	}
	
	
	/**
	 * Copies each .key entry of the archive into the staging directory in 1024-byte chunks and
	 * validates it right after it is written. Other entries are skipped, and a rejected entry ends
	 * extraction with the exception.
	 */
	private static void extractKeysFromZip( File zipFile, String destZipPath, Set<LicenseInstallationValidator> licenseInstallationValidators ) throws IOException, InvalidLicenseException
	{
		int BUFFER = 1024;

		BufferedOutputStream dest = null;
		FileInputStream fis = new FileInputStream( zipFile );
		ZipInputStream zis = new ZipInputStream( new BufferedInputStream( fis ) );
		ZipEntry entry;
		while( ( entry = zis.getNextEntry() ) != null )
		{
			if( !entry.getName().endsWith( ".key" ) )
				continue;

			int count;
			byte data[] = new byte[BUFFER];
			// write the files to the disk

			String destPath = resolveLicenseFilePath( entry.getName(), destZipPath );
			File destFile = new File( destPath );
			// Entries whose resolved path falls outside the staging directory, for example through
			// .. segments in the entry name, abort extraction with an IOException.
			if( !isInsideDirectory( destFile, destZipPath ) )
			{
				zis.close();
				throw new IOException( "Invalid license file name in archive: " + entry.getName() );
			}
			FileOutputStream fos = new FileOutputStream( destFile );
			dest = new BufferedOutputStream( fos, BUFFER );
			while( ( count = zis.read( data, 0, BUFFER ) ) != -1 )
			{
				dest.write( data, 0, count );
			}
			dest.flush();
			dest.close();
			
			validateLicenseFile( destFile, licenseInstallationValidators, entry.getName() );
		}
		zis.close();
	}
	
	/**
	 * Compares canonical paths. The trailing separator keeps a sibling such as /tmp/abcd from
	 * matching the directory /tmp/abc, while /tmp/abc/.soapui/soapui.key matches.
	 */
	private static boolean isInsideDirectory( File file, String dirPath ) throws IOException
	{
		String canonicalDir = new File( dirPath ).getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith( canonicalDir );
	}

	/**
	 * With no validators the key is not parsed at all. Otherwise it is read once and the same
	 * LicenseData goes to every validator, and the first failure propagates.
	 */
	private static void validateLicenseFile( File destFile, Set<LicenseInstallationValidator> licenseInstallationValidators, String originalFileName ) throws InvalidLicenseException
	{
		if(licenseInstallationValidators == null || licenseInstallationValidators.isEmpty())
			return;
		LicenseData licenseData = LicenseFileUtil.readLicense( destFile, originalFileName );
		for(LicenseInstallationValidator licenseInstallationValidator : licenseInstallationValidators)
		{
			licenseInstallationValidator.validateLicense( destFile, licenseData );
		}
	}

	/**
	 * Finds the module from the file name: the part before the first dot, or before the first
	 * hyphen when one follows at least one character, so the staged file soapui.key gives soapui.
	 * An unknown module gives an InvalidLicenseException naming the original file, and an
	 * IOException while reading is wrapped in one too.
	 */
	public static LicenseData readLicense( File sourceFile, String originalFileName ) throws InvalidLicenseException
	{
		try
		{
			String fileName = sourceFile.getName();
			String moduleName = fileName.substring( 0, fileName.indexOf( "." ) );
			if(fileName.indexOf( "-" ) > 0)
				moduleName = fileName.substring( 0, fileName.indexOf( "-" ) );
			LicensedModule module = LicensedModule.getLicensedModuleForName( moduleName );
			if(module == null)
				throw new InvalidLicenseException("Could not read the license from file " + originalFileName + ".\nThis is not a valid license file for one of the selected types. Please contact Support." );

			return new SoapuiProtectionSupport( new LicenseState(), module, true ).createLicenseDataForLicenseFile( sourceFile );
		}
		catch( IOException e )
		{
			throw new InvalidLicenseException( "Could not read the license file.", e );
		}
	}

	/**
	 * Chooses .soapui when the name starts with soapui in any case, else .readyapi, and creates
	 * that subfolder if needed. A name with a hyphen after its first character is cut there,
	 * lowercased and given .key, so SoapUI-Pro-License.key becomes .soapui/soapui.key. A name
	 * without such a hyphen is kept as it is.
	 */
	private static String resolveLicenseFilePath( String fileName, String targetDir )
	{
		String targetSubDir = targetDir + File.separator + ".readyapi";
		if( fileName.toLowerCase().startsWith( "soapui" ) )
			targetSubDir = targetDir + File.separator + ".soapui";

		File dir = new File( targetSubDir );

		if( !dir.exists() )
		{
			dir.mkdir();
		}

		String destPath = fileName;
		if( fileName.indexOf( "-" ) > 0 )
			destPath = fileName.substring( 0, fileName.indexOf( "-" ) ).toLowerCase() + ".key";
		destPath = targetSubDir + File.separator + destPath;
		return destPath;
	}
	
	/**
	 * Copies staged keys into the user's home directory, mirroring one level of subfolder. A file
	 * in the top staging directory goes straight into home, while one in .soapui goes into
	 * home/.soapui.
	 */
	private static List<LicensedModule> installLicenseFiles( File directory, boolean isTop ) throws IOException
	{
		String targetDir = System.getProperty( "user.home" ) + File.separator;
		List<LicensedModule> licensedModules = new ArrayList<LicensedModule>();
		File[] children = directory.listFiles();
		for(File licenseFile : children)
		{
			if(licenseFile.isDirectory())
				licensedModules.addAll( installLicenseFiles( licenseFile, false ) );
			else
			{
				String targetFilePath = targetDir + File.separator
						+ (isTop ? "" : directory.getName() + File.separator) + licenseFile.getName();
				// Any .dat file beside the target key is deleted before the key is copied in, so
				// soapui.dat goes when soapui.key is installed.
				File datFile = new File( targetFilePath.replaceAll( ".key$", ".dat" ) );
				datFile.delete();
				FileUtils.copyFile( licenseFile, new File( targetFilePath ) );
				
				licensedModules.add( LicensedModule.getLicensedModuleForLicenseFile( licenseFile.getName() ) );
			}
		}
		return licensedModules;
	}
	
	
}
