// Stand-in for Iron's Spellbooks: whether a spell may be cast, with the message shown when not.
package io.redspace.ironsspellbooks.api.spells;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

public class CastResult {
    public final Type type;
    @Nullable
    public final Component message;

    public CastResult(Type type, @Nullable Component message) {
        this.type = type;
        this.message = message;
    }

    public CastResult(Type type) {
        this(type, null);
    }

    public boolean isSuccess() {
        return type == Type.SUCCESS;
    }

    public enum Type {
        SUCCESS,
        FAILURE
    }
}
