// Stand-in for the functional-test platform's computer-address data generator: its address kinds (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator;

public class ComputerAddressGeneratedValueProvider {
    public enum ComputerAddress {
        IPv4, IPv6, MAC
    }
}
