/*
 * Reads console input and environment values for command-line license installation. Each prompt
 * prints a message and reads one line from a new Scanner on System.in. Named values are taken from
 * an environment variable first, falling back to a system property when the variable is missing or
 * empty. readLicenseModule offers the modules from a fixed numbered map. A Customer is built
 * either from properties, with first name, last name and email required, or from console answers.
 */
package com.welvitro.ready.license.util;

import com.welvitro.ready.license.protection.LicensedModule;

import dev.entities.Customer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class CommandLineUtils {
	
	/**
	 * readLicenseFilePath looks up this name through getEnvironmentProperty before asking on the
	 * console.
	 */
	public final static String LICENSE_FILE_PATH = "licenseFilePath";
	public final static String INSTALL_IN_SILENT_MODE = "InstallInSilentMode";
	
	// Indices are the numbers the user picks from in readLicenseModule
	private static Map<Integer, LicensedModule> licensedModuleMap = new HashMap<Integer, LicensedModule>();
	
	static {
		// The menu in readLicenseModule lists these entries in HashMap iteration order, which
		// HashMap itself does not define.
		licensedModuleMap.put(1, LicensedModule.SoapUIPro);
		licensedModuleMap.put(2, LicensedModule.loadUI);
		licensedModuleMap.put(3, LicensedModule.Secure);
		licensedModuleMap.put(4, LicensedModule.ServiceV);
		licensedModuleMap.put(5, LicensedModule.VirtServer);
		licensedModuleMap.put(6, LicensedModule.ReadyAPIBundle);
		licensedModuleMap.put(7, LicensedModule.TestEngine);
		licensedModuleMap.put(8, LicensedModule.swaggerhub);
		licensedModuleMap.put(9, LicensedModule.swaggerhub2);
	}
	
	private static boolean exitOnFailure = true;

	/**
	 * A server sets this to false, so that a licence failure on the command line does not end
	 * the process.
	 */
	public static void setExitOnFailure(boolean exit) {
		exitOnFailure = exit;
	}

	/**
	 * Every double and single quote is removed, wherever it appears, and the result is trimmed.
	 * For example, "\"C:/a b.zip\" " becomes "C:/a b.zip". A null input returns null.
	 */
	public static String removeSingleAndDoubleQuotes(String input){
		if(input == null){
			return null;
		}
		
		if(input.contains("\"")){
			input = input.replaceAll("\"", "");
		}
		
		if(input.contains("'")){
			input = input.replaceAll("'", "");
		}
		
		return input.trim();
	}
	
	/**
	 * Any answer containing y or Y counts as yes, so "yes", "Y" and "maybe" all confirm. An empty
	 * line means no, which matches the [y/N] default. If System.in is exhausted, nextLine throws
	 * NoSuchElementException.
	 */
	public static boolean userConfirmsToYesNoPrompt(String titleMessageToUser, String confirmationMessageToUser){
		System.out.println(titleMessageToUser);
		System.out.print(confirmationMessageToUser + " [y/N]: ");
		Scanner scn = new Scanner(System.in);
		String userInput = scn.nextLine();
		return userInput.toLowerCase().contains("y");
	}
	
	/**
	 * Returns true, meaning online, for any answer that does not start with "2", including an
	 * empty line.
	 */
	public static boolean promptForOnlineOrOffline(String titleMessageToUser, boolean isNewActivation){
		System.out.println(titleMessageToUser);
		System.out.println("1. Online (should be able to connect to https://activation.licensing.example)");
		
		if(isNewActivation){
			System.out.println("2. Offline (send an email to get the activation key)");
		}else{
			System.out.println("2. Offline (send an email with the deactivation key)");
		}
		
		Scanner scn = new Scanner(System.in);
		String userInput = scn.nextLine();
		return !userInput.startsWith("2");
	}
	
	public static String readLine(String infoMessage){
		System.out.println(infoMessage);
		Scanner scn = new Scanner(System.in);
		return scn.nextLine();
	}
	
	/**
	 * The licence file path: the licenseFilePath environment or system property, else asked for on
	 * the console. Quotes are removed.
	 */
	public static String readLicenseFilePath(LicensedModule licensedModule){
		// An environment or system property value skips the console prompt entirely.
		String path = getEnvironmentProperty(LICENSE_FILE_PATH);
		if((path == null) || (path.length() == 0)){
			path = readLine("Please enter absolute path of the " + licensedModule.getModernName() + " license file (.zip or .key):");
		}
		return removeSingleAndDoubleQuotes(path);
	}

	/**
	 * The reply is parsed as a map key. Non-numeric input and numbers missing from the map both
	 * end in a RuntimeException with the same message.
	 */
	public static LicensedModule readLicenseModule(String infoMessage){
		System.out.println(infoMessage);
		for(Map.Entry<Integer, LicensedModule> licensedModuleEntry : licensedModuleMap.entrySet()){
			System.out.println(licensedModuleEntry.getKey() + ". " + licensedModuleEntry.getValue().getModernName());
		}
		
		Integer moduleIndex;
		
		try {
			Scanner scn = new Scanner(System.in);
			String userInput = scn.nextLine();
			moduleIndex = Integer.parseInt(userInput);
			LicensedModule licensedModule = licensedModuleMap.get(moduleIndex);
			
			if(licensedModule == null) {
				throw new RuntimeException("Not a valid selection!");
			}
			
			return licensedModule;
		} catch(NumberFormatException e) {
			throw new RuntimeException("Not a valid selection!");
		}
	}
	
	/**
	 * First name, last name and email go through getMandatoryEnvironmentProperty and throw
	 * IllegalStateException when absent. The remaining fields may come back null.
	 */
	public static Customer readCustomerInfoFromSystemProperties(){
		Customer customer = new Customer();
		customer.setFirstName(getMandatoryEnvironmentProperty(Customer.PROPERTY_FIRST_NAME));
		customer.setLastName(getMandatoryEnvironmentProperty(Customer.PROPERTY_LAST_NAME));
		customer.setEmail(getMandatoryEnvironmentProperty(Customer.PROPERTY_EMAIL));
		customer.setPhone(getEnvironmentProperty(Customer.PROPERTY_PHONE));
		customer.setCompany(getEnvironmentProperty(Customer.PROPERTY_COMPANY));
		customer.setAddress(getEnvironmentProperty(Customer.PROPERTY_ADDRESS));
		customer.setCity(getEnvironmentProperty(Customer.PROPERTY_CITY));
		customer.setState(getEnvironmentProperty(Customer.PROPERTY_STATE));
		customer.setCountry(getEnvironmentProperty(Customer.PROPERTY_COUNTRY));
		customer.setZip(getEnvironmentProperty(Customer.PROPERTY_ZIP));
		return customer;
	}
	
	/**
	 * Asks for each field in the order of this list and hands the raw answers, empty lines
	 * included, to Customer.fromHashMap.
	 */
	public static Customer readCustomerInfo(){
		
		List<String> propertyNameList = new ArrayList<String>();
		propertyNameList.add(Customer.PROPERTY_TITLE);
		propertyNameList.add(Customer.PROPERTY_FIRST_NAME);
		propertyNameList.add(Customer.PROPERTY_LAST_NAME);
		propertyNameList.add(Customer.PROPERTY_COMPANY);
		propertyNameList.add(Customer.PROPERTY_ADDRESS);
		propertyNameList.add(Customer.PROPERTY_CITY);
		propertyNameList.add(Customer.PROPERTY_STATE);
		propertyNameList.add(Customer.PROPERTY_COUNTRY);
		propertyNameList.add(Customer.PROPERTY_ZIP);
		propertyNameList.add(Customer.PROPERTY_PHONE);
		propertyNameList.add(Customer.PROPERTY_EMAIL);
		
		HashMap<String, String> propertyNameValueMap = new HashMap<String, String>();
		
		System.out.println("Please provide following information for license activation: ");
		
		Scanner scn = new Scanner(System.in);
		
		for (String propertyName : propertyNameList) {
			System.out.println(propertyName + " :");
			String propertyValue = scn.nextLine();
			propertyNameValueMap.put(propertyName, propertyValue);
		}
		
		Customer customer = new Customer();
		customer.fromHashMap(propertyNameValueMap);
		
		return customer;
	}

	public static String getEnvironmentProperty(String name){
		String property = System.getenv(name);
		// An empty environment variable counts as unset, so a system property can supply the
		// value; if neither is set the result is null.
		if((property == null) || (property.length() <= 0)){
			property = System.getProperty(name);
		}
		return property;
	}

	public static String getMandatoryEnvironmentProperty(String name){
		String property = getEnvironmentProperty(name);
		if((property == null) || (property.length() == 0)){
			throw new IllegalStateException("Couldn't find the mandatory environment/system property: " + name);
		}
		return property;
	}

}
