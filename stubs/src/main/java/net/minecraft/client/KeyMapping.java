// Stand-in for Minecraft: KeyMapping, a bind whose held state and click count the host drives.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.client.settings.KeyConflictContext;

/**
 * Counts queued clicks and held state per mapping, driven by the static click and set calls for
 * every mapping on a key.
 */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final String category;
    private final KeyConflictContext keyConflictContext;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext keyConflictContext, InputConstants.Type type, int keyCode,
            String category) {
        this.name = name;
        this.category = category;
        this.keyConflictContext = keyConflictContext;
        this.key = type.getOrCreate(keyCode);
        ALL.add(this);
    }

    /** A press of the bound key or button: every mapping on that key counts one click. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : ALL) if (mapping.key.equals(key)) mapping.clickCount++;
    }

    /** Sets the held state of every mapping on that key. */
    public static void set(InputConstants.Key key, boolean held) {
        for (KeyMapping mapping : ALL) if (mapping.key.equals(key)) mapping.setDown(held);
    }

    public String getName() {
        return name;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public boolean isDown() {
        return isDown && isConflictContextAndModifierActive();
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(int keysym, int scancode) {
        return keysym == InputConstants.UNKNOWN.getValue()
                ? key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scancode
                : key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keysym;
    }

    public boolean matchesMouse(int button) {
        return key.getType() == InputConstants.Type.MOUSE && key.getValue() == button;
    }

    /**
     * Checks the conflict context alone; NeoForge also requires the mapping's key modifier to be
     * active.
     */
    public boolean isConflictContextAndModifierActive() {
        return keyConflictContext.isActive();
    }
}
