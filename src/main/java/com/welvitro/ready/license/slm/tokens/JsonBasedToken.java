package com.welvitro.ready.license.slm.tokens;

import com.welvitro.ready.license.slm.exceptions.TokenException;

/**
 * A token held as JSON properties; toString gives the JSON that is stored.
 */
public abstract class JsonBasedToken extends JsonBasedObject implements Token {
    public JsonBasedToken() {
    }

    public JsonBasedToken(String rawJsonData) throws TokenException {
        super(rawJsonData);
    }

    @Override
    public boolean isTemporary() {
        return false;
    }

    @Override
    public boolean isIndeterminate() {
        return false;
    }
}
