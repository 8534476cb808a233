package com.welvitro.ready.license;

import com.welvitro.ready.license.slm.SlmProduct;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public enum LicensedModule {

	/**
	 * SoapUIPro and SoapUING share a display name, and several modules map to SlmProduct.None.
	 * Neither the name nor the product id identifies a module uniquely.
	 */
	SoapUIPro("ReadyAPI Test", SlmProduct.SoapUI),
	SoapUING("ReadyAPI Test", SlmProduct.None),
	LoadUI("ReadyAPI Performance", SlmProduct.LoadUI),
	ServiceV("ReadyAPI Virtualization", SlmProduct.ServiceV),
	ReadyAPIBundle("ReadyAPI Bundle", SlmProduct.None),
	ReadyAPIServer("ReadyAPI TestServer", SlmProduct.None),
  VirtServer("VirtServer", SlmProduct.VirtServer),
  TestEngine("TestEngine", SlmProduct.TestEngine);

  private static final String RESERVE_FILE_SUFFIX = ".new";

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

  public int getSlmProductId() {
    return slmProduct.getId();
  }

  public SlmProduct getSlmProduct() {
    return slmProduct;
  }

  /**
   * The match ignores case. Aliases are checked first, then the first constant in declaration
   * order whose name starts with the input. For example, "load" gives LoadUI, "s" gives SoapUIPro,
   * and "ready" gives ReadyAPIBundle.
   */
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

  public static LicensedModule getLicensedModuleForLicenseFile(String licenseFileName) {
    if (StringUtils.isBlank(licenseFileName)) {
      return null;
    }
    // Checked before the dash split, since splitting "soapui-ng-…" would give "soapui", which maps
    // to SoapUIPro.
    if (licenseFileName.toLowerCase().startsWith("soapui-ng")) {
      return SoapUING;
    }
    // "loadui-x.key" uses the text before the first dash, "loadui". "servicev.key" drops the last
    // extension.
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
   * Leaves out ReadyAPIServer, VirtServer and TestEngine.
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
