package com.welvitro.ready.recipe.teststeps.datasource;

import com.welvitro.ready.recipe.teststeps.DataGeneratorTypeStruct;

/**
 * A generated computer address (IPv4, IPv6, MAC).
 */
public class ComputerAddressDataGeneratorTypeStruct extends DataGeneratorTypeStruct {
    public String addressType;
}
