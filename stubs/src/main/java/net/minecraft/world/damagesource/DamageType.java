// Stand-in for Minecraft: a data-driven damage type (message id and exhaustion).
package net.minecraft.world.damagesource;

import com.google.gson.JsonObject;

public record DamageType(String msgId, float exhaustion) {
    // Reads a data/<ns>/damage_type/<name>.json file's object.
    public static DamageType fromJson(JsonObject json) {
        return new DamageType(json.get("message_id").getAsString(),
                json.has("exhaustion") ? json.get("exhaustion").getAsFloat() : 0.0F);
    }
}
