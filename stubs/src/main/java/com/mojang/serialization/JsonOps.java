// Stand-in for Mojang's DataFixerUpper: JsonOps, names the JSON (gson) format, the only one these codecs read and write.
package com.mojang.serialization;

public final class JsonOps {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }
}
