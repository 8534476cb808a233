/*
 * Lists the licensed product modules, each with a display name and the SLM product it licenses,
 * several of them mapped to SlmProduct.None. It builds per-user locations for a module's key,
 * reserve and activation data files under the home folder. It also maps typed names and key file
 * names back to modules through a prefix match on constant names.
 */
package com.welvitro.ready.license.protection;

import com.welvitro.ready.license.slm.SlmProduct;

import java.io.File;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public enum LicensedModule {

	SoapUIPro("ReadyAPI Test", SlmProduct.SoapUI),
	SoapUING("ReadyAPI Test", SlmProduct.None),
	LoadUI("ReadyAPI Performance", SlmProduct.LoadUI),
	ServiceV("ReadyAPI Virtualization", SlmProduct.ServiceV),
	ReadyAPIBundle("ReadyAPI Bundle", SlmProduct.None),
	ReadyAPIServer("ReadyAPI TestServer", SlmProduct.None),
  VirtServer("VirtServer", SlmProduct.VirtServer),
  TestEngine("TestEngine", SlmProduct.TestEngine),
  Secure("Secure", SlmProduct.None),
  swaggerhub("SwaggerHub", SlmProduct.None),
  swaggerhub2("SwaggerHub 2", SlmProduct.None);

  /** The older spelling of LoadUI. */
  public static final LicensedModule loadUI = LoadUI;

  /**
   * Appended to the full key path for the reserve file, e.g. soapuipro.key.new.
   */
  private static final String RESERVE_FILE_SUFFIX = ".new";
  private static final String LICENSE_ROOT_DIR = ".readyapi";

  private static final String SOAP_UI_NG_LICENSE_FILE_PREFIX = "soapui-ng";
  public static final String SOAP_UI_PRO_NAME = "SoapUIPro";
  public static final String SOAP_UI_NG_NAME = "SoapUING";
  public static final String SERVICE_V_NAME = "ServiceV";
  public static final String LOAD_UI_NAME = "LoadUI";
	public static final String READY_API_BUNDLE_NAME = "ReadyAPIBundle";

  private String modernName;
  private SlmProduct slmProduct;

  LicensedModule( String modernName, SlmProduct slmProduct) {
    this.modernName = modernName;
    this.slmProduct = slmProduct;
  }

  public String getModernName() {
    return modernName;
  }

  /**
   * The key file's name maps back to this module through getLicensedModuleForLicenseFile, e.g.
   * "soapuipro.key".
   */
  public String getLicenseFileName() {
    return name().toLowerCase() + ".key";
  }

  /** The folder under the user's home that holds the key files. */
  public String getLicenseRootDir() {
    return LICENSE_ROOT_DIR;
  }

  public String getLicenseFilePath() {
    // For LoadUI this yields the home folder, then .readyapi, then loadui.key, joined with the
    // platform separator.
    return System.getProperty("user.home") + File.separator + getLicenseRootDir() + File.separator + getLicenseFileName();
  }

  /** A licence bought ahead of the current one's expiry waits beside it. */
  public String getReserveLicenseFilePath() {
    return getLicenseFilePath() + RESERVE_FILE_SUFFIX;
  }

  /** The activation data kept beside the key. */
  public String getSecretFilePath() {
    // Swaps a trailing .key for .dat by regular expression, e.g. loadui.key becomes loadui.dat.
    return getLicenseFilePath().replaceAll(".key$", ".dat");
  }

  /** The keys that decrypt the key files and launcher configs are not part of these sources. */
  public byte[] getDecryptionKeyBytes() {
    return new byte[0];
  }

  /** The resource holding the module's encrypted launcher config. */
  public String getLauncherFilePath() {
    // Uses the lower-cased constant name, e.g. ServiceV gives servicev-launcher.png.
    return "/com/welvitro/ready/license/protection/" + name().toLowerCase() + "-launcher.png";
  }

  /**
   * Modules that share SlmProduct.None report the same id.
   */
  public int getSlmProductId() {
    return slmProduct.getId();
  }

  public SlmProduct getSlmProduct() {
    return slmProduct;
  }

  @Nullable
  public static LicensedModule getLicensedModuleForName(String partialOrFullName) {
    if (StringUtils.isBlank(partialOrFullName)) {
      return null;
    }
    final String name = partialOrFullName.toLowerCase();
    if (name.equals("soapui")) {
      return SoapUIPro;
    } else if (name.equals("soapui-ng")) {
      return SoapUING;
    } else if (name.startsWith("readyapiserver") || name.startsWith("readyapitestserver")) {
      return ReadyAPIServer;
    }

    for (LicensedModule readLicensedModule : values()) {
      if (readLicensedModule.name().toLowerCase().startsWith(name)) {
        return readLicensedModule;
      }
    }
    return null;
  }

  /**
   * Names starting with soapui-ng, in any case, give SoapUING. Otherwise the text before the first
   * hyphen, or else before the last dot, is looked up, e.g. loadui-7.key gives loadui and so
   * LoadUI, while a name with no dot is used whole.
   */
  public static LicensedModule getLicensedModuleForLicenseFile(String licenseFileName) {
    if (StringUtils.isBlank(licenseFileName)) {
      return null;
    }
    if (licenseFileName.toLowerCase().startsWith("soapui-ng")) {
      return SoapUING;
    }
    if (licenseFileName.contains("-")) {
      return getLicensedModuleForName(licenseFileName.substring(0, licenseFileName.indexOf("-")));
    } else {
      int lastIndex = licenseFileName.lastIndexOf(".");
      if (lastIndex == -1) {
        lastIndex = licenseFileName.length();
      }
      return getLicensedModuleForName(licenseFileName.substring(0, lastIndex));
    }
  }

  /**
   * Returns a new array on each call; ReadyAPIServer, VirtServer, TestEngine, Secure and both
   * SwaggerHub modules are left out.
   */
  public static LicensedModule[] getReadyApiLicensedModules() {
    return new LicensedModule[] {
        ReadyAPIBundle,
        SoapUIPro,
        SoapUING,
        LoadUI,
        ServiceV
    };
  }

  public boolean isVirtServerOrTestEngine() {
    return (this == VirtServer || this == TestEngine);
  }
}
