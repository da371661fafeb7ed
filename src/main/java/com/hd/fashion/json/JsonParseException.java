/*
 * An IOException subtype that only carries a message; being final, it cannot be extended.
 */
package com.hd.fashion.json;

import java.io.IOException;

public final class JsonParseException extends IOException {
    public JsonParseException(String message) {
        super(message);
    }
}
