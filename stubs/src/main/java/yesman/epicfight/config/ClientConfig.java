// Stand-in for Epic Fight: ClientConfig, Epic Fight's client options read by the mod.
package yesman.epicfight.config;

import yesman.epicfight.api.utils.math.Vec2i;

public final class ClientConfig {
    /** Top-left corner of the stamina bar on the GUI. */
    public static int staminaBarX;
    public static int staminaBarY;

    private ClientConfig() {
    }

    public static Vec2i getStaminaPosition() {
        return new Vec2i(staminaBarX, staminaBarY);
    }
}
