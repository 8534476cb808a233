package com.welvitro.ready.license.slm.tokens;

import com.welvitro.ready.license.slm.exceptions.CorruptedTokenVerifierException;
import com.welvitro.ready.license.slm.exceptions.ExpiredLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.InvalidLicenseTokenException;

/**
 * A token held as its raw text, which subclasses decode.
 */
public abstract class BaseToken implements Token {
    private static final String INDETERMINATE_TOKEN = "{14B29D7A-0354-4BF4-A2B8-DF0F25F56744}";

    protected String rawToken;
    private final boolean isTemporary;

    public BaseToken(String rawToken, boolean isTemporary) {
        this.rawToken = rawToken;
        this.isTemporary = isTemporary;
    }

    protected abstract void decodeRawToken() throws CorruptedTokenVerifierException, ExpiredLicenseTokenException, InvalidLicenseTokenException;

    @Override
    public boolean isIndeterminate() {
        return INDETERMINATE_TOKEN.equals(rawToken);
    }

    @Override
    public boolean isTemporary() {
        return isTemporary;
    }

    @Override
    public String toString() {
        return rawToken;
    }
}
